/*
 * Lets the user pick an hour from 00 to 99 and a minute, then passes both as strings to the
 * registered listener when confirm is pressed. The minute list depends on the hour: at hour 0 it
 * runs 05–59, otherwise 00–59. Because of this, currentMin has to be an index into whichever list
 * is shown. The hour listener rebuilds the minute list through setMinsPicker whenever the hour
 * moves onto or off 0.
 */
package com.valbenia.smartpro.device.ble.smoker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;

public class InputTimerDialog extends Dialog{

    private NumberPicker hourValueView,minValueView;
    private String[] hours = new String[100];//小时
    private String[] mins = new String[60];//分钟
    /**
     * currentMin starts as a minute value and is turned into a picker index before setMinsPicker
     * uses it.
     */
    private int  currentHour,currentMin;
    private OnInputListener mListener;


    public InputTimerDialog(Context context,int hour,int min) {
        super(context);
        this.currentHour = hour;
        this.currentMin = min;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_input_timer);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dialog width is 90% of the screen width, e.g. 972 px on a 1080 px display.
        lp.width = (int) (width * 0.9);
        getWindow().setAttributes(lp);

        // Zero-padding keeps index i showing hour i, e.g. 7 shows as "07".
        for (int i = 0; i < 100; i++){
            if (i < 10){
                hours[i] = "0" + i;
            }
            else {
                hours[i] = String.valueOf(i);
            }
        }

        hourValueView = (NumberPicker) findViewById(R.id.hourValue);
        minValueView = (NumberPicker) findViewById(R.id.minValue);


        hourValueView.setDisplayedValues(hours);
        hourValueView.setMinValue(0);
        hourValueView.setMaxValue(99);
        hourValueView.setValue(currentHour);
        hourValueView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourValueView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //0时和>0时分钟刻度不同
                if (newVal == 0 && oldVal !=0){
                    // Converts the shown minute to an index in the 05–59 list by subtracting 5, so
                    // minute 12 becomes index 7. Minutes under 5 clamp to index 0, which shows 05.
                    currentMin =  Integer.parseInt(mins[minValueView.getValue()]);
                    if (currentMin < 5){
                        currentMin = 0;
                    }
                    else {
                        currentMin = currentMin - 5;
                    }
                    setMinsPicker(5);
                }
                else if (oldVal == 0 && newVal != 0){
                    // In the 00–59 list the index equals the minute, so index 7 in the 05 list
                    // reads "12" and becomes index 12.
                    currentMin =  Integer.parseInt(mins[minValueView.getValue()]);
                    setMinsPicker(0);
                }
            }
        });


        // Applies the same conversion once, so the first minute list matches the starting hour.
        if (currentHour == 0){
            if (currentMin < 5){
                currentMin = 0;
            }
            else{
                currentMin = currentMin - 5;
            }
            setMinsPicker(5);
        }
        else {
            setMinsPicker(0);
        }



        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // Pickers hold indexes, so the text is looked up in the arrays, and an empty
                    // entry is sent as "0".
                    String hour = hours[hourValueView.getValue()];
                    if (StringUtils.isEmpty(hour)){
                        hour = "0";
                    }
                    String min = mins[minValueView.getValue()];
                    if (StringUtils.isEmpty(min)){
                        min = "0";
                    }
                    mListener.onInput(hour,min);
                }
                dismiss();
            }
        });

    }

    //设置分钟刻度
    private void setMinsPicker(int startMin){
        // Index i - startMin shows minute i, so startMin 5 gives 55 entries from "05" to "59".
        mins = new String[60-startMin];
        for (int i = startMin; i < 60; i++){
            if (i < 10){
                mins[i - startMin] = "0" + i;
            }
            else {
                mins[i - startMin] = String.valueOf(i);
            }
        }
        // Clearing the displayed values first keeps the old array, whose length may differ, from
        // being paired with the new range. currentMin must already lie within 0..mins.length - 1.
        minValueView.setDisplayedValues(null);
        minValueView.setMinValue(0);
        minValueView.setMaxValue(mins.length - 1);
        minValueView.setValue(currentMin);
        minValueView.setDisplayedValues(mins);
        minValueView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setListener(OnInputListener listener){
        this.mListener = listener;
    }
    public interface OnInputListener{
        void onInput(String hour,String min);
    }
}
