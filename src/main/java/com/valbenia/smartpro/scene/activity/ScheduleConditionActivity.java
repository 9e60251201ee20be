/*
 * Lets the user pick an hour, a minute and a weekday repeat pattern for a scene timer and returns
 * the result as a timer SceneCondition. initViews must run before initData, because initData fills
 * the pickers it looks up. initData reads the incoming condition, or the current clock when none
 * is passed, into the repeat and time fields and presets both pickers from them. Repeat editing
 * goes out to SelectRepeatActivity under request code 11 and comes back through onActivityResult,
 * which refreshes the label. next builds a TimerRule from the pickers, the repeat pattern and a
 * yyyyMMdd date, then returns the new condition together with the unchanged position.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ScheduleConditionActivity extends BaseActivity {
    /**
     * Null when a new timer is being added; otherwise it is the condition being edited, and it is
     * replaced by the one built in next.
     */
    private SceneCondition condition;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    /**
     * Echoed back unchanged in the result intent, so the caller can tell which entry was edited.
     */
    private int position;
    /**
     * Four digits in the form HHmm, for example "0730", from which the pickers are preset.
     */
    private String time;
    /**
     * Tomorrow in the form yyyyMMdd, used for a one-shot timer whose time has already passed.
     */
    private String date;
    /**
     * Today in the form yyyyMMdd, built from the year plus MMdd; it is used for repeating timers.
     */
    private String dateNow;
    /**
     * One character per weekday, with index 0 as Sunday to match weeks; a '1' marks a day the
     * timer runs, and all zeros means it fires once.
     */
    private String repeat = "0000000";
    private NumberPicker bgPicker, leftPicker, rightPicker;
    private String[] hours = new String[24];
    private String[] mins = new String[60];
    private String timeZoneId;
    /**
     * Captured once in initData, so every later comparison in next uses that moment and not the
     * time of the tap.
     */
    private Calendar calendar;
    private String[] weeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_condition);
        initViews();
        initData();
    }

    private void initViews() {
        repeatLayout = (RelativeLayout) findViewById(R.id.repeat_layout);
        repeatText = (TextView) findViewById(R.id.tv_timer_repeat);

        bgPicker = (NumberPicker) findViewById(R.id.timer_condition_picker_bg);
        leftPicker = (NumberPicker) findViewById(R.id.timer_condition_picker_left);
        rightPicker = (NumberPicker) findViewById(R.id.timer_condition_picker_right);
        setDividerColor(bgPicker);
        setNumberPickerDivider(bgPicker);
        setDividerColor(leftPicker);
        setNumberPickerDivider(leftPicker);
        setDividerColor(rightPicker);
        setNumberPickerDivider(rightPicker);
        // Blocking descendant focus stops the picker's inner text field from taking focus and
        // opening the keyboard; bgPicker is not given this setting.
        leftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        rightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current pattern is sent so the repeat screen can open with it; the reply
                // arrives in onActivityResult under the same code 11.
                Intent intent = new Intent(ScheduleConditionActivity.this, SelectRepeatActivity.class);
                intent.putExtra("repeat", repeat);
                startActivityForResult(intent, 11);
            }
        });

    }

    private void initData() {
        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        position = getIntent().getIntExtra("position", 0);

        weeks = new String[]{
                getString(R.string.normal_sunday),
                getString(R.string.normal_monday),
                getString(R.string.normal_tuesday),
                getString(R.string.normal_wednesday),
                getString(R.string.normal_thursday),
                getString(R.string.normal_friday),
                getString(R.string.normal_saturday)
        };

        calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd");

        // tomorrow's year, month and day
        date = new SimpleDateFormat("yyyyMMdd").format(calendar.getTimeInMillis() + (24 * 60 * 60 * 1000));
        dateNow = calendar.get(Calendar.YEAR) + simpleDateFormat.format(calendar.getTimeInMillis());
        dateNow = dateNow.trim();
        date = date.trim();

        if (condition == null) {
            timeZoneId = TuyaHomeSdk.getUserInstance().getUser().getTimezoneId();
            // Builds HHmm from the clock with zero padding, so 9:05 becomes "09" + "05" = "0905".
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                time = "0" + calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                time = calendar.get(Calendar.HOUR_OF_DAY) + "";
            }

            if (calendar.get(Calendar.MINUTE) < 10) {
                time += "0" + calendar.get(Calendar.MINUTE);
            } else {
                time += calendar.get(Calendar.MINUTE);
            }
            time = time.trim();
        } else {
            // The first expr element can be a list whose first item is a map, a plain map, or a
            // fastjson JSONObject; each branch reads "loops" into repeat and "time" into time.
            List<Object> expr = condition.getExpr();
            if (expr.get(0) instanceof ArrayList) {
                HashMap map = (HashMap) ((ArrayList) expr.get(0)).get(0);
                repeat = map.get("loops") + "";
                time = map.get("time") + "";
            } else if(expr.get(0) instanceof HashMap){
                HashMap map = (HashMap) expr.get(0);
                repeat = map.get("loops") + "";
                time = map.get("time") + "";
            } else if (expr.get(0) instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) expr.get(0);
                repeat = jsonObject.get("loops") + "";
                time = jsonObject.get("time") + "";
            }

            timeZoneId = TuyaHomeSdk.getUserInstance().getUser().getTimezoneId();
            // The stored time has the form HH:mm, so "07:30" splits and joins to "0730", the same
            // form as the new-timer branch.
            String[] times = time.split(":");
            time = times[0] + times[1];
            repeat = repeat.trim();
            time = time.trim();
            timeZoneId = timeZoneId.trim();
        }

        // Zero-padded labels "00".."23" and "00".."59"; each picker index equals its number, so
        // hours[7] is "07" and parses back to 7.
        for (int i = 0; i < hours.length; i++) {
            String hour;
            if (i < 10) {
                hour = "0" + i;
            } else {
                hour = i + "";
            }
            hours[i] = hour.trim();
        }
        for (int i = 0; i < mins.length; i++) {
            String min;
            if (i < 10) {
                min = "0" + i;
            } else {
                min = i + "";
            }
            mins[i] = min.trim();
        }

        leftPicker.setDisplayedValues(hours);
        leftPicker.setMinValue(0);
        leftPicker.setMaxValue(hours.length - 1);
        // The first two characters of HHmm give the hour index and the last two the minute index;
        // "0730" selects 07 and 30.
        leftPicker.setValue(Integer.valueOf(time.substring(0, 2)));

        rightPicker.setDisplayedValues(mins);
        rightPicker.setMinValue(0);
        rightPicker.setMaxValue(mins.length - 1);
        rightPicker.setValue(Integer.valueOf(time.substring(2, 4)));

        setRepeatText();
    }

    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd");
        TimerRule rule = null;
        // In this branch the repeat pattern is all zeros, so the timer runs once and needs a
        // concrete day.
        if (repeat.equals("0000000".trim())) {
            // one-shot timer: a time already passed today is scheduled for tomorrow
            if (calendar.get(Calendar.HOUR_OF_DAY) == Integer.valueOf(hours[leftPicker.getValue()])) {
                // An equal minute also counts as passed: at 08:15, choosing 08:15 uses tomorrow's
                // date, while choosing 08:40 uses today's.
                if (calendar.get(Calendar.MINUTE) >= Integer.valueOf(mins[rightPicker.getValue()])) {
                    rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], date);
                } else {
                    rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], calendar.get(Calendar.YEAR) + simpleDateFormat.format(calendar.getTimeInMillis()));
                }
            } else if (calendar.get(Calendar.HOUR_OF_DAY) > Integer.valueOf(hours[leftPicker.getValue()])) {
                rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], date);
            } else if (calendar.get(Calendar.HOUR_OF_DAY) < Integer.valueOf(hours[leftPicker.getValue()])) {
                rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], calendar.get(Calendar.YEAR) + simpleDateFormat.format(calendar.getTimeInMillis()));
            }
        } else {
            // A repeating timer always carries dateNow, today's date as it was when the screen
            // opened.
            rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], dateNow);
        }

        // The rule's expr is copied onto the condition, so a later edit reads loops and time back
        // through initData.
        condition = SceneCondition.createTimerCondition(null, null, "timer", rule);
        condition.setIconUrl("https://images.tuyacn.com/smart/rule/env/_new.png");
        condition.setExpr(rule.getExpr());

        Intent intent = new Intent();
        intent.putExtra("condition", condition);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setRepeatText() {
        // The two whole-week patterns have fixed labels; any other pattern lists the weekday names
        // it selects.
        if (repeat.trim().equals("0000000".trim())) {
            repeatText.setText(getString(R.string.normal_once));
        } else if (repeat.trim().equals("1111111".trim())) {
            repeatText.setText(getString(R.string.normal_every));
        } else {
            // Each '1' adds the weekday name at the same index of weeks. Names are comma-joined and
            // the trailing comma is dropped.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < repeat.length(); i++) {
                if (repeat.charAt(i) == '1') {
                    buffer.append(weeks[i]);
                    buffer.append(",");
                }
            }

            // With no '1' in a pattern that is also not all zeros, the label keeps its previous
            // text.
            if (buffer.length() > 0) {
                String text = buffer.substring(0, buffer.length() - 1);
                repeatText.setText(text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // The reply's "repeat" string replaces the pattern, and next uses it on the
                    // next tap.
                    repeat = data.getStringExtra("repeat");
                    setRepeatText();
                    break;
            }
        }
    }


    // recolors the picker's selection divider through its private field
    private void setDividerColor(NumberPicker numberPicker) {
        try {
            // The private field name is looked up by reflection; if it is missing, the exception
            // is printed and the picker keeps its default divider.
            Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (selectionDivider != null) {
                selectionDivider.setAccessible(true);
                selectionDivider.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.grayWordColor1)));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // sets the selection divider height to 1 through its private field
    private void setNumberPickerDivider(NumberPicker numberPicker) {
        // Scans all declared fields by name, so no exception occurs when mSelectionDividerHeight
        // is missing, and the height is simply left unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
