/*
 * Displays and edits six humidity-controller settings held as Tuya data points of one device: high
 * and low alarm, humidifying and dehumidifying differentials, humidity calibration and delay.
 * onCreate binds the views, then reads the cached DeviceBean for the intent's devId into string
 * fields (calibration as an int) and renders them through setData. Tapping a row opens a bottom
 * wheel-picker dialog; confirming writes the choice back into the fields and re-renders. goBack
 * compares the fields with the cached data points and, if any differ, sends all six together
 * through DeviceUtils.sendCommand before closing.
 */
package com.valbenia.smartpro.device.wifi.ihc200.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are wired to onClick, which picks a dialog by view id; the dialogs only mutate fields, and
 * nothing reaches the device until goBack runs.
 */
public class IHC200SettingActivity extends BaseActivity implements View.OnClickListener{

    private String devId;
    /**
     * Intent extra choosing the background colour: "add" and "sub" each get their own colour, and
     * any other value keeps the layout default.
     */
    private String mode;

    /**
     * Raw data point values kept as text, in tenths of %RH for all but delay, which is whole
     * minutes; for example "655" is shown as 65.5%RH.
     */
    private String high,low,delay,heat,cool;
    /**
     * Calibration offset in tenths of %RH and may be negative; for example -15 is shown as
     * -1.5%RH.
     */
    private int calibration;

    private RelativeLayout heatLayout,coolLayout,highLayout,lowLayout,delayLayout,calibrationLayout;
    private TextView heatText,coolText,highText,lowText,delayText,calibrationText;
    private LinearLayout backgroundLayout;

