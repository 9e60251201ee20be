/*
 * Footer for pull-to-load-more, built like the refresh header: it inflates the same header layout
 * and looks up the same ids. progress drives the arrow and text during the pull, loading shows the
 * spinner, and normal returns to the idle load-more text. begin and finishing do nothing.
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

public class LoadMoreView extends FrameLayout implements FooterView {
    private ImageView arrow;
    private TextView tv;
    private ProgressBar progressBar;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public void progress(float scroll, float footerHeight) {
        // The arrow rotations are the reverse of the header's: the arrow sits at 180 while pulling
        // and turns to 0 at 90% of footerHeight. Example: footerHeight 100 and scroll 90 give 0.9,
        // so the rotation becomes 0.
        if (scroll / footerHeight >= 0.9f) {
            arrow.setRotation(0);
        } else {
            arrow.setRotation(180);
        }
        // The release prompt appears from footerHeight - 10 onward, so at 90 for a height of 100,
        // the same point where the arrow turns.
        if (scroll >= footerHeight - 10) {
            tv.setText(R.string.loosen_the_load_more);
        } else {
            tv.setText(R.string.loading_more);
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
        tv.setText(R.string.loading_more);
    }

    @Override
    public void begin() {

    }

    @Override
    public void finishing(float scroll, float footerHeight) {

    }

    @Override
    public View getView() {
        return this;
    }


}
