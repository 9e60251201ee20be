/*
 * Builds a cooking-time popup with an hour wheel from 00 to 99 and a minute wheel from 00 to 59,
 * both preset from a total in minutes. Cancel only dismisses the popup, and touches outside it do
 * not close it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valbenia.smartpro.R;

public class SetTimePopWindow extends PopupWindow {

    public SetTimePopWindow(Context mContext, int totalTime) {
        super(mContext);


        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setTouchable(true);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_sous_set_time_pop_window, null);
        this.setContentView(contentView);

        NumberPickerView pickerHour = contentView.findViewById(R.id.np_sous_set_time_hour);
        NumberPickerView pickerMin = contentView.findViewById(R.id.np_sous_set_time_min);

        String[] hours = new String[100];
        for (int i = 0; i < 100; i++) {
            hours[i] = i < 10 ? "0" + i : i + "";
        }
        pickerHour.setDisplayedValues(hours);
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(hours.length - 1);
        // Splits the minutes into hours and minutes, so 1440 gives 24:00 and 90 gives 01:30. The
        // hour wheel stops at 99.
        pickerHour.setValue(totalTime / 60);
        pickerHour.setHintText(":");

        String[] mins = new String[60];
        for (int i = 0; i < 60; i++) {
            mins[i] = i < 10 ? "0" + i : i + "";
        }
        pickerMin.setDisplayedValues(mins);
        pickerMin.setMinValue(0);
        pickerMin.setMaxValue(mins.length - 1);
        pickerMin.setValue(totalTime % 60);


        contentView.findViewById(R.id.tv_sous_set_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
