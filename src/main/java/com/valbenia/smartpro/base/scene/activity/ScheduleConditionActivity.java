/*
 * Lets the user pick a time and a repeat pattern for a scene timer condition, then returns it as a
 * SceneCondition. initData has two paths. If an existing condition comes in the intent, it reads
 * that condition's stored values. If none comes, it starts from the current clock time and the
 * user's time zone. Either way it then fills two NumberPickers with zero-padded hour and minute
 * labels. The repeat row opens a separate screen, whose result updates the repeat field and its
 * label. next builds a TimerRule from the pickers, the repeat string and a chosen date, wraps it
 * in a new condition and hands it back with the incoming position.
 */
package com.valbenia.smartpro.base.scene.activity;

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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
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

    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private NumberPicker bgPicker,leftPicker,rightPicker;

    /**
     * Seven characters of '0' or '1', one per weekday in the order of weeks, Sunday first. All
     * zeros means run once and all ones means every day.
     */
    private String repeat = "0000000";
    private String[] weeks;
    private String[] hours = new String[24];
    private String[] mins = new String[60];
    /**
     * Time as four digits HHmm, e.g. 9:05 is held as "0905". The two pickers are positioned from
     * its two halves.
     */
    private String time;
    private String date, timeZoneId;
    /**
     * Captured once in initData, so next compares the picked time with the moment the screen
     * opened, not the moment of the tap.
     */
    private Calendar calendar ;
    /**
     * Handed in by the caller and returned unchanged with the result, under the same key.
     */
    private int position;
    /**
     * Today's date as the year followed by MMdd, the same eight-digit layout as date.
     */
    private String dateNow;

    private SceneCondition condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_condition);

        initViews();
        initData();

    }

    private void initViews() {
        repeatLayout = findViewById(R.id.repeat_layout);
        repeatText = findViewById(R.id.tv_timer_repeat);

        bgPicker = findViewById(R.id.timer_condition_picker_bg);
        leftPicker = findViewById(R.id.timer_condition_picker_left);
        rightPicker = findViewById(R.id.timer_condition_picker_right);

        setDividerColor(bgPicker);
        setNumberPickerDivider(bgPicker);

        setDividerColor(leftPicker);
        setNumberPickerDivider(leftPicker);
        setDividerColor(rightPicker);
        setNumberPickerDivider(rightPicker);

        // Keeps focus away from the pickers' child views, so tapping a value does not start text
        // editing.
        leftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        rightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //重复
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleConditionActivity.this,SelectRepeatActivity.class);
                intent.putExtra("repeat",repeat);
                // Request code 11 is matched in onActivityResult, which reads back the new repeat
                // string.
                startActivityForResult(intent,11);
            }
        });
    }

    private void initData() {
        // A null condition means a new timer is being created; otherwise the stored values of the
        // given one are loaded for editing.
        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        position = getIntent().getIntExtra("position",0);

        weeks = new String[]{
                getString(R.string.normal_sunday),
                getString(R.string.normal_monday),
                getString(R.string.normal_tuesday),
                getString(R.string.normal_wednesday),
                getString(R.string.normal_thursday),
                getString(R.string.normal_friday),
                getString(R.string.normal_saturday
                )
        };

        calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMdd");
        // date holds tomorrow's year, month and day. A one-off timer whose time has already passed
        // uses it.
        date = new SimpleDateFormat("yyyyMMdd").format(calendar.getTimeInMillis() + 24 * 60 * 60*1000);
        dateNow = calendar.get(Calendar.YEAR) + format.format(calendar.getTimeInMillis());

        dateNow = dateNow.trim();

        date = date.trim();
        //condition == null表示新建，不为空的话表示修改
        if (condition == null) {
            // A new timer takes the time zone of the logged-in user.
            timeZoneId = TuyaHomeSdk.getUserInstance().getUser().getTimezoneId();
            //设置时间为当前时间
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                // Hour and minute are each padded to two digits, so 9:05 gives "0905".
                time = "0" + calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                time = "" + calendar.get(Calendar.HOUR_OF_DAY);
            }

            if (calendar.get(Calendar.MINUTE) < 10) {
                time += "0" + calendar.get(Calendar.MINUTE);
            } else {
                time += calendar.get(Calendar.MINUTE);
            }

            time = time.trim();

        } else {

            Object obj = null;
            // The first expression element can arrive in three shapes: a list whose first item is
            // a map, a map, or a fastjson JSONObject. Each branch reads the same loops, time and
            // timezoneId keys, and string concatenation turns a missing key into the text "null".
            List<Object> objectList = condition.getExpr();

            if (objectList.get(0) instanceof ArrayList){
                obj = ((ArrayList)objectList.get(0)).get(0);
                HashMap map = (HashMap) obj;
                repeat = map.get("loops")+"";
                time  = map.get("time")+"";
                timeZoneId = map.get("timezoneId")+"";
            }else if (objectList.get(0) instanceof HashMap){
                HashMap map = (HashMap) objectList.get(0);
                repeat = map.get("loops")+"";
                time  = map.get("time")+"";
                timeZoneId = map.get("timezoneId")+"";
            }else if (objectList.get(0) instanceof JSONObject){
                JSONObject jsonObject = (JSONObject) objectList.get(0);
                repeat = jsonObject.get("loops")+"";
                time  = jsonObject.get("time")+"";
                timeZoneId = jsonObject.get("timezoneId")+"";
            }

            // Stored time is "HH:mm"; splitting on the colon and joining the parts gives the HHmm
            // form, e.g. "07:30" becomes "0730".
            String s2[] = time.split(":");

            time = s2[0]+s2[1];

            repeat = repeat.trim();
            time = time.trim();
            timeZoneId = timeZoneId.trim();
        }


        // Labels are zero-padded and each index equals its numeric value, so hours[7] is "07" and
        // a picker value maps straight to the hour or minute.
        for (int i = 0; i < hours.length; i++) {
            String s = i <10?"0"+i:i+"";
            hours[i] = s.trim();
        }
        for (int i = 0; i < mins.length; i++) {
            String s = i <10?"0"+i:i+"";
            mins[i] = s.trim();
        }

        leftPicker.setDisplayedValues(hours);
        leftPicker.setMinValue(0);
        leftPicker.setMaxValue(hours.length - 1);
        // The first two digits of time select the hour index, the last two the minute index.
        leftPicker.setValue(Integer.valueOf(time.substring(0, 2)));

        rightPicker.setDisplayedValues(mins);
        rightPicker.setMinValue(0);
        rightPicker.setMaxValue(mins.length - 1);
        rightPicker.setValue(Integer.valueOf(time.substring(2, 4)));

        setRepeatText();

    }

    public void goBack(View view){
        finish();
    }

    public void next(View view){
        SimpleDateFormat format = new SimpleDateFormat("MMdd");

        // 仅执行一次时，所选时间已过则用明天的日期，否则用今天的日期
        TimerRule rule = null;
        // Worked case for a one-off timer with the screen opened at 14:30. Picking 14:30, 14:10 or
        // any hour before 14 uses date (tomorrow). Picking 14:31 or any later hour uses today's
        // date built from calendar.
        if (repeat.equals("0000000".trim())) {
            if (calendar.get(Calendar.HOUR_OF_DAY)==Integer.valueOf(hours[leftPicker.getValue()])) {
                if (calendar.get(Calendar.MINUTE)>=Integer.valueOf(mins[rightPicker.getValue()])) {
                    rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], date );
                }else {
                    rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], calendar.get(Calendar.YEAR) + format.format(calendar.getTimeInMillis()) );
                }
            }else if (calendar.get(Calendar.HOUR_OF_DAY)>Integer.valueOf(hours[leftPicker.getValue()])){
                rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], date );
            }else if (calendar.get(Calendar.HOUR_OF_DAY)<Integer.valueOf(hours[leftPicker.getValue()])){
                rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], calendar.get(Calendar.YEAR) + format.format(calendar.getTimeInMillis()) );
            }

        }else{
            // A repeating timer always carries today's date from dateNow.
            rule = TimerRule.newInstance(timeZoneId, repeat, hours[leftPicker.getValue()] + ":" + mins[rightPicker.getValue()], dateNow );
        }

        // A fresh condition replaces any one passed in, and its expression is copied from the rule
        // built above.
        condition = SceneCondition.createTimerCondition(null,null,"timer",rule);
        condition.setIconUrl("https://images.tuyacn.com/smart/rule/env/_new.png");
        condition.setExpr(rule.getExpr());

        Intent intent = new Intent();
        // The caller receives the condition and the original position under these keys.
        intent.putExtra("condition", condition);
        intent.putExtra("position", position);

        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Turns repeat into a label: once, every day, or the chosen day names joined by commas. For
     * example, "0100010" gives the Monday and Friday names, and the substring cuts off the
     * trailing comma.
     */
    private void setRepeatText(){
        if (repeat.trim().equals("0000000".trim())) {
            repeatText.setText(getString(R.string.normal_once));

        }else if (repeat.trim().equals("1111111".trim())) {
            repeatText.setText(getString(R.string.normal_every));
        }else{
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i <repeat.length() ; i++) {
                if (repeat.charAt(i) == '1'){
                    buffer.append(weeks[i]);
                    buffer.append(",");
                }
            }
            String s = buffer.substring(0,buffer.length()-1);
            repeatText.setText(s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 11:
                    // The repeat screen returns a new seven-character string under "repeat", and
                    // the label is redrawn at once.
                    repeat = data.getStringExtra("repeat");
                    setRepeatText();
                    break;
            }
        }
    }


    /**
     * Uses reflection on NumberPicker's private mSelectionDivider field to recolour the selection
     * lines. If the field cannot be found or set, the stack trace is printed and the default
     * divider stays.
     */
    private void setDividerColor(NumberPicker picker) {
        try {
            Field mSelectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (mSelectionDivider != null) {
                mSelectionDivider.setAccessible(true);
                mSelectionDivider.set(picker, new ColorDrawable(getResources().getColor(R.color.grayWordColor1)));
            }
        } catch(NoSuchFieldException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans NumberPicker's declared fields for mSelectionDividerHeight and sets it to 1 pixel. If
     * no field has that name, the loop ends with no change.
     */
    private void setNumberPickerDivider(NumberPicker picker){
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    int result = 1;//分割线高度设为1px
                    pf.set(picker, result);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
