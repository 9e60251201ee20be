/*
 * Popup that shows four text options, with ids ending in day, week, month and year, and passes any
 * tap on them unchanged to the caller's listener. The caller tells the options apart by the
 * clicked view's id. Nothing here calls dismiss, so closing the popup after a choice is left to
 * the caller.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenia.smartpro.R;

public class Iht20rDatePopWindow extends PopupWindow {


    public Iht20rDatePopWindow(Context context, View.OnClickListener itemsOnClick) {

        super(context);


        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);


        LayoutInflater mInflater = LayoutInflater.from(context);


        // Inflated with no parent, so the root's size from XML is dropped and the WRAP_CONTENT
        // width and height set above apply instead.
        View mMenuView = mInflater.inflate(R.layout.layout_iht20r_date_pop_window, null);
        setContentView(mMenuView);
        TextView tv_ith_mode_day = (TextView) mMenuView.findViewById(R.id.tv_ith_mode_day);
        TextView tv_ith_mode_week = (TextView) mMenuView.findViewById(R.id.tv_ith_mode_week);
        TextView tv_ith_mode_month = (TextView) mMenuView.findViewById(R.id.tv_ith_mode_month);
        TextView tv_ith_mode_year = (TextView) mMenuView.findViewById(R.id.tv_ith_mode_year);


        // Each handler forwards the same view it received. A null itemsOnClick is not caught when
        // the popup is built; it throws a NullPointerException on the first tap.
        tv_ith_mode_day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);

            }
        });
        tv_ith_mode_week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);

            }
        });
        tv_ith_mode_month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);


            }
        });
        tv_ith_mode_year.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);


            }
        });

    }

}
