/*
 * Shows the live state of one temperature controller and sends it commands, using data points
 * (DPs) keyed by numeric id strings. On create, the views are bound, the cached DP values are read
 * into fields, and the activity registers itself as the device listener. setData then draws every
 * view from those fields. onDpUpdate merges partial DP reports into the same fields and redraws,
 * and onStatusChanged does the same for the online flag. A self-restarting CountDownTimer
 * alternates an alarm code with the temperature, and resume and the sync button push the phone's
 * clock to the device.
 */
package com.valbenia.smartpro.device.wifi.itc306t.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.itc306t.view.TempCircleView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the Tuya SDK device callbacks for devId once initData registers it, and handles clicks
 * for the five views wired in initViews.
 */
public class ITC306tActivity extends BaseActivity implements View.OnClickListener, IDevListener {

    private RelativeLayout offlineLayout;
    private RelativeLayout syncTimeLayout;
    private LinearLayout trendLayout;
    private LinearLayout settingLayout;
    private LinearLayout singleLayout;
    private LinearLayout doubleLayout;
    private TextView nameText;
    private ImageView alarmImage;
    private TextView alarmText;
    private TextView tempText;
    private TextView temp1Text;
    private TextView temp2Text;
    private TextView time1Text;
    private TextView time2Text;
    private TextView curTimeText;

    private Dialog noticeDialog;

    private TempCircleView tempCircleView;

    /**
     * Only forwarded to the more and setting screens; it is 0 when the intent has no "homeId"
     * extra.
     */
    private long homeId;
    private String devId;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    /**
     * Drives the offline overlay and whether the trend and setting buttons accept clicks; it
     * starts from the intent and is replaced by the device bean and by onStatusChanged.
     */
    private boolean isOnline;

    /**
     * Two scheduled times and the device clock as hour/minute pairs, from DPs 120–125; each stays
     * 0 until its DP is present.
     */
    private int tAH, tAM, tBH, tBM, curH, curM;
    /**
     * Raw DP values kept as strings; temperatures are in tenths, and after a render from "C" or
     * "F", unit holds the degree symbol instead of the letter.
     */
    private String mode, fault, unit, currentTempC, temp1, temp2, currentTempF, outputState;
    private boolean alarmSound, syncTime;