    /**
     * Device handle used to send commands in goBack; it is released in onDestroy.
     */
    private ITuyaDevice mDevice;
    /**
     * Cached device snapshot; it is the source of the initial values and the baseline goBack
     * compares against.
     */
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihc200_setting);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice is created in initData, so this check covers the activity being destroyed before
        // that point.
        if(mDevice != null){
            mDevice.onDestroy();
        }
    }

    private void initViews(){
        backgroundLayout = findViewById(R.id.ll_device_setting_background);
        heatLayout = findViewById(R.id.rl_device_setting_heat_diff);
        coolLayout = findViewById(R.id.rl_device_setting_cool_diff);
        highLayout = findViewById(R.id.rl_device_setting_high_alarm);
        lowLayout = findViewById(R.id.rl_device_setting_low_alarm);
        delayLayout = findViewById(R.id.rl_device_setting_delay);
        calibrationLayout = findViewById(R.id.rl_device_setting_calibration);

        heatText = findViewById(R.id.tv_device_setting_heat_diff);
        coolText = findViewById(R.id.tv_device_setting_cool_diff);
        highText = findViewById(R.id.tv_device_setting_high_alarm);
        lowText = findViewById(R.id.tv_device_setting_low_alarm);
        delayText = findViewById(R.id.tv_device_setting_delay);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);

        // All six rows share the activity's onClick, which tells them apart by view id.
        heatLayout.setOnClickListener(this::onClick);
        coolLayout.setOnClickListener(this::onClick);
        highLayout.setOnClickListener(this::onClick);
        lowLayout.setOnClickListener(this::onClick);
        delayLayout.setOnClickListener(this::onClick);
        calibrationLayout.setOnClickListener(this::onClick);
    }

    private void initData(){
        devId = getIntent().getStringExtra("devId");
        mode = getIntent().getStringExtra("mode");
        // mode is dereferenced here without a null check, so callers have to pass the "mode"
        // extra.
        if(mode.equals("add")){
            backgroundLayout.setBackgroundResource(R.color.ihc200AddColor);
        }else if(mode.equals("sub")){
            backgroundLayout.setBackgroundResource(R.color.ihc200SubColor);
        }

        // The bean comes from the SDK's local cache, so the values shown are whatever was last
        // synced, not a fresh read from the device.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        // When no bean is cached the value fields stay null, and onClick refuses to open any
        // editor.
        if(deviceBean!=null){
            // Data point ids: 109 high alarm, 110 low alarm, 108 delay, 102 calibration, 117
            // humidifying differential, 118 dehumidifying differential. Appending "" turns each
            // value into text; only 102 gets a null fallback of 0.
            high = deviceBean.getDps().get("109") + "";
            low = deviceBean.getDps().get("110") + "";
            delay = deviceBean.getDps().get("108") + "";
            calibration = deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102") + "");
            heat = deviceBean.getDps().get("117") + "";
            cool = deviceBean.getDps().get("118") + "";
            setData();
        }

    }

    /**
     * Re-renders every row from the fields; the dialogs call it after each confirm so the screen
     * tracks the pending, unsent values.
     */
    private void setData(){
        // Integer division by 10 as a double turns tenths into a decimal, so "55" becomes 5.5%RH.
        // This throws if the field is not an integer string.
        heatText.setText((double) Integer.valueOf(heat) / 10 + "%RH");
        coolText.setText((double)Integer.valueOf(cool) / 10 + "%RH");
        highText.setText((double)Integer.valueOf(high) / 10 + "%RH");
        lowText.setText((double)Integer.valueOf(low) / 10 + "%RH");
        delayText.setText(delay + "min");
        // Integer.valueOf boxes the int so the same cast pattern applies; -15 renders as -1.5%RH.
        calibrationText.setText((double)Integer.valueOf(calibration) / 10 + "%RH");
    }

    /**
     * Works as the save step: edits are held locally and pushed only when leaving through here.
     */
    public void goBack(View view) {
        try {
            // Each field is compared as text against the cached data point's toString, so an
            // untouched field matches because it was built from that same value with +"". For
            // calibration, the cached value is parsed with the same null-to-0 rule initData uses.
            if(!high.equals(deviceBean.getDps().get("109").toString()) ||
                    !low.equals(deviceBean.getDps().get("110").toString()) ||
                    !heat.equals(deviceBean.getDps().get("117").toString()) ||
                    !cool.equals(deviceBean.getDps().get("118").toString())  ||
                    !delay.equals(deviceBean.getDps().get("108").toString()) ||
                    calibration!=(deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102").toString())) ){
                // Every setting is sent whenever any one of them changed, with the string fields
                // parsed back to integers in tenths (delay in minutes).
                HashMap<String,Object> map = new HashMap<>();
                map.put("109",Integer.valueOf(high));
                map.put("110",Integer.valueOf(low));
                map.put("108",Integer.valueOf(delay));
                map.put("102",calibration);
                map.put("117",Integer.valueOf(heat));
                map.put("118",Integer.valueOf(cool));
                DeviceUtils.sendCommand(map,mDevice);
            }
            // The screen closes whether or not a command was sent.
            finish();
        }catch (Exception e){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Without cached data points there are no values to edit.
        if(deviceBean == null){
            return;
        }
        // Each list holds the choices for the first wheel, the whole-number part. In
        // showTempDialog and showCADialog a second wheel appends one tenths digit, so "65" plus
        // "5" gives 655, which is 65.5%RH.
        List<String> degreeList = new ArrayList<String>();

        switch (v.getId()) {

            case R.id.rl_device_setting_high_alarm://高报警
                degreeList.clear();
                // Choices 5 to 99; the last one allows only tenth 0, so the alarm range is 5.0 to
                // 99.0%RH, stored as 50 to 990.
                for (int i = 5; i < 100; i++) {
                    degreeList.add(i + "");
                }
                showTempDialog(getString(R.string.ihc200_high_humidity), high, degreeList, "high");
                break;

            case R.id.rl_device_setting_low_alarm://低报警
                degreeList.clear();
                for (int i = 5; i < 100; i++) {
                    degreeList.add(i + "");
                }
                showTempDialog(getString(R.string.ihc200_low_humidity), low, degreeList, "low");
                break;

            case R.id.rl_device_setting_delay:
                degreeList.clear();
                // Delay uses a single wheel of whole minutes from 0 to 10.
                for (int i = 0; i < 11; i++) {
                    degreeList.add(i + "");
                }
                showDelayDialog(getString(R.string.ihc200_delay_time), delay, degreeList);
                break;

            case R.id.rl_device_setting_heat_diff://加湿差值

                degreeList.clear();
                // Differential choices 1 to 20, giving 1.0 to 20.0%RH, stored as 10 to 200.
                for (int i = 1; i < 21; i++) {
                    degreeList.add(i + "");
                }
                showTempDialog(getString(R.string.ihc200_humi_diff_value), heat + "", degreeList, "heat");
                break;

            case R.id.rl_device_setting_cool_diff://除湿差值

                degreeList.clear();
                for (int i = 1; i < 21; i++) {
                    degreeList.add(i + "");
                }
                showTempDialog(getString(R.string.ihc200_dehumi_diff_value), cool + "", degreeList, "cool");
                break;

            case R.id.rl_device_setting_calibration://湿度校准

                degreeList.clear();
                // First-wheel choices -20 to 20; showCADialog restricts the two ends to tenth 0,
                // giving -20.0 to 20.0%RH.
                for (int i = 0; i < 41; i++) {
                    degreeList.add((i - 20) + "");
                }
                showCADialog(getString(R.string.ihc200_humidity_calibration), calibration + "", degreeList);
                break;

        }
    }

    /**
     * Two-wheel picker for tenths values. type selects which field is written on confirm: "high",
     * "low", "heat" or "cool".
     */
    private void showTempDialog(String title,String num,List<String> list,String type) {
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(this,R.layout.dialog_temp_c,null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView mTitle = dialog.findViewById(R.id.tv_device_choose_tempc_title);
        mTitle.setText(title);

        List<String> lows = new ArrayList<>();

        LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);
        loopView1.setItems(list);

        // The stored value is split into a whole part (num1) and a last digit (num2). "655" gives
        // "65" and "5"; a single digit such as "5" gives "0" and "5". A two-character negative
        // such as "-5" keeps num2 = "-5", and num1 becomes "0".
        String num1,num2 = num;

        if(Integer.valueOf(num) < 0){
            if(num.length() > 2){
                num1 = num.substring(0,num.length()-1);
                num2 = num.substring(num.length()-1);
            }else{
                num1 = "0";
            }
        }else {
            if(num.length() > 1){
                num1 = num.substring(0,num.length()-1);
                num2 = num.substring(num.length()-1);
            }else{
                num1 = "0";
            }
        }

        // If num1 is not in the list, for example a stored value below the list's minimum, the
        // first wheel stays at its default position.
        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(num1)){
                loopView1.setCurrentPosition(i);
            }
        }

        // When the top whole value is shown, the tenths wheel offers only "0", which caps the
        // value at that whole number.
        if(num1.equals(list.get(list.size()-1))){
            lows.clear();
            lows.add("0");
            loopView2.setItems(lows);
        }else{
            lows.clear();
            for(int i=0;i<10;i++){
                lows.add(i+"");
            }
            loopView2.setItems(lows);
        }

        // The tenths wheel is positioned only if num2 is among its items.
        for(int i=0;i<lows.size();i++){
            if(lows.get(i).equals(num2)){
                loopView2.setCurrentPosition(i);
            }
        }

        // Each time the whole part changes, the tenths wheel is rebuilt and reset to "0", so the
        // previously chosen tenth is discarded.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                lows.clear();

                if(index == list.size()-1){
                    lows.add("0");
                    loopView2.setItems(lows);
                    loopView2.setCurrentPosition(0);
                }else{
                    for(int k=0;k<10;k++){
                        lows.add(k+"");
                    }
                    loopView2.setItems(lows);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        // The selection is read as two concatenated strings and parsed as tenths, for example "12"
        // + "3" becomes 123.
        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("high")){
                    // The high alarm must stay strictly above the current low alarm. Otherwise a
                    // notice is shown and high keeps its old value, yet the picker still closes.
                    if( Integer.valueOf(list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem())) <= Integer.valueOf(low)){
                        showNoticeDialog();
                    }else{
                        high = list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem());
                    }
                }else if(type.equals("low")){
                    // The low alarm must stay strictly below the current high alarm, which mirrors
                    // the high check.
                    if(Integer.valueOf(list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem())) >= Integer.valueOf(high)){
                        showNoticeDialog();
                    }else{
                        low = list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem());
                    }
                }else if(type.equals("heat")){
                    heat = list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem());
                }else if(type.equals("cool")){
                    cool = list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem());
                }

                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Single-wheel picker for the delay. The current delay is preselected only if it matches an
     * item's text exactly.
     */
    private void showDelayDialog(String title,String num,List<String> list) {
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(this,R.layout.dialog_temp_f,null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView mTitle = dialog.findViewById(R.id.tv_device_choose_tempf_title);
        mTitle.setText(title);

        final LoopView loopView = dialog.findViewById(R.id.lv_device_tempf);
        loopView.setItems(list);

        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(num)){
                loopView.setCurrentPosition(i);
            }
        }

        dialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the part before any "." is kept, and parsing it back to an integer
                // normalises the text, for example "05" becomes "5".
                String[] temp = list.get(loopView.getSelectedItem()).split("\\.");
                delay = Integer.valueOf(temp[0]) + "";
                setData();
                dialog.dismiss();
            }
        });

    }

    /**
     * Two-wheel picker for the signed calibration. A negative whole part extends with digits, so
     * "-1" + "5" is -15 (-1.5%RH). Offsets between -0.9 and -0.1 come from a first wheel of "0"
     * paired with a negative second-wheel entry.
     */
    private void showCADialog(String title,String num,List<String> list) {
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(this,R.layout.dialog_temp_c,null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView mTitle = dialog.findViewById(R.id.tv_device_choose_tempc_title);
        mTitle.setText(title);

        List<String> lows = new ArrayList<>();

        LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);
        loopView1.setItems(list);

        String num1,num2 = num;

        // Same split as showTempDialog: "-15" gives "-1" and "5", while "-5" gives "0" and "-5",
        // which matches an item on the signed tenths wheel built for a whole part of 0.
        if(Integer.valueOf(num) < 0){
            if(num.length() > 2){
                num1 = num.substring(0,num.length()-1);
                num2 = num.substring(num.length()-1);
            }else{
                num1 = "0";
            }
        }else {
            if(num.length() > 1){
                num1 = num.substring(0,num.length()-1);
                num2 = num.substring(num.length()-1);
            }else{
                num1 = "0";
            }
        }

        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(num1)){
                loopView1.setCurrentPosition(i);
            }
        }

        // The tenths wheel has three shapes: only "0" at -20 and 20; -9 to 9 (19 items) when the
        // whole part is 0, so offsets under 1%RH can be either sign; and 0 to 9 otherwise.
        if(num1.equals(list.get(0)) || num1.equals(list.get(list.size()-1))){
            lows.clear();
            lows.add("0");
            loopView2.setItems(lows);
        }else if(num1.equals("0")){
            lows.clear();
            for(int i=0;i<19;i++){
                lows.add((i-9)+"");
            }
            loopView2.setItems(lows);
        }else{
            lows.clear();
            for(int i=0;i<10;i++){
                lows.add(i+"");
            }
            loopView2.setItems(lows);
        }

        for(int i=0;i<lows.size();i++){
            if(lows.get(i).equals(num2)){
                loopView2.setCurrentPosition(i);
            }
        }

        // This rebuilds the tenths wheel under the same three rules when the whole part changes.
        // For the signed list, index 9 is "0", so the offset starts at zero.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                if(i != 0 && i != list.size()-1){
                    if(list.get(i).equals("0")){
                        lows.clear();
                        for(int k=0;k<19;k++){
                            lows.add((k-9)+"");
                        }
                        loopView2.setItems(lows);
                        loopView2.setCurrentPosition(9);
                    }else{
                        lows.clear();
                        for(int k=0;k<10;k++){
                            lows.add(k+"");
                        }
                        loopView2.setItems(lows);
                        loopView2.setCurrentPosition(0);
                    }
                }else{
                    lows.clear();
                    lows.add("0");
                    loopView2.setItems(lows);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative tenth only exists when the whole part is "0", so it is the whole
                // value: -5 means -0.5%RH.
                if(Integer.valueOf(lows.get(loopView2.getSelectedItem())) < 0){
                    calibration = Integer.valueOf(lows.get(loopView2.getSelectedItem()));
                }else{
                    // Otherwise the strings are concatenated and parsed: "0" + "5" gives 5, and
                    // "-2" + "0" gives -20.
                    calibration = Integer.valueOf(list.get(loopView1.getSelectedItem()) + lows.get(loopView2.getSelectedItem()));
                }
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Modal notice shown when an alarm choice would break the high-above-low rule; its confirm
     * button only dismisses it.
     */
    private void showNoticeDialog() {
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_c929_notice,null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        //获取屏幕宽度
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        //窗口的宽度
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog width is set to 80% of the screen width, read from the default display's
        // metrics.
        lp.width = (int) (0.8 * width);
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        TextView content = dialog.findViewById(R.id.tv_notice_content);
        content.setText(getString(R.string.ihc200_high_notice));

        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
