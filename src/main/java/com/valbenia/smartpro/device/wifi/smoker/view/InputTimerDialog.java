/*
 * Shows a dialog with two NumberPickers, hours 00 to 99 and minutes, and on confirm hands the
 * chosen pair to an OnInputListener as zero-padded strings. Whenever the hour enters or leaves 00,
 * setMinsPicker rebuilds the minute picker: at hour 00 its labels start at 05, otherwise at 00.
 * currentMin is shared by the constructor, the hour listener and setMinsPicker, and before each
 * setMinsPicker call it is turned from a minute into an index of the new minute labels.
 */
package com.valbenia.smartpro.device.wifi.smoker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;

public class InputTimerDialog extends Dialog{

    private NumberPicker hourValueView;
    private NumberPicker minValueView;
    private OnInputListener mListener;

    /**
     * The pickers' values are indices into these label arrays. mins is replaced on every
     * setMinsPicker call.
     */
    private String[] hours = new String[100];
    private String[] mins = new String[60];

    private int currentMin;
    private int currentHour;


    public InputTimerDialog(@NonNull Context context, int currhour, int currmin) {
        super(context);
        this.currentHour = currhour;
        this.currentMin = currmin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_timer);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // 获取屏幕的宽
        int width = metrics.widthPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog gets 90% of the screen width, e.g. 972 px on a 1080 px wide screen.
        p.width = (int) (width * 0.9); // 宽度设置为屏幕的0.9
        getWindow().setAttributes(p);

        for (int i = 0; i < 100; i++) {
            if (i < 10)
                hours[i] = "0" + i;
            else
                hours[i] = String.valueOf(i);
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
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // i is the old hour index and i1 the new one. Entering 00 with "12" shown gives
                // currentMin 12 - 5 = 7, which is index 7 of the 05..59 list and still shows "12".
                // Minutes below 05 clamp to index 0, i.e. "05".
                if (i1 == 0 && i != 0) {
                    currentMin = Integer.parseInt(mins[minValueView.getValue()]);
                    if (currentMin < 5) {
                        currentMin = 0;
                    } else {
                        currentMin = currentMin - 5;
                    }
                    setMinsPicker(5);
                } else if(i == 0 && i1 != 0){
                    // On leaving 00 a minute equals its own index in the full 00..59 list, so "12"
                    // stays at index 12.
                    currentMin = Integer.parseInt(mins[minValueView.getValue()]);
                    setMinsPicker(0);
                }
            }
        });

        // The same conversion applies to the starting values. Hour 0 with minute 20 selects index
        // 15, showing "20", and hour 0 with minute 3 selects "05". Any other hour uses the minute
        // as the index.
        if (currentHour == 0) {
            if (currentMin < 5) {
                currentMin = 0;
            } else {
                currentMin = currentMin - 5;
            }
            setMinsPicker(5);
        } else {
            setMinsPicker(0);
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Labels are sent, not indices, so the listener gets strings such as "07".
                    String hourTmp = hours[hourValueView.getValue()];
                    final String hourStr = StringUtils.isEmpty(hourTmp) ? "0" : hourTmp;
                    String minTmp = mins[minValueView.getValue()];
                    final String minStr = StringUtils.isEmpty(minTmp) ? "0" : minTmp;
                    mListener.onInput(hourStr, minStr);
                }
                dismiss();
            }
        });
    }

    /**
     * Builds the labels delta..59 into 60 - delta slots, so with delta 5 label "05" sits at index
     * 0. currentMin must already be an index within that range.
     */
    private void setMinsPicker(int delta) {
        mins = new String[60 - delta];
        for (int i = delta; i < 60; i++) {
            if (i < 10)
                mins[i - delta] = "0" + i;
            else
                mins[i - delta] = String.valueOf(i);
        }

        // The old labels are cleared before the range changes, so the picker never pairs the new
        // range with a label array of another length.
        minValueView.setDisplayedValues(null);
        minValueView.setMinValue(0);
        minValueView.setMaxValue(mins.length - 1);
        minValueView.setValue(currentMin);
        minValueView.setDisplayedValues(mins);
        minValueView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setListener(OnInputListener mListener) {
        this.mListener = mListener;
    }

    public interface OnInputListener {
        void onInput(String hour, String min);
    }

}
