/*
 * Header shown above a pull-to-refresh list, made from an inflated layout holding an arrow, a text
 * and a progress bar. progress updates the arrow and text while the user drags, loading swaps the
 * arrow for the spinner, and normal restores the idle look. begin and finishing do nothing.
 */
package com.valbenia.smartpro.base.widget.pulltorefresh.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbenia.smartpro.R;

public class HeadRefreshView extends FrameLayout implements HeadView {
    private ImageView arrow;
    private TextView tv;
    private ProgressBar progressBar;

    public HeadRefreshView(Context context) {
        this(context, null);
    }

    public HeadRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_header, null);
        addView(view);
        tv = (TextView) view.findViewById(R.id.header_tv);
        arrow = (ImageView) view.findViewById(R.id.header_arrow);
        progressBar = (ProgressBar) view.findViewById(R.id.header_progress);
    }

    @SuppressLint("NewApi")
    @Override
    public void progress(float scroll, float headHeight) {
        // The arrow flips once the pull reaches 90% of the header height. Example with headHeight
        // 200: a scroll of 180 gives 0.9 and flips it, while 179 does not.
        if (scroll / headHeight >= 0.9f) {
            arrow.setRotation(180);
        } else {
            arrow.setRotation(0);
        }
        // The text switches to the release prompt 10 units short of the full height. With
        // headHeight 200 it changes at 190, after the arrow has already flipped at 180.
        if (scroll >= headHeight - 10) {
            tv.setText(R.string.loosen_the_load_more);
        } else {
            tv.setText(R.string.loading_refresh);
        }
    }

    @Override
    public void loading() {
        arrow.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tv.setText(R.string.loading);
    }

    @Override
    public void normal() {
        arrow.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        tv.setText(R.string.loading_refresh);
    }

    @Override
    public void begin() {

    }

    @Override
    public void finishing(float scroll, float headHeight) {

    }

    @Override
    public View getView() {
        // Returns this FrameLayout, which wraps the inflated layout.
        return this;
    }


}
