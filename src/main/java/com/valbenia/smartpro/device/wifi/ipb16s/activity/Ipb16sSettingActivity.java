/*
 * Lets the user view and edit a temperature controller's settings, which are held in a device's
 * data points, and then writes them back in one publish. initData copies the data point values
 * into fields: two booleans, and the rest as decimal text. setData renders those fields into the
 * rows, so initViews must run first because setData writes into the views it looks up. Tapping a
 * row opens a dialog that overwrites the matching field and calls setData again; most dialogs take
 * their ranges from the device's value schema. Nothing reaches the device until save builds a map
 * from every field and publishes it, and only on success is the data point 119 reading sent before
 * the screen closes.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pending edits live only in the fields below, and every setting row shares this class's onClick.
 */
public class Ipb16sSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its background swaps between the heat and cooling drawables whenever setData runs.
     */
    private LinearLayout backgroundLayout;

    private RelativeLayout modeLayout;
    /**
     * True selects the cooling label and background and false the heating ones; it is published as
     * data point 106.
     */
    private boolean mode;
    private RelativeLayout unitLayout;
    /**
     * True means Fahrenheit and false Celsius; it is published as data point 117, and switching it
     * resets most limits in showUnitSwitchDialog.
     */
    private boolean unit;
    private RelativeLayout highLayout;
    /**
     * Kept as text so the dialogs can match and replace it; save parses it with Integer.valueOf
     * for data point 108.
     */
    private String highTemp;
    private RelativeLayout lowLayout;
    /**
     * Same text handling as highTemp, published as data point 109.
     */
    private String lowTemp;
    private RelativeLayout calibrationLayout;
    /**
     * Reading of data point 119 in tenths of a degree, for example 250 for 25.0; it is not
     * editable here, but it is converted when the unit changes and resent after a successful save.
     */
    private int temp;
    /**
     * Tenths of a degree, so "-15" is shown as -1.5; published as data point 103.
     */
    private String calibration;
    private RelativeLayout filterLayout;
    /**
     * Whole number shown as is; published as data point 104.
     */
    private String filter;
    private RelativeLayout positiveLayout;

    /**
     * Published as data point 110; shown with the unit sign only.
     */
    private String positive;
    private RelativeLayout negativeLayout;
    /**
     * Published as data point 111; shown with the unit sign only.
     */
    private String negative;
    private RelativeLayout hysteresisLayout;
    /**
     * Tenths of a degree like calibration; published as data point 112.
     */
    private String hysteresis;
    private RelativeLayout circleLayout;
    /**
     * Data point 113. The raw "0" and the dialog's "0.5" both display as half a second, and save
     * turns "0.5" back into 0.
     */
    private String circle;
    private RelativeLayout propLayout;
    /**
     * Published as data point 114; shown as plain text.
     */
    private String proportional;
    private RelativeLayout integralLayout;
    /**
     * Published as data point 115; shown as plain text.
     */
    private String integral;
    private RelativeLayout derivativeLayout;
    /**
     * Published as data point 116; shown as plain text.
     */
    private String derivative;

    private TextView modeText;
    private TextView unitText;
    private TextView highText;
    private TextView lowText;
    private TextView calibrationText;
    private TextView filterText;
    private TextView positiveText;
    private TextView negativeText;
    private TextView hysteresisText;
    private TextView circleText;
    private TextView propText;
    private TextView integralText;
    private TextView derivativeText;

    private String devId;
    /**
     * Cached device snapshot that supplies the initial values and the value schemas used for each
     * dialog's range lookup.
     */
    private DeviceBean deviceBean;
    /**
     * Device handle used by save for publishing; it is released in onDestroy.
     */
    private ITuyaDevice mDevice;
    /**
     * Shown from the start of a publish until either callback fires.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_setting);
        loadingDialog = new LoadingDialog(this);
        // Views must exist before initData, because initData ends with setData filling them.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device handle and dismisses a loading dialog that is still showing if the
        // screen goes away mid-publish.
        if (mDevice != null) mDevice.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_device_setting_background);

        modeLayout = findViewById(R.id.rl_device_setting_mode_switch);
        unitLayout = findViewById(R.id.rl_device_setting_unit_switch);
        highLayout = findViewById(R.id.rl_device_setting_high_temp);
        lowLayout = findViewById(R.id.rl_device_setting_low_temp);
        calibrationLayout = findViewById(R.id.rl_device_setting_calibration);
        filterLayout = findViewById(R.id.rl_device_setting_filter);
        positiveLayout = findViewById(R.id.rl_device_setting_positive);
        negativeLayout = findViewById(R.id.rl_device_setting_negative);
        hysteresisLayout = findViewById(R.id.rl_device_setting_hysteresis);
        circleLayout = findViewById(R.id.rl_device_setting_circle);
        propLayout = findViewById(R.id.rl_device_setting_proporttional);
        integralLayout = findViewById(R.id.rl_device_setting_integral);
        derivativeLayout = findViewById(R.id.rl_device_setting_derivative);

        modeText = findViewById(R.id.tv_device_setting_mode);
        unitText = findViewById(R.id.tv_device_setting_unit);
        highText = findViewById(R.id.tv_device_setting_high);
        lowText = findViewById(R.id.tv_device_setting_low);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);
        filterText = findViewById(R.id.tv_device_setting_filter);
        positiveText = findViewById(R.id.tv_device_setting_positive);
        negativeText = findViewById(R.id.tv_device_setting_negative);
        hysteresisText = findViewById(R.id.tv_device_setting_hysteresis);
        circleText = findViewById(R.id.tv_device_setting_circle);
        propText = findViewById(R.id.tv_device_setting_proporttional);
        integralText = findViewById(R.id.tv_device_setting_integral);
        derivativeText = findViewById(R.id.tv_device_setting_derivative);

        // All rows route to onClick, which dispatches on the view id.
        modeLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        calibrationLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        positiveLayout.setOnClickListener(this);
        negativeLayout.setOnClickListener(this);
        hysteresisLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        propLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        derivativeLayout.setOnClickListener(this);
    }

    /**
     * Reads the device id from the intent, looks up the cached device, creates a handle for
     * publishing, and copies the data points into the fields.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        // Data points 106 and 117 are cast straight to boolean; the others become text by
        // concatenation with an empty string, so a number 250 becomes "250".
        mode = (boolean) deviceBean.getDps().get("106");
        unit = (boolean) deviceBean.getDps().get("117");
        calibration = deviceBean.getDps().get("103") + "";
        highTemp = deviceBean.getDps().get("108") + "";
        lowTemp = deviceBean.getDps().get("109") + "";
        filter = deviceBean.getDps().get("104") + "";
        positive = deviceBean.getDps().get("110") + "";
        negative = deviceBean.getDps().get("111") + "";
        hysteresis = deviceBean.getDps().get("112") + "";
        circle = deviceBean.getDps().get("113") + "";
        proportional = deviceBean.getDps().get("114") + "";
        integral = deviceBean.getDps().get("115") + "";
        derivative = deviceBean.getDps().get("116") + "";
        // The reading is parsed back to int because the unit switch converts it arithmetically.
        temp = Integer.valueOf(deviceBean.getDps().get("119") + "");
        setData();
    }

    /**
     * Redraws every row from the fields after each edit, so the rows always show the pending,
     * unsaved values.
     */
    private void setData() {
        if (mode) {
            modeText.setText(getString(R.string.ipb16s_setting_cool_mode));
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else {
            modeText.setText(getString(R.string.ipb16s_setting_heat_mode));
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        if (unit) {
            unitText.setText("℉");
            // Calibration and hysteresis are stored in tenths: "-15" shows as -1.5 and "3" as 0.3.
            // The high and low limits are shown as whole numbers.
            calibrationText.setText(Integer.valueOf(calibration) / 10.0 + "℉");
            highText.setText(Integer.valueOf(highTemp) + "℉");
            lowText.setText(Integer.valueOf(lowTemp) + "℉");
            positiveText.setText(positive + "℉");
            negativeText.setText(negative + "℉");
            hysteresisText.setText(Integer.valueOf(hysteresis) / 10.0 + "℉");
        } else {
            unitText.setText("℃");
            calibrationText.setText(Integer.valueOf(calibration) / 10.0 + "℃");
            highText.setText(Integer.valueOf(highTemp) + "℃");
            lowText.setText(Integer.valueOf(lowTemp) + "℃");
            positiveText.setText(positive + "℃");
            negativeText.setText(negative + "℃");
            hysteresisText.setText(Integer.valueOf(hysteresis) / 10.0 + "℃");
        }
        filterText.setText(filter);
        // A circle value of "0" from the device shows as 0.5s. The dialog's "0.5" falls to the
        // else branch and shows the same text.
        if (circle.equals("0")) {
            circleText.setText("0.5s");
        } else {
            circleText.setText(circle + "s");
        }
        propText.setText(proportional);
        integralText.setText(integral);
        derivativeText.setText(derivative);
    }

    /**
     * Leaves without publishing, so all pending edits are dropped.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Builds one map keyed by data point id, with booleans for mode and unit and Integers for the
     * rest. A wheel result such as "-05" parses to -5. If any field fails to parse, the catch
     * closes the screen without publishing anything.
     */
    public void save(View view) {
        try {
            HashMap<String, Object> dps = new HashMap<>();
            dps.put("106", mode);
            dps.put("117", unit);
            dps.put("103", Integer.valueOf(calibration));
            dps.put("108", Integer.valueOf(highTemp));
            dps.put("109", Integer.valueOf(lowTemp));
            dps.put("104", Integer.valueOf(filter));
            dps.put("110", Integer.valueOf(positive));
            dps.put("111", Integer.valueOf(negative));
            dps.put("112", Integer.valueOf(hysteresis));
            // "0.5" cannot be parsed as an integer, so it is mapped back to 0, the raw value the
            // device reports for half a second.
            if (circle.equals("0.5")) {
                dps.put("113", 0);
            } else {
                dps.put("113", Integer.valueOf(circle));
            }
            dps.put("114", Integer.valueOf(proportional));
            dps.put("115", Integer.valueOf(integral));
            dps.put("116", Integer.valueOf(derivative));
            sendCommand(dps, mDevice);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Shows the loading dialog, serializes the map to JSON with fastjson and publishes it; both
     * callbacks dismiss the loading dialog and close the screen.
     */
    public void sendCommand(HashMap<String, Object> dps, ITuyaDevice device) {
        loadingDialog.show();
        device.publishDps(JSON.toJSONString(dps), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                // On failure the error text from the callback is shown as a toast before closing.
                Toast.makeText(Ipb16sSettingActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess() {
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                // The temperature reading, possibly converted by a unit switch, goes out for data
                // point 119 only after the settings publish succeeds.
                DeviceUtils.sendCommand("119", temp, mDevice);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Free-number entry serves the limits, alarms and rows 114 to 116. Calibration and
        // hysteresis use the two-wheel tenths picker, filter and circle use a single wheel, and
        // mode and unit use choice lists; dpId selects the schema range and the field written
        // back.
        switch (view.getId()) {
            case R.id.rl_device_setting_mode_switch:
                showModeDialog();
                break;
            case R.id.rl_device_setting_unit_switch:
                showUnitSwitchDialog();
                break;
            case R.id.rl_device_setting_high_temp:
                showSettingValueDialog(getString(R.string.device_setting_high_temp), highTemp, "108");
                break;
            case R.id.rl_device_setting_low_temp:
                showSettingValueDialog(getString(R.string.device_setting_low_temp), lowTemp, "109");
                break;
            case R.id.rl_device_setting_calibration:
                showDoubleDialog(getString(R.string.device_setting_calibration), calibration, "103");
                break;
            case R.id.rl_device_setting_filter:
                showValueDialog(getString(R.string.ipb16s_setting_digital_filtering), filter, "104");
                break;
            case R.id.rl_device_setting_positive:
                showSettingValueDialog(getString(R.string.ipb16s_setting_positive_alarm), positive, "110");
                break;
            case R.id.rl_device_setting_negative:
                showSettingValueDialog(getString(R.string.ipb16s_setting_negative_alarm), negative, "111");
                break;
            case R.id.rl_device_setting_hysteresis:
                showDoubleDialog(getString(R.string.ipb16s_setting_hysteresis), hysteresis, "112");
                break;
            case R.id.rl_device_setting_circle:
                showValueDialog(getString(R.string.ipb16s_setting_control_circle), circle, "113");
                break;
            case R.id.rl_device_setting_proporttional:
                showSettingValueDialog(getString(R.string.ipb16s_setting_proportional_band), proportional, "114");
                break;
            case R.id.rl_device_setting_integral:
                showSettingValueDialog(getString(R.string.ipb16s_setting_intergral_time), integral, "115");
                break;
            case R.id.rl_device_setting_derivative:
                showSettingValueDialog(getString(R.string.ipb16s_setting_derivative_time), derivative, "116");
                break;
        }
    }

    /**
     * Bottom sheet offering heat in the first row and cooling in the second. Picking a row sets
     * mode, redraws the screen and closes the sheet without publishing.
     */
    private void showModeDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_device_status, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView statusTitle = dialog.findViewById(R.id.tv_device_choose_status_title);
        statusTitle.setText(getString(R.string.device_mode));
        TextView status1 = dialog.findViewById(R.id.tv_device_status1);
        status1.setText(getString(R.string.ipb16s_setting_heat_mode));
        TextView status2 = dialog.findViewById(R.id.tv_device_status2);
        status2.setText(getString(R.string.ipb16s_setting_cool_mode));
        // The shared layout has three choice rows; only two are needed here.
        dialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.GONE);
        // The tick marks the current choice, which is the second row when mode is true.
        if (mode) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        }

        // The first row is heat, so it clears mode before redrawing.
        dialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = false;
                setData();
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = true;
                setData();
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same bottom sheet with Celsius first and Fahrenheit second. Choosing the unit already in
     * effect only closes the sheet; choosing the other one flips unit, resets the limits, converts
     * temp and redraws.
     */
    private void showUnitSwitchDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_device_status, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView statusTitle = dialog.findViewById(R.id.tv_device_choose_status_title);
        statusTitle.setText(getString(R.string.device_setting_unit_switch));
        TextView status1 = dialog.findViewById(R.id.tv_device_status1);
        status1.setText("℃");
        TextView status2 = dialog.findViewById(R.id.tv_device_status2);
        status2.setText("℉");
        dialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.GONE);
        if (unit) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                dialog.dismiss();
                // The guard makes re-picking Celsius a no-op, so limits are reset only on a real
                // change.
                if (unit) {
                    unit = false;
                    // Values in the old unit are replaced rather than converted: calibration
                    // becomes 0, high 9999, low -1999, both alarms 9999, and hysteresis 3 tenths
                    // (0.3).
                    calibration = "0";
                    highTemp = "9999";
                    lowTemp = "-1999";
                    positive = "9999";
                    negative = "9999";
                    hysteresis = "3";
                    // Converts Fahrenheit tenths to Celsius tenths: 770 gives 77.0, minus 32 is
                    // 45, divided by 1.8 is 25.0, and times 10 rounded gives 250.
                    temp = (int) (Math.round(((temp / 10.0 - 32) / 1.8) * 10));
                    setData();
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                dialog.dismiss();
                if (!unit) {
                    unit = true;
                    calibration = "0";
                    highTemp = "9999";
                    lowTemp = "-1999";
                    positive = "9999";
                    negative = "9999";
                    // Fahrenheit uses a hysteresis reset of 5 tenths (0.5) instead of Celsius's
                    // 0.3.
                    hysteresis = "5";
                    // Converts Celsius tenths to Fahrenheit tenths: 250 gives 25.0, times 1.8 plus
                    // 32 is 77.0, so 770. Rounding sends 251 (771.8) to 772.
                    temp = (int) (Math.round(((temp / 10.0 * 1.8) + 32) * 10));
                    setData();
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-wheel picker for tenths values: the left wheel holds the whole part and the right the
     * single decimal digit, and completion concatenates them back into tenths text. Only
     * calibration (103) and hysteresis (112) are written back; any other dpId builds the wheels
     * but changes nothing.
     */
    private void showDoubleDialog(String title, String text, String dpId) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_temp_c, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tempTitle = dialog.findViewById(R.id.tv_device_choose_tempc_title);
        tempTitle.setText(title);
        LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);
        String number1 = "0";
        String number2 = text;
        List<String> data = new ArrayList<>();
        List<String> data2 = new ArrayList<>();
        data2.clear();
        ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get(dpId).getProperty());
        // Schema bounds are raw values divided by 10 to the power of scale and truncated to int,
        // so a max of 99 at scale 1 gives 9.
        int max = (int) (valueSchemaBean.getMax() / Math.pow(10.0, valueSchemaBean.getScale()));
        int min = (int) (valueSchemaBean.getMin() / Math.pow(10.0, valueSchemaBean.getScale()));
        // Calibration ignores the schema and lists -30 to 30 with "-0" inserted before "0", which
        // gives the left wheel 62 entries.
        if (dpId.equals("103")) {
            for (int i = -30; i < 31; i++) {
                // "-0" carries the whole part of values between -0.9 and -0.1.
                if (i == 0) data.add("-0");
                data.add("" + i);
            }
        } else {
            for (int i = min; i < max + 1; i++) {
                data.add("" + i);
            }
        }
        loopView1.setItems(data);
        // The stored value is in tenths: split it into the integer part and the last (decimal) digit
        if (Integer.valueOf(text) < 0) {
            // A negative value is split after the sign and whole digits, e.g. "-15" gives
            // "-1" and "5", and "-5" gives "-0" and "5".
            if (text.length() > 2) {
                number1 = text.substring(0, text.length() - 1);
                number2 = text.substring(text.length() - 1);
            } else {
                number1 = "-0";
                number2 = text.substring(1);
            }
        } else {
            // A non-negative one-digit value keeps the whole part "0" and the digit as given: "3"
            // becomes "0" and "3", while "123" becomes "12" and "3".
            if (text.length() > 1) {
                number1 = text.substring(0, text.length() - 1);
                number2 = text.substring(text.length() - 1);
            }
        }
        // If the whole part is not in the list, no position is set on the left wheel.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(number1)) {
                loopView1.setCurrentPosition(i);
            }
        }
        // At the top of the range only ".0" is offered, so the maximum is 30.0 rather than 30.9.
        // Calibration applies the same rule at its bottom, giving -30.0.
        if (number1.equals(data.get(data.size() - 1))) {
            data2.clear();
            data2.add("0");
        } else if (number1.equals(data.get(0)) && dpId.equals("103")) {
            data2.clear();
            data2.add("0");
        } else {
            // Hysteresis with whole part 0 offers only 3 to 9, so the smallest value that can be
            // picked is 0.3.
            if (number1.equals("0") && dpId.equals("112")) {
                for (int i = 3; i < 10; i++) {
                    data2.add("" + i);
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    data2.add("" + i);
                }
            }
        }
        loopView2.setItems(data2);
        // The decimal digit is preselected only if it appears in the offered list.
        for (int i = 0; i < data2.size(); i++) {
            if (data2.get(i).equals(number2)) loopView2.setCurrentPosition(i);
        }
        // Changing the whole part rebuilds the decimal list with the same three rules and moves
        // the decimal wheel to its first entry, which drops the earlier decimal choice.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == data.size() - 1) {
                    data2.clear();
                    data2.add("0");
                    loopView2.setItems(data2);
                    loopView2.setCurrentPosition(0);
                } else if (index == 0 && dpId.equals("103")) {
                    data2.clear();
                    data2.add("0");
                    loopView2.setItems(data2);
                    loopView2.setCurrentPosition(0);
                } else {
                    if (data.get(index).equals("0") && dpId.equals("112")) {
                        data2.clear();
                        for (int i = 3; i < 10; i++) {
                            data2.add("" + i);
                        }
                        loopView2.setItems(data2);
                        loopView2.setCurrentPosition(0);
                    } else {
                        data2.clear();
                        for (int i = 0; i < 10; i++) {
                            data2.add("" + i);
                        }
                        loopView2.setItems(data2);
                        loopView2.setCurrentPosition(0);
                    }
                }
            }
        });
        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dpId.equals("103")) {
                    // Concatenation yields tenths text: "-1" and "5" give "-15" (-1.5), "-0" and
                    // "5" give "-05", which save parses as -5, and "0" and "3" give "03", parsed
                    // as 3.
                    calibration = data.get(loopView1.getSelectedItem()) + data2.get(loopView2.getSelectedItem());
                } else if (dpId.equals("112")) {
                    hysteresis = data.get(loopView1.getSelectedItem()) + data2.get(loopView2.getSelectedItem());
                }
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Single-wheel picker of whole numbers from the schema's scaled min to max inclusive. It
     * writes back filter (104) or circle (113) and redraws.
     */
    private void showValueDialog(String title, String text, String dpId) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_temp_f, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tempTitle = dialog.findViewById(R.id.tv_device_choose_tempf_title);
        tempTitle.setText(title);
        LoopView loopView = dialog.findViewById(R.id.lv_device_tempf);
        List<String> data = new ArrayList<>();
        ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get(dpId).getProperty());
        int max = (int) (valueSchemaBean.getMax() / Math.pow(10.0, valueSchemaBean.getScale()));
        int min = (int) (valueSchemaBean.getMin() / Math.pow(10.0, valueSchemaBean.getScale()));
        for (int i = min; i < max + 1; i++) {
            // For the circle, the raw 0 is listed as "0.5" to match how setData labels it.
            if (dpId.equals("113") && i == 0) {
                data.add("0.5");
            } else {
                data.add("" + i);
            }
        }
        loopView.setItems(data);
        // Preselects the entry equal to the current text; with no match, no position is set.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(text)) loopView.setCurrentPosition(i);
        }
        dialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dpId.equals("104")) {
                    filter = data.get(loopView.getSelectedItem());
                } else if (dpId.equals("113")) {
                    circle = data.get(loopView.getSelectedItem());
                }
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Free-entry dialog for whole numbers bounded by the schema's scaled range, which is also
     * shown as the hint. For example, a schema min of -100 and max of 1000 at scale 1 gives
     * "-10~100".
     */
    private void showSettingValueDialog(String title, String text, String dpId) {
        Dialog dialog = new Dialog(this);
        View contentView = View.inflate(this, R.layout.dialog_ipb16s_setting_value, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tempTitle = dialog.findViewById(R.id.tv_setting_value_title);
        tempTitle.setText(title);
        EditText editText = dialog.findViewById(R.id.et_setting_value);
        // Only the high and low limits accept a minus sign; every other field takes unsigned
        // digits.
        if (dpId.equals("108") || dpId.equals("109")) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get(dpId).getProperty());
        int max = (int) (valueSchemaBean.getMax() / Math.pow(10.0, valueSchemaBean.getScale()));
        int min = (int) (valueSchemaBean.getMin() / Math.pow(10.0, valueSchemaBean.getScale()));
        editText.setHint(min + "~" + max);
        dialog.findViewById(R.id.tv_setting_value_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_setting_value_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or unparsable input, such as a lone "-", returns silently and leaves the
                // dialog open.
                if (TextUtils.isEmpty(editText.getText())) {
                    return;
                }
                int value;
                try {
                    value = Integer.valueOf(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Out-of-range entries keep the dialog open and show a toast with the allowed
                // lowest and highest values.
                if (value > max || value < min) {
                    Toast.makeText(Ipb16sSettingActivity.this, getString(R.string.device_bbq_temp_lowest) + ":" + min + " " +
                                    getString(R.string.device_bbq_temp_highest) + ":" + max
                            , Toast.LENGTH_SHORT).show();
                } else {
                    // The text is stored exactly as typed, so "007" passes the check as 7 and is
                    // parsed the same way by save.
                    if (dpId.equals("108")) {
                        highTemp = editText.getText().toString();
                    } else if (dpId.equals("109")) {
                        lowTemp = editText.getText().toString();
                    } else if (dpId.equals("104")) {
                        filter = editText.getText().toString();
                    } else if (dpId.equals("110")) {
                        positive = editText.getText().toString();
                    } else if (dpId.equals("111")) {
                        negative = editText.getText().toString();
                    } else if (dpId.equals("114")) {
                        proportional = editText.getText().toString();
                    } else if (dpId.equals("115")) {
                        integral = editText.getText().toString();
                    } else if (dpId.equals("116")) {
                        derivative = editText.getText().toString();
                    }
                    setData();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Notice dialog whose single confirm button only dismisses it.
     */
    private void showNoticeDialog(String text) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_c929_notice, null);
        dialog.setContentView(contentView);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the screen, for example 864 pixels on a display 1080 pixels wide.
        lp.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        TextView noticeText = dialog.findViewById(R.id.tv_notice_content);
        noticeText.setText(text);
        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