    /**
     * Code the blink timer swaps with the temperature; set to "AH", "AL" or "TE" by setData.
     */
    private String alarm = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_itc306t);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen re-sends the clock when the
        // device asks for sync.
        syncTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer restarts itself in onFinish, so without this cancel it keeps firing and
        // touching views after the activity is gone.
        downTimer.cancel();
        // mDevice is null when initData found no cached bean, so there is no listener to remove.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_device_name);
        tempText = (TextView) findViewById(R.id.tv_device_sv_temp);
        temp1Text = (TextView) findViewById(R.id.tv_device_temp1);
        temp2Text = (TextView) findViewById(R.id.tv_device_temp2);
        time1Text = (TextView) findViewById(R.id.tv_device_time1);
        time2Text = (TextView) findViewById(R.id.tv_device_time2);
        curTimeText = (TextView) findViewById(R.id.tv_device_current_time);
        alarmText = (TextView) findViewById(R.id.tv_temp_alarm);
        alarmImage = (ImageView) findViewById(R.id.iv_temp_alarm_icon);
        trendLayout = (LinearLayout) findViewById(R.id.ll_device_trend_chart);
        settingLayout = (LinearLayout) findViewById(R.id.ll_device_setting);
        offlineLayout = (RelativeLayout) findViewById(R.id.rl_device_offline);
        syncTimeLayout = (RelativeLayout) findViewById(R.id.rl_device_sync_time);
        singleLayout = (LinearLayout) findViewById(R.id.ll_buttom_single_temp);
        doubleLayout = (LinearLayout) findViewById(R.id.ll_buttom_double_temp);

        tempCircleView = (TempCircleView) findViewById(R.id.temp_circle);

        // Clicks on the current-time text have no case in onClick, so nothing happens for them.
        curTimeText.setOnClickListener(this);
        alarmImage.setOnClickListener(this);
        trendLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        syncTimeLayout.setOnClickListener(this);
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // Reads the SDK's cached bean for this id; its DP map supplies every initial value below.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // With no bean, the screen shows offline, disables the two buttons and returns before the
        // listener is registered, so no updates arrive and mDevice stays null.
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
            settingLayout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }
        // The bean's own online flag overrides the intent extra read above.
        isOnline = deviceBean.getIsOnline();
        nameText.setText(deviceBean.getName() + "");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        // Appending "" turns a missing DP into the string "null" rather than null, so later equals
        // calls do not throw on these fields.
        fault = deviceBean.getDps().get("12") + "";
        unit = deviceBean.getDps().get("101") + "";
        currentTempC = deviceBean.getDps().get("104") + "";
        temp1 = deviceBean.getDps().get("106") + "";
        temp2 = deviceBean.getDps().get("108") + "";
        outputState = deviceBean.getDps().get("115") + "";
        currentTempF = deviceBean.getDps().get("116") + "";
        mode = deviceBean.getDps().get("119") + "";
        // Each time DP is checked first so Integer.valueOf never sees "null"; an absent DP leaves
        // the field at its previous value, 0 on first load.
        if (deviceBean.getDps().get("120") != null) {
            tAH = Integer.valueOf(deviceBean.getDps().get("120") + "");
        }
        if (deviceBean.getDps().get("121") != null) {
            tAM = Integer.valueOf(deviceBean.getDps().get("121") + "");
        }
        if (deviceBean.getDps().get("122") != null) {
            tBH = Integer.valueOf(deviceBean.getDps().get("122") + "");
        }
        if (deviceBean.getDps().get("123") != null) {
            tBM = Integer.valueOf(deviceBean.getDps().get("123") + "");
        }
        if (deviceBean.getDps().get("124") != null) {
            curH = Integer.valueOf(deviceBean.getDps().get("124") + "");
        }
        if (deviceBean.getDps().get("125") != null) {
            curM = Integer.valueOf(deviceBean.getDps().get("125") + "");
        }
        // Boolean.valueOf gives true only for "true" (any case), so a missing DP reads as false.
        alarmSound = Boolean.valueOf(deviceBean.getDps().get("126") + "");
        syncTime = Boolean.valueOf(deviceBean.getDps().get("127") + "");

        setData();
    }

    /**
     * Redraws the whole screen from the fields; callers set the fields first, and each call
     * re-evaluates the fault state and restarts or stops the blink timer.
     */
    private void setData() {
        if (isOnline) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        // Only the raw letters are matched here; they are replaced by the symbol so later calls
        // skip both branches and setTempViewTemp matches on the symbol. Example: unit "C",
        // currentTempC "253" gives 253 / 10.0 = 25.3.
        if (unit.equals("F")) {
            unit = "℉";
            tempCircleView.setTemp(Integer.valueOf(currentTempF) / 10.0 + "");
        } else if (unit.equals("C")) {
            unit = "℃";
            tempCircleView.setTemp(Integer.valueOf(currentTempC) / 10.0 + "");
        }

        tempCircleView.setUnit(unit);
        tempCircleView.setStatus("hot");
        tempCircleView.setWorking(outputState);
        // The large set-value text and the first bottom value both come from DP 106 (temp1).
        tempText.setText(Integer.valueOf(temp1) / 10.0 + unit);
        temp1Text.setText(Integer.valueOf(temp1) / 10.0 + unit);
        temp2Text.setText(Integer.valueOf(temp2) / 10.0 + unit);
        time1Text.setText(StringUtils.intToLen(tAH, 2) + ":" + StringUtils.intToLen(tAM, 2));
        time2Text.setText(StringUtils.intToLen(tBH, 2) + ":" + StringUtils.intToLen(tBM, 2));
        curTimeText.setText(StringUtils.intToLen(curH, 2) + ":" + StringUtils.intToLen(curM, 2));

        // Mode "0" shows one value and hides the clock and sync row; mode "1" shows both values,
        // the clock and the sync row; any other value leaves visibility as it was.
        if (mode.equals("0")) {//单温,隐藏某些布局;温度都保留，单温显示P1，双温显示P1、P2
            singleLayout.setVisibility(View.VISIBLE);
            doubleLayout.setVisibility(View.GONE);
            curTimeText.setVisibility(View.GONE);
            syncTimeLayout.setVisibility(View.GONE);
        } else if (mode.equals("1")) {//双温
            singleLayout.setVisibility(View.GONE);
            doubleLayout.setVisibility(View.VISIBLE);
            curTimeText.setVisibility(View.VISIBLE);
            syncTimeLayout.setVisibility(View.VISIBLE);
        }

        // Buttons are disabled while offline so their handlers cannot send commands to an
        // unreachable device.
        if (!isOnline) {
            settingLayout.setClickable(false);
            trendLayout.setClickable(false);
        } else {
            settingLayout.setClickable(true);
            trendLayout.setClickable(true);
        }
        if (alarmSound) {
            alarmImage.setImageResource(R.mipmap.icon_ihc200_sound);
        } else {
            alarmImage.setImageResource(R.mipmap.icon_ihc200_mute);
        }

        // Fault codes are matched as exact strings. "0" clears the alarm and stops blinking; "1",
        // "2" and "8" set an alarm code and start blinking; "4" and "16" show a fixed error text
        // without blinking.
        if (fault.equals("0")) {//正常状态
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            alarmImage.setVisibility(View.GONE);
            downTimer.cancel();
        } else if (fault.equals("1")) {//超高温
            alarmText.setText(getString(R.string.device_high_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
            alarm = "AH";
            // Cancelling before start makes each update restart the cycle from zero instead of
            // running a second countdown alongside the first.
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("2")) {//超低温
            alarmText.setText(getString(R.string.device_low_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("4")) {//探针错误
            // The timer is stopped so "Er" stays on the dial; alarm keeps its last value.
            tempCircleView.setTemp("Er");
            alarmText.setText(getString(R.string.device_probe_alarm));
            alarmImage.setVisibility(View.VISIBLE);
            tempCircleView.setUnit(" ");
            alarmText.setVisibility(View.VISIBLE);
            downTimer.cancel();
        } else if (fault.equals("8")) {//时钟芯片初始化错误
            alarmText.setText(getString(R.string.itc306t_crystal_abnormal));
            alarmText.setVisibility(View.VISIBLE);
            alarmImage.setVisibility(View.VISIBLE);
            alarm = "TE";
            curTimeText.setText("-- : --");
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("16")) {//时钟芯片工作异常错误
            tempCircleView.setTemp("Err");
            alarmText.setText(getString(R.string.itc306t_clock_abnormal));
            alarmImage.setVisibility(View.VISIBLE);
            tempCircleView.setUnit(" ");
            curTimeText.setText("-- : --");
            alarmText.setVisibility(View.VISIBLE);
            downTimer.cancel();
        } else {
            tempCircleView.setUnit(" ");
            alarmText.setVisibility(View.VISIBLE);
            downTimer.cancel();
        }
    }

    /**
     * Redraws the dial's number from the unit symbol, not the letter, so it only works after
     * setData has converted unit.
     */
    private void setTempViewTemp() {
        if (unit.equals("℉")) {//判断单位
            tempCircleView.setTemp(Integer.valueOf(currentTempF) / 10.0 + "");
        } else if (unit.equals("℃")) {
            tempCircleView.setTemp(Integer.valueOf(currentTempC) / 10.0 + "");
        }
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Passes homeId and devId so the next screen can look up the same device.
     */
    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the trend chart or the settings first silences an active alarm sound by
            // writing false to DP 126.
            case R.id.ll_device_trend_chart://趋势图
                if (alarmSound) {
                    DeviceUtils.sendCommand("126", false, mDevice);
                }
                Intent trendIntent = new Intent(this, Itc306tTrendActivity.class);
                trendIntent.putExtra("productId", deviceBean.getProductId());
                trendIntent.putExtra("devId", devId);
                trendIntent.putExtra("mode", "hot");
                trendIntent.putExtra("unit", unit);
                // The chart is given the DP that carries the current temperature in the shown
                // unit: 116 for ℉, 104 for ℃.
                if (unit.equals("℉")) {
                    trendIntent.putExtra("dpId", "116");
                } else if (unit.equals("℃")) {
                    trendIntent.putExtra("dpId", "104");
                }
                startActivity(trendIntent);
                break;
            case R.id.ll_device_setting://设置
                if (alarmSound) {
                    DeviceUtils.sendCommand("126", false, mDevice);
                }
                Intent settingIntent = new Intent(this, ITC306tSettingActivity.class);
                settingIntent.putExtra("homeId", homeId);
                settingIntent.putExtra("devId", devId);
                startActivity(settingIntent);
                break;
            case R.id.rl_device_sync_time://同步时钟
                // Sends all values in one command: alarm mute if needed, sync flag 127 true, and
                // the phone's time split into DPs 124, 125 and 107. Example: at 14:05:09 the map
                // gets 124→14, 125→5 and 107→9.
                Map<String, Object> submitMap = new HashMap<>();
                if (alarmSound) {
                    submitMap.put("126", false);
                }
                submitMap.put("127", true);
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
                int hour = Integer.valueOf(hourFormat.format((new Date(System.currentTimeMillis()))));
                int minute = Integer.valueOf(minuteFormat.format((new Date(System.currentTimeMillis()))));
                int second = Integer.valueOf(secondFormat.format((new Date(System.currentTimeMillis()))));
                submitMap.put("124", hour);
                submitMap.put("125", minute);
                submitMap.put("107", second);
                DeviceUtils.sendCommand(submitMap, mDevice);
                break;
            // Tapping the alarm icon only mutes the sound; the alarm text stays until the fault DP
            // changes.
            case R.id.iv_temp_alarm_icon://报警通知解除
                if (alarmSound) {
                    DeviceUtils.sendCommand("126", false, mDevice);
                }
                break;
        }
    }

    private void syncTime() {
        // Only runs when the device reported DP 127 true and is in mode "1", the mode that shows
        // the clock.
        if (syncTime && "1".equals(mode)) {
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
            SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
            int hour = Integer.valueOf(hourFormat.format((new Date(System.currentTimeMillis()))));
            int minute = Integer.valueOf(minuteFormat.format((new Date(System.currentTimeMillis()))));
            int second = Integer.valueOf(secondFormat.format((new Date(System.currentTimeMillis()))));
            Map<String, Object> submitMap = new HashMap<>();
            submitMap.put("124", hour);
            submitMap.put("125", minute);
            submitMap.put("107", second);
            if (submitMap.size() != 0) {
                DeviceUtils.sendCommand(submitMap, mDevice);
            }
        }
    }

    // Blinks the alarm code and the current temperature in turn every 500 ms
    private CountDownTimer downTimer = new CountDownTimer(500, 500) {
        // The 500 ms span with a 500 ms interval means onFinish is the only callback that matters;
        // onTick does nothing.
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Toggles on the dial's current text: if it shows the alarm code, the temperature and
            // unit return; otherwise the code is shown with a blank unit.
            if (tempCircleView.getTemp().equals(alarm)) {
                setTempViewTemp();
                tempCircleView.setUnit(unit);
            } else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            // Restarting from onFinish repeats the toggle every 500 ms until cancel is called from
            // setData or onDestroy.
            downTimer.cancel();
            downTimer.start();
        }
    };


    /**
     * Builds a modal notice; isRemoved decides whether confirming also closes this screen.
     */
    private void showNoticeDialog(String msg, final boolean isRemoved) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View dialogView = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(dialogView);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
        // Sets the dialog to 90% of the screen width; on a 1080 px display that is 972 px.
        layoutParams.width = (int) (width * 0.9);
        noticeDialog.getWindow().setAttributes(layoutParams);
        noticeDialog.show();
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                switch (keyCode) {
                    // Consumes the back key so the dialog can only be closed with the confirm
                    // button.
                    case KeyEvent.KEYCODE_BACK:// 捕获返回键
                        return true;
                }
                return false;
            }
        });
        TextView tvContent = (TextView) noticeDialog.findViewById(R.id.tv_notice_content);
        tvContent.setText(msg);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (isRemoved) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDpUpdate(String s, String s1) {
        // s1 carries only the DPs that changed, so each field is overwritten only when its key is
        // present and the rest keep their values. Example: {"104":253} changes currentTempC alone;
        // with fault "0" and unit already "℃", setData shows 25.3.
        JSONObject dps = JSONObject.parseObject(s1);
        if (dps.get("12") != null) {
            fault = dps.get("12") + "";
        }
        if (dps.get("101") != null) {
            unit = dps.get("101") + "";
        }
        if (dps.get("104") != null) {
            currentTempC = dps.get("104") + "";
        }
        if (dps.get("106") != null) {
            temp1 = dps.get("106") + "";
        }
        if (dps.get("108") != null) {
            temp2 = dps.get("108") + "";
        }
        if (dps.get("115") != null) {
            outputState = dps.get("115") + "";
        }
        if (dps.get("116") != null) {
            currentTempF = dps.get("116") + "";
        }
        if (dps.get("119") != null) {
            mode = dps.get("119") + "";
        }
        if (dps.get("120") != null) {
            tAH = Integer.valueOf(dps.get("120") + "");
        }
        if (dps.get("121") != null) {
            tAM = Integer.valueOf(dps.get("121") + "");
        }
        if (dps.get("122") != null) {
            tBH = Integer.valueOf(dps.get("122") + "");
        }
        if (dps.get("123") != null) {
            tBM = Integer.valueOf(dps.get("123") + "");
        }
        if (dps.get("124") != null) {
            curH = Integer.valueOf(dps.get("124") + "");
        }
        if (dps.get("125") != null) {
            curM = Integer.valueOf(dps.get("125") + "");
        }
        // The alarm sound flag follows the device, so the mute commands sent from onClick show up
        // here as the mute icon.
        if (dps.get("126") != null) {
            alarmSound = Boolean.valueOf(dps.get("126") + "");
        }
        if (dps.get("127") != null) {
            syncTime = Boolean.valueOf(dps.get("127") + "");
        }
        setData();
    }

    @Override
    public void onRemoved(String s) {
        // Removal callbacks for other ids are ignored; for this id the notice closes the activity
        // on confirm.
        if (s.equals(devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String s, boolean b) {
        // The id argument is not checked; the flag is replaced and the screen redrawn with the
        // stored values.
        isOnline = b;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {
        // Re-reads the cached bean after an info change; only the name is redrawn, and a missing
        // bean leaves the screen as it is.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
        if (deviceBean == null) {
            return;
        }
        nameText.setText(deviceBean.getName() + "");
    }

}
