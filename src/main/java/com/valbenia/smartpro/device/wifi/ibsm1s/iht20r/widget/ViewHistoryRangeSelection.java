/*
 * Three-way filter bar for the history list, with buttons for all, normal and exceed. A tap, or a
 * direct call to one of the public action methods, recolors the three labels so the chosen one
 * uses EB_colorPrimary and the other two EB_colorPrimaryDark. It then calls the listener if one is
 * set and slides the indicator under that third of the bar. The listener is a public field that
 * the owner assigns and may leave null. Only the XML constructor exists, so the view is built by
 * layout inflation.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;

public  class ViewHistoryRangeSelection extends RelativeLayout {

    public RelativeLayout viewSlider;
    public View btn_all, btn_normal, btn_exceed;
    public TextView text_all,text_normal,text_exceed;

    /**
     * Stays null until the owner sets it. Every action checks for null, so a selection made before
     * it is assigned just skips the callback.
     */
    public ViewHistoryRangeSelectionListener listener;

    public interface ViewHistoryRangeSelectionListener
    {
        void onBtnAllClick();
        void onBtnNormalClick();
        void onBtnExceedClick();
    }

    public ViewHistoryRangeSelection(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_history_range_selection, this, true);


        viewSlider = (RelativeLayout)findViewById(R.id.slider);
        // Kept hidden until the first placement finds a real width, so it does not show at its
        // layout position before it moves.
        viewSlider.setVisibility(View.GONE);

        btn_all = findViewById(R.id.btn_all);
        btn_normal = findViewById(R.id.btn_normal);
        btn_exceed = findViewById(R.id.btn_exceed);

        text_all = (TextView) findViewById(R.id.text_all);
        text_normal = (TextView) findViewById(R.id.text_normal);
        text_exceed = (TextView) findViewById(R.id.text_exceed);

        initDATA();
        // Puts the indicator under the first button without calling the listener or changing label
        // colors, so the labels keep the colors the layout gives them.
        actionSlider(0);
    }

    private void initDATA(){

        btn_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBtnAll();
            }
        });
        btn_normal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBtnNormal();
            }
        });
        btn_exceed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBtnExceed();
            }
        });



    }




    public void actionBtnAll()
    {
        text_all.setTextColor(getResources().getColor(R.color.EB_colorPrimary));
        text_normal.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));
        text_exceed.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));

        // The callback runs before the slide is queued, so the listener sees the new label colors
        // while the indicator has not yet started moving.
        if(listener != null)
            listener.onBtnAllClick();

        actionSlider(0);
    }



    public void actionBtnNormal()
    {
        text_all.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));
        text_normal.setTextColor(getResources().getColor(R.color.EB_colorPrimary));
        text_exceed.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));

        if(listener != null)
            listener.onBtnNormalClick();

        actionSlider(1);
    }

    public void actionBtnExceed()
    {
        text_all.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));
        text_normal.setTextColor(getResources().getColor(R.color.EB_colorPrimaryDark));
        text_exceed.setTextColor(getResources().getColor(R.color.EB_colorPrimary));

        if(listener != null)
            listener.onBtnExceedClick();

        actionSlider(2);
    }


    /**
     * Width is 0 until layout, so placement runs on the main thread and retries every 300 ms for
     * as long as getWidth() stays 0. The view's own post holds the retries while it is detached
     * and runs them once it is attached again.
     */
    private void actionSlider(final int index)
    {
        post(new Runnable() {
            @Override
            public void run() {
                if(getWidth() != 0)
                {
                    viewSlider = (RelativeLayout)findViewById(R.id.slider);
                    viewSlider.setVisibility(View.VISIBLE);
                    LayoutParams params2 = (LayoutParams) viewSlider.getLayoutParams();

                    // Right edge of the chosen third. With getWidth() 300 and index 1, x = 100 +
                    // 100 = 200. Integer division drops any remainder, so a width of 301 gives the
                    // same thirds.
                    int x = getWidth()/3 * index + getWidth()/3;

                    // Centers the slider in its third. With a slider width of 40, move = 200 - 50
                    // - 20 = 130. It is an absolute translationX from the layout position, so
                    // repeated calls do not add up.
                    int move = x - getWidth()/3/2 - params2.width/2;

                    ObjectAnimator animator = ObjectAnimator.ofFloat(viewSlider, "translationX", move);
                    animator.setDuration(300);
                    animator.start();
                }
                else
                {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionSlider(index);
                        }
                    }, 300);
                }

            }
        });
    }
}
