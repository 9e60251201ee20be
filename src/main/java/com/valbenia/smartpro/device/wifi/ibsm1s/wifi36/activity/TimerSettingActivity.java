/*
 * Edits one scheduled on/off timer for one channel of a device through the TuyaHomeSdk timer
 * manager. An empty or missing "timerId" extra means a new timer is being created; a non-empty one
 * means an existing timer is edited, so initTimer fetches the task's timers and parseTimer fills
 * the form from the matching one. On confirm, onClick builds the time, the Base64 payload under
 * key "101" and the seven-day loop string, then calls addTimer, or updateTimer, which removes the
 * old timer and adds the new one. Each timer call uses the task name "ibsm1s" + chNum + "timing",
 * the same name TimingActivity uses.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView head_ok;
    private RadioButton rb_on;
    private RadioButton rb_off;
    private RelativeLayout rl_repeat;
    private RelativeLayout  rl_sign;
    private GridLayout repeat_spinner;
    private EditText sign_edit;
    private LoopView hourView;
    private LoopView minView;
    private CheckBox sunCheck;
    private CheckBox monCheck;
    private CheckBox tueCheck;
    private CheckBox wedCheck;
    private CheckBox thuCheck;
    private CheckBox friCheck;
    private CheckBox satCheck;
    private ImageView repeatImage;
    private ImageView signImage;
    private TextView repeatText;
    private TextView signText;
    private TextView deleteText;
    /**
     * devId, chNum and timerId come from the launching intent in initData and are read by every
     * timer call, so initData must run before setListener and initTimer.
     */
    private String devId;
    private int chNum;
    private String timerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_setting);
        initView();
        initData();
        setListener();
        initTimer();
    }

    private void initView() {
        iv_back = findViewById(R.id.timer_set_back);
        head_ok = findViewById(R.id.timer_set_ok);
        rb_on = findViewById(R.id.timer_set_status_on);
        rb_off = findViewById(R.id.timer_set_status_off);
        rl_repeat = findViewById(R.id.timer_set_repeat);
        rl_sign = findViewById(R.id.timer_set_sign);
        repeat_spinner = findViewById(R.id.timer_set_repeat_spinner);
        sign_edit = findViewById(R.id.timer_set_sign_edit);
        hourView = findViewById(R.id.timer_set_minute);
        minView = findViewById(R.id.timer_set_second);
        repeatImage = findViewById(R.id.timer_set_iv_repeat);
        signImage = findViewById(R.id.timer_set_iv_sign);
        repeatText = findViewById(R.id.timer_set_repeat_notice);
        signText = findViewById(R.id.timer_set_sign_notice);
        deleteText = findViewById(R.id.text_timer_delete);
        sunCheck = findViewById(R.id.timer_set_spinner_sun);
        monCheck = findViewById(R.id.timer_set_spinner_mon);
        tueCheck = findViewById(R.id.timer_set_spinner_tue);
        wedCheck = findViewById(R.id.timer_set_spinner_wed);
        thuCheck = findViewById(R.id.timer_set_spinner_thu);
        friCheck = findViewById(R.id.timer_set_spinner_fri);
        satCheck = findViewById(R.id.timer_set_spinner_sat);
    }

    /**
     * chNum defaults to 1 when the extra is absent. The delete button only shows when a timerId
     * was passed, because removeTimer needs an existing id.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum",1);
        timerId = getIntent().getStringExtra("timerId");
        if(TextUtils.isEmpty(timerId)){
            deleteText.setVisibility(View.INVISIBLE);
        }else{
            deleteText.setVisibility(View.VISIBLE);
        }
        // The picker items are zero-padded, "00" to "23" and "00" to "59", so each item's index
        // equals its numeric value and parseTimer can set the position straight from the parsed
        // hour or minute.
        List<String> hourData = new ArrayList<>();
        for(int i = 0;i<24;i++){
            if(i < 10){
                hourData.add("0"+i);
            }else{
                hourData.add(""+i);
            }
        }
        hourView.setItems(hourData);
        List<String> minData = new ArrayList<>();
        for(int i = 0;i<60;i++){
            if(i < 10){
                minData.add("0"+i);
            }else{
                minData.add(""+i);
            }
        }
        minView.setItems(minData);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        head_ok.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timer_set_back:
                finish();
                break;
            case R.id.timer_set_ok:
                // The selected item, for example "07", is parsed to 7 and formatted again by
                // StringUtils.intToLen with width 2, giving a time such as "07:30".
                String time = StringUtils.intToLen(Integer.valueOf(hourView.getSelectedItem()),2)+":"+StringUtils.intToLen(Integer.valueOf(minView.getSelectedItem()),2);
                Map<String, Object> dpsMap = new HashMap<>();
                // The payload hex starts with chNum converted by StringUtils.intToHex with width
                // 2, then one of two fixed 50-digit suffixes picked by the on/off radio button.
                // parseTimer later drops the first two hex digits and compares the rest with the
                // "on" suffix.
                StringBuilder sb = new StringBuilder(StringUtils.intToHex(chNum,2));
                if(rb_on.isChecked()){
                    sb.append("01000000000000000000000000000000000000000000000000");
                }else{
                    sb.append("00000000000000000000000000000000000000000000000000");
                }
                // Builds one character per weekday in Sunday-to-Saturday order, "1" when checked
                // and "0" when not. For example, Monday and Friday give "0100010", and no boxes
                // checked gives "0000000".
                String loops = "";
                if(sunCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(monCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(tueCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(wedCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(thuCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(friCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                if(satCheck.isChecked()){
                    loops += "1";
                }else{
                    loops += "0";
                }
                // The hex string is turned into bytes and Base64-encoded. The resulting text is
                // stored under key "101", which parseTimer reads back from the timer's JSON value.
                dpsMap.put("101",new String(Base64.encodeBase64(HexUtil.hexStringToBytes(sb.toString()))));
               // An empty timerId means create mode and goes straight to addTimer. Otherwise
               // updateTimer replaces the existing timer.
               if(TextUtils.isEmpty(timerId)){
                   addTimer(time,dpsMap,loops,sign_edit.getText().toString());
               }else{
                   updateTimer(time,dpsMap,loops,sign_edit.getText().toString());
               }
                break;
            case R.id.timer_set_repeat:
                // Each header row toggles its own panel between VISIBLE and GONE and swaps the
                // arrow icon to match. The check boxes and edit text keep their values while
                // hidden, so they are still read on confirm.
                if(repeat_spinner.getVisibility() == View.VISIBLE){
                    repeat_spinner.setVisibility(View.GONE);
                    repeatImage.setImageResource(R.mipmap.icon_push);
                }else{
                    repeat_spinner.setVisibility(View.VISIBLE);
                    repeatImage.setImageResource(R.mipmap.icon_pull);
                }
                break;
            case R.id.timer_set_sign:
                if(sign_edit.getVisibility() == View.VISIBLE){
                    sign_edit.setVisibility(View.GONE);
                    signImage.setImageResource(R.mipmap.icon_push);
                }else{
                    sign_edit.setVisibility(View.VISIBLE);
                    signImage.setImageResource(R.mipmap.icon_pull);
                }
                break;
            case R.id.text_timer_delete:
                removeTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Only runs in edit mode. It looks up the timer whose id equals timerId in the channel's task.
     * If the task has no timers, or no id matches, the form keeps its defaults.
     */
    private void initTimer() {
        if(!TextUtils.isEmpty(timerId)){
            TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("ibsm1s"+chNum+"timing", devId, new IGetTimerWithTaskCallback() {
                @Override
                public void onSuccess(TimerTask timerTask) {
                    if(timerTask == null || timerTask.getTimerList() == null || timerTask.getTimerList().size() <= 0){
                        return;
                    }
                    for(int i = 0;i<timerTask.getTimerList().size();i++){
                        if(timerTask.getTimerList().get(i).getTimerId().equals(timerId)){
                            //解析定时器dps
                            parseTimer(timerTask.getTimerList().get(i));
                            break;
                        }
                    }
                }

                @Override
                public void onError(String s, String s1) {

                }
            });
        }
    }

    /**
     * Reverses the encoding in onClick. It parses the timer value as JSON, Base64-decodes the
     * "101" entry, converts it to hex and drops the first two hex digits (the channel byte). An
     * exact match with the "on" suffix checks the on button; any other content checks the off
     * button.
     */
    private void parseTimer(Timer timer) {
        JSONObject jsonObject = JSONObject.parseObject(timer.getValue());
        String value = jsonObject.get("101").toString();
        String hex = HexUtil.bytesToHexString(Base64.decodeBase64(value.getBytes())).substring(2);
        if("01000000000000000000000000000000000000000000000000".equals(hex)){
            rb_on.setChecked(true);
        }else{
            rb_off.setChecked(true);
        }
        // A time such as "08:30" splits into "8" and "30" after parsing, and those numbers are
        // used directly as picker positions because index equals value.
        String[] split = timer.getTime().split(":");
        hourView.setCurrentPosition(Integer.valueOf(split[0]));
        minView.setCurrentPosition(Integer.valueOf(split[1]));
        // The remark fills both the edit box and the summary label, so the summary is correct even
        // while the edit box is collapsed.
        sign_edit.setText(timer.getRemark());
        signText.setText(timer.getRemark());
        String loops = timer.getLoops().trim();
        String loopText = "";
        // Checkboxes and repeat text are set only when the split yields 8 elements (a placeholder
        // and seven flags), with indices 1 to 7 read as Sunday to Saturday. Any other length leaves them untouched. Any char other
        // than "0" counts as selected.
        String[] loopArray = (" " + loops).split("");
        if(loopArray.length == 8){
            sunCheck.setChecked(!loopArray[1].equals("0"));
            monCheck.setChecked(!loopArray[2].equals("0"));
            tueCheck.setChecked(!loopArray[3].equals("0"));
            wedCheck.setChecked(!loopArray[4].equals("0"));
            thuCheck.setChecked(!loopArray[5].equals("0"));
            friCheck.setChecked(!loopArray[6].equals("0"));
            satCheck.setChecked(!loopArray[7].equals("0"));
            if(!loopArray[1].equals("0")){
                loopText += ", Sun";
            }
            if(!loopArray[2].equals("0")){
                loopText += ", Mon";
            }
            if(!loopArray[3].equals("0")){
                loopText += ", Tue";
            }
            if(!loopArray[4].equals("0")){
                loopText += ", Wed";
            }
            if(!loopArray[5].equals("0")){
                loopText += ", Thu";
            }
            if(!loopArray[6].equals("0")){
                loopText += ", Fri";
            }
            if(!loopArray[7].equals("0")){
                loopText += ", Sat";
            }
            // Each selected day adds ", Day", so the text starts with a separator that
            // substring(2) removes. For example, ", Mon, Fri" becomes "Mon, Fri". When no day is
            // selected, the normal_once string is shown instead.
            if(!TextUtils.isEmpty(loopText)){
                repeatText.setText(loopText.substring(2));
            }else{
                repeatText.setText(getString(R.string.normal_once));
            }
        }
    }
    /**
     * Creates the timer under the channel's task name with the given loops, payload, time and
     * remark. On success the activity finishes, and TimingActivity reloads its list in onResume.
     * On failure the error message s1 is shown as a toast and the screen stays open.
     */
    private void addTimer(String time, Map<String, Object> dpsMap, String loops,String remarks) {
        TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask("ibsm1s"+chNum+"timing", devId, loops, dpsMap, time, true, remarks, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(TimerSettingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Editing is done as remove then add: the timer with timerId is removed first, and addTimer
     * runs only inside the removal's success callback. If the removal fails, a toast is shown and
     * nothing is added.
     */
    private void updateTimer(String time, Map<String, Object> dpsMap, String loops,String remarks) {
        TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("ibsm1s"+chNum+"timing", devId, timerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                addTimer(time,dpsMap,loops,remarks);
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(TimerSettingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Deletes the timer with timerId from the channel's task and closes the screen on success. On
     * failure it shows the error text.
     */
    private void removeTimer(){
        TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("ibsm1s"+chNum+"timing", devId, timerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(TimerSettingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
