/*
 * Builds a Celsius temperature popup with one wheel for whole degrees 20 to 96 and one for the
 * tenth digit, preset from a value in tenths of a degree. At 96 the tenth wheel shrinks to a
 * single 0, so the highest pick is 96.0, and a listener on the degree wheel keeps this rule as the
 * user scrolls. Cancel dismisses the popup, and so does a touch outside it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valbenia.smartpro.R;

public class SetTempCPopWindow extends PopupWindow {

    /**
     * value is in tenths, so 655 gives degree index 655 / 10 - 20 = 45, shown as 65, with tenth
     * digit 5.
     */
    public SetTempCPopWindow(Context mContext, int value) {
        super(mContext);


        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_sous_set_temp_c_pop_window, null);
        this.setContentView(contentView);

        NumberPickerView pickerId = contentView.findViewById(R.id.np_sous_set_temp1);
        NumberPickerView pickerMinute = contentView.findViewById(R.id.np_sous_set_temp2);

        // The 77 labels cover 20 through 96, and because the wheel value is an index, each label
        // equals index + 20.
        String[] ids = new String[77];
        for (int i = 0; i < 77; i++) {
            ids[i] = (i + 20) + "";
        }
        pickerId.setDisplayedValues(ids);
        pickerId.setMinValue(0);
        pickerId.setMaxValue(ids.length - 1);
        int idIndex = value / 10 - 20;
        pickerId.setValue(idIndex);
        pickerId.setHintText(".");

        // The top value (96) allows no decimal place
        if (idIndex == 76) {
            String[] idDecimals = new String[1];
            for (int i = 0; i < 1; i++) {
                idDecimals[i] = i + "";
            }
            pickerMinute.setDisplayedValues(idDecimals);
            pickerMinute.setMinValue(0);
            pickerMinute.setMaxValue(idDecimals.length - 1);
            pickerMinute.setValue(0);
        } else {
            String[] idDecimals = new String[10];
            for (int i = 0; i < 10; i++) {
                idDecimals[i] = i + "";
            }
            pickerMinute.setDisplayedValues(idDecimals);
            pickerMinute.setMinValue(0);
            pickerMinute.setMaxValue(idDecimals.length - 1);
            // value % 10 keeps only the tenth digit, so 655 gives 5.
            pickerMinute.setValue(value % 10);
        }

        pickerId.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

                // Scrolling onto 96 replaces the tenth wheel with a single 0 and forces it to 0.
                if (newVal == 76) {
                    String[] idDecimals = new String[1];
                    for (int i = 0; i < 1; i++) {
                        idDecimals[i] = i + "";
                    }
                    pickerMinute.refreshByNewDisplayedValues(idDecimals);
                    pickerMinute.setMinValue(0);
                    pickerMinute.setMaxValue(idDecimals.length - 1);
                    pickerMinute.setValue(0);
                } else {
                    // Only leaving 96 needs a rebuild, because any other move already has ten
                    // digits. The tenth digit resets to 0 in that case, while moves between other
                    // degrees keep it.
                    if (oldVal == 76) {
                        String[] idDecimals = new String[10];
                        for (int i = 0; i < 10; i++) {
                            idDecimals[i] = i + "";
                        }
                        pickerMinute.refreshByNewDisplayedValues(idDecimals);
                        pickerMinute.setMinValue(0);
                        pickerMinute.setMaxValue(idDecimals.length - 1);
                        pickerMinute.setValue(0);
                    }

                }
            }
        });


        contentView.findViewById(R.id.tv_sous_set_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
