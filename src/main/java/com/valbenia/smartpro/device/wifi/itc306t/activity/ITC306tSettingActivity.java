/*
 * Shows and edits fourteen data points of one Tuya device and sends them back when the screen is
 * left. The points are temperature unit, high and low limits, calibration, alarm, two target
 * temperatures, two differentials, a mode and two clock times. onCreate binds the views, then
 * initData copies the device's cached data points into the fields, which act as a working copy,
 * and setData paints them. Row clicks open bottom dialogs whose selections write fields and call
 * setData again. goBack compares the fields with the cached points and sends all of them in one
 * command if anything differs. Temperatures are kept as strings in tenths of a degree, so "255"
 * means 25.5.
 */
package com.valbenia.smartpro.device.wifi.itc306t.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the ten setting rows; the two toggles get their own listeners in
 * initViews instead.
 */
public class ITC306tSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout unitLayout;
    private RelativeLayout highLayout;
    private RelativeLayout lowLayout;
    private RelativeLayout calibrationLayout;
    private RelativeLayout temp1Layout;
    private RelativeLayout temp2Layout;
    private RelativeLayout heat1Layout;
    private RelativeLayout heat2Layout;
    private RelativeLayout time1Layout;
    private RelativeLayout time2Layout;

    private TextView unitText;
    private TextView highText;
    private TextView lowText;
    private TextView calibrationText;
    private TextView temp1Text;
    private TextView temp2Text;
    private TextView heat1Text;
    private TextView heat2Text;
    private TextView time1Text;
    private TextView time2Text;

    private ToggleButton almSwitch;
    private ToggleButton modeSwitch;

    /**
     * Read from the "devId" intent extra; keys both the cached DeviceBean and the device handle.
     */
    private String devId;
    /**
     * Cached snapshot of the device's points; it seeds the fields and is the baseline goBack
     * compares against, and is not refreshed while the screen is open.
     */
    private DeviceBean deviceBean;
    /**
     * Handle used to send the command in goBack and released in onDestroy.
     */
    private ITuyaDevice mDevice;

    /**
     * Calibration offset in tenths, e.g. -5 is shown as -0.5.
     */
    private int calibration;
    /**
     * High and low limits as strings of tenths, e.g. "990" is shown as 99.0; they are parsed with
     * Integer.valueOf whenever shown, compared or sent.
     */
    private String high;
    private String low;
    /**
     * Either "C" or "F" as set by the unit dialog; any other text leaves the temperature labels
     * unpainted and gives the limit and target wheels a single "0" entry.
     */
    private String unit;
    /**
     * Mirrors the alarm toggle; changing it sends nothing until goBack.
     */
    private boolean alm;

    /**
     * Targets and differentials are strings of tenths like the limits.
     */
    private String temp1;
    private String temp2;
    private String heat1;
    private String heat2;
    /**
     * "1" shows the second target, second differential and both clock rows, "0" hides them; hidden
     * values are still sent by goBack.
     */
    private String mode;
    /**
     * Hours (tAH, tBH) and minutes (tAM, tBM) of the two clock points.
     */
    private int tAH;
    private int tAM;
    private int tBH;
    private int tBM;

    /**
     * Entries of the tenths wheel, shared between showTempDialog, its wheel listener and its
     * confirm handler, which reads the selected tenth back out of this list; each dialog refills
     * it.
     */
    private List<String> rights = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306t_setting);
        // Views must be bound before initData, because initData ends in setData, which writes into
        // them.
        initViews();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the handle created by TuyaHomeSdk.newDeviceInstance in initData.
        if (mDevice != null)
            mDevice.onDestroy();
    }

    /**
     * Binds every row, label and toggle; the rows route to onClick, while the toggles write their
     * fields directly.
     */
    private void initViews() {

        unitLayout = findViewById(R.id.rl_device_setting_unit_switch);
        highLayout = findViewById(R.id.rl_device_setting_high_temp);
        lowLayout = findViewById(R.id.rl_device_setting_low_temp);
        calibrationLayout = findViewById(R.id.rl_device_setting_calibration);
        temp1Layout = findViewById(R.id.rl_device_setting_temp1);
        temp2Layout = findViewById(R.id.rl_device_setting_temp2);
        heat1Layout = findViewById(R.id.rl_device_setting_heat_diff1);
        heat2Layout = findViewById(R.id.rl_device_setting_heat_diff2);
        time1Layout = findViewById(R.id.rl_device_setting_time1);
        time2Layout = findViewById(R.id.rl_device_setting_time2);

        unitText = findViewById(R.id.tv_device_setting_unit);
        highText = findViewById(R.id.tv_device_setting_high);
        lowText = findViewById(R.id.tv_device_setting_low);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);
        temp1Text = findViewById(R.id.tv_device_setting_temp1);
        temp2Text = findViewById(R.id.tv_device_setting_temp2);
        heat1Text = findViewById(R.id.tv_device_setting_heat_diff1);
        heat2Text = findViewById(R.id.tv_device_setting_heat_diff2);
        time1Text = findViewById(R.id.tv_device_setting_time1);
        time2Text = findViewById(R.id.tv_device_setting_time2);

        almSwitch = findViewById(R.id.tb_device_setting_alm_switch);
        modeSwitch = findViewById(R.id.tb_device_setting_mode_switch);

        unitLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        calibrationLayout.setOnClickListener(this);

        temp1Layout.setOnClickListener(this);
        temp2Layout.setOnClickListener(this);
        heat1Layout.setOnClickListener(this);
        heat2Layout.setOnClickListener(this);
        time1Layout.setOnClickListener(this);
        time2Layout.setOnClickListener(this);

        // Only records the state; the device learns of it through goBack.
        almSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alm = true;
                } else {
                    alm = false;
                }
            }
        });
        // Applies the same four-row visibility as setData, so toggling by hand and painting from
        // data stay consistent; setData's own setChecked call can also fire this listener.
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mode = "1";
                    temp2Layout.setVisibility(View.VISIBLE);
                    heat2Layout.setVisibility(View.VISIBLE);
                    time1Layout.setVisibility(View.VISIBLE);
                    time2Layout.setVisibility(View.VISIBLE);
                } else {
                    mode = "0";
                    temp2Layout.setVisibility(View.GONE);
                    heat2Layout.setVisibility(View.GONE);
                    time1Layout.setVisibility(View.GONE);
                    time2Layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the working copy from the cached points, keyed by data point id, and paints it.
     */
    private void initData() {

        devId = getIntent().getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // The handle is created before the null check, so onDestroy has something to release even
        // when no cached bean exists.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        // With no bean the fields stay null and setData never runs; goBack then fails on
        // unit.equals, and its catch just closes the screen.
        if (deviceBean == null)
            return;
        // Every data point is turned into text with "" +, so a missing one becomes "null". A
        // calibration 102 or a time point 120 to 123 the device has not reported yet reads as 0.
        unit = "" + deviceBean.getDps().get("101");
        calibration = deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("102"));
        high = "" + deviceBean.getDps().get("109");
        low = "" + deviceBean.getDps().get("110");
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing point
        // ("null") turns the alarm off.
        alm = Boolean.valueOf("" + deviceBean.getDps().get("114"));

        temp1 = "" + deviceBean.getDps().get("106");
        temp2 = "" + deviceBean.getDps().get("108");
        heat1 = "" + deviceBean.getDps().get("117");
        heat2 = "" + deviceBean.getDps().get("118");
        mode = "" + deviceBean.getDps().get("119");
        tAH = deviceBean.getDps().get("120") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("120"));
        tAM = deviceBean.getDps().get("121") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("121"));
        tBH = deviceBean.getDps().get("122") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("122"));
        tBM = deviceBean.getDps().get("123") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("123"));
        setData();
    }

    /**
     * Paints the working copy, dividing each tenths value by 10.0, e.g. high "255" with unit "C"
     * becomes "25.5℃". Every dialog confirm calls it again.
     */
    private void setData() {
        // Calibration is shown in the same unit as the limits; an unrecognized unit skips both
        // branches, so old label text stays.
        if (unit.equals("F")) {
            unitText.setText("℉");
            highText.setText((Integer.valueOf(high) / 10.0) + "℉");
            lowText.setText((Integer.valueOf(low) / 10.0) + "℉");
            calibrationText.setText((Integer.valueOf(calibration) / 10.0) + "℉");

            temp1Text.setText((Integer.valueOf(temp1) / 10.0) + "℉");
            temp2Text.setText((Integer.valueOf(temp2) / 10.0) + "℉");
            heat1Text.setText((Integer.valueOf(heat1) / 10.0) + "℉");
            heat2Text.setText((Integer.valueOf(heat2) / 10.0) + "℉");
        } else if (unit.equals("C")) {
            unitText.setText("℃");
            highText.setText((Integer.valueOf(high) / 10.0) + "℃");
            lowText.setText((Integer.valueOf(low) / 10.0) + "℃");
            calibrationText.setText((Integer.valueOf(calibration) / 10.0) + "℃");

            temp1Text.setText((Integer.valueOf(temp1) / 10.0) + "℃");
            temp2Text.setText((Integer.valueOf(temp2) / 10.0) + "℃");
            heat1Text.setText((Integer.valueOf(heat1) / 10.0) + "℃");
            heat2Text.setText((Integer.valueOf(heat2) / 10.0) + "℃");
        }
        // Mode values other than "0" or "1" leave the toggle and the four rows as they were.
        if (mode.equals("0")) {
            modeSwitch.setChecked(false);
            temp2Layout.setVisibility(View.GONE);
            heat2Layout.setVisibility(View.GONE);
            time1Layout.setVisibility(View.GONE);
            time2Layout.setVisibility(View.GONE);
        } else if (mode.equals("1")) {
            modeSwitch.setChecked(true);
            temp2Layout.setVisibility(View.VISIBLE);
            heat2Layout.setVisibility(View.VISIBLE);
            time1Layout.setVisibility(View.VISIBLE);
            time2Layout.setVisibility(View.VISIBLE);
        }
        almSwitch.setChecked(alm);

        // Each clock part goes through StringUtils.intToLen with length 2 before the parts are
        // joined with a colon.
        time1Text.setText(StringUtils.intToLen(tAH, 2) + ":" + StringUtils.intToLen(tAM, 2));
        time2Text.setText(StringUtils.intToLen(tBH, 2) + ":" + StringUtils.intToLen(tBM, 2));
    }

    /**
     * Back handler. It compares every edited field with the cached data point, and if all match
     * nothing is sent. Otherwise all fourteen points go out together in one command, with
     * temperatures as integers in tenths and unit and mode as strings. Any exception, e.g. from an
     * absent or non-numeric data point, skips the rest, and the screen closes without sending.
     * A calibration or clock time not reported yet counts as the 0 shown.
     */
    public void goBack(View view) {
        try {
            // The unit is compared with the raw point object, and the others with its toString.
            // Text built by the dialogs, e.g. a differential picked as "05", differs from a
            // reported 5 and counts as a change even though it parses to the same number.
            if (unit.equals(deviceBean.getDps().get("101"))
                    && alm == Boolean.valueOf(deviceBean.getDps().get("114").toString())
                    && high.equals(deviceBean.getDps().get("109").toString())
                    && low.equals(deviceBean.getDps().get("110").toString())
                    && temp1.equals(deviceBean.getDps().get("106").toString())
                    && temp2.equals(deviceBean.getDps().get("108").toString())
                    && calibration == (deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102").toString()))
                    && heat1.equals(deviceBean.getDps().get("117").toString())
                    && heat2.equals(deviceBean.getDps().get("118").toString())
                    && mode.equals(deviceBean.getDps().get("119").toString())
                    && tAH == (deviceBean.getDps().get("120") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("120").toString()))
                    && tAM == (deviceBean.getDps().get("121") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("121").toString()))
                    && tBH == (deviceBean.getDps().get("122") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("122").toString()))
                    && tBM == (deviceBean.getDps().get("123") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("123").toString()))) {
                // 没有做过更改，回退且不做任何操作
            } else {
                // The map holds all fourteen points, including rows hidden by mode 0. Numbers are
                // parsed back to integers of tenths, and unit and mode stay as strings.
                HashMap<String, Object> map = new HashMap<>();
                map.put("101", unit);
                map.put("109", Integer.valueOf(high));
                map.put("110", Integer.valueOf(low));
                map.put("114", alm);
                map.put("102", calibration);
                map.put("106", Integer.valueOf(temp1));
                map.put("108", Integer.valueOf(temp2));
                map.put("117", Integer.valueOf(heat1));
                map.put("118", Integer.valueOf(heat2));
                map.put("119", mode);
                map.put("120", tAH);
                map.put("121", tAM);
                map.put("122", tBH);
                map.put("123", tBM);
                // The command is handed to DeviceUtils.sendCommand with the device handle, and the
                // screen does not wait for a reply before finishing.
                DeviceUtils.sendCommand(map, mDevice);
            }
            // The screen closes whether or not anything was sent.
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Without cached data points there are no values to edit.
        if (deviceBean == null)
            return;
        // Whole-degree entries for the left wheel; the right wheel, filled in showTempDialog,
        // supplies the tenths digit.
        List<String> lefts = new ArrayList<>();
        switch (v.getId()) {
            // Limit range is -50 to 99 whole degrees for C and -58 to 210 for F. Only C shows the
            // tenths wheel, so F limits move in whole degrees.
            case R.id.rl_device_setting_high_temp:
                lefts.clear();
                int temHigh = -50;
                int maxHigh = 99;
                boolean isCHigh = false;
                if (unit.equals("F")) {
                    temHigh = (-58);
                    maxHigh = (210);
                } else if (unit.equals("C")) {
                    isCHigh = true;
                } else {
                    temHigh = 0;
                    maxHigh = 0;
                }
                // The loop is inclusive of the maximum, e.g. C gives 150 entries from "-50" to
                // "99".
                for (int i = temHigh; i < (maxHigh + 1); i++) {
                    lefts.add("" + i);
                }
                showTempDialog(getString(R.string.c929_high_value), high, lefts, isCHigh, "high");
                break;
            // Same ranges as the high limit; the confirm handler keeps low below high.
            case R.id.rl_device_setting_low_temp:
                lefts.clear();
                int temLow = -50;
                int maxLow = 99;
                boolean isCLow = false;
                if (unit.equals("F")) {
                    temLow = (-58);
                    maxLow = (210);
                } else if (unit.equals("C")) {
                    isCLow = true;
                } else {
                    temLow = 0;
                    maxLow = 0;
                }
                for (int i = temLow; i < (maxLow + 1); i++) {
                    lefts.add("" + i);
                }
                showTempDialog(getString(R.string.c929_low_value), low, lefts, isCLow, "low");
                break;
            case R.id.rl_device_setting_calibration:
                lefts.clear();
                // Bounds come from the device schema for point "102", divided by 10^scale and cast
                // to int, which truncates toward zero. For example, a max of 90 with scale 1 gives
                // 9, and a min of -95 gives -9. An entry for "102" must exist in the schema map.
                ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get("102").getProperty());
                int maxCalibration = (int) ((valueSchemaBean.getMax()) / (Math.pow(10, valueSchemaBean.getScale())));
                int minCalibration = (int) ((valueSchemaBean.getMin()) / (Math.pow(10, valueSchemaBean.getScale())));

                for (int i = minCalibration; i < (maxCalibration + 1); i++) {
                    lefts.add("" + i);
                }
                // The tenths wheel is shown for calibration in either unit, and the int
                // calibration is passed as text so the dialog can split it.
                showTempDialog(getString(R.string.device_setting_calibration), "" + calibration, lefts, true, "calibration");
                break;
            // Target ranges match the limit ranges; the two targets must stay at least 0.3 apart,
            // checked on confirm.
            case R.id.rl_device_setting_temp1:
                lefts.clear();
                int tem1 = -50;
                int max1 = 99;
                boolean isC1 = false;
                if (unit.equals("F")) {
                    tem1 = (-58);
                    max1 = (210);
                } else if (unit.equals("C")) {
                    isC1 = true;
                } else {
                    tem1 = 0;
                    max1 = 0;
                }
                for (int i = tem1; i < (max1 + 1); i++) {
                    lefts.add("" + i);
                }
                showTempDialog(getString(R.string.itc306t_target_temp1), temp1, lefts, isC1, "temp1");
                break;
            case R.id.rl_device_setting_temp2:
                lefts.clear();
                int tem2 = -50;
                int max2 = 99;
                boolean isC2 = false;
                if (unit.equals("F")) {
                    tem2 = (-58);
                    max2 = (210);
                } else if (unit.equals("C")) {
                    isC2 = true;
                } else {
                    tem2 = 0;
                    max2 = 0;
                }
                for (int i = tem2; i < (max2 + 1); i++) {
                    lefts.add("" + i);
                }
                showTempDialog(getString(R.string.itc306t_target_temp2), temp2, lefts, isC2, "temp2");
                break;
            // F differentials run from 1 to 30 whole degrees with no tenths wheel; C differentials
            // run from 0 to 15 with tenths. With any other unit no dialog opens.
            case R.id.rl_device_setting_heat_diff1:
                lefts.clear();
                if ("F".equals(unit)) {
                    lefts.clear();
                    for (int i = 1; i < 31; i++) {
                        lefts.add("" + i);
                    }
                    showTempDialog(getString(R.string.device_heat_value1), heat1, lefts, false, "heat1");
                } else if ("C".equals(unit)) {
                    lefts.clear();
                    for (int i = 0; i < 16; i++) {  // ITC-306T 1 2 都不能设置负值，值域都是0.0-15
                        lefts.add("" + i);
                    }
                    showTempDialog(getString(R.string.device_heat_value1), heat1, lefts, true, "heat1");
                }
                break;
            case R.id.rl_device_setting_heat_diff2:
                lefts.clear();
                if ("F".equals(unit)) {
                    lefts.clear();
                    for (int i = 1; i < 31; i++) {
                        lefts.add("" + i);
                    }
                    showTempDialog(getString(R.string.device_heat_value2), heat2, lefts, false, "heat2");
                } else if ("C".equals(unit)) {
                    lefts.clear();
                    for (int i = 0; i < 16; i++) {  // ITC-306T 1 2 都不能设置负值，值域都是0.0-15
                        lefts.add("" + i);
                    }
                    showTempDialog(getString(R.string.device_heat_value2), heat2, lefts, true, "heat2");
                }
                break;
            case R.id.rl_device_setting_time1:
                // The tag "TA" or "TB" tells the confirm handler which hour/minute pair to
                // overwrite.
                showTimeDialog(getString(R.string.itc306t_start_timer1), tAH, tAM, "TA");
                break;
            case R.id.rl_device_setting_time2:
                showTimeDialog(getString(R.string.itc306t_start_timer2), tBH, tBM, "TB");
                break;
            case R.id.rl_device_setting_unit_switch:
                showUnitSwitchDialog();
                break;
        }
    }

    /**
     * Bottom sheet offering ℃ or ℉, with a check mark on the current unit.
     */
    private void showUnitSwitchDialog() {
        Dialog tempDialog = new Dialog(this, R.style.NormalDialog);
        tempDialog.setContentView(View.inflate(this, R.layout.dialog_device_status, null));
        Window win = tempDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialogStyle);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempDialog.show();
        TextView dialogTitle = tempDialog.findViewById(R.id.tv_device_choose_status_title);
        dialogTitle.setText(getString(R.string.device_setting_unit_switch));
        TextView status1Text = tempDialog.findViewById(R.id.tv_device_status1);
        status1Text.setText("℃");
        TextView status2Text = tempDialog.findViewById(R.id.tv_device_status2);
        status2Text.setText("℉");
        // The layout's third option is hidden so only two choices remain.
        View status3Layout = tempDialog.findViewById(R.id.rl_device_choose_status3);
        status3Layout.setVisibility(View.GONE);
        if (unit.equals("C")) {
            tempDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            tempDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        } else if (unit.equals("F")) {
            tempDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            tempDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        }
        // Switching to ℃ does not convert the old values; it resets the whole working copy to
        // fixed C values in tenths: high 99.0, low -50.0, targets 25.0 and 26.0, differentials
        // 1.0, alarm on, calibration 0, mode 0, clocks 8:00 and 18:00. Picking the current unit
        // changes nothing.
        tempDialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                tempDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                tempDialog.dismiss();
                if (!unit.equals("C")) {
                    unit = "C";
                    high = "990";
                    low = "-500";
                    alm = true;
                    calibration = 0;
                    temp1 = "250";
                    temp2 = "260";
                    heat1 = "10";
                    heat2 = "10";
                    mode = "0";
                    tAH = 8;
                    tAM = 0;
                    tBH = 18;
                    tBM = 0;
                    setData();
                }
            }
        });
        // Switching to ℉ resets likewise, with high 210.0, low -58.0, targets 77.0 and 78.0 and
        // differentials 2.0.
        tempDialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                tempDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                tempDialog.dismiss();
                if (!unit.equals("F")) {
                    unit = "F";
                    high = "2100";
                    low = "-580";
                    alm = true;
                    calibration = 0;
                    temp1 = "770";
                    temp2 = "780";
                    heat1 = "20";
                    heat2 = "20";
                    mode = "0";
                    tAH = 8;
                    tAM = 0;
                    tBH = 18;
                    tBM = 0;
                    setData();
                }
            }
        });
        // Cancel closes the sheet and leaves every field as it was.
        tempDialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
    }

    // 弹框设置温度
    private void showTempDialog(String titleText, String defaultTemp, List<String> lefts, boolean isC, String type) {
        // The current tenths value is split into a whole part for the left wheel and its last
        // digit for the right wheel, whose list depends on where the whole part sits in the range.
        String temperature = defaultTemp;
        Dialog tempDialog = new Dialog(this, R.style.NormalDialog);
        tempDialog.setContentView(View.inflate(this, R.layout.dialog_temp_c, null));
        Window win = tempDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialogStyle);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempDialog.show();

        TextView tv = tempDialog.findViewById(R.id.tv_device_choose_tempc_title);
        tv.setText(titleText);

        LoopView loopView1 = tempDialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = tempDialog.findViewById(R.id.lv_device_tempc2);
        if (isC) {
            loopView2.setVisibility(View.VISIBLE);
        } else {
            loopView2.setVisibility(View.GONE);
        }
        loopView1.setItems(lefts);
        // Worked splits: "255" gives "25" and "5", and "-55" gives "-5" and "5". A short value
        // stays whole with left "0", so "5" becomes "0" and "5", and "-5" becomes "0" and "-5",
        // which matches the -9..9 list used when the left wheel is at 0.
        String leftText = "0";
        if (Integer.valueOf(temperature) < 0) {
            if (temperature.length() > 2) {
                leftText = temperature.substring(0, temperature.length() - 1);
                temperature = temperature.substring(temperature.length() - 1);
            }
        } else {
            if (temperature.length() > 1) {
                leftText = temperature.substring(0, temperature.length() - 1);
                temperature = temperature.substring(temperature.length() - 1);
            }
        }
        // If no entry matches, e.g. a value outside the range, the wheel keeps its default
        // position.
        for (int i = 0; i < lefts.size(); i++) {
            if (lefts.get(i).equals(leftText))
                loopView1.setCurrentPosition(i);
        }
        // At the first entry, C differentials get tenths 3..9 (minimum 0.3) and F differentials
        // 0..9; everything else gets only 0, e.g. -50.0. The last entry gets only 0, e.g. 99.0.
        // Left "0" gets -9..9 so values between -0.9 and 0.9 can be picked. The checks run in
        // order, so a C differential, whose first entry is "0", never gets negative tenths.
        if (leftText.equals(lefts.get(0))) {
            rights.clear();
            if (type.equals("heat1") || type.equals("heat2")) {
                if (isC)
                    for (int i = 3; i < 10; i++) {
                        rights.add("" + i);
                    }
                else {
                    for (int i = 0; i < 10; i++) {
                        rights.add("" + i);
                    }
                }
            } else
                rights.add("0");
            loopView2.setItems(rights);
        } else if (leftText.equals(lefts.get(lefts.size() - 1))) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else if (leftText.equals("0")) {
            rights.clear();
            for (int i = 0; i < 19; i++) {
                rights.add("" + (i - 9));
            }
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                rights.add("" + i);
            }
            loopView2.setItems(rights);
        }
        // Selects the right-wheel entry equal to the split tenth digit.
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(temperature))
                loopView2.setCurrentPosition(i);
        }

        // When the left wheel moves, the same rules refill the tenths list by index and reset the
        // selection; in the -9..9 list position 9 is "0".
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    rights.clear();
                    if (type.equals("heat1") || type.equals("heat2")) {
                        if (isC)
                            for (int i = 3; i < 10; i++) {
                                rights.add("" + i);
                            }
                        else {
                            for (int i = 0; i < 10; i++) {
                                rights.add("" + i);
                            }
                        }
                    } else
                        rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (index == lefts.size() - 1) {
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (lefts.get(index).equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        rights.add("" + (i - 9));
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(9);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add("" + i);
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        // The value is rebuilt by text concatenation. A negative tenth occurs only with left "0",
        // so "-" + "0" + "5" gives -5, i.e. -0.5. Otherwise the digit extends the magnitude, e.g.
        // "-5" + "5" gives -55, i.e. -5.5. A high not above the low keeps the old value and shows
        // a notice.
        tempDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("high")) {
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        if (Integer.valueOf("-" + lefts.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) <= Integer.valueOf(low)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else
                            high = "" + Integer.valueOf("-" + lefts.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                    } else {
                        if (Integer.valueOf(lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) <= Integer.valueOf(low)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else
                            high = lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }
                } else if (type.equals("low")) {
                    // A low not below the high is rejected the same way and uses the same notice
                    // text.
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        if (Integer.valueOf("-" + lefts.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) >= Integer.valueOf(high)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else
                            low = "" + Integer.valueOf("-" + lefts.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                    } else {
                        if (Integer.valueOf(lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) >= Integer.valueOf(high)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else
                            low = lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }
                } else if (type.equals("calibration")) {
                    // A negative tenth is stored as is, since the left wheel is then at "0", e.g.
                    // -5 for -0.5.
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        calibration = Integer.valueOf(rights.get(loopView2.getSelectedItem()));
                    } else
                        calibration = Integer.valueOf(lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));
                } else if (type.equals("temp1")) {
                    // Built the same way as the limits; the result must differ from the other
                    // target by at least 3 tenths, e.g. 250 against 252 is rejected and 250
                    // against 253 is kept.
                    int temp = 0;
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        temp = Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                    } else
                        temp = Integer.valueOf(lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));
                    if (Math.abs(temp - Integer.valueOf(temp2)) < 3) {
                        showNoticeDialog(getString(R.string.device_tempc_notice2));
                    } else
                        temp1 = "" + temp;
                } else if (type.equals("temp2")) {
                    int temp = 0;
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        temp = Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                    } else
                        temp = Integer.valueOf(lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));

                    if (Math.abs(temp - Integer.valueOf(temp1)) < 3) {
                        showNoticeDialog(getString(R.string.device_tempc_notice2));
                    } else
                        temp2 = "" + temp;
                } else if (type.equals("heat1")) {
                    // Plain concatenation can keep a leading zero, e.g. "0" + "5" gives "05",
                    // which later parses to 5.
                    heat1 = lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                } else if (type.equals("heat2")) {
                    heat2 = lefts.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                }
                // Runs after every confirm, including rejected ones, and the picker closes while
                // any notice stays on screen.
                setData();
                tempDialog.dismiss();
            }
        });

    }

    /**
     * Two wheels for hour and minute, pre-set to the pair passed in; confirm writes the pair
     * selected by type.
     */
    private void showTimeDialog(String titleText, int time1, int time2, String type) {
        Dialog timeDialog = new Dialog(this, R.style.NormalDialog);
        timeDialog.setContentView(View.inflate(this, R.layout.dialog_time_setting, null));
        Window win = timeDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialogStyle);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeDialog.show();

        TextView tv = timeDialog.findViewById(R.id.tv_device_choose_tempc_title);
        tv.setText(titleText);

        LoopView loopView1 = timeDialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = timeDialog.findViewById(R.id.lv_device_tempc2);

        List<String> timeLefts = new ArrayList<>();
        List<String> timeRights = new ArrayList<>();

        // 24 hour entries and 60 minute entries, each labeled through StringUtils.intToLen and
        // parsed back with Integer.valueOf.
        for (int i = 0; i < 24; i++) {
            timeLefts.add("" + StringUtils.intToLen(i, 2));
        }
        for (int i = 0; i < 60; i++) {
            timeRights.add("" + StringUtils.intToLen(i, 2));
        }
        loopView1.setItems(timeLefts);
        loopView2.setItems(timeRights);
        // Hours or minutes outside the lists leave the wheel at its default position.
        for (int i = 0; i < timeLefts.size(); i++) {
            if (Integer.valueOf(timeLefts.get(i)) == time1)
                loopView1.setCurrentPosition(i);
        }
        for (int i = 0; i < timeRights.size(); i++) {
            if (Integer.valueOf(timeRights.get(i)) == time2)
                loopView2.setCurrentPosition(i);
        }

        timeDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("TA")) {
                    tAH = Integer.valueOf(timeLefts.get(loopView1.getSelectedItem()));
                    tAM = Integer.valueOf(timeRights.get(loopView2.getSelectedItem()));
                } else if (type.equals("TB")) {
                    tBH = Integer.valueOf(timeLefts.get(loopView1.getSelectedItem()));
                    tBM = Integer.valueOf(timeRights.get(loopView2.getSelectedItem()));
                }
                setData();
                timeDialog.dismiss();
            }
        });
    }

    private void showNoticeDialog(String noticeText) {
        Dialog tempDialog = new Dialog(this, R.style.NormalDialog);
        tempDialog.setContentView(View.inflate(this, R.layout.dialog_c929_notice, null));
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = tempDialog.getWindow().getAttributes();
        // The notice dialog takes 80% of the screen width, e.g. 1080 px gives 864.
        layoutParams.width = (int) ((double) width * 0.8);
        tempDialog.getWindow().setAttributes(layoutParams);
        tempDialog.show();
        TextView tv = tempDialog.findViewById(R.id.tv_notice_content);
        tv.setText(noticeText);
        tempDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
    }

}
