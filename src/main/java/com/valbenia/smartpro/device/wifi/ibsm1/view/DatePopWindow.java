/*
 * A popup that shows three choices from its layout: day, week and month. A tap on any of them is
 * passed, with the tapped view, to the single listener the caller supplies, so the caller tells
 * the choices apart by view id.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenia.smartpro.R;

public class DatePopWindow extends PopupWindow {

    public DatePopWindow(Context mContext, View.OnClickListener itemsOnClick){

        super(mContext);

        int weight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.setWidth(weight);
        this.setHeight(height);
        // Focusable lets the popup take key events, and outside-touchable lets it receive touches
        // that fall outside its bounds.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // The layout is inflated with no parent, so its root layout params are not applied; the
        // window size comes from the wrap-content values set above.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_date_pop_window, null);
        this.setContentView(view);

        TextView day = view.findViewById(R.id.tv_ith_mode_day);
        TextView week = view.findViewById(R.id.tv_ith_mode_week);
        TextView month = view.findViewById(R.id.tv_ith_mode_month);

        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
            }
        });

        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
            }
        });

        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
            }
        });

    }
}
