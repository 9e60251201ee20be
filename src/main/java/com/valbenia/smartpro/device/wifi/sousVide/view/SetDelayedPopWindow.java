/*
 * Builds a delay-start popup with an on/off switch and hour and minute wheels preset from a count
 * of minutes. The wheels can be used only while the switch is on, and toggling the switch also
 * swaps the timer icon between its enabled and disabled images. Cancel only dismisses the popup,
 * and touches outside it do not close it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.valbenia.smartpro.R;

public class SetDelayedPopWindow extends PopupWindow {

    /**
     * totalTime is in minutes and is split into hours and minutes, so 135 selects hour 2 and
     * minute 15. The hour wheel holds only 0 to 23.
     */
    public SetDelayedPopWindow(Context mContext, int totalTime) {
        super(mContext);


        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setTouchable(true);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_sous_set_delay_pop_window, null);
        this.setContentView(contentView);

        NumberPickerView pickerHour = contentView.findViewById(R.id.np_sous_set_time_hour);
        NumberPickerView pickerMin = contentView.findViewById(R.id.np_sous_set_time_min);
        ImageView icon = contentView.findViewById(R.id.iv_sous_delay_icon);
        Switch delaySwitch = contentView.findViewById(R.id.sous_delay_switch);

        // Labels have two digits, so 5 shows as 05, and the wheel value is the index, which here
        // equals the hour.
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = i < 10 ? "0" + i : i + "";
        }
        pickerHour.setDisplayedValues(hours);
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(hours.length - 1);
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

        // The initial enabled state follows the switch as inflated. The listener is attached
        // afterwards, so the code changes the icon only on later toggles.
        pickerHour.setEnabled(delaySwitch.isChecked());
        pickerMin.setEnabled(delaySwitch.isChecked());
        delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pickerHour.setEnabled(isChecked);
                pickerMin.setEnabled(isChecked);
                if (isChecked){
                    icon.setImageResource( R.mipmap.icon_sous_vide_timer_enable);
                }else{
                    icon.setImageResource( R.mipmap.icon_sous_vide_timer_disable);
                }
            }
        });


        contentView.findViewById(R.id.tv_sous_set_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
