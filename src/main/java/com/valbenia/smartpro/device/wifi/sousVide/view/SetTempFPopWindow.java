/*
 * Builds a Fahrenheit temperature popup with a single wheel of whole degrees from 68 to 204,
 * preset from the given value, plus a cancel action that dismisses it; touches outside also
 * dismiss it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valbenia.smartpro.R;

public class SetTempFPopWindow extends PopupWindow {

    public SetTempFPopWindow(Context mContext, int value) {
        super(mContext);


        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_sous_set_temp_f_pop_window, null);
        this.setContentView(contentView);

        NumberPickerView pickerTemp = contentView.findViewById(R.id.np_sous_set_temp_f);

        // The 137 labels cover 68 through 204, and the wheel holds indexes, so a value of 150
        // selects index 150 - 68 = 82.
        String[] temps = new String[137];
        for (int i = 0; i < 137; i++) {
            temps[i] = (i + 68) + "";
        }
        pickerTemp.setDisplayedValues(temps);
        pickerTemp.setMinValue(0);
        pickerTemp.setMaxValue(temps.length - 1);
        int tempIndex = value - 68;
        pickerTemp.setValue(tempIndex);
        pickerTemp.setHintText("\u2109");

        contentView.findViewById(R.id.tv_sous_set_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
