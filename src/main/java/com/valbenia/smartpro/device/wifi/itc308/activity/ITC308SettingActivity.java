/*
 * Shows and edits a device's temperature settings, which are stored as data points in the Tuya
 * SDK's cached DeviceBean: unit, heat and cool values, high and low alarms, a delay in minutes and
 * a calibration offset. onCreate binds the rows, then initData copies the cached points into
 * string fields (temperatures in tenths of a degree) and setData renders them. Clicking a row
 * opens a bottom wheel dialog. Its confirm handler writes back into those same fields and calls
 * setData again, so nothing is sent while the user is editing. goBack compares the fields with the
 * cached points, sends one command map only if a value differs, and then closes the screen.
 */
package com.valbenia.smartpro.device.wifi.itc308.activity;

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
 * The activity is its own click listener, so onClick tells the seven setting rows apart by view
 * id.
 */
public class ITC308SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backgroundLayout;

    private RelativeLayout heatLayout;
    private RelativeLayout coolLayout;
    private RelativeLayout unitLayout;
    private RelativeLayout highLayout;
    private RelativeLayout lowLayout;
    private RelativeLayout delayLayout;
    private RelativeLayout calibrationLayout;


    private TextView heatText;
    private TextView coolText;
    private TextView unitText;
    private TextView highText;
    private TextView lowText;
    private TextView delayText;
    private TextView calibrationText;

    private String devId;
    private String mode;
    private DeviceBean deviceBean;
    /**
     * Unit code read from point 101. setData, onClick and the dialogs act only on "C" or "F". The
     * empty default lets equals calls run before initData fills it, and goBack leaves it out when
     * it reads "null".
     */
    private String unit = "";
    private ITuyaDevice mDevice;
    /**
     * high, low, heat, cool and temp hold integers in tenths of a degree as strings, for example
     * "255" is shown as 25.5. Because initData concatenates each point with an empty string, an
     * absent point becomes the text "null".
     */
    private String high;
    private String low;
    private String heat;
    private String temp;
    private String cool;
    /**
     * Calibration offset in tenths, kept as an int. A missing point 102 reads as 0.
     */
    private int calibration;
    /**
     * Delay in whole minutes, shown with a "min" suffix and never divided by ten.
     */
    private String delay;

    /**
     * Item list for the right-hand wheel of the two-wheel dialogs. Confirm handlers look up the
     * selected digit in it by the wheel's index, so every rebuild clears and refills it before
     * calling setItems. That keeps it matched to what the wheel shows, even though every dialog
     * shares this one list.
     */
    private List<String> rights = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc308_setting);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device instance created in initData. It is null only if initData never
        // reached that line.
        if (mDevice != null)
            mDevice.onDestroy();
    }

    private void initViews() {
        // Each setting has a clickable row and a value text. The rows are routed to onClick and
        // the texts are filled by setData.
        backgroundLayout = findViewById(R.id.ll_device_setting_background);

        heatLayout = findViewById(R.id.rl_device_setting_heat_diff);
        coolLayout = findViewById(R.id.rl_device_setting_cool_diff);
        unitLayout = findViewById(R.id.rl_device_setting_unit_switch);
        highLayout = findViewById(R.id.rl_device_setting_high_alarm);
        lowLayout = findViewById(R.id.rl_device_setting_low_alarm);
        delayLayout = findViewById(R.id.rl_device_setting_delay);
        calibrationLayout = findViewById(R.id.rl_device_setting_calibration);

        heatText = findViewById(R.id.tv_device_setting_heat_diff);
        coolText = findViewById(R.id.tv_device_setting_cool_diff);
        unitText = findViewById(R.id.tv_device_setting_unit);
        highText = findViewById(R.id.tv_device_setting_high_alarm);
        lowText = findViewById(R.id.tv_device_setting_low_alarm);
        delayText = findViewById(R.id.tv_device_setting_delay);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);

        heatLayout.setOnClickListener(this);
        coolLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        calibrationLayout.setOnClickListener(this);
    }

    private void initData() {
        // The device id selects both the cached DeviceBean and the device instance used by goBack.
        // mode only picks the background.
        devId = getIntent().getStringExtra("devId");
        mode = getIntent().getStringExtra("mode");

        // Only "cold" and "hot" change the background; any other mode keeps the layout default.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        // The cached bean supplies the starting values, and the separate device instance is what
        // goBack sends commands through.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        if (deviceBean != null) {
            // Each point is copied as text so that goBack can compare it with String.valueOf of
            // the same point later.
            unit = deviceBean.getDps().get("101") + "";
            high = deviceBean.getDps().get("109") + "";
            low = deviceBean.getDps().get("110") + "";
            delay = deviceBean.getDps().get("108") + "";
            // Calibration is parsed once here because it is kept as an int. The other values stay
            // strings until setData or goBack parse them.
            calibration = deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102") + "");

            heat = deviceBean.getDps().get("117") + "";
            cool = deviceBean.getDps().get("118") + "";

            temp = deviceBean.getDps().get("106") + "";

            // setData runs only when the bean exists. Otherwise the texts keep their layout
            // values, and onClick ignores every row.
            setData();
        }
    }

    /**
     * Renders every field. Temperatures are divided by ten as doubles, so "-45" becomes -4.5 with
     * the unit symbol. A unit other than "C" or "F" leaves all the texts unchanged.
     */
    private void setData() {
        if (unit.equals("F")) {
            unitText.setText("℉");

            // Integer.valueOf parses the tenths string: heat "30" shows as 3.0℉. The confirm
            // handlers and the unit switch call this after every change so the screen reflects the
            // edited fields.
            heatText.setText((double) Integer.valueOf(heat) / 10 + "℉");
            coolText.setText((double) Integer.valueOf(cool) / 10 + "℉");
            highText.setText((double) Integer.valueOf(high) / 10 + "℉");
            lowText.setText((double) Integer.valueOf(low) / 10 + "℉");
            delayText.setText(delay + "min");
            // Integer.valueOf only boxes the int here, and dividing by 10 gives tenths, so a
            // calibration of -15 shows as -1.5.
            calibrationText.setText((double) Integer.valueOf(calibration) / 10 + "℉");

        } else if (unit.equals("C")) {
            unitText.setText("℃");

            heatText.setText((double) Integer.valueOf(heat) / 10 + "℃");
            coolText.setText((double) Integer.valueOf(cool) / 10 + "℃");
            highText.setText((double) Integer.valueOf(high) / 10 + "℃");
            lowText.setText((double) Integer.valueOf(low) / 10 + "℃");
            delayText.setText(delay + "min");
            calibrationText.setText((double) Integer.valueOf(calibration) / 10 + "℃");
        }
    }

    /**
     * Finishes the screen and, only when an edit was made, first pushes the edited values. It
     * takes a View so it can be used as a click handler.
     */
    public void goBack(View view) {
        try {
            // Every local field is compared as text with the cached point, and calibration as an
            // int. If all are equal, no command is sent.
            if (unit.equals(String.valueOf(deviceBean.getDps().get("101"))) &&
                    high.equals(String.valueOf(deviceBean.getDps().get("109"))) &&
                    low.equals(String.valueOf(deviceBean.getDps().get("110"))) &&
                    delay.equals(String.valueOf(deviceBean.getDps().get("108"))) &&
                    heat.equals(String.valueOf(deviceBean.getDps().get("117"))) &&
                    cool.equals(String.valueOf(deviceBean.getDps().get("118"))) &&
                    temp.equals(String.valueOf(deviceBean.getDps().get("106"))) &&
                    calibration == (deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102").toString()))) {
                finish();
            } else {
                // Builds one map keyed by data point id so every setting goes out in a single
                // command.
                HashMap<String, Object> dps = new HashMap<>();
                // unit, delay and temp are left out when they read "null", that is, when the point
                // was absent at load. The other points are parsed and always included.
                if (!"null".equals(unit))
                    dps.put("101", unit);
                dps.put("109", Integer.valueOf(high));
                dps.put("110", Integer.valueOf(low));
                if (!"null".equals(delay))
                    dps.put("108", Integer.valueOf(delay));
                dps.put("102", calibration);
                dps.put("117", Integer.valueOf(heat));
                dps.put("118", Integer.valueOf(cool));
                if (!"null".equals(temp))
                    dps.put("106", Integer.valueOf(temp));
                // The command is sent through the device instance from initData, and the activity
                // closes straight after without waiting for a reply.
                DeviceUtils.sendCommand(dps, mDevice);
                finish();
            }
        } catch (Exception e) {
            // Any exception while comparing or parsing closes the screen without sending anything,
            // for example a null deviceBean or a field whose text is not an integer.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Without cached data points there are no values to edit.
        if (deviceBean == null) {
            return;
        }
        // A fresh item list is built for each click and handed to the dialog, which reads it later
        // from its confirm handler.
        List<String> list = new ArrayList<>();
        switch (view.getId()) {

            // For ℉, heat uses one wheel of whole degrees "1.0" to "30.0". For ℃, it uses a wheel
            // of whole degrees 0 to 15 plus a tenths wheel, so the value is assembled from two
            // digits.
            case R.id.rl_device_setting_heat_diff:
                if ("F".equals(unit)) {
                    list.clear();
                    for (int i = 1; i < 31; i++) {
                        String s = i + ".0";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_heat_value), heat + "", list, false, "heat");
                } else if ("C".equals(unit)) {
                    list.clear();
                    for (int i = 0; i < 16; i++) {
                        String s = i + "";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_heat_value), heat + "", list, true, "heat");
                }
                break;
            // Cool uses the same ranges as heat, and the result goes into the cool field.
            case R.id.rl_device_setting_cool_diff:
                if ("F".equals(unit)) {
                    list.clear();
                    for (int i = 1; i < 31; i++) {
                        String s = i + ".0";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_cooling_value), cool + "", list, false, "cool");
                } else if ("C".equals(unit)) {
                    list.clear();
                    for (int i = 0; i < 16; i++) {
                        String s = i + "";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_cooling_value), cool + "", list, true, "cool");
                }
                break;

            case R.id.rl_device_setting_unit_switch:
                showUnitSwitchDialog();
                break;

            case R.id.rl_device_setting_high_alarm:
                if ("F".equals(unit)) {
                    list.clear();
                    // Builds 253 items from -40.0 to 212.0 ℉. The ℃ branch builds 141 items from
                    // -40 to 100. Each keeps the one-wheel or two-wheel split used for heat.
                    for (int i = 0; i < 253; i++) {
                        String s = (i - 40) + ".0";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_setting_high_temp), high, list, false, "high");
                } else if ("C".equals(unit)) {
                    list.clear();
                    for (int i = 0; i < 141; i++) {
                        String s = (i - 40) + "";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_setting_high_temp), high, list, true, "high");
                }
                break;

            case R.id.rl_device_setting_low_alarm:
                if ("F".equals(unit)) {
                    list.clear();
                    // The low alarm uses the same ranges as high. Its confirm handler rejects any
                    // value not below high.
                    for (int i = 0; i < 253; i++) {
                        String s = (i - 40) + ".0";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_setting_low_temp), low, list, false, "low");
                } else if ("C".equals(unit)) {
                    list.clear();
                    for (int i = 0; i < 141; i++) {
                        String s = (i - 40) + "";
                        list.add(s);
                    }
                    showTempDialog(getString(R.string.device_setting_low_temp), low, list, true, "low");
                }
                break;

            case R.id.rl_device_setting_delay:
                list.clear();
                // Delay is chosen from 0 to 10 minutes in the one-wheel dialog, whatever the unit.
                for (int i = 0; i < 11; i++) {
                    String s = i + "";
                    list.add(s);
                }
                showTempDialog(getString(R.string.device_setting_delay), delay, list, false, "delay");
                break;

            case R.id.rl_device_setting_calibration:
                if ("F".equals(unit)) {
                    list.clear();
                    // Calibration for ℉ has whole values -15 to 15 and for ℃ -9 to 9. Both go to
                    // showCADialog, which always uses the two-wheel layout; isC changes only its
                    // end items.
                    for (int i = 0; i < 31; i++) {
                        String s = (i - 15) + "";
                        list.add(s);
                    }
                    showCADialog(getString(R.string.device_setting_calibration), calibration + "", list, false);
                } else if ("C".equals(unit)) {
                    list.clear();
                    for (int i = 0; i < 19; i++) {
                        String s = (i - 9) + "";
                        list.add(s);
                    }
                    showCADialog(getString(R.string.device_setting_calibration), calibration + "", list, true);
                }

                break;
        }
    }

    /**
     * Bottom-sheet chooser between ℃ and ℉ that reuses the generic status layout and hides its
     * third option.
     */
    private void showUnitSwitchDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_device_status, null);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the sheet spans the full
        // width at content height.
        window.setLayout(-1, -2);
        dialog.show();

        TextView title = dialog.findViewById(R.id.tv_device_choose_status_title);
        TextView text1 = dialog.findViewById(R.id.tv_device_status1);
        TextView text2 = dialog.findViewById(R.id.tv_device_status2);
        View status3 = dialog.findViewById(R.id.rl_device_choose_status3);

        title.setText(getString(R.string.device_setting_unit_switch));
        text1.setText("℃");
        text2.setText("℉");
        status3.setVisibility(View.GONE);

        // The check mark shows the current unit. With any other unit code, both check marks keep
        // their layout visibility.
        if (unit.equals("C")) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        } else if (unit.equals("F")) {
            dialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            dialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        }

        dialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                dialog.dismiss();

                // Choosing the unit already set only dismisses the sheet. A real switch resets
                // every value to fixed defaults instead of converting the existing ones.
                if (!unit.equals("C")) {
                    unit = "C";
                    // Defaults are in tenths: high 1000 shows as 100.0℃ and low -400 as -40.0℃.
                    // temp is not shown here but is sent by goBack.
                    high = "1000";
                    low = "-400";
                    delay = "0";
                    calibration = 0;

                    heat = "20";
                    cool = "20";

                    temp = "250";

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

                if (!unit.equals("F")) {
                    unit = "F";
                    // ℉ defaults: high 2120 shows as 212.0℉, and heat and cool 30 show as 3.0℉.
                    high = "2120";
                    low = "-400";
                    delay = "0";
                    calibration = 0;

                    heat = "30";
                    cool = "30";

                    temp = "770";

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
     * Opens the value picker. With isC it shows two wheels, a whole part and a tenths digit;
     * otherwise one wheel of whole values. type chooses which field the confirm handler writes,
     * and it also chooses the validation rule.
     */
    private void showTempDialog(String param, String value, List<String> list, boolean isC, final String type) {
        String s1 = value;
        // Two-wheel branch. value is a tenths string that must parse as an integer; it is split so
        // each wheel can be positioned.
        if (isC) {
            Dialog dialog = new Dialog(this, R.style.NormalDialog);
            View contentView = View.inflate(this, R.layout.dialog_temp_c, null);
            dialog.setContentView(contentView);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogStyle);
            window.setLayout(-1, -2);
            dialog.show();

            TextView title = dialog.findViewById(R.id.tv_device_choose_tempc_title);
            title.setText(param);

            final LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
            final LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);

            loopView1.setItems(list);

            // split the tenths value into its integer part and its last digit
            String v1 = "", v2 = value;
            // Negative values need one extra character for the sign. "-45" splits into "-4" and
            // "5", while "-5" becomes whole part "0" with right digit "-5", which is why the right
            // wheel can be negative.
            if (Integer.valueOf(value) < 0) {
                if (value.length() > 2) {
                    v1 = value.substring(0, value.length() - 1);
                    v2 = value.substring(value.length() - 1, value.length());
                } else {
                    v1 = "0";
                }
            } else {
                // Non-negative: "255" splits into "25" and "5". A single digit such as "5" becomes
                // "0" and "5".
                if (value.length() > 1) {
                    v1 = value.substring(0, value.length() - 1);
                    v2 = value.substring(value.length() - 1, value.length());
                } else {
                    v1 = "0";
                }
            }

            // If the whole part matches no item, setCurrentPosition is never called and the wheel
            // keeps its default position.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(v1)) {
                    loopView1.setCurrentPosition(i);
                }
            }

            // At either end of the range only a tenths digit of "0" is offered, so high 1000 shows
            // 100 and 0. A whole part of "0" offers -9 to 9, so values between -0.9 and 0.9 can be
            // picked.
            if (!v1.equals(list.get(0)) && !v1.equals(list.get(list.size() - 1)) || type.equals("calibration")) {
                if (v1.equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        String s = (i - 9) + "";
                        rights.add(s);
                    }
                    loopView2.setItems(rights);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        String s = i + "";
                        rights.add(s);
                    }
                    loopView2.setItems(rights);
                }
            } else {
                // Also reached when an end of the list is the whole part, for example -40, so the
                // assembled value cannot go beyond the range.
                rights.clear();
                rights.add("0");
                loopView2.setItems(rights);
            }

            // Positions the tenths wheel on the stored digit. If the digit does not appear in
            // rights, the wheel keeps its default position.
            for (int j = 0; j < rights.size(); j++) {
                if (rights.get(j).equals(v2)) {
                    loopView2.setCurrentPosition(j);
                }
            }

            // Heat and cool with a whole part of 0 offer only 3 to 9, so the smallest value is
            // 0.3. The wheel is reset before matching the stored digit again.
            if (type.equals("cool") || type.equals("heat")) {
                if (v1.equals("0")) {
                    rights.clear();
                    for (int i = 3; i < 10; i++) {
                        String s = i + "";
                        rights.add(s);
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                    for (int j = 0; j < rights.size(); j++) {
                        if (rights.get(j).equals(v2)) {
                            loopView2.setCurrentPosition(j);
                        }
                    }
                }
            }

            // Rebuilds the tenths wheel whenever the whole-part wheel moves, and resets its
            // selection, because the allowed digits depend on the whole part.
            loopView1.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (type.equals("cool") || type.equals("heat")) {
                        rights.clear();
                        // For heat and cool, index 0 is whole value 0, so digits start at 3. The
                        // last index is 15, which allows only 15.0.
                        if (index == 0) {
                            for (int i = 3; i < 10; i++) {
                                String s = i + "";
                                rights.add(s);
                            }
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(0);
                        } else if (index == list.size() - 1) {
                            rights.add("0");
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(0);
                        } else {
                            for (int i = 0; i < 10; i++) {
                                String s = i + "";
                                rights.add(s);
                            }
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(0);
                        }
                    } else {
                        rights.clear();
                        // Other types limit both ends of the range to ".0". A whole part of "0"
                        // allows -9 to 9, and position 9 selects "0".
                        if (index == 0 || index == list.size() - 1) {
                            rights.add("0");
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(0);
                        } else if (list.get(index).equals("0")) {
                            for (int i = 0; i < 19; i++) {
                                String s = (i - 9) + "";
                                rights.add(s);
                            }
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(9);
                        } else {
                            for (int i = 0; i < 10; i++) {
                                String s = i + "";
                                rights.add(s);
                            }
                            loopView2.setItems(rights);
                            loopView2.setCurrentPosition(0);
                        }

                    }
                }
            });

            dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen text is the whole-part item followed by the tenths digit. For
                    // example "-4" and "5" give "-45", which is -4.5. The high alarm must end
                    // strictly above low; otherwise a notice is shown and high stays as it was.
                    if (type.equals("high")) {
                        if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                            // A negative digit only occurs beside whole part "0", so a sign is put
                            // in front of the absolute values: "0" and "-5" give "-05", which
                            // parses to -5.
                            if (Integer.valueOf("-" + Math.abs(Integer.valueOf(list.get(loopView1.getSelectedItem()))) +
                                    Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) <= Integer.valueOf(low)) {
                                showNoticeDialog();
                            } else {
                                high = "" + Integer.valueOf("-" + Math.abs(Integer.valueOf(list.get(loopView1.getSelectedItem()))) +
                                        Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                            }
                        } else if (Integer.valueOf(list.get(loopView1.getSelectedItem())
                                + rights.get(loopView2.getSelectedItem())) <= Integer.valueOf(low)) {
                            showNoticeDialog();
                        } else {
                            // The concatenated text is stored as is, so "05" can be kept; setData
                            // and goBack parse it as 5.
                            high = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }
                    } else if (type.equals("low")) {
                        // Mirrors high: the low alarm must be strictly below high, and a negative
                        // digit is handled the same way.
                        if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                            if (Integer.valueOf("-" + Math.abs(Integer.valueOf(list.get(loopView1.getSelectedItem()))) +
                                    Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))) >= Integer.valueOf(high)) {
                                showNoticeDialog();
                            } else {
                                low = "" + Integer.valueOf("-" + Math.abs(Integer.valueOf(list.get(loopView1.getSelectedItem()))) +
                                        Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                            }
                        } else if (Integer.valueOf(list.get(loopView1.getSelectedItem())
                                + rights.get(loopView2.getSelectedItem())) >= Integer.valueOf(high)) {
                            showNoticeDialog();
                        } else {
                            low = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                        }
                    } else if (type.equals("calibration")) {
                        // A negative digit alone is the calibration, since its whole part is "0".
                        // Otherwise the two parts are joined and parsed, so "1" and "5" give 15.
                        if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                            calibration = Integer.valueOf(rights.get(loopView2.getSelectedItem()));
                        } else {
                            calibration = Integer.valueOf(list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));
                        }
                    } else if (type.equals("heat")) {
                        // Heat and cool take no range check; the joined text is stored directly.
                        heat = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    } else if (type.equals("cool")) {
                        cool = list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem());
                    }
                    // Refreshes every text from the fields, even when a notice rejected the
                    // choice, and then closes the picker.
                    setData();
                    dialog.dismiss();
                }
            });
        } else {
            // One-wheel branch, used for every ℉ value and for delay. Items are whole values, so
            // the tenths digit can only be 0.
            Dialog dialog = new Dialog(this, R.style.NormalDialog);
            View contentView = View.inflate(this, R.layout.dialog_temp_f, null);
            dialog.setContentView(contentView);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogStyle);
            window.setLayout(-1, -2);
            dialog.show();

            TextView title = dialog.findViewById(R.id.tv_device_choose_tempf_title);
            title.setText(param);

            final LoopView loopView = dialog.findViewById(R.id.lv_device_tempf);
            loopView.setItems(list);
            // Turns the tenths string into the item text by inserting a point before the last
            // digit: "2120" becomes "212.0" and "-400" becomes "-40.0". Delay items have no point
            // and are matched as they are.
            if (!type.equals("delay"))
                s1 = value.substring(0, value.length() - 1) + "." + value.substring(value.length() - 1, value.length());

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(s1)) {
                    loopView.setCurrentPosition(i);
                }
            }

            dialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the whole part before the point is used, and it is multiplied by ten to
                    // get tenths again. "212.0" becomes 2120, while delay is stored as the plain
                    // minute count.
                    String[] s = list.get(loopView.getSelectedItem()).split("\\.");

                    if (type.equals("high")) {
                        // Same ordering rule as the two-wheel branch: high must stay strictly
                        // above low and low strictly below high, or a notice is shown.
                        if (Integer.valueOf(s[0]) * 10 <= Integer.valueOf(low)) {
                            showNoticeDialog();
                        } else {
                            high = Integer.valueOf(s[0]) * 10 + "";
                        }
                    } else if (type.equals("low")) {
                        if (Integer.valueOf(s[0]) * 10 >= Integer.valueOf(high)) {
                            showNoticeDialog();
                        } else {
                            low = Integer.valueOf(s[0]) * 10 + "";
                        }
                    } else if (type.equals("delay")) {
                        delay = Integer.valueOf(s[0]) + "";
                    } else if (type.equals("heat")) {
                        // Heat and cool accept any item, and 30.0 is stored as "300".
                        heat = Integer.valueOf(s[0]) * 10 + "";
                    } else if (type.equals("cool")) {
                        cool = Integer.valueOf(s[0]) * 10 + "";
                    }
                    setData();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Calibration picker. It always uses two wheels: a whole-part wheel from list and a tenths
     * wheel rebuilt from the whole part. isC decides whether the end items allow any tenths digit
     * or only 0.
     */
    private void showCADialog(String param, String value, List<String> list, boolean isC) {

        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_temp_c, null);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(-1, -2);
        dialog.show();

        TextView title = dialog.findViewById(R.id.tv_device_choose_tempc_title);
        title.setText(param);

        final LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);

        loopView1.setItems(list);

        // Splits the tenths value the same way as showTempDialog. -15 becomes "-1" and "5", and -5
        // becomes "0" and "-5".
        String v1 = "", v2 = value;
        if (Integer.valueOf(value) < 0) {
            if (value.length() > 2) {
                v1 = value.substring(0, value.length() - 1);
                v2 = value.substring(value.length() - 1);
            } else {
                v1 = "0";
            }
        } else {
            if (value.length() > 1) {
                v1 = value.substring(0, value.length() - 1);
                v2 = value.substring(value.length() - 1);
            } else {
                v1 = "0";
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(v1)) {
                loopView1.setCurrentPosition(i);
            }
        }

        // The first and last whole values get digits 0 to 9 for ℃ but only "0" for ℉. With ℃, -9
        // can be combined with 9 to give -99, which is -9.9.
        if (v1.equals(list.get(0))) {
            rights.clear();
            if (isC) {
                for (int i = 0; i < 10; i++) {
                    String s = i + "";
                    rights.add(s);
                }
            } else {
                rights.add("0");
            }
            loopView2.setItems(rights);
        } else if (v1.equals(list.get(list.size() - 1))) {
            rights.clear();
            if (isC) {
                for (int i = 0; i < 10; i++) {
                    String s = i + "";
                    rights.add(s);
                }
            } else {
                rights.add("0");
            }
            loopView2.setItems(rights);
        } else if (v1.equals("0")) {
            // A whole part of "0" offers -9 to 9 so that offsets between -0.9 and 0.9 can be
            // picked, including negative ones.
            rights.clear();
            for (int i = 0; i < 19; i++) {
                String s = (i - 9) + "";
                rights.add(s);
            }
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                String s = i + "";
                rights.add(s);
            }
            loopView2.setItems(rights);
        }

        // Selects the stored digit. A calibration of 0 has whole part "0" and digit "0", which is
        // index 9 in the -9 to 9 list.
        for (int j = 0; j < rights.size(); j++) {
            if (rights.get(j).equals(v2)) {
                loopView2.setCurrentPosition(j);
            }
        }

        // Each movement of the whole-part wheel rebuilds the digit list with the same rules used
        // at opening, and resets the selection to its first item, or to "0" at index 9 for the
        // signed list.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    rights.clear();
                    if (isC) {
                        for (int i = 0; i < 10; i++) {
                            String s = i + "";
                            rights.add(s);
                        }
                    } else {
                        rights.add("0");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (index == list.size() - 1) {
                    rights.clear();
                    if (isC) {
                        for (int i = 0; i < 10; i++) {
                            String s = i + "";
                            rights.add(s);
                        }
                    } else {
                        rights.add("0");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (list.get(index).equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        String s = (i - 9) + "";
                        rights.add(s);
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(9);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        String s = i + "";
                        rights.add(s);
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative digit is the whole offset, since it appears only next to "0", so "-5"
                // stores -5, which is -0.5.
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                    calibration = Integer.valueOf(rights.get(loopView2.getSelectedItem()));
                } else {
                    // Otherwise the two texts are joined, "-1" and "5" give -15, and the int is
                    // stored without any range check.
                    calibration = Integer.valueOf(list.get(loopView1.getSelectedItem()) + rights.get(loopView2.getSelectedItem()));
                }
                setData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Warns that a high or low alarm choice was rejected. The calling picker stays open, so the
     * user can choose again.
     */
    private void showNoticeDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_c929_notice, null);
        dialog.setContentView(contentView);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 80 percent of the screen width, so a 1080-pixel display gives 864 pixels. The
        // attributes are set before show.
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);

        dialog.show();

        TextView notice = dialog.findViewById(R.id.tv_notice_content);
        TextView know = dialog.findViewById(R.id.tv_notice_confirm);

        // The same message is shown for rejections of both high and low.
        notice.setText(getString(R.string.device_high_notice));

        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
