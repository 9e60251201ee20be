/*
 * Reads the device's cached dps once on create into text fields, and lets bottom-sheet wheel
 * dialogs edit those fields. After each edit, setData refreshes the labels. Nothing reaches the
 * device while editing; goBack compares the fields with the cached DeviceBean and decides whether
 * to write. The unit string gates the screen: while it is neither "F" nor "C", the labels are left
 * as laid out and every click is ignored. The device instance is owned here and released in
 * onDestroy.
 */
package com.valbenia.smartpro.device.wifi.c929.activity;

import android.app.Dialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * C929 设备设置: unit, high / low temperature alarm, compressor delay and calibration. Values are
 * edited here in tenths of a degree (delay in whole minutes) and written to the device in one
 * command when the screen is left through goBack. Dps: 101 unit, 109 high, 110 low, 108 delay,
 * 102 calibration; 106 / 114 (T1 / T2) are only changed by a unit switch.
 */
public class C929SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backgroundLayout;
    private RelativeLayout unitLayout, highLayout, lowLayout, delayLayout, calibrationLayout;
    private TextView unitText, highText, lowText, delayText, calibrationText;
    /**
     * Created in initData even when the DeviceBean is missing, and released in onDestroy.
     */
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    /**
     * Dp values kept as text, temperatures in tenths (e.g. "1000" is 100.0); unit starts empty, so
     * setData and onClick do nothing until a real unit is read.
     */
    private String devId, mode, unit = "", high, low, delay, temp1, temp2;
    private int calibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c929_setting);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_device_setting_background);
        unitLayout = findViewById(R.id.rl_device_setting_unit_switch);
        highLayout = findViewById(R.id.rl_device_setting_high_alarm);
        lowLayout = findViewById(R.id.rl_device_setting_low_alarm);
        delayLayout = findViewById(R.id.rl_device_setting_delay);
        calibrationLayout = findViewById(R.id.rl_device_setting_calibration);
        unitText = findViewById(R.id.tv_device_setting_unit);
        highText = findViewById(R.id.tv_device_setting_high_alarm);
        lowText = findViewById(R.id.tv_device_setting_low_alarm);
        delayText = findViewById(R.id.tv_device_setting_delay);
        calibrationText = findViewById(R.id.tv_device_setting_calibration);
        unitLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        calibrationLayout.setOnClickListener(this);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // The panel passes its mode ("hot" / "cold"), which picks the background as on the panel.
        mode = getIntent().getStringExtra("mode") + "";
        // Appending "" turns a missing extra into "null", which matches neither mode and leaves
        // the layout's own background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        // Without a cached DeviceBean, the fields keep their defaults, so the screen shows no
        // values and ignores clicks; goBack then fails inside its try and just closes.
        if (deviceBean == null) return;
        // A missing dp becomes the text "null"; as a unit it fails the F/C test, and as a number
        // it makes goBack's parsing throw, which skips the send.
        unit = deviceBean.getDps().get("101") + "";
        high = deviceBean.getDps().get("109") + "";
        low = deviceBean.getDps().get("110") + "";
        delay = deviceBean.getDps().get("108") + "";
        // A missing calibration reads as 0, the same value goBack assumes when comparing.
        calibration = deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102") + "");
        temp1 = deviceBean.getDps().get("106") + "";
        temp2 = deviceBean.getDps().get("114") + "";
        setData();
    }

    private void setData() {
        String symbol = unit.equals("F") ? "℉" : unit.equals("C") ? "℃" : null;
        if (symbol == null) return;
        unitText.setText(symbol);
        // Tenths to degrees, e.g. "-400" shows as -40.0 followed by the symbol.
        highText.setText(Integer.valueOf(high) / 10.0 + symbol);
        lowText.setText(Integer.valueOf(low) / 10.0 + symbol);
        delayText.setText(delay + "min");
        calibrationText.setText(calibration / 10.0 + symbol);
    }

    /**
     * Sends all the setting dps in one command when any of them differs from the device's
     * values; a missing or unparsable dp skips the send and still closes the screen. A calibration
     * not reported yet counts as the 0 shown.
     */
    public void goBack(View view) {
        try {
            // The unit is compared with the raw dp object, while the others are compared with its
            // toString, so a reported Integer 1000 matches "1000". A missing dp among 109, 110,
            // 108, 106 or 114 throws here and lands in the catch.
            if (!unit.equals(deviceBean.getDps().get("101")) ||
                    !high.equals(deviceBean.getDps().get("109").toString()) ||
                    !low.equals(deviceBean.getDps().get("110").toString()) ||
                    !delay.equals(deviceBean.getDps().get("108").toString()) ||
                    !temp1.equals(deviceBean.getDps().get("106").toString()) ||
                    !temp2.equals(deviceBean.getDps().get("114").toString()) ||
                    calibration != (deviceBean.getDps().get("102") == null ? 0 : Integer.valueOf(deviceBean.getDps().get("102").toString()))) {
                // The whole set is sent, not only the changed dps, so T1 and T2 reset by a unit
                // switch go out together with the new unit.
                HashMap<String, Object> dps = new HashMap<>();
                dps.put("101", unit);
                dps.put("109", Integer.valueOf(high));
                dps.put("110", Integer.valueOf(low));
                dps.put("108", Integer.valueOf(delay));
                dps.put("102", calibration);
                dps.put("106", Integer.valueOf(temp1));
                dps.put("114", Integer.valueOf(temp2));
                DeviceUtils.sendCommand(dps, mDevice);
            }
            // Both paths close the screen, so leaving never depends on the send.
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // isF is read once and picks the wheel ranges below.
        boolean isF = unit.equals("F");
        if (!isF && !unit.equals("C")) return;
        switch (v.getId()) {
            case R.id.rl_device_setting_unit_switch:
                showUnitSwitchDialog();
                break;
            case R.id.rl_device_setting_high_alarm:
                // Alarms run -40..212℉ or -40..100℃.
                showTempDialog(getString(R.string.device_setting_high_temp), Integer.valueOf(high), -40, isF ? 212 : 100, "high");
                break;
            case R.id.rl_device_setting_low_alarm:
                showTempDialog(getString(R.string.device_setting_low_temp), Integer.valueOf(low), -40, isF ? 212 : 100, "low");
                break;
            case R.id.rl_device_setting_delay:
                showDelayDialog();
                break;
            case R.id.rl_device_setting_calibration:
                // Calibration runs -15..15℉ or -9..9℃.
                showTempDialog(getString(R.string.device_setting_calibration), calibration, isF ? -15 : -9, isF ? 15 : 9, "calibration");
                break;
            default:
                break;
        }
    }

    /**
     * Full-width sheet anchored at the bottom; it is already shown on return, so callers look up
     * views in its inflated content.
     */
    private Dialog showBottomDialog(int layout) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, layout, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    /**
     * ℃ / ℉. Switching resets every value to that unit's defaults instead of converting them, as
     * the other controllers' setting screens do; picking the current unit changes nothing.
     */
    private void showUnitSwitchDialog() {
        Dialog dialog = showBottomDialog(R.layout.dialog_device_status);
        ((TextView) dialog.findViewById(R.id.tv_device_choose_status_title)).setText(getString(R.string.device_setting_unit_switch));
        ((TextView) dialog.findViewById(R.id.tv_device_status1)).setText("℃");
        ((TextView) dialog.findViewById(R.id.tv_device_status2)).setText("℉");
        // Only two units exist, so the third row of the shared layout is hidden.
        dialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.GONE);
        dialog.findViewById(R.id.iv_device_check1).setVisibility(unit.equals("C") ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.iv_device_check2).setVisibility(unit.equals("F") ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(v -> {
            dialog.dismiss();
            if (!unit.equals("C")) {
                // ℃ defaults: high 1000 (100.0℃), T1 250 (25.0℃), T2 260 (26.0℃); the ℉ branch
                // uses 2120, 770 and 780 the same way.
                setDefaults("C", "1000", "250", "260");
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(v -> {
            dialog.dismiss();
            if (!unit.equals("F")) {
                setDefaults("F", "2120", "770", "780");
            }
        });
        dialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Only the fields change; low "-400" is -40.0 in either unit, and delay and calibration go to
     * 0. The device gets the values in goBack.
     */
    private void setDefaults(String unit, String high, String temp1, String temp2) {
        this.unit = unit;
        this.high = high;
        this.low = "-400";
        this.delay = "0";
        this.calibration = 0;
        this.temp1 = temp1;
        this.temp2 = temp2;
        setData();
    }

    /**
     * Two wheels for a value in tenths: whole degrees min..max on the left ("-0" stands for
     * -0.1..-0.9) and the tenths digit on the right. The result is held to min..max, e.g. 100 and 5
     * give 1000 (100.0℃). High must stay above low and low below high; otherwise the notice is
     * shown and the value is kept.
     */
    private void showTempDialog(String title, int value, int min, int max, final String type) {
        Dialog dialog = showBottomDialog(R.layout.dialog_temp_c);
        ((TextView) dialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);
        LoopView loopView1 = dialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = dialog.findViewById(R.id.lv_device_tempc2);
        List<String> wholes = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            // "-0" is added only when the range crosses zero, so -40..100 gives -40..-1, "-0",
            // 0..100, which is 142 entries; the index is therefore not value - min.
            if (i == 0 && min < 0) {
                wholes.add("-0");
            }
            wholes.add(i + "");
        }
        List<String> tenths = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            tenths.add(i + "");
        }
        loopView1.setItems(wholes);
        loopView2.setItems(tenths);
        // The sign is kept as text on the absolute whole part: -5 gives "-0", -45 gives "-4", and
        // 5 gives "0".
        String whole = (value < 0 ? "-" : "") + Math.abs(value) / 10;
        // A whole part that is not on the wheel starts at the first entry instead of index -1.
        loopView1.setCurrentPosition(Math.max(0, wholes.indexOf(whole)));
        // The tenths digit, from 0 to 9, taken from the absolute value.
        loopView2.setCurrentPosition(Math.abs(value) % 10);
        dialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(v -> {
            dialog.dismiss();
            // getSelectedItem returns an index into the wheel's list.
            String left = wholes.get(loopView1.getSelectedItem());
            int digit = loopView2.getSelectedItem();
            // The digit is subtracted for negative entries: "-0" with 5 gives -5, "-4" with 5
            // gives -45, and "-40" with 9 gives -409, which is clamped to -400.
            int picked = Math.max(min * 10, Math.min(max * 10, Integer.valueOf(left) * 10 + (left.startsWith("-") ? -digit : digit)));
            if (type.equals("high")) {
                // Equal values are refused too: a high of 250 against a low of 250 shows the
                // notice.
                if (picked <= Integer.valueOf(low)) {
                    showNoticeDialog();
                } else {
                    high = picked + "";
                }
            } else if (type.equals("low")) {
                if (picked >= Integer.valueOf(high)) {
                    showNoticeDialog();
                } else {
                    low = picked + "";
                }
            } else {
                // Calibration has no cross-check, only the min..max clamp.
                calibration = picked;
            }
            // Runs even after a refusal; the labels then show the unchanged values.
            setData();
        });
    }

    /**
     * Compressor delay in whole minutes, 0..10.
     */
    private void showDelayDialog() {
        // Reuses the single-wheel layout, with its own title.
        Dialog dialog = showBottomDialog(R.layout.dialog_temp_f);
        ((TextView) dialog.findViewById(R.id.tv_device_choose_tempf_title)).setText(getString(R.string.device_setting_delay));
        LoopView loopView = dialog.findViewById(R.id.lv_device_tempf);
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            minutes.add(i + "");
        }
        loopView.setItems(minutes);
        // The delay text is looked up among "0".."10"; any other text, such as "null", starts the
        // wheel at 0.
        loopView.setCurrentPosition(Math.max(0, minutes.indexOf(delay)));
        dialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(v -> {
            dialog.dismiss();
            // Stored as text; goBack parses it to an Integer when sending.
            delay = minutes.get(loopView.getSelectedItem());
            setData();
        });
    }

    private void showNoticeDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_c929_notice, null));
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 80% of the screen width, e.g. 864px on a 1080px screen.
        lp.width = (int) (outMetrics.widthPixels * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_notice_content)).setText(getString(R.string.device_high_notice));
        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(v -> dialog.dismiss());
    }
}
