/*
 * Settings screen for one device, chosen by the "devId" intent extra, that lets the user edit its
 * unit, high and low temperatures, heating time and calibration. initData copies the device's
 * cached data points into string and int fields, and setData shows them; each picker dialog edits
 * only these fields. goBack compares the fields with the cached points and sends all seven values
 * in one command if any differ, then closes the screen. Temperatures and calibration are kept in
 * tenths of a degree. The two-wheel temperature dialog shares the rights list between its setup,
 * its wheel listener and its confirm handler.
 */
package com.valbenia.smartpro.device.wifi.itc306a.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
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
 * Nothing reaches the device until goBack, so leaving the screen any other way discards the edits.
 */
public class ITC306SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout unitLayout;
    private RelativeLayout highLayout;
    private RelativeLayout lowLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout calibrationLayout;
    private TextView unitText;
    private TextView highText;
    private TextView lowText;
    private TextView timeText;
    private TextView calibrationText;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    private String devId;
    /**
     * Data point 101 as text; every branch compares it only with "C" and "F", and any other value
     * leaves the screen and the dialogs untouched.
     */
    private String unit;
    /**
     * Data point 110 in tenths of a degree as text, for example "320" for 32.0.
     */
    private String low;
    /**
     * Data point 109 in tenths of a degree as text; it must stay above low.
     */
    private String high;

    /**
     * Data point 102 in tenths of a degree, so -15 shows as -1.5; it is 0 when the point is
     * absent.
     */
    private int calibration;
    /**
     * Data point 108 in whole hours as text.
     */
    private String time;

    /**
     * Data points 106 and 114 are not edited here; the unit switch resets them, and goBack sends
     * them back with the rest.
     */
    private String temp1;
    private String temp2;

    /**
     * Items of the right-hand wheel in showTempDialog; the confirm handler reads the chosen digit
     * from it, so it must match what that wheel shows.
     */
    private List<String> rights = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306_setting);
        // Views must be bound first, because initData ends in setData, which writes to the text
        // views.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device instance made in initData.
        if (mDevice != null) {
            mDevice.onDestroy();
        }

    }

    private void initViews() {
        unitLayout = (RelativeLayout) findViewById(R.id.rl_device_setting_unit_switch);
        highLayout = (RelativeLayout) findViewById(R.id.rl_device_setting_high_temp);
        lowLayout = (RelativeLayout) findViewById(R.id.rl_device_setting_low_temp);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_device_setting_heating_time);
        calibrationLayout = (RelativeLayout) findViewById(R.id.rl_device_setting_calibration);
        unitText = (TextView) findViewById(R.id.tv_device_setting_unit);
        highText = (TextView) findViewById(R.id.tv_device_setting_high);
        lowText = (TextView) findViewById(R.id.tv_device_setting_low);
        timeText = (TextView) findViewById(R.id.tv_device_setting_heating_time);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);
        unitLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        calibrationLayout.setOnClickListener(this);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        // With no cached bean the fields stay null: onClick then does nothing, and goBack throws
        // on unit.equals, lands in its catch and simply closes the screen.
        if (deviceBean == null) return;
        // Concatenating with an empty string turns a missing point into the text "null", not into
        // null.
        unit = deviceBean.getDps().get("101") + "";
        high = deviceBean.getDps().get("109") + "";
        low = deviceBean.getDps().get("110") + "";
        time = deviceBean.getDps().get("108") + "";
        // The point may be a number or a string, so it goes through its text before parsing.
        calibration = deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102") + "");
        temp1 = deviceBean.getDps().get("106") + "";
        temp2 = deviceBean.getDps().get("114") + "";
        setData();
    }

    /**
     * Converts tenths to degrees for display: high "1000" with unit "C" shows as 100.0℃. Time and
     * the unit label do not depend on scale.
     */
    private void setData() {
        if (unit.equals("F")) {
            unitText.setText("℉");
            highText.setText(Integer.valueOf(high) / 10.0 + "℉");
            lowText.setText(Integer.valueOf(low) / 10.0 + "℉");
            timeText.setText(time + "hour");
            calibrationText.setText(Integer.valueOf(calibration) / 10.0 + "℉");
        } else if (unit.equals("C")) {
            unitText.setText("℃");
            highText.setText(Integer.valueOf(high) / 10.0 + "℃");
            lowText.setText(Integer.valueOf(low) / 10.0 + "℃");
            timeText.setText(time + "hour");
            calibrationText.setText(Integer.valueOf(calibration) / 10.0 + "℃");
        }
    }

    public void goBack(View view) {
        try {

            // Unit is compared with the raw dp object and the others through toString, so a
            // missing numeric dp throws into the catch. A calibration not reported yet counts as
            // the 0 shown.
            if (!unit.equals(deviceBean.getDps().get("101")) ||
                    !high.equals(deviceBean.getDps().get("109").toString()) ||
                    !low.equals(deviceBean.getDps().get("110").toString()) ||
                    !time.equals(deviceBean.getDps().get("108").toString()) ||
                    !temp1.equals(deviceBean.getDps().get("106").toString()) ||
                    !temp2.equals(deviceBean.getDps().get("114").toString()) ||
                    calibration != (deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102").toString()))) {
                // One map keyed by data point id carries every value, not only the changed ones;
                // the numeric text fields go back as Integers to match the device's types.
                HashMap hashMap = new HashMap();
                hashMap.put("101", unit);
                hashMap.put("109", Integer.valueOf(high));
                hashMap.put("110", Integer.valueOf(low));
                hashMap.put("108", Integer.valueOf(time));
                hashMap.put("102", calibration);
                hashMap.put("106", Integer.valueOf(temp1));
                hashMap.put("114", Integer.valueOf(temp2));
                DeviceUtils.sendCommand(hashMap, mDevice);
            }
            // The screen closes whether or not a command was sent; an exception in the comparison
            // or the parsing skips sending and still closes it.
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Without cached data points there are no values to edit.
        if (deviceBean == null) return;
        List<String> lists = new ArrayList<>();
        switch (v.getId()) {
            case R.id.rl_device_setting_unit_switch:
                showUnitSwitchDialog();
                break;
            case R.id.rl_device_setting_high_temp:
                lists.clear();
                // The wheel range comes from the schema of point 109, scaled by 10 to the power of
                // its scale. The Fahrenheit branch takes max as Fahrenheit and converts min from
                // Celsius; the Celsius branch does the reverse. With max 2120, min 0 and scale 1,
                // Fahrenheit gives 32..212 and Celsius gives 0..100.
                ValueSchemaBean valueSchemaBean = SchemaMapper
                        .toValueSchema(deviceBean.getSchemaMap().get("109").getProperty());
                int max = 0;
                int min = 0;
                boolean is_c = false;
                if (unit.equals("F")) {
                    max = (int) (valueSchemaBean.getMax() / Math.pow(10, valueSchemaBean.getScale()));
                    min = (int) (1.8 * (valueSchemaBean.getMin() / Math.pow(10, valueSchemaBean.getScale())) + 32);
                    is_c = false;
                } else if (unit.equals("C")) {
                    max = (int) (((valueSchemaBean.getMax() / Math.pow(10, valueSchemaBean.getScale())) - 32) / 1.8);
                    min = (int) (valueSchemaBean.getMin() / Math.pow(10, valueSchemaBean.getScale()));
                    is_c = true;
                }
                // The left wheel holds whole degrees from min to max inclusive; showTempDialog
                // supplies the tenths digit separately.
                for (int i = min; i < max + 1; i++) {
                    lists.add(i + "");
                }
                // The current value goes in as tenths text and is split into whole and tenths
                // parts by the dialog.
                showTempDialog(getString(R.string.device_setting_high_temp), high, lists, is_c, "high");
                break;
            case R.id.rl_device_setting_low_temp:
                lists.clear();
                // Uses the same range logic as the high temperature, but reads the schema of point
                // 110.
                ValueSchemaBean valueSchemaBean1 = SchemaMapper
                        .toValueSchema(deviceBean.getSchemaMap().get("110").getProperty());
                int max1 = 0;
                int min1 = 0;
                boolean is_c1 = false;
                if (unit.equals("F")) {

                    max1 = (int) (valueSchemaBean1.getMax() / Math.pow(10, valueSchemaBean1.getScale()));
                    min1 = (int) (1.8 * (valueSchemaBean1.getMin() / Math.pow(10, valueSchemaBean1.getScale())) + 32);
                    is_c1 = false;
                } else if (unit.equals("C")) {
                    max1 = (int) (((valueSchemaBean1.getMax() / Math.pow(10, valueSchemaBean1.getScale())) - 32) / 1.8);
                    min1 = (int) (valueSchemaBean1.getMin() / Math.pow(10, valueSchemaBean1.getScale()));
                    is_c1 = true;
                }
                for (int i = min1; i < max1 + 1; i++) {
                    lists.add(i + "");
                }
                showTempDialog(getString(R.string.device_setting_low_temp), low, lists, is_c1, "low");
                break;
            case R.id.rl_device_setting_heating_time:
                lists.clear();
                ValueSchemaBean valueSchemaBean2 = SchemaMapper
                        .toValueSchema(deviceBean.getSchemaMap().get("108").getProperty());
                // Hours are scaled but not converted, because the time is the same in both units.
                int max2 = (int) (valueSchemaBean2.getMax() / Math.pow(10, valueSchemaBean2.getScale()));
                int min2 = (int) (valueSchemaBean2.getMin() / Math.pow(10, valueSchemaBean2.getScale()));
                for (int i = min2; i < max2 + 1; i++) {
                    lists.add(i + "");
                }
                showTimeDialog(getString(R.string.device_306_heating_time), time, lists);
                break;
            case R.id.rl_device_setting_calibration:
                // The calibration ranges are fixed rather than read from the schema: Fahrenheit
                // offers whole degrees -15..15 (31 items) and Celsius offers -9..9 (19 items).
                if (unit.equals("F")) {
                    lists.clear();
                    for (int i = 0; i < 31; i++) {
                        lists.add(i - 15 + "");
                    }
                    // The is_c flag picks which tenths digits the end items of the left wheel
                    // allow.
                    showTempDialog(getString(R.string.device_setting_calibration), calibration + "",
                            lists, false, "calibration");
                } else if (unit.equals("C")) {
                    lists.clear();
                    for (int i = 0; i < 19; i++) {
                        lists.add(i - 9 + "");
                    }
                    showTempDialog(getString(R.string.device_setting_calibration), calibration + "",
                            lists, true, "calibration");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a generic status-chooser bottom sheet, with its third option hidden, as a two-way
     * Celsius/Fahrenheit switch whose check marks follow the current unit.
     */
    private void showUnitSwitchDialog() {
        Dialog dialog = new Dialog(ITC306SettingActivity.this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(ITC306SettingActivity.this, R.layout.dialog_device_status, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_device_choose_status_title)).setText(getString(R.string.device_setting_unit_switch));
        ((TextView) dialog.findViewById(R.id.tv_device_status1)).setText("℃");
        ((TextView) dialog.findViewById(R.id.tv_device_status2)).setText("℉");
        dialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.GONE);
        if (unit.equals("C")) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        } else if (unit.equals("F")) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        }
        // Picking the unit already in use only closes the sheet. Picking the other unit resets
        // every value to fixed defaults in that unit, such as 100.0 and 0.0 for Celsius or 212.0
        // and 32.0 for Fahrenheit, because the old tenths values no longer fit the new scale.
        dialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                dialog.dismiss();
                if (!unit.equals("C")) {
                    unit = "C";
                    high = "1000";
                    low = "0";
                    time = "6";
                    calibration = 0;
                    temp1="250";
                    temp2="260";
                    setData();
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                dialog.dismiss();
                if (!unit.equals("F")) {
                    unit = "F";
                    high = "2120";
                    low = "320";
                    time = "6";
                    calibration = 0;
                    temp1="770";
                    temp2="780";
                    setData();
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two wheels build a tenths value: the left wheel holds whole degrees from lists, and the
     * right wheel holds a tenths digit, or a signed digit when the whole part is 0. The type
     * argument ("high", "low" or "calibration") sets the allowed digits and which field the
     * confirm handler writes.
     */
    private void showTempDialog(String title, String value, List<String> lists, boolean is_c, final String type) {
        final boolean is_c1 = is_c;
        Dialog dialog = new Dialog(ITC306SettingActivity.this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(ITC306SettingActivity.this, R.layout.dialog_temp_c, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);
        final LoopView loopView1 = (LoopView) dialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = (LoopView) dialog.findViewById(R.id.lv_device_tempc2);
        final List<String> list = lists;
        loopView1.setItems(list);
        // Split the tenths value into its whole part (left wheel) and last digit (right wheel)
        String s1 = "0";
        String s2 = value;
        if (Integer.valueOf(value) < 0) {
            if (value.length() > 2) {
                s1 = value.substring(0, value.length() - 1);
                s2 = value.substring(value.length() - 1, value.length());
            }
        } else {
            if (value.length() > 1) {
                s1 = value.substring(0, value.length() - 1);
                s2 = value.substring(value.length() - 1, value.length());
            }
        }
        // If no item matches, for example when a stored value lies outside the schema range, the
        // left wheel keeps its default position.
        for (int j = 0; j < lists.size(); j++) {
            if (lists.get(j).equals(s1)) {
                loopView1.setCurrentPosition(j);
            }
        }
        // The first and last left items limit the tenths digits so the result cannot pass the
        // range ends. The last item allows only "0" (so Celsius high stops at 100.0), except for
        // Celsius calibration, and Fahrenheit calibration allows only "0" at both ends.
        if (s1.equals(list.get(0))) {
            rights.clear();
            if (type.equals("high") || type.equals("low")) {
                for (int i = 0; i < 10; i++) {
                    rights.add(i + "");
                }
            } else if (type.equals("calibration")) {
                if (is_c1) {
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                } else {
                    rights.add(0 + "");
                }
            } else {
                rights.add(0 + "");
            }
            loopView2.setItems(rights);
        } else {
            if (s1.equals(list.get(list.size() - 1))) {
                rights.clear();
                if (type.equals("calibration")) {
                    if (is_c1) {
                        for (int i = 0; i < 10; i++) {
                            rights.add(i + "");
                        }
                    } else {
                        rights.add(0 + "");
                    }
                } else {
                    rights.add(0 + "");
                }
                loopView2.setItems(rights);
            } else {
                // A whole part of "0" offers -9..9, so values between -0.9 and 0.9 can be reached,
                // since "-0" is not a left item.
                if (s1.equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        rights.add(i - 9 + "");
                    }
                    loopView2.setItems(rights);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                    loopView2.setItems(rights);
                }
            }
        }
        // Preselects the stored tenths digit; "-5" matches an entry only in the -9..9 list.
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(s2)) {
                loopView2.setCurrentPosition(i);
            }
        }
        // Rebuilds the right wheel by the same rules as the setup above, keyed by index instead of
        // by text, whenever the whole part changes. The digit resets to its first entry, or to
        // position 9 (the "0" entry) of the signed list.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    rights.clear();
                    if (type.equals("high") || type.equals("low")) {
                        for (int i = 0; i < 10; i++) {
                            rights.add(i + "");
                        }
                    } else if (type.equals("calibration")) {
                        if (is_c1) {
                            for (int i = 0; i < 10; i++) {
                                rights.add(i + "");
                            }
                        } else {
                            rights.add(0 + "");
                        }
                    } else {
                        rights.add(0 + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else {
                    if (index == list.size() - 1) {
                        rights.clear();
                        if (type.equals("calibration")) {
                            if (is_c1) {
                                for (int i = 0; i < 10; i++) {
                                    rights.add(i + "");
                                }
                            } else {
                                rights.add(0 + "");
                            }
                        } else {
                            rights.add(0 + "");
                        }
                        loopView2.setItems(rights);
                        loopView2.setCurrentPosition(0);
                    } else {
                        if (list.get(index).equals("0")) {
                            rights.clear();
                            for (int i = 0; i < 19; i++) {
                                rights.add(i - 9 + "");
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
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A negative digit can only come with left "0", so the value is rebuilt as "-0"
                // followed by the digit: "-05" parses to -5, which is -0.5. Otherwise the parts
                // are joined, so "100" and "0" give 1000, and "-3" and "4" give -34.
                if (type.equals("high")) {
                    if (Integer.valueOf((rights.get(loopView2.getSelectedItem()))) < 0) {
                        // High must stay strictly above the current low, both in tenths; otherwise
                        // the notice appears and high is unchanged.
                        if (Integer.valueOf("-" + list.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf((rights.get(loopView2.getSelectedItem())))))
                                <= Integer.valueOf(low)) {
                            showNoticeDialog();
                        } else {
                            // Parsing and printing again turns "-05" into "-5", matching the form
                            // that setData and the change check in goBack expect.
                            high = "" + Integer.valueOf("-" + list.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf((rights.get(loopView2.getSelectedItem())))));
                        }
                    } else {
                        if (Integer.valueOf(list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) <= Integer.valueOf(low)) {
                            showNoticeDialog();
                        } else {
                            high = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }
                    }
                } else if (type.equals("low")) {
                    if (Integer.valueOf((rights.get(loopView2.getSelectedItem()))) < 0) {
                        if (Integer.valueOf("-" + list.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf((rights.get(loopView2.getSelectedItem())))))
                                >= Integer.valueOf(high)) {
                            showNoticeDialog();
                        } else {
                            low = "" + Integer.valueOf("-" + list.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf((rights.get(loopView2.getSelectedItem())))));
                        }
                    } else {
                        // Low must stay strictly below the current high, which mirrors the high
                        // rule.
                        if (Integer.valueOf(list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) >= Integer.valueOf(high)) {
                            showNoticeDialog();
                        } else {
                            low = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }
                    }
                } else if (type.equals("calibration")) {
                    // A negative digit means a whole part of 0, so the digit alone is already the
                    // value in tenths: -5 is -0.5°.
                    if (Integer.valueOf((rights.get(loopView2.getSelectedItem()))) < 0) {
                        calibration = Integer.valueOf((rights.get(loopView2.getSelectedItem())));
                    } else {
                        calibration = Integer.valueOf(list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));
                    }
                }
                // The picker closes and the screen refreshes even when the notice rejected the
                // value, so a rejected pick leaves the old value shown.
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * A single-wheel picker for the heating time that preselects the current hour string if it is
     * in the list.
     */
    private void showTimeDialog(String title, String value, final List<String> lists) {
        Dialog dialog = new Dialog(ITC306SettingActivity.this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(ITC306SettingActivity.this, R.layout.dialog_temp_f, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_device_choose_tempf_title)).setText(title);
        final LoopView loopView = (LoopView) dialog.findViewById(R.id.lv_device_tempf);
        loopView.setItems(lists);
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).equals(value)) {
                loopView.setCurrentPosition(i);
            }
        }
        dialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are whole-hour strings, so the split on "." normally keeps the whole item;
                // the parse still ensures the time is a plain integer.
                String [] s=lists.get(loopView.getSelectedItem()).split("\\.");
                time = Integer.valueOf(s[0])+"";
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * The same notice text is shown both when high would not exceed low and when low would not
     * stay below high.
     */
    private void showNoticeDialog() {
        Dialog dialog = new Dialog(ITC306SettingActivity.this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(ITC306SettingActivity.this, R.layout.dialog_c929_notice, null));
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is 80% of the screen width, so a 1080-pixel screen gives 864.
        p.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_notice_content)).setText(getString(R.string.device_high_notice));
        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
