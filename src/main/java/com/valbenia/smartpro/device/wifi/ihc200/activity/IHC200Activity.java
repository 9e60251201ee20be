/*
 * Shows the live state of one Tuya humidity controller and lets the user change its humidity
 * setpoint. On creation, the device id from the intent is looked up in the Tuya SDK's cached data,
 * its data points are copied into string fields, and setData repaints the dial, background, alarm
 * row and button state from those fields. Device listener callbacks overwrite the same fields and
 * call setData again, so those fields are the only state the screen is drawn from. The setpoint
 * dialog turns two wheel selections into a tenths value sent as dp 106, and each navigation action
 * first sends false for dp 119.
 */
package com.valbenia.smartpro.device.wifi.ihc200.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.ihc200.view.TempCircleView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IHC200Activity extends BaseActivity implements View.OnClickListener, IDevListener {
    private LinearLayout trendLayout,tempLayout,settingLayout,backgroundLayout;
    private RelativeLayout offlineLayout;
    private TextView nameText;
    private TextView tempText,alarmText;
    private ImageView alarmImage;
    private TempCircleView tempCircleView;
    private ITuyaDevice mDevice;
    /**
     * Each dp field holds a value turned into text with +"", so a missing data point becomes the
     * string "null". Only alarm has an initializer. alarm holds the short code that blinks on the
     * dial while a humidity fault is active.
     */
    private String devId,currentHum,setHum,outputState,fault,alarm = "";
    private boolean alarmSound;
    private boolean isOnline;
    private long homeId;
    private DeviceBean deviceBean;
    private Dialog humDialog,noticeDialog;
    /**
     * A half-second one-shot timer that restarts itself in onFinish, so the dial keeps blinking
     * until setData cancels it for fault "0" or "4", or onDestroy cancels it.
     */
    private CountDownTimer downTimer = new CountDownTimer(500,500) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // If the dial already shows the alarm code, it switches back to humidity with its
            // unit. Otherwise it shows the code with a blank unit, so each tick swaps the two.
            if(tempCircleView.getTemp().equals(alarm)){
                setTempViewTemp();
                tempCircleView.setUnit("%RH");
            }else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            // Cancel then start re-arms the same timer for the next 500 ms cycle.
            downTimer.cancel();
            downTimer.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend behind the status bar while keeping stable insets.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_ihc200);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the blink loop and detaches the device listener, so no timer tick or callback
        // touches views after destruction. Open dialogs are dismissed so their windows are not
        // leaked.
        downTimer.cancel();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (humDialog != null && humDialog.isShowing()) {
            humDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_device_name);
        tempText = (TextView) findViewById(R.id.tv_device_sv_temp);
        alarmText = (TextView) findViewById(R.id.tv_temp_alarm);
        alarmImage = (ImageView) findViewById(R.id.iv_temp_alarm_icon);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_device_background);
        trendLayout = (LinearLayout) findViewById(R.id.ll_device_trend_chart);
        tempLayout = (LinearLayout) findViewById(R.id.ll_device_sv_temp);
        settingLayout = (LinearLayout) findViewById(R.id.ll_device_setting);
        offlineLayout = (RelativeLayout) findViewById(R.id.rl_device_offline);
        tempCircleView = (TempCircleView) findViewById(R.id.temp_circle);
        trendLayout.setOnClickListener(this);
        tempLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    private void initData() {
        // homeId defaults to 0 and isOnline to true when the extras are absent.
        homeId = getIntent().getLongExtra("homeId",0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline",true);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // With no cached bean the screen shows the offline overlay and disables all three buttons.
        // It returns before mDevice is created, so mDevice stays null, no listener is registered,
        // and the dp fields stay null.
        if(deviceBean == null){
            offlineLayout.setVisibility(View.VISIBLE);
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }
        // The bean's own online flag replaces the intent extra read above.
        isOnline = deviceBean.getIsOnline();
        nameText.setText(deviceBean.getName()+"");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if(mDevice != null){
            mDevice.registerDevListener(this);
        }
        // Humidity dps are in tenths: a stored 655 displays as 65.5. Boolean.valueOf yields true
        // only for the text "true", ignoring case, so a missing dp 119 counts as false.
        currentHum = deviceBean.getDps().get("104")+"";
        setHum = deviceBean.getDps().get("106")+"";
        outputState = deviceBean.getDps().get("115")+"";
        fault = deviceBean.getDps().get("12")+"";
        alarmSound = Boolean.valueOf(deviceBean.getDps().get("119")+"");
        setData();
    }

    /**
     * Redraws every widget from the fields. It is called from initData and from each status and dp
     * callback, so it must stay safe to call repeatedly.
     */
    private void setData() {
        if(isOnline){
            offlineLayout.setVisibility(View.GONE);
        }else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        setTempViewTemp();
        tempCircleView.setUnit("%RH");
        // Output states "0" and "1" use the "sub" look and "2" and "3" the "add" look; the odd
        // value of each pair marks the output as working. Any other value leaves the dial status
        // and background as they were.
        if(outputState.equals("0")){
            tempCircleView.setWorking(false);
            tempCircleView.setStatus("sub");
            backgroundLayout.setBackgroundResource(R.color.ihc200SubColor);
        }else if(outputState.equals("1")){
            tempCircleView.setWorking(true);
            tempCircleView.setStatus("sub");
            backgroundLayout.setBackgroundResource(R.color.ihc200SubColor);
        }else if(outputState.equals("2")){
            tempCircleView.setWorking(false);
            tempCircleView.setStatus("add");
            backgroundLayout.setBackgroundResource(R.color.ihc200AddColor);
        }else if(outputState.equals("3")){
            tempCircleView.setWorking(true);
            tempCircleView.setStatus("add");
            backgroundLayout.setBackgroundResource(R.color.ihc200AddColor);
        }
        // Example: setHum "550" becomes 550 / 10.0 = 55.0, shown as "55.0%RH".
        tempText.setText((double) Integer.valueOf(setHum) / 10+"%RH");
        if(isOnline == false){
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
        }else {
            settingLayout.setClickable(true);
            tempLayout.setClickable(true);
            trendLayout.setClickable(true);
        }
        if(alarmSound){
            alarmImage.setImageResource(R.mipmap.icon_ihc200_sound);
        }else {
            alarmImage.setImageResource(R.mipmap.icon_ihc200_mute);
        }
        // For fault "0", the humidity is restored in case the blink left the alarm code showing.
        // Faults "1" and "2" set the code and restart the timer so it alternates with humidity.
        // Fault "4" stops blinking and pins "Er". Any other value leaves the alarm row unchanged.
        if(fault.equals("0")){
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            alarmImage.setVisibility(View.GONE);
            downTimer.cancel();
        }else if(fault.equals("1")){
            alarmText.setText(getString(R.string.ihc200_high_humidity_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
            alarm = "AH";
            downTimer.cancel();
            downTimer.start();
        }else if(fault.equals("2")){
            alarmText.setText(getString(R.string.ihc200_low_humidity_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        }else if(fault.equals("4")){
            downTimer.cancel();
            tempCircleView.setTemp("Er");
            alarmText.setText(getString(R.string.device_probe_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like goMore and onClick, it sends false for dp 119 before navigating.
     */
    public void goBack(View view) {
        DeviceUtils.sendCommand("119",false,mDevice);
        finish();
    }

    public void goMore(View view) {
        DeviceUtils.sendCommand("119",false,mDevice);
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId",homeId);
        intent.putExtra("devId",devId);
        startActivity(intent);
    }

    /**
     * When dp 104 was never reported (text "null"), the dial keeps its previous text. Otherwise
     * tenths are scaled: "482" shows as "48.2".
     */
    private void setTempViewTemp() {
        if("null".equals(currentHum)){
            return;
        }
        tempCircleView.setTemp((double) Integer.valueOf(currentHum) / 10+"");
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.sendCommand("119",false,mDevice);
        switch (view.getId()){
            case R.id.ll_device_trend_chart:
                Intent intent1 = new Intent(this, IHC200TrendActivity.class);
                intent1.putExtra("productId",deviceBean.getProductId());
                intent1.putExtra("devId",devId);
                // The trend and settings screens get mode "sub" for output states 0 and 1 and
                // "add" for 2 and 3. Any other state passes no mode extra.
                if(outputState.equals("0") || outputState.equals("1")){
                    intent1.putExtra("mode","sub");
                }else if(outputState.equals("2") || outputState.equals("3")){
                    intent1.putExtra("mode","add");
                }
                startActivity(intent1);
                break;
            case R.id.ll_device_sv_temp:
                showHumDialog(getString(R.string.ihc200_set_humidity_title),setHum,"106");
                break;
            case R.id.ll_device_setting:
                Intent intent = new Intent(this, IHC200SettingActivity.class);
                intent.putExtra("devId",devId);
                if(outputState.equals("0") || outputState.equals("1")){
                    intent.putExtra("mode","sub");
                }else if(outputState.equals("2") || outputState.equals("3")){
                    intent.putExtra("mode","add");
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a bottom sheet with two wheels: whole percent on the left and one decimal digit on
     * the right. The done button combines them back into a tenths integer.
     */
    private void showHumDialog(String title, String humValue, String dpId) {
        humDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_temp_c, null);
        humDialog.setContentView(view);
        Window window = humDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        humDialog.show();
        ((TextView)humDialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);
        final LoopView loopView1 = (LoopView) humDialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = (LoopView) humDialog.findViewById(R.id.lv_device_tempc2);
        // 95 entries, i + 5 for i from 0 to 94, give "5" through "99".
        String[] lefts = new String[95];
        final List<String> rights = new ArrayList<>();
        for(int i=0;i<lefts.length;i++){
            lefts[i] = (i+5)+"";
        }
        loopView1.setItems(Arrays.asList(lefts));
        // the stored value is in tenths: all but the last digit is the integer part
        String left = "0";
        String right = humValue;
        // Example: "655" splits into "65" and "5". A one-character value keeps left "0", which is
        // not in the list, so the search below finds nothing and the left wheel keeps its default
        // position.
        if(humValue.length() > 1){
            left = humValue.substring(0,humValue.length()-1);
            right = humValue.substring(humValue.length()-1);
        }
        HERE:for(int i=0;i<lefts.length;i++){
            if(lefts[i].equals(left)){
                loopView1.setCurrentPosition(i);
                break HERE;
            }
        }
        // At the top whole value, 99, the only decimal offered is "0", which caps the setpoint at
        // 99.0.
        if(left.equals(lefts[lefts.length-1])){
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        }else {
            rights.clear();
            for(int i=0 ;i<10;i++){
                rights.add(i+"");
            }
            loopView2.setItems(rights);
        }
        // If the stored decimal is not in the list, the right wheel keeps its default position.
        for(int i=0;i<rights.size();i++){
            if(rights.get(i).equals(right)){
                loopView2.setCurrentPosition(i);
                break;
            }
        }
        // Rebuilds rights in place, because the done button reads this same list object. It then
        // resets the decimal to the first item, so any earlier decimal is dropped whenever the
        // whole part changes.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if(index ==lefts.length-1){
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }else {
                    rights.clear();
                    for(int i=0 ;i<10;i++){
                        rights.add(i+"");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });
        humDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                humDialog.dismiss();
                // The selected texts are concatenated and parsed: "65" plus "5" gives 655,
                // matching the tenths format of dp 106.
                int value = Integer.valueOf(rights.get(loopView2.getSelectedItem()))<0 ? Integer.valueOf("-"+Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))):Integer.valueOf(lefts[loopView1.getSelectedItem()]+rights.get(loopView2.getSelectedItem()));
                // Only dp 106 is sent. Any other dpId just dismisses the dialog.
                if(dpId.equals("106")){
                    DeviceUtils.sendCommand(dpId,value,mDevice);
                }
            }
        });
    }

    /**
     * Sized to 90% of the screen width. The key listener consumes the back key so the dialog can
     * only be closed with the confirm button, which also finishes the activity when needBack is
     * true.
     */
    private void showNoticeDialog(String text, boolean needBack) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams lps = noticeDialog.getWindow().getAttributes();
        lps.width = (int) (width * 0.9);
        noticeDialog.getWindow().setAttributes(lps);
        noticeDialog.show();
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        ((TextView)noticeDialog.findViewById(R.id.tv_notice_content)).setText(text);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
                if(needBack){
                    finish();
                }
            }
        });
    }

    //DpUpdate 设备数据有更新通知
    @Override
    public void onDpUpdate(String devId, String s) {
        // Only keys present in the update overwrite their fields. Absent keys keep their last
        // value, and the whole screen is then redrawn from the merged state.
        JSONObject jsonObject = JSONObject.parseObject(s);
        if(jsonObject.get("104") != null){
            currentHum = jsonObject.get("104")+"";
        }
        if(jsonObject.get("106") != null){
            setHum = jsonObject.get("106")+"";
        }
        if(jsonObject.get("115") != null){
            outputState = jsonObject.get("115")+"";
        }
        if(jsonObject.get("12") != null){
            fault = jsonObject.get("12")+"";
        }
        if(jsonObject.get("119") != null){
            alarmSound = Boolean.valueOf(jsonObject.get("119")+"");
        }
        setData();
    }

    //设备被移除通知
    @Override
    public void onRemoved(String devId) {
        // Reacts only to this screen's device. The notice finishes the activity once confirmed.
        if(devId.equals(this.devId)){
            showNoticeDialog(getString(R.string.device_remove_notice),true);
        }
    }

    //设备上线情况通知
    @Override
    public void onStatusChanged(String devId, boolean online) {
        // Updating the flag and redrawing re-enables or disables the three buttons and toggles the
        // offline overlay.
        isOnline = online;
        setData();
    }

    //设备网络情况通知
    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    //设备信息（名称）有更新通知
    @Override
    public void onDevInfoUpdate(String devId) {
        // Re-reads the cached bean so a renamed device shows its new name.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        nameText.setText(deviceBean.getName()+"");
    }
}
