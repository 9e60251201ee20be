/*
 * Shows and controls one two-set-point temperature device. initData reads the device's cached
 * data-point map from TuyaHomeSdk into string fields, and setData turns those fields into the
 * large temperature circle, mode icon, background, set-point texts, alarm line and which rows can
 * be tapped. The device listener callbacks overwrite the same fields and call setData again, so
 * setData is the one place the panel is redrawn. Dialogs send user choices with
 * DeviceUtils.sendCommand and leave the fields alone; the panel changes when the device reports
 * the new values. While a high or low alarm is active, downTimer makes the circle alternate
 * between the alarm code and the temperature.
 */
package com.valbenia.smartpro.device.wifi.c929.activity;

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
import com.valbenia.smartpro.device.wifi.c929.view.TempCircleView;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @desciption C929 设备主面板
 */
public class C929Activity extends BaseActivity implements View.OnClickListener, IDevListener {
    private TextView nameText, temp1Text, temp2Text, alarmText;
    private ImageView modeImage, settingImage;
    private LinearLayout backgroundLayout, trendLayout, temp1Layout, temp2Layout, powerLayout,
            modeLayout, settingLayout;
    private RelativeLayout offlineLayout;
    private TempCircleView tempCircleView;
    private Dialog tempfDialog, tempcDialog, powerDialog, modeDialog, noticeDialog;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    private long homeId;
    /**
     * Raw data-point values as strings, built with + "", so a missing key becomes the text "null".
     * Temperatures are integers in tenths of a degree: "235" is shown as 23.5. unit arrives as "F"
     * or "C", and setData rewrites it to "℉" or "℃"; every later unit check compares against the
     * symbol.
     */
    private String devId, power, mode, unit, temp1, temp2, currentTempC, currentTempF, fault;
    /**
     * Code shown in the circle during the blink, "AH" or "AL". It starts empty because onFinish
     * compares it with the circle's text.
     */
    private String alarm = "";
    private boolean isOnline;
    private boolean outputState;
    /**
     * Items of the Celsius dialog's tenths wheel. The dialog setup, the whole-degree wheel
     * listener and the confirm handler all use this one list, so confirm reads whichever list was
     * built last.
     */
    private List<String> rights = new ArrayList<>();
    /**
     * A single 500 ms period that does nothing on each tick; all the work happens in onFinish.
     */
    private CountDownTimer downTimer = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The circle alternates between two states. If it shows the alarm code, the current
            // temperature and unit symbol are restored. Otherwise the code is shown with a blank
            // unit. With the restart below, the display swaps every half second.
            if (tempCircleView.getTemp().equals(alarm)) {
                setTempViewTemp();
                tempCircleView.setUnit(unit);
            } else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            // Restarting in onFinish turns the one-shot timer into a loop. It stops when setData
            // sees fault "0" or "4", or when the activity is destroyed.
            downTimer.cancel();
            downTimer.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar. The window stays fullscreen-capable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_c929);
        // Views must be looked up first, because initData ends in setData, which writes to all of
        // them.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the blink loop so onFinish no longer restarts itself and touches views after the
        // activity is gone.
        downTimer.cancel();
        // mDevice stays null when the device was not found. When it exists, unregistering stops
        // onDpUpdate and the other callbacks from reaching setData after destroy.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Each dialog field holds only the last dialog built. Dismissing any that are still
        // showing avoids leaking their windows when the activity ends.
        if (tempfDialog != null && tempfDialog.isShowing()) {
            tempfDialog.dismiss();
        }
        if (tempcDialog != null && tempcDialog.isShowing()) {
            tempcDialog.dismiss();
        }
        if (powerDialog != null && powerDialog.isShowing()) {
            powerDialog.dismiss();
        }
        if (modeDialog != null && modeDialog.isShowing()) {
            modeDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_device_name);
        temp1Text = findViewById(R.id.tv_device_temp1);
        temp2Text = findViewById(R.id.tv_device_temp2);
        alarmText = findViewById(R.id.tv_temp_alarm);
        modeImage = findViewById(R.id.iv_device_mode);
        settingImage = findViewById(R.id.iv_device_setting);
        backgroundLayout = findViewById(R.id.ll_device_background);
        trendLayout = findViewById(R.id.ll_temp_trend_chart);
        temp1Layout = findViewById(R.id.ll_device_temp1);
        temp2Layout = findViewById(R.id.ll_device_temp2);
        powerLayout = findViewById(R.id.ll_device_power);
        modeLayout = findViewById(R.id.ll_device_mode);
        settingLayout = findViewById(R.id.ll_device_setting);
        offlineLayout = findViewById(R.id.rl_device_offline);
        tempCircleView = findViewById(R.id.temp_circle);

        trendLayout.setOnClickListener(this);
        temp1Layout.setOnClickListener(this);
        temp2Layout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // homeId defaults to 0 and is only passed on to the settings and more screens.
        homeId = intent.getLongExtra("homeId", 0);
        devId = intent.getStringExtra("devId");
        // Default used only when the device is missing. Otherwise it is replaced by the cached
        // bean's online flag below.
        isOnline = intent.getBooleanExtra("isOnline", true);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // No cached device means no data points. The panel shows the offline overlay, every row is
        // made unclickable, and the method returns before mDevice is created. No listener is
        // registered, and power, mode and the other fields stay null.
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
            powerLayout.setClickable(false);
            modeLayout.setClickable(false);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }

        // The bean's flag wins over the intent extra. Later changes arrive through
        // onStatusChanged.
        isOnline = deviceBean.getIsOnline();
        nameText.setText(deviceBean.getName() + "");
        // Creates the SDK handle used both for sending commands and for receiving this device's
        // updates.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        // Initial values by data-point key. onDpUpdate later refreshes each key with the same
        // mapping, so the two lists must stay in step.
        power = deviceBean.getDps().get("103") + "";
        mode = deviceBean.getDps().get("4") + "";
        unit = deviceBean.getDps().get("101") + "";
        temp1 = deviceBean.getDps().get("106") + "";
        temp2 = deviceBean.getDps().get("114") + "";
        currentTempC = deviceBean.getDps().get("104") + "";
        currentTempF = deviceBean.getDps().get("116") + "";
        // Unlike the other values, this one is stored as a boolean and passed straight to
        // setWorking on the circle.
        outputState = (boolean) deviceBean.getDps().get("115");
        fault = deviceBean.getDps().get("12") + "";

        // First draw, with unit still holding the raw letter from the device.
        setData();
    }

    /**
     * 更新面板数据及状态
     */
    private void setData() {
        // 在线、离线
        if (isOnline) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        // 大圆显示
        if (unit.equals("F")) {
            // Converts the raw letter to its display symbol and picks the matching current
            // reading. For example, currentTempF "725" gives 725 / 10.0 = 72.5, shown as "72.5".
            unit = "℉";
            tempCircleView.setTemp((Integer.valueOf(currentTempF) / 10.0) + "");
        } else if (unit.equals("C")) {
            unit = "℃";
            tempCircleView.setTemp((Integer.valueOf(currentTempC) / 10.0) + "");
        }
        // On later calls unit already holds a symbol, so neither branch above matches. The
        // circle's number is then refreshed by setTempViewTemp in the fault "0" branch or by the
        // blink timer. When onDpUpdate delivers the letter again, the conversion runs once more.
        tempCircleView.setUnit(unit);
        tempCircleView.setWorking(outputState);
        // Power "on" shows the mode in the circle and enables every row. "pause" keeps mode and
        // settings tappable but locks the set-points and trend. "off" locks all of them and
        // switches to the grey-out icons. Any other power value leaves the previous clickability
        // and background unchanged.
        if (power.equals("on")) {
            tempCircleView.setStatus(mode);
            if (mode.equals("cold")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_cold);
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
            } else if (mode.equals("hot")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_hot);
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
            }
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting);
            modeLayout.setClickable(true);
            settingLayout.setClickable(true);
            temp1Layout.setClickable(true);
            temp2Layout.setClickable(true);
            trendLayout.setClickable(true);
        } else if (power.equals("pause")) {
            tempCircleView.setStatus(power);
            if (mode.equals("cold")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_cold);
            } else if (mode.equals("hot")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_hot);
            }
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting);
            modeLayout.setClickable(true);
            settingLayout.setClickable(true);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.normalBlack));
        } else if (power.equals("off")) {
            tempCircleView.setStatus(power);
            if (mode.equals("cold")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_cold_off);
            } else if (mode.equals("hot")) {
                modeImage.setImageResource(R.mipmap.ic_action_panel_c929_mode_hot_off);
            }
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting_off);
            modeLayout.setClickable(false);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.normalBlack));
        }

        // Set-points share the circle's tenths scale. For example, temp1 "-55" with unit "℃" reads
        // "-5.5℃".
        temp1Text.setText((Integer.valueOf(temp1) / 10.0) + unit);
        temp2Text.setText((Integer.valueOf(temp2) / 10.0) + unit);

        // Must come after the power branch so that being offline overrides whatever it enabled.
        // The power row becomes tappable only when the device is online, whatever the power state.
        if (!isOnline) {
            powerLayout.setClickable(false);
            modeLayout.setClickable(false);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
        } else {
            powerLayout.setClickable(true);
        }
        // 温度异常状态
        if (fault.equals("0")) {
            // Fault "0" clears the alarm and stops the blink. "1" and "2" set the alarm code and
            // restart the timer; cancelling first makes repeated updates start a fresh 500 ms
            // cycle instead of piling up. "4" stops the blink and shows "---". Any other value
            // leaves the alarm line and timer as they were.
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            downTimer.cancel();
        } else if (fault.equals("1")) {
            alarmText.setText(getString(R.string.device_high_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            // The value the timer's onFinish compares against the circle's text to decide which
            // half of the blink to show next.
            alarm = "AH";
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("2")) {
            alarmText.setText(getString(R.string.device_low_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("4")) {
            downTimer.cancel();
            // Set after cancelling, so a pending onFinish cannot replace the dashes.
            tempCircleView.setTemp("---");
            alarmText.setText(getString(R.string.device_probe_alarm));
            alarmText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置大圆显示温度
     */
    private void setTempViewTemp() {
        // Relies on setData having already turned unit into a symbol. With a raw letter or any
        // other value, the circle keeps its current text.
        if (unit.equals("℉")) {
            tempCircleView.setTemp((Integer.valueOf(currentTempF) / 10.0) + "");
        } else if (unit.equals("℃")) {
            tempCircleView.setTemp((Integer.valueOf(currentTempC) / 10.0) + "");
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void goMore(View view) {
        // Only the home and device ids are passed; the next screen looks up the rest itself.
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all six rows, keyed by view id. Rows locked by setData never reach
        // it.
        switch (v.getId()) {
            case R.id.ll_device_setting:
                Intent settingIntent = new Intent(this, C929SettingActivity.class);
                settingIntent.putExtra("homeId", homeId);
                settingIntent.putExtra("devId", devId);
                settingIntent.putExtra("mode", mode);
                startActivity(settingIntent);
                break;
            case R.id.ll_device_temp1:
                // The dialog is chosen by display unit and receives the current set-point in
                // tenths plus the data-point id to write. If unit is not one of the two symbols,
                // the tap does nothing.
                if (unit.equals("℉")) {
                    showTempFDialog(getString(R.string.device_tempf1_setting), temp1, "106");
                } else if (unit.equals("℃")) {
                    showTempCDialog(getString(R.string.device_tempc1_setting), temp1, "106");
                }
                break;
            case R.id.ll_device_temp2:
                if (unit.equals("℉")) {
                    showTempFDialog(getString(R.string.device_tempf2_setting), temp2, "114");
                } else if (unit.equals("℃")) {
                    showTempCDialog(getString(R.string.device_tempc2_setting), temp2, "114");
                }
                break;
            case R.id.ll_device_power:
                showPowerDialog();
                break;
            case R.id.ll_device_mode:
                showModeDialog();
                break;
            case R.id.ll_temp_trend_chart:
                Intent chartIntent = new Intent(this, C929TrendActivity.class);
                // deviceBean is non-null here: when it is null, initData makes this row
                // unclickable and never calls setData.
                chartIntent.putExtra("productId", deviceBean.getProductId());
                chartIntent.putExtra("devId", devId);
                chartIntent.putExtra("mode", mode);
                chartIntent.putExtra("unit", unit);
                // Sends the id of the current-temperature data point matching the display unit,
                // the same keys that feed the big circle.
                if (unit.equals("℉")) {
                    chartIntent.putExtra("dpId", "116");
                } else if (unit.equals("℃")) {
                    chartIntent.putExtra("dpId", "104");
                }
                startActivity(chartIntent);
                break;
        }
    }

    /**
     * 设置T1、T2华氏度温度
     *
     * @param title 弹窗标题
     * @param temp  温度文本
     * @param dpId  指令id
     */
    private void showTempFDialog(String title, String temp, String dpId) {
        // A new dialog is built on every tap and replaces the field, so onDestroy can dismiss only
        // the most recent one.
        tempfDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_temp_f, null);
        tempfDialog.setContentView(contentView);
        Window window = tempfDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle); //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempfDialog.show();
        ((TextView) (tempfDialog.findViewById(R.id.tv_device_choose_tempf_title))).setText(title);
        LoopView loopView = tempfDialog.findViewById(R.id.lv_device_tempf);
        // 253 whole-degree items, from i = 0 giving "-40.0" to i = 252 giving "212.0". The
        // Fahrenheit picker has no tenths.
        String[] data = new String[253];
        for (int i = 0; i < data.length; i++) {
            data[i] = (i - 40) + ".0";
        }
        loopView.setItems(Arrays.asList(data));
        // The tenths string is split around its last digit to match an item. For example, "720"
        // becomes "72.0", found at index 112 (72 + 40). A set-point that is not a whole degree,
        // such as "725" → "72.5", matches no item, and the wheel keeps its default position.
        String leftPart = temp.substring(0, temp.length() - 1);
        String rightPart = temp.substring(temp.length() - 1, temp.length());
        String realTemp = leftPart + "." + rightPart;
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(realTemp)) {
                loopView.setCurrentPosition(i);
            }
        }
        tempfDialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the notice dialog below appears on its own.
                tempfDialog.dismiss();
                // 发送所选改变温度
                int selectIndex = loopView.getSelectedItem();
                // Back to the device's tenths scale: "72.0" splits to "72", giving 720.
                String[] temp = data[selectIndex].split("\\.");
                int selectTemp = Integer.valueOf(temp[0]) * 10;
                if (dpId.equals("106")) {
                    // Each set-point must differ from the other by at least 10 tenths (1.0
                    // degree). For example, 720 against temp2 "715" gives a gap of 5, so the
                    // notice appears and no command is sent.
                    if (Math.abs(selectTemp - Integer.valueOf(temp2)) < 10) {
                        showNoticeDialog(getString(R.string.device_tempf_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, selectTemp, mDevice);
                    }
                } else if (dpId.equals("114")) {
                    if (Math.abs(selectTemp - Integer.valueOf(temp1)) < 10) {
                        showNoticeDialog(getString(R.string.device_tempf_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, selectTemp, mDevice);
                    }
                }
            }
        });
    }

    /**
     * 设置T1、T2摄氏度温度
     *
     * @param title    弹窗标题
     * @param tempText 温度文本
     * @param dpId     指令id
     */
    private void showTempCDialog(String title, String tempText, String dpId) {
        // Celsius uses two wheels, one for the whole degree and one for the tenth digit, so tenths
        // can be chosen.
        tempcDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_temp_c, null);
        tempcDialog.setContentView(contentView);
        Window window = tempcDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle); //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempcDialog.show();
        ((TextView) (tempcDialog.findViewById(R.id.tv_device_choose_tempc_title))).setText(title);
        LoopView loopView1 = tempcDialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = tempcDialog.findViewById(R.id.lv_device_tempc2);
        // 141 whole degrees, from i = 0 giving "-40" to i = 140 giving "100".
        String[] lefts = new String[141];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = (i - 40) + "";
        }
        loopView1.setItems(Arrays.asList(lefts));

        String leftPart;
        // 未拆分时右侧取整个温度文本
        String rightPart = tempText;
        // Splits the tenths string into a whole part and a tenth digit. "235" gives "23" and "5".
        // "-55" gives "-5" and "5". A value with one digit after the sign, such as "-5" or "7",
        // has no whole part, so the whole wheel uses "0" and the right part keeps the signed text.
        if (Integer.valueOf(tempText) < 0) {
            if (tempText.length() > 2) {
                leftPart = tempText.substring(0, tempText.length() - 1);
                rightPart = tempText.substring(tempText.length() - 1, tempText.length());
            } else {
                leftPart = "0";
            }
        } else {
            if (tempText.length() > 1) {
                leftPart = tempText.substring(0, tempText.length() - 1);
                rightPart = tempText.substring(tempText.length() - 1, tempText.length());
            } else {
                leftPart = "0";
            }
        }
        for (int i = 0; i < lefts.length; i++) {
            if (lefts[i].equals(leftPart)) {
                loopView1.setCurrentPosition(i);
            }
        }
        // The tenth-digit choices depend on the whole degree. At the -40 and 100 limits only "0"
        // is offered. At "0" the list runs from -9 to 9, so values between -0.9 and 0.9 can be
        // picked. Elsewhere it is 0 to 9.
        if (leftPart.equals(lefts[0]) || leftPart.equals(lefts[lefts.length - 1])) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else if (leftPart.equals("0")) {
            rights.clear();
            for (int i = 0; i < 19; i++) {
                rights.add((i - 9) + "");
            }
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                rights.add(i + "");
            }
            loopView2.setItems(rights);
        }
        // Selects the current tenth. A value such as "-5" matches the "-5" item in the -9 to 9
        // list.
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(rightPart)) {
                loopView2.setCurrentPosition(i);
            }
        }

        // Moving the whole-degree wheel rebuilds the tenth list with the same rules as the initial
        // setup. It then resets the selection to the item "0", which sits at index 9 in the signed
        // list and index 0 in the others.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 is -40 and the last index is 100; both allow only a zero tenth.
                if (index == 0 || index == lefts.length - 1) {
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                    return;
                }
                if (lefts[index].equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        rights.add((i - 9) + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(9);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        tempcDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempcDialog.dismiss();
                // 发送所选改变温度
                int selectTemp;
                // A negative tenth can only come from the "0" whole degree. It is taken on its
                // own, so "-3" becomes -3, meaning -0.3 degrees.
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                    selectTemp = Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                } else {
                    // Otherwise the two texts are joined and parsed as one integer. "23" + "5"
                    // gives 235, "-5" + "5" gives -55, and "0" + "7" gives "07", which is 7.
                    selectTemp = Integer.valueOf(lefts[loopView1.getSelectedItem()] + rights.get(loopView2.getSelectedItem()));
                }
                if (dpId.equals("106")) {
                    // Celsius set-points must differ by at least 5 tenths (0.5 degrees). For
                    // example, 235 against temp2 "231" gives a gap of 4, which is refused with the
                    // notice.
                    if (Math.abs(selectTemp - Integer.valueOf(temp2)) < 5) {
                        showNoticeDialog(getString(R.string.device_tempc_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, selectTemp, mDevice);
                    }
                } else if (dpId.equals("114")) {
                    if (Math.abs(selectTemp - Integer.valueOf(temp1)) < 5) {
                        showNoticeDialog(getString(R.string.device_tempc_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, selectTemp, mDevice);
                    }
                }
            }
        });
    }

    /**
     * 显示电源选择弹窗
     */
    private void showPowerDialog() {
        // The status layout is shared with the mode dialog. Here its third row is shown for "off",
        // and the three rows map to power values "on", "pause" and "off".
        powerDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_device_status, null);
        powerDialog.setContentView(contentView);
        Window window = powerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle); //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        powerDialog.show();

        ((TextView) powerDialog.findViewById(R.id.tv_device_choose_status_title)).setText(getString(R.string.device_power));
        ((TextView) powerDialog.findViewById(R.id.tv_device_status1)).setText(getString(R.string.device_power_on));
        TextView pauseView = powerDialog.findViewById(R.id.tv_device_status2);
        pauseView.setText(getString(R.string.device_power_pause));
        ((TextView) powerDialog.findViewById(R.id.tv_device_status3)).setText(getString(R.string.device_power_off));
        powerDialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.VISIBLE);

        // The check mark shows the current power value. While the device is off, the pause row is
        // greyed out and disabled, so it cannot go straight from off to pause.
        if (power.equals("on")) {
            pauseView.setTextColor(getResources().getColor(R.color.normalBlack));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(true);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
        } else if (power.equals("pause")) {
            pauseView.setTextColor(getResources().getColor(R.color.normalBlack));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(true);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
        } else if (power.equals("off")) {
            pauseView.setTextColor(getResources().getColor(R.color.grayWordColor1));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(false);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.VISIBLE);
        }

        powerDialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the value, moves the check mark and closes the dialog. The panel itself
                // redraws only when onDpUpdate reports the new power value.
                DeviceUtils.sendCommand("103", "on", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
                powerDialog.dismiss();
            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("103", "pause", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
                powerDialog.dismiss();
            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("103", "off", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.VISIBLE);
                powerDialog.dismiss();
            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerDialog.dismiss();
            }
        });
    }

    /**
     * 显示模式选择弹窗
     */
    private void showModeDialog() {
        // Reuses the power dialog's layout with only two rows. Here row one means "hot" and row
        // two means "cold".
        modeDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_device_status, null);
        modeDialog.setContentView(contentView);
        Window window = modeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle); //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modeDialog.show();
        ((TextView) modeDialog.findViewById(R.id.tv_device_choose_status_title)).setText(getString(R.string.device_mode));
        ((TextView) modeDialog.findViewById(R.id.tv_device_status1)).setText(getString(R.string.device_mode_hot));
        ((TextView) modeDialog.findViewById(R.id.tv_device_status2)).setText(getString(R.string.device_mode_cold));
        // Hides the third row so the shared layout shows just the two modes.
        modeDialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.GONE);

        if (mode.equals("hot")) {
            modeDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            modeDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        } else if (mode.equals("cold")) {
            modeDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        }

        // Writes the mode data point. As with power, the panel follows later through onDpUpdate.
        modeDialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("4", "hot", mDevice);
                modeDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                modeDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("4", "cold", mDevice);
                modeDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });
    }

    /**
     * 显示提示弹窗，isRemoved 为 true 时确认后关闭页面
     */
    private void showNoticeDialog(String message, boolean isRemoved) {
        // Shared by the set-point gap warnings and device removal. isRemoved decides whether
        // confirming also closes the activity.
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(contentView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
        // Sizes the dialog to 90% of the screen width. For example, 1080 px gives (int)(1080 ×
        // 0.9) = 972 px.
        layoutParams.width = (int) (width * 0.9);
        noticeDialog.getWindow().setAttributes(layoutParams);
        noticeDialog.show();
        // Consumes the back key so the dialog can close only through its confirm button. After a
        // removal, the activity is therefore always finished through that path.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        ((TextView) noticeDialog.findViewById(R.id.tv_notice_content)).setText(message);

        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                // True only for the removal notice, since the device this screen controls no
                // longer exists.
                if (isRemoved) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // dpStr is a JSON object holding only the data points that changed. Each key that is
        // present overwrites its field, and absent keys keep their previous value.
        com.alibaba.fastjson.JSONObject objectJson = JSONObject.parseObject(dpStr);
        // Keys and conversions mirror initData, so a given data point is read the same way at
        // start-up and on update.
        if (objectJson.get("103") != null) {
            power = objectJson.get("103") + "";
        }
        if (objectJson.get("4") != null) {
            mode = objectJson.get("4") + "";
        }
        if (objectJson.get("101") != null) {
            // A new unit arrives as the raw letter. This resets the symbol, so setData runs its
            // letter-to-symbol branch again and picks the matching current temperature.
            unit = objectJson.get("101") + "";
        }
        if (objectJson.get("106") != null) {
            temp1 = objectJson.get("106") + "";
        }
        if (objectJson.get("114") != null) {
            temp2 = objectJson.get("114") + "";
        }
        if (objectJson.get("104") != null) {
            currentTempC = objectJson.get("104") + "";
        }
        if (objectJson.get("116") != null) {
            currentTempF = objectJson.get("116") + "";
        }
        if (objectJson.get("115") != null) {
            outputState = (boolean) objectJson.get("115");
        }
        if (objectJson.get("12") != null) {
            fault = objectJson.get("12") + "";
        }

        // Redraws everything, including clickability and the alarm timer, even when only one value
        // changed.
        setData();
    }

    @Override
    public void onRemoved(String devId) {
        // Reacts only when the removed id is the one this screen controls. The notice then ends
        // the activity once confirmed.
        if (devId.equals(this.devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // The callback's device id is not compared. The flag is stored and the whole panel is
        // redrawn, which also locks or unlocks the power row.
        isOnline = online;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        // Looks up the bean again by the callback's id and refreshes only the displayed name. The
        // data-point fields are left to onDpUpdate.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        nameText.setText(deviceBean.getName() + "");
    }

}
