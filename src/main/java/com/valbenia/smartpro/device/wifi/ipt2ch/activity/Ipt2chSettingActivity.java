/*
 * Lets the user edit the settings of one of two probes on a device, read as datapoints from the
 * cached DeviceBean of the Tuya home SDK and sent back as one command when leaving. initData
 * copies datapoints 101 to 112 and 122 into string fields, with temperatures held as tenths of a
 * degree, and loads either the probe 1 or the probe 2 copies into the working fields startTemp,
 * stopTemp, HA, LA and CA. Each edit first writes those fields and then calls setData to redraw
 * every view from them. The range seek bar, the two-wheel picker built by showTempDialog and the
 * unit dialog all work this way. goBack compares the working fields with the cached datapoints
 * and, if any differ, sends the unit, both probes' values and the sound flag together before
 * closing.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.tuya.smart.android.device.bean.SchemaBean;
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
import java.util.Locale;

/**
 * One onClick serves every settings row and tells them apart by view id. The range seek bar and
 * the dialogs use their own anonymous listeners.
 */
public class Ipt2chSettingActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "Ipt2chSettingActivity";
    private DeviceBean deviceBean;
    private String devId;
    /**
     * Device handle from TuyaHomeSdk.newDeviceInstance. goBack passes it to
     * DeviceUtils.sendCommand, and onDestroy releases it.
     */
    private ITuyaDevice mDevice;
    /**
     * Comes from the intent and defaults to 1. The value 1 selects datapoints 102 to 107, and any
     * other value selects 108 to 112.
     */
    private int probeNum;
    private LinearLayout ll_unit;
    private CheckBox soundSwitch;
    private TextView startValue;
    private TextView stopValue;
    private RangeSeekBar rangeSeekBar;
    private RelativeLayout rl_highTempAlarm;
    private RelativeLayout rl_lowTempAlarm;
    private RelativeLayout rl_tempCalibration;
    private TextView htaValue;
    private TextView ltaValue;
    private TextView tcValue;
    /**
     * Shows the unit only (checked means "F"). It is made unclickable in initView and is flipped
     * only by the unit row's confirm dialog.
     */
    private CheckBox unitSwitch;

    /**
     * Raw text of datapoint 101. Every branch in this class compares it with "F", and setData also
     * compares it with "C".
     */
    private String unit;
    /**
     * Working copies for the probe being edited, as integer strings in tenths of a degree, so
     * "253" is 25.3. The dialogs and the seek bar change these, and goBack sends them.
     */
    private String startTemp;
    private String stopTemp;
    private String HA;
    private String LA;
    private String CA;
    /**
     * Copies of the probe 1 values. When probe 2 is being edited, goBack sends these unchanged for
     * datapoints 102 to 107.
     */
    private String startTemp1;
    private String stopTemp1;
    private String HA1;
    private String LA1;
    private String CA1;
    /**
     * Copies of the probe 2 values. When probe 1 is being edited, goBack sends these unchanged for
     * datapoints 108 to 112.
     */
    private String startTemp2;
    private String stopTemp2;
    private String HA2;
    private String LA2;
    private String CA2;
    /**
     * Read from datapoint 122. setData copies it into soundSwitch, but goBack reads the checkbox,
     * not this field.
     */
    private Boolean voiceSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData ends in setData, which writes to the
        // views found in initView.
        setContentView(R.layout.activity_ipt2ch_setting);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device handle only if initData managed to create one.
        if (mDevice != null)
            mDevice.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the fields without reloading the datapoints, so edits made before leaving
        // the screen stay on display.
        setData();
    }

    private void initView() {
        ll_unit = findViewById(R.id.ipt_set_ll_unit);
        unitSwitch = findViewById(R.id.ipt_set_unit_switch);
        // Taps on the switch itself do nothing. The ll_unit row handles the change through a
        // confirm dialog instead.
        unitSwitch.setClickable(false);
        soundSwitch = findViewById(R.id.ipt_set_sound_switch);
        startValue = findViewById(R.id.ipt_set_start_value);
        stopValue = findViewById(R.id.ipt_set_stop_value);
        rangeSeekBar = findViewById(R.id.ipt_set_rangeseek);
        rl_highTempAlarm = findViewById(R.id.ipt_set_rl_htav);
        rl_lowTempAlarm = findViewById(R.id.ipt_set_rl_ltav);
        rl_tempCalibration = findViewById(R.id.ipt_set_rl_tc);
        htaValue = findViewById(R.id.ipt_set_htav);
        ltaValue = findViewById(R.id.ipt_set_ltav);
        tcValue = findViewById(R.id.ipt_set_tc);
        // Listeners are attached only after every view is found, because setListener dereferences
        // each field.
        setListener();
    }

    private void setListener() {
        ll_unit.setOnClickListener(this);
        startValue.setOnClickListener(this);
        stopValue.setOnClickListener(this);
        rl_highTempAlarm.setOnClickListener(this);
        rl_lowTempAlarm.setOnClickListener(this);
        rl_tempCalibration.setOnClickListener(this);
        // Converts thumb positions into tenths and keeps the two ends at least one step apart in
        // startTemp and stopTemp.
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            // Remembers which thumb the current touch started on. It decides which end is pushed
            // when both ends round to the same value.
            Boolean isLeft;

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {


                // Rounds each thumb to one decimal, then scales to tenths. For example, 25.34
                // becomes "25.3" and then 253.
                String min = String.format(Locale.ENGLISH, "%.1f", leftValue);
                String max = String.format(Locale.ENGLISH, "%.1f", rightValue);
                startTemp = "" + (int) (Double.valueOf(min) * 10);
                stopTemp = "" + (int) (Double.valueOf(max) * 10);
                String unitC;
                String maxValue;
                String minValue;
                // The bar's limits in tenths: 320 to 1130 in Fahrenheit, and 0 to 450 otherwise.
                if (unit.equals("F")) {
                    unitC = getString(R.string.normal_unit_F);
                    maxValue = "1130";
                    minValue = "320";
                } else {
                    unitC = getString(R.string.normal_unit_C);
                    maxValue = "450";
                    minValue = "0";
                }
                // Both ends rounded to the same tenths value, so one of them is moved to keep a
                // gap.
                if (startTemp.equals(stopTemp)) {
                    // The left thumb is moving, so stop is pushed up, unless stop already sits at
                    // the bar's top, in which case start is pushed down.
                    if (isLeft) {
                        if (unit.equals("F")) {
                            // For example, in Fahrenheit with both at 1130, stop stays 1130 and
                            // start becomes 1120.
                            if (stopTemp.equals(maxValue)) {
                                stopTemp = maxValue;
                                startTemp = "" + (Integer.valueOf(stopTemp) - 10);
                            } else {
                                // The Fahrenheit gap is 10 tenths from 100.0 up and 5 below that.
                                // So start 500 gives stop 505, and start 1000 gives stop 1010.
                                if (Integer.valueOf(startTemp) >= 1000) {
                                    stopTemp = "" + (Integer.valueOf(startTemp) + 10);
                                } else {
                                    stopTemp = "" + (Integer.valueOf(startTemp) + 5);
                                }
                            }
                        } else {
                            // The Celsius gap is always 3 tenths. Both at 250 gives stop 253; both
                            // at 450 gives start 447.
                            if (stopTemp.equals(maxValue)) {
                                stopTemp = maxValue;
                                startTemp = "" + (Integer.valueOf(stopTemp) - 3);
                            } else {
                                stopTemp = "" + (Integer.valueOf(startTemp) + 3);
                            }
                        }
                    } else {
                        // The right thumb is moving, so start is pushed down, unless start sits at
                        // the bar's bottom, in which case stop is pushed up. For example,
                        // Fahrenheit with both at 320 gives stop 325.
                        if (unit.equals("F")) {
                            if (startTemp.equals(minValue)) {
                                startTemp = minValue;
                                stopTemp = "" + (Integer.valueOf(startTemp) + 5);
                            } else {
                                // Mirrors the left-thumb gap. Stop 1000 gives start 990, and stop
                                // 800 gives start 795.
                                if (Integer.valueOf(stopTemp) >= 1000) {
                                    startTemp = "" + (Integer.valueOf(stopTemp) - 10);
                                } else {
                                    startTemp = "" + (Integer.valueOf(stopTemp) - 5);
                                }
                            }
                        } else {
                            if (startTemp.equals(minValue)) {
                                startTemp = minValue;
                                stopTemp = "" + (Integer.valueOf(startTemp) + 3);
                            } else {
                                startTemp = "" + (Integer.valueOf(stopTemp) - 3);
                            }
                        }
                    }
                }

                Log.i(TAG, "onRangeChanged: " + startTemp + " " + stopTemp);

                // Only the text and the two fields are updated here; the bar's thumbs are not
                // moved to the adjusted values.
                startValue.setText((Integer.valueOf(startTemp) / 10.0) + unitC);
                stopValue.setText((Integer.valueOf(stopTemp) / 10.0) + unitC);
            }


            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                this.isLeft = isLeft;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                this.isLeft = isLeft;
            }
        });
    }

    private void initData() {
        // The device id and probe number come from the launching intent.
        devId = getIntent().getStringExtra("devId");
        probeNum = getIntent().getIntExtra("probeNum", 1);
        // Cached device data. Its dps map supplies every initial value, and goBack compares
        // against it.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        // With no device handle the method returns early, leaving unit and the temperature fields
        // null, and setData is never called.
        if (mDevice == null) return;
        // Concatenating with "" turns a missing datapoint into the text "null" rather than null;
        // Integer.valueOf in setData would then throw.
        unit = deviceBean.getDps().get("101") + "";
        startTemp1 = deviceBean.getDps().get("102") + "";
        stopTemp1 = deviceBean.getDps().get("103") + "";
        HA1 = deviceBean.getDps().get("105") + "";
        LA1 = deviceBean.getDps().get("106") + "";
        CA1 = deviceBean.getDps().get("107") + "";
        startTemp2 = deviceBean.getDps().get("108") + "";
        stopTemp2 = deviceBean.getDps().get("109") + "";
        HA2 = deviceBean.getDps().get("110") + "";
        LA2 = deviceBean.getDps().get("111") + "";
        CA2 = deviceBean.getDps().get("112") + "";
        // This is true only when the datapoint text is "true", ignoring case.
        voiceSwitch = Boolean.valueOf(deviceBean.getDps().get("122") + "");
        // Probe 1 loads the first set of copies into the working fields, and any other probe
        // number loads the second set.
        if (probeNum == 1) {
            startTemp = startTemp1;
            stopTemp = stopTemp1;
            HA = HA1;
            LA = LA1;
            CA = CA1;
        } else {
            startTemp = startTemp2;
            stopTemp = stopTemp2;
            HA = HA2;
            LA = LA2;
            CA = CA2;
        }
        setData();
    }

    private void setData() {
        // For a unit that is neither "F" nor "C", the suffix stays empty and the unit switch keeps
        // its state.
        String unitC = "";
        if (unit.equals("F")) {
            unitC = getResources().getString(R.string.normal_unit_F);
            unitSwitch.setChecked(true);
        } else if (unit.equals("C")) {
            unitC = getResources().getString(R.string.normal_unit_C);
            unitSwitch.setChecked(false);
        }
        if (voiceSwitch) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
        // Tenths are shown with one decimal, so 253 is shown as 25.3 plus the unit suffix.
        startValue.setText((Integer.valueOf(startTemp) / 10.0) + unitC);
        stopValue.setText((Integer.valueOf(stopTemp) / 10.0) + unitC);
        htaValue.setText((Integer.valueOf(HA) / 10.0) + unitC);
        ltaValue.setText((Integer.valueOf(LA) / 10.0) + unitC);
        tcValue.setText((Integer.valueOf(CA) / 10.0) + unitC);
        if (unit.equals("F")) {
            // The range is set before the checks because the checks read the bar's min and max
            // progress. If either end falls outside the range, the thumbs go to 77 and 78 instead.
            // For example, start 250 (25.0) is below 32 in Fahrenheit.
            rangeSeekBar.setRange(32, 113);
            if (rangeSeekBar.getMaxProgress() < Integer.valueOf(startTemp) / 10.0f || rangeSeekBar.getMinProgress() > Integer.valueOf(startTemp) / 10.0f
                    || rangeSeekBar.getMaxProgress() < Integer.valueOf(stopTemp) / 10.0f || rangeSeekBar.getMinProgress() > Integer.valueOf(stopTemp) / 10.0f)
                rangeSeekBar.setProgress(77, 78);
            else rangeSeekBar.setProgress(Integer.valueOf(startTemp) / 10.0f, Integer.valueOf(stopTemp) / 10.0f);

        } else {
            // Celsius uses the same check with a range of 0 to 45 and a fallback of 25 to 26. For
            // example, a stop of 500 (50.0) is out of range.
            rangeSeekBar.setRange(0, 45);
            if (rangeSeekBar.getMaxProgress() < Integer.valueOf(startTemp) / 10.0f || rangeSeekBar.getMinProgress() > Integer.valueOf(startTemp) / 10.0f
                    || rangeSeekBar.getMaxProgress() < Integer.valueOf(stopTemp) / 10.0f || rangeSeekBar.getMinProgress() > Integer.valueOf(stopTemp) / 10.0f)
                rangeSeekBar.setProgress(25, 26);
            else
                rangeSeekBar.setProgress(Integer.valueOf(startTemp) / 10.0f, Integer.valueOf(stopTemp) / 10.0f);
        }

    }

    /**
     * Sends the edited values if they differ from the cached datapoints, then always closes the
     * screen.
     */
    public void goBack(View view) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            if (probeNum == 1) {
                // The comparison is made on text, so a value of "00" counts as different from a
                // datapoint of 0. Sound is compared as a boolean against the text of datapoint
                // 122.
                if (!unit.equals(deviceBean.getDps().get("101") + "") || !startTemp.equals(deviceBean.getDps().get("102") + "") ||
                        !stopTemp.equals(deviceBean.getDps().get("103") + "") || !HA.equals(deviceBean.getDps().get("105") + "") ||
                        !LA.equals(deviceBean.getDps().get("106") + "") || !CA.equals(deviceBean.getDps().get("107") + "") ||
                        soundSwitch.isChecked() != Boolean.valueOf(deviceBean.getDps().get("122").toString())) {

                    // The whole set is sent even when one value changed. This probe's datapoints
                    // take the working fields, and the other probe's take its stored copies.
                    map.put("101", unit);
                    map.put("102", Integer.valueOf(startTemp));
                    map.put("103", Integer.valueOf(stopTemp));
                    map.put("105", Integer.valueOf(HA));
                    map.put("106", Integer.valueOf(LA));
                    map.put("107", Integer.valueOf(CA));

                    map.put("108", Integer.valueOf(startTemp2));
                    map.put("109", Integer.valueOf(stopTemp2));
                    map.put("110", Integer.valueOf(HA2));
                    map.put("111", Integer.valueOf(LA2));
                    map.put("112", Integer.valueOf(CA2));

                    // The sound flag is taken from the checkbox as it stands now.
                    map.put("122", soundSwitch.isChecked());

                    // Reached only when at least one value differs from the cache.
                    DeviceUtils.sendCommand(map, mDevice);
                }
            } else {
                if (!unit.equals(deviceBean.getDps().get("101") + "") || !startTemp.equals(deviceBean.getDps().get("108") + "") || !stopTemp.equals(deviceBean.getDps().get("109") + "") ||
                        !HA.equals(deviceBean.getDps().get("110") + "") || !LA.equals(deviceBean.getDps().get("111") + "") || !CA.equals(deviceBean.getDps().get("112") + "")
                        || soundSwitch.isChecked() != Boolean.valueOf(deviceBean.getDps().get("122").toString())) {

                    map.put("101", unit);
                    map.put("102", Integer.valueOf(startTemp1));
                    map.put("103", Integer.valueOf(stopTemp1));
                    map.put("105", Integer.valueOf(HA1));
                    map.put("106", Integer.valueOf(LA1));
                    map.put("107", Integer.valueOf(CA1));

                    map.put("108", Integer.valueOf(startTemp));
                    map.put("109", Integer.valueOf(stopTemp));
                    map.put("110", Integer.valueOf(HA));
                    map.put("111", Integer.valueOf(LA));
                    map.put("112", Integer.valueOf(CA));
                    map.put("122", soundSwitch.isChecked());
                    DeviceUtils.sendCommand(map, mDevice);
                }
            }

            // Closes whether or not a command was sent.
            finish();
        } catch (Exception e) {
            // Any exception finishes the screen. Examples are a non-numeric value reaching
            // Integer.valueOf or datapoint 122 being absent. If the exception comes before
            // sendCommand, nothing is sent.
            finish();
        }
    }

    /**
     * Items of the tenths wheel. showTempDialog builds it for the first display, the whole-degree
     * wheel listener rebuilds it, and the done button reads it by the selected index.
     */
    private List<String> rights = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // The list of whole-degree wheel entries, built fresh for each click.
        List<String> options = new ArrayList<>();
        int min;
        int max;
        // Set to true only on the Celsius branches and passed to showTempDialog. The calibration
        // row passes true itself.
        boolean isC = false;
        switch (view.getId()) {
            case R.id.ipt_set_ll_unit:
                // Changing the unit needs confirmation, because it resets every value.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ipt2ch_setting_unit_switch_prompt);
                builder.setPositiveButton(R.string.normal_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A checked switch means the unit is currently "F", so confirming switches
                        // to "C", and the reverse.
                        if (unitSwitch.isChecked()) {
                            unitSwitch.setChecked(false);
                            unit = "C";
                            // The Celsius defaults in tenths are start 25.0, stop 26.0, HA 50.0,
                            // LA 0.0 and CA 0.0. They are written to the working fields and to
                            // both probes' copies, so goBack sends them for both probes. Sound is
                            // turned on.
                            startTemp = "250";
                            stopTemp = "260";
                            HA = "500";
                            LA = "00";
                            CA = "00";
                            startTemp1 = "250";
                            stopTemp1 = "260";
                            HA1 = "500";
                            LA1 = "00";
                            CA1 = "00";

                            startTemp2 = "250";
                            stopTemp2 = "260";
                            HA2 = "500";
                            LA2 = "00";
                            CA2 = "00";
                            voiceSwitch = true;
                            setData();
                        } else {
                            unitSwitch.setChecked(true);
                            // The Fahrenheit defaults are start 77.0, stop 78.0, HA 122.0, LA 32.0
                            // and CA 0.0, again for both probes.
                            unit = "F";
                            startTemp = "770";
                            stopTemp = "780";
                            HA = "1220";
                            LA = "320";
                            CA = "00";
                            startTemp1 = "770";
                            stopTemp1 = "780";
                            HA1 = "1220";
                            LA1 = "320";
                            CA1 = "00";

                            startTemp2 = "770";
                            stopTemp2 = "780";
                            HA2 = "1220";
                            LA2 = "320";
                            CA2 = "00";

                            voiceSwitch = true;
                            setData();
                        }
                    }
                });
                builder.setNegativeButton(R.string.normal_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // The back key and taps outside cannot close the dialog, so it closes only through
                // its two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.ipt_set_start_value:
                // The whole-degree entries run from min to max inclusive. That gives 82 entries
                // from 32 to 113 in Fahrenheit, and 46 from 0 to 45 in Celsius.
                if (unit.equals("F")) {
                    min = 32;
                    max = 113;
                } else {
                    min = 0;
                    max = 45;
                    isC = true;
                }
                for (int i = min; i < max + 1; i++) {
                    options.add(i + "");
                }
                showTempDialog(getString(R.string.ipt2ch_start_hearting), startTemp, options, isC, "startHeart");
                break;
            case R.id.ipt_set_stop_value:
                if (unit.equals("F")) {
                    min = 32;
                    max = 113;
                } else {
                    min = 0;
                    max = 45;
                    isC = true;
                }
                for (int i = min; i < max + 1; i++) {
                    options.add(i + "");
                }
                showTempDialog(getString(R.string.ipt2ch_stop_hearting), stopTemp, options, isC, "stopHeart");
                break;
            case R.id.ipt_set_rl_htav:
                options.clear();
                // This picker uses a wider range than start and stop: 23 to 122 in Fahrenheit (100
                // entries) and -5 to 50 in Celsius (56 entries).
                if (unit.equals("F")) {
                    min = 23;
                    max = 122;
                } else {
                    min = -5;
                    max = 50;
                    isC = true;
                }
                for (int i = min; i < max + 1; i++) {
                    options.add(i + "");
                }
                showTempDialog(getString(R.string.ipt2ch_high_temperature_alarm_value), HA, options, isC, "HA");
                break;
            case R.id.ipt_set_rl_ltav:
                options.clear();
                // This row uses the same wider range as the row above.
                if (unit.equals("F")) {
                    min = 23;
                    max = 122;
                } else {
                    min = -5;
                    max = 50;
                    isC = true;
                }
                for (int i = min; i < max + 1; i++) {
                    options.add(i + "");
                }
                showTempDialog(getString(R.string.ipt2ch_low_temperature_alarm_value), LA, options, isC, "LA");
                break;
            case R.id.ipt_set_rl_tc:
                options.clear();
                ValueSchemaBean valueSchemaBean;
                // The calibration limits come from the value schema of datapoint 107 for probe 1,
                // or 112 otherwise.
                if (probeNum == 1)
                    valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get("107").getProperty());
                else
                    valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get("112").getProperty());
                if (unit.equals("F")) {
                    // Schema limits are scaled by 10 to the power of scale and cut to an int. For
                    // example, a min of -50 with scale 1 gives -5. Both unit branches compute the
                    // same values.
                    min = (int) (valueSchemaBean.getMin() / Math.pow(10, valueSchemaBean.getScale()));
                    max = (int) (valueSchemaBean.getMax() / Math.pow(10, valueSchemaBean.getScale()));

                } else {
                    min = (int) (valueSchemaBean.getMin() / Math.pow(10, valueSchemaBean.getScale()));
                    max = (int) (valueSchemaBean.getMax() / Math.pow(10, valueSchemaBean.getScale()));
                }
                for (int i = min; i < max + 1; i++) {
                    options.add(i + "");
                }
                // The calibration picker always passes true for isC.
                showTempDialog(getString(R.string.ipt2ch_temperature_calibration), CA, options, true, "CA");
                break;
        }
    }

    /**
     * Opens a bottom dialog with two wheels: whole values from options, and a tenths digit. The
     * done button writes the result in tenths to the field named by type, then redraws.
     */
    private void showTempDialog(String title, String info, List<String> options, final boolean isC, final String type) {
        String units = "";
        if (isC) {
            units = getString(R.string.normal_unit_C);
        } else {
            units = getString(R.string.normal_unit_F);
        }
        String i1 = "";
        String i2 = info;
        // The dialog is anchored at the bottom, full width, and sized to its content.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_temp_c, null);

        dialog.setContentView(view);
        Window window = dialog.getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The views are looked up after show and after setContentView, on the dialog itself.
        dialog.show();
        TextView tv_title = dialog.findViewById(R.id.tv_device_choose_tempc_title);
        tv_title.setText(title);
        LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);
        // The whole-degree wheel shows the entries passed in from onClick.
        loopView1.setItems(options);
        // Splits a tenths string into the whole-degree wheel value and the tenths digit. "253"
        // gives "25" and "3", and "-25" gives "-2" and "5". A single-digit value like "5", or a
        // negative above -1.0 like "-5" or "-05", gets whole part "0". For such a negative i2
        // holds the plain number, so "-5" can match an entry in the -9..9 tenths list.
        if (Integer.valueOf(info) < 0) {
            if (Integer.valueOf(info) <= -10) {
                i1 = info.substring(0, info.length() - 1);
                i2 = info.substring(info.length() - 1);
            } else {
                i1 = "0";
                i2 = "" + Integer.valueOf(info);
            }
        } else {
            if (info.length() > 1) {
                i1 = info.substring(0, info.length() - 1);
                i2 = info.substring(info.length() - 1);
            } else {
                i1 = "0";
            }
        }
        // The wheel moves to the entry equal to i1. If none matches, it keeps its starting
        // position.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(i1))
                loopView1.setCurrentPosition(i);
        }
        // Builds the tenths list for the initial whole value. At the lowest entry, a Celsius HA or
        // LA floor of -5 offers only "0", so -5.0 is the minimum. Every other type, and a
        // Fahrenheit floor of 23, offers 0 to 9.
        if (i1.equals(options.get(0))) {
            rights.clear();
            if (type.equals("HA") || type.equals("LA")) {
                if (isC) {
                    rights.add(0 + "");
                } else {
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    rights.add(i + "");
                }
            }

            loopView2.setItems(rights);
        } else if (i1.equals(options.get(options.size() - 1))) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else if (Integer.valueOf(i1) >= 100) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else if (i1.equals("0")) {
            rights.clear();
            for (int j = 0; j < 19; j++) {
                rights.add((j - 9) + "");
            }
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int j = 0; j < 10; j++) {
                rights.add(j + "");
            }
            loopView2.setItems(rights);
        }


        // Selects the tenths entry equal to i2. For example, "-5" matches index 4 of the -9 to 9
        // list.
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(i2))
                loopView2.setCurrentPosition(i);
        }

        // Rebuilds the tenths list whenever the whole value changes, using the same rules as the
        // initial setup, and resets the tenths selection.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    rights.clear();
                    if (type.equals("HA") || type.equals("LA")) {
                        if (isC) {
                            rights.add(0 + "");
                        } else {
                            for (int i = 0; i < 10; i++) {
                                rights.add(i + "");
                            }
                        }
                    } else {
                        for (int i = 0; i < 10; i++) {
                            rights.add(i + "");
                        }
                    }

                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (index == options.size() - 1) {
                    rights.clear();
                    if (type.equals("CA"))
                        for (int i = 0; i < 10; i++) {
                            rights.add(i + "");
                        }
                    else rights.add(0 + "");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (Integer.valueOf(options.get(index)) >= 100) {

                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (options.get(index).equals("0")) {
                    rights.clear();
                    for (int j = 0; j < 19; j++) {
                        rights.add((j - 9) + "");
                    }
                    loopView2.setItems(rights);
                    // Index 9 of the -9 to 9 list is the "0" entry.
                    loopView2.setCurrentPosition(9);
                } else {
                    rights.clear();
                    for (int j = 0; j < 10; j++) {
                        rights.add(j + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }

            }
        });
        // Combines the two wheels into a tenths string, checks it against the related field,
        // redraws and closes the dialog.
        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -9 to 9 list is built only when the whole value is "0", so a negative digit
                // means a value between -0.9 and 0. Whole 0 with digit -3 gives "-03", which is -3
                // tenths.
                if (type.equals("HA")) {
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        // The new value must be greater than LA. Otherwise a notice is shown and
                        // HA keeps its old value. The picker still closes through setData and
                        // dismiss at the end.
                        if (Integer.valueOf("-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) <= Integer.valueOf(LA)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else {
                            HA = "-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())));
                        }
                    } else {
                        // The two entries are joined as text. For example, "12" and "0" give 120,
                        // and "-2" and "5" give "-25", which is -2.5.
                        if (Integer.valueOf(options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) <= Integer.valueOf(LA)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else {
                            HA = options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }

                    }
                } else if (type.equals("LA")) {
                    // LA must stay below HA; otherwise the same notice is shown and LA is
                    // unchanged.
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        if (Integer.valueOf("-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) >= Integer.valueOf(HA)) {

                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else {
                            LA = "-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())));
                        }
                    } else {
                        if (Integer.valueOf(options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem())) >= Integer.valueOf(HA)) {
                            showNoticeDialog(getString(R.string.device_high_notice));
                        } else {
                            LA = options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }
                    }
                } else if (type.equals("startHeart")) {
                    // A start at or above stop pushes stop up, unless the start is at the top
                    // whole value, which pushes start down instead.
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        startTemp = "-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())));
                    } else {
                        startTemp = options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }
                    // In Celsius, stop becomes start plus 3; for example, 30.0 over a stop of 26.0
                    // gives stop 303. Fahrenheit adds 10 from 100.0 up and 5 below, so 80.0 gives
                    // stop 805.
                    if (Integer.valueOf(startTemp) >= Integer.valueOf(stopTemp) && Integer.valueOf(startTemp) / 10 != Integer.valueOf(options.get(options.size() - 1))) {
                        if (isC) {
                            stopTemp = "" + (Integer.valueOf(startTemp) + 3);
                        } else {
                            if (Integer.valueOf(startTemp) >= 1000) {
                                stopTemp = "" + (Integer.valueOf(startTemp) + 10);
                            } else {
                                stopTemp = "" + (Integer.valueOf(startTemp) + 5);
                            }
                        }
                        setData();
                        dialog.dismiss();
                        // Returns after redrawing and closing, which is the same end as the shared
                        // tail below.
                        return;
                    }
                    // At the top whole value, stop takes the picked value and start drops one
                    // degree. For example, Celsius 450 gives stop 450 and start 440.
                    if (Integer.valueOf(startTemp) >= Integer.valueOf(stopTemp) && Integer.valueOf(startTemp) / 10 == Integer.valueOf(options.get(options.size() - 1))) {
                        stopTemp = startTemp;
                        startTemp = "" + (Integer.valueOf(startTemp) - 10);


                    }
                } else if (type.equals("stopHeart")) {
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        stopTemp = "-" + options.get(loopView1.getSelectedItem()) + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())));
                    } else {
                        stopTemp = options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }
                    // A stop at or below start pushes start down, using the same steps as the seek
                    // bar. For example, Celsius stop 200 gives start 197.
                    if (Integer.valueOf(stopTemp) <= Integer.valueOf(startTemp) && Integer.valueOf(stopTemp) / 10 != Integer.valueOf(options.get(0))) {
                        if (isC) {
                            startTemp = "" + (Integer.valueOf(stopTemp) - 3);
                        } else {
                            if (Integer.valueOf(stopTemp) >= 1000) {
                                startTemp = "" + (Integer.valueOf(stopTemp) - 10);
                            } else {
                                startTemp = "" + (Integer.valueOf(stopTemp) - 5);
                            }
                        }
                    } else if (Integer.valueOf(stopTemp) <= Integer.valueOf(startTemp) && Integer.valueOf(stopTemp) / 10 == Integer.valueOf(options.get(0))) {
                        startTemp = stopTemp;
                        if (isC)
                            stopTemp = "" + (Integer.valueOf(stopTemp) + 3);
                        else
                            stopTemp = "" + (Integer.valueOf(stopTemp) + 5);
                    }


                } else if (type.equals("CA")) {
                    // A negative digit, from whole value 0, is stored alone, so "-3" is -0.3.
                    // Otherwise the two entries are joined, so "0" and "5" give "05", which is
                    // 0.5.
                    if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                        CA = rights.get(loopView2.getSelectedItem());
                    } else {
                        CA = options.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }

                }
                // setData redraws every field. It also writes voiceSwitch back into the sound
                // checkbox.
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a message in a dialog that is 80 percent of the screen width and has one confirm
     * button.
     */
    private void showNoticeDialog(String message) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.8); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        TextView tv_notice = dialog.findViewById(R.id.tv_notice_content);
        tv_notice.setText(message);
        // The confirm button only dismisses the notice; the fields were left unchanged by the
        // caller.
        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
