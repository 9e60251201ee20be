/*
 * Shows and edits the settings of a Tuya smoker device: the temperature unit (DP 110), a time mode
 * byte inside the 510-character hex string of DP 116, and a signed temperature compensation for
 * each probe, packed into the hex string of DP 107. initData takes the device id and probe list
 * from the Intent, registers this activity as the device listener and calls setData. setData reads
 * DPs 107, 108, 110 and 116 from the SDK's cached DeviceBean and redraws every control. Taps never
 * change the shown values directly; they publish a new DP value and wait for onDpUpdate to reload
 * the bean and call setData again. The isSetting flag allows only one compensation write in flight
 * at a time.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmokerSettingsActivity extends BaseActivity implements IDevListener, View.OnClickListener {

    /**
     * Probe descriptions from the Intent; setData and parseSetPara write the fault flag and
     * compensation into these same objects on each refresh.
     */
    private List<SmokerBean> smokerBeans;
    private String devId;
    /**
     * Cached SDK snapshot of the device; onDpUpdate replaces it before calling setData, which is
     * where its DPs are read.
     */
    private DeviceBean deviceBean;
    /**
     * Device handle used to publish DPs and receive onDpUpdate; when it is null no listener is
     * registered, and onDestroy releases it.
     */
    private ITuyaDevice mDevice;

    private ToggleButton unitSwitch;
    private ToggleButton timeModeSwitch;

    /**
     * DP 110 as a boolean, where true shows Celsius units; the unit switch click sends its
     * negation.
     */
    private boolean unit;
    /**
     * Bitmask from DP 108, or 0 when the DP is absent; its probe-not-connected bits mark probes as
     * faulted.
     */
    private int alarm;
    /**
     * Hex string of DP 107: characters 8 to 13 hold one signed compensation byte per probe, and
     * characters 14 to 17 hold a CRC16 over characters 0 to 13, written low byte first.
     */
    private String setPara;
    /**
     * Hex string of DP 116, forced by setData to exactly 510 characters; the byte at characters
     * 432 to 433 holds the time mode.
     */
    private String presetExtra1;


    private TextView compenText1;
    private TextView compenText2;
    private TextView compenText3;
    private TextView compenUnit1;
    private TextView compenUnit2;
    private TextView compenUnit3;
    private ImageView sub1;
    private ImageView add1;
    private ImageView sub2;
    private ImageView add2;
    private ImageView sub3;
    private ImageView add3;
    /**
     * The probe 1 badge is an ImageView showing a mode or grill-size image, while probes 2 and 3
     * are text badges; initData casts each badge's background to GradientDrawable when a colour is
     * set.
     */
    private ImageView caNumberText1;
    private TextView caNumberText2;
    private TextView caNumberText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_setting);
        // initViews must run before initData, because setData writes into the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so no further DP callbacks reach this activity, then releases
        // the SDK device handle.
        super.onDestroy();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    /**
     * Closes the screen with no save step, since each change is published to the device as soon as
     * it is tapped.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        unitSwitch = findViewById(R.id.smoker_unit_switch);
        timeModeSwitch = findViewById(R.id.smoker_time_mode_switch);
        caNumberText1 = findViewById(R.id.tv_smoker_probe_ca1);
        caNumberText2 = findViewById(R.id.tv_smoker_probe_ca2);
        caNumberText3 = findViewById(R.id.tv_smoker_probe_ca3);
        compenText1 = findViewById(R.id.tv_temp_calibration1);
        compenText2 = findViewById(R.id.tv_temp_calibration2);
        compenText3 = findViewById(R.id.tv_temp_calibration3);
        compenUnit1 = findViewById(R.id.tv_temp_calibration_unit1);
        compenUnit2 = findViewById(R.id.tv_temp_calibration_unit2);
        compenUnit3 = findViewById(R.id.tv_temp_calibration_unit3);
        sub1 = findViewById(R.id.iv_temp_calibration_sub1);
        add1 = findViewById(R.id.iv_temp_calibration_add1);
        sub2 = findViewById(R.id.iv_temp_calibration_sub2);
        add2 = findViewById(R.id.iv_temp_calibration_add2);
        sub3 = findViewById(R.id.iv_temp_calibration_sub3);
        add3 = findViewById(R.id.iv_temp_calibration_add3);
        // All six calibration buttons share this activity's onClick, which tells them apart by
        // view id.
        sub1.setOnClickListener(this);
        add1.setOnClickListener(this);
        sub2.setOnClickListener(this);
        add2.setOnClickListener(this);
        sub3.setOnClickListener(this);
        add3.setOnClickListener(this);

        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the cached DP 110 value; setData rewrites the switch state
                // when the DP 110 update arrives.
                DeviceUtils.sendCommand("110", !unit, mDevice);
            }
        });
        timeModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits a copy, so presetExtra1 keeps the old byte until setData runs again.
                // onDpUpdate reloads on 107, 110 or 116, which refreshes presetExtra1 and this
                // switch.
                StringBuilder sb = new StringBuilder(presetExtra1);
                //toggles the time mode byte between 0x0c and 0x18
                if (presetExtra1.substring(432, 434).equals("0c")) {
                    sb.replace(432, 434, "18");
                } else {
                    sb.replace(432, 434, "0c");
                }
                // Publishes the whole edited 510-character string as DP 116; only the two time
                // mode characters differ from the cached copy.
                DeviceUtils.sendCommand("116", sb.toString(), mDevice);
            }
        });
    }

    private void initData() {
        // Requires the caller to pass devId and a serialized List of SmokerBean under probeBeans.
        devId = getIntent().getStringExtra("devId");
        smokerBeans = (List<SmokerBean>) getIntent().getSerializableExtra("probeBeans");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        // Only probe 1 gets an image: work mode MODE_MANUAL_FAN shows the fixed fan image, any
        // other mode indexes SETTINGS_IMAGE by grill size.
        for (int i = 0; i < smokerBeans.size(); i++) {
            if (smokerBeans.get(i).getProbeNum() == 1) {
                if (smokerBeans.get(i).getWorkMode() == SmokerHelper.MODE_MANUAL_FAN) {
                    caNumberText1.setImageResource(R.mipmap.smoker_chart_point_man_fan_checked);
                } else {
                    // The grill size is used directly as an array index, so it must lie within
                    // SETTINGS_IMAGE.
                    caNumberText1.setImageResource(SmokerHelper.SETTINGS_IMAGE[smokerBeans.get(i).getGrillSize()]);
                }
            }
        }

        // Tints each probe badge with the bean's colour string, parsed by Color.parseColor (for
        // example #ff0000); beans with no colour leave the background as it is.
        for (int i = 0; i < smokerBeans.size(); i++) {
            if (smokerBeans.get(i).getProbeNum() == 1) {
                if (smokerBeans.get(i).getColor() != null)
                    ((GradientDrawable) caNumberText1.getBackground()).setColor(Color.parseColor(smokerBeans.get(i).getColor()));
            } else if (smokerBeans.get(i).getProbeNum() == 2) {
                if (smokerBeans.get(i).getColor() != null)
                    ((GradientDrawable) caNumberText2.getBackground()).setColor(Color.parseColor(smokerBeans.get(i).getColor()));
            } else if (smokerBeans.get(i).getProbeNum() == 3) {
                if (smokerBeans.get(i).getColor() != null)
                    ((GradientDrawable) caNumberText3.getBackground()).setColor(Color.parseColor(smokerBeans.get(i).getColor()));
            }
        }

        // Fills every control from the cached DPs; onDpUpdate calls it again after each relevant
        // change.
        setData();
    }


    private void setData() {
        // String concatenation turns a missing DP into the text null, which Boolean.valueOf reads
        // as false, so an absent DP 110 means Fahrenheit.
        unit = Boolean.valueOf("" + deviceBean.getDps().get("110"));
        alarm = deviceBean.getDps().get("108") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("108"));
        setPara = String.valueOf(deviceBean.getDps().get("107"));
        presetExtra1 = String.valueOf(deviceBean.getDps().get("116"));
        // String.valueOf on a missing DP yields the text null rather than a null reference, hence
        // the string comparison; the default of 19 zeros is long enough for the substrings up to
        // position 18 that parseSetPara and setCompenValue use.
        if (setPara == null || setPara.equals("null")) {
            StringBuilder sb = new StringBuilder("0");
            for (int j = 0; j < 18; j++) {
                sb.append("0");
            }
            setPara = sb.toString();
        }
        // Any DP 116 that is not exactly 510 characters is replaced by 510 zeros, whose time mode
        // byte is 00 and so turns the switch on.
        if (presetExtra1 == null || presetExtra1.length() != 510) {
            presetExtra1 = "";
            for (int j = 0; j < 510; j++) {
                presetExtra1 = presetExtra1 + "0";
            }
        }
        //time mode byte: 0c leaves the switch off, anything else turns it on
        if (presetExtra1.substring(432, 434).equals("0c")) {
            timeModeSwitch.setChecked(false);
        } else {
            timeModeSwitch.setChecked(true);
        }

        // parseSetPara must run before the loop below, which displays the compensation values it
        // stores in the beans.
        parseSetPara();
        unitSwitch.setChecked(unit);
        // The switch ends up inverted against DP 110: true leaves it unchecked with ℃ on all three
        // probes, and false checks it with ℉.
        if (unit) {
            unitSwitch.setChecked(false);
            compenUnit1.setText("\u2103");
            compenUnit2.setText("\u2103");
            compenUnit3.setText("\u2103");
        } else {
            unitSwitch.setChecked(true);
            compenUnit1.setText("\u2109");
            compenUnit2.setText("\u2109");
            compenUnit3.setText("\u2109");
        }

        for (int i = 0; i < smokerBeans.size(); i++) {
            if (smokerBeans.get(i).getProbeNum() == 1) {
                // Alarm bits ALARM_P1_NOT_CONNECTED, ALARM_P2_NOT_CONNECTED and
                // ALARM_P3_NOT_CONNECTED flag a fault on probes 1, 2 and 3. A faulted probe is
                // greyed out, and its text is disabled, which makes onClick ignore its buttons.
                smokerBeans.get(i).setFault((alarm & SmokerHelper.ALARM_P1_NOT_CONNECTED) == SmokerHelper.ALARM_P1_NOT_CONNECTED);
                // The shown text comes from the bean updated by parseSetPara, and onClick later
                // parses this text back as the base for the next step.
                compenText1.setText(String.valueOf(smokerBeans.get(i).getTempCompen()));
                if (smokerBeans.get(i).isFault()) {
                    compenText1.setTextColor(Color.parseColor("#d7d8d9"));
                    compenUnit1.setTextColor(Color.parseColor("#d7d8d9"));
                    compenText1.setEnabled(false);
                } else {
                    compenText1.setTextColor(Color.parseColor("#333333"));
                    compenUnit1.setTextColor(Color.parseColor("#333333"));
                    compenText1.setEnabled(true);
                }
            } else if (smokerBeans.get(i).getProbeNum() == 2) {
                smokerBeans.get(i).setFault((alarm & SmokerHelper.ALARM_P2_NOT_CONNECTED) == SmokerHelper.ALARM_P2_NOT_CONNECTED);
                compenText2.setText(String.valueOf(smokerBeans.get(i).getTempCompen()));
                if (smokerBeans.get(i).isFault()) {
                    compenText2.setTextColor(Color.parseColor("#d7d8d9"));
                    compenUnit2.setTextColor(Color.parseColor("#d7d8d9"));
                    compenText2.setEnabled(false);
                } else {
                    compenText2.setTextColor(Color.parseColor("#333333"));
                    compenUnit2.setTextColor(Color.parseColor("#333333"));
                    compenText2.setEnabled(true);
                }
            } else if (smokerBeans.get(i).getProbeNum() == 3) {
                smokerBeans.get(i).setFault((alarm & SmokerHelper.ALARM_P3_NOT_CONNECTED) == SmokerHelper.ALARM_P3_NOT_CONNECTED);
                compenText3.setText(String.valueOf(smokerBeans.get(i).getTempCompen()));
                if (smokerBeans.get(i).isFault()) {
                    compenText3.setTextColor(Color.parseColor("#d7d8d9"));
                    compenUnit3.setTextColor(Color.parseColor("#d7d8d9"));
                    compenText3.setEnabled(false);
                } else {
                    compenText3.setTextColor(Color.parseColor("#333333"));
                    compenUnit3.setTextColor(Color.parseColor("#333333"));
                    compenText3.setEnabled(true);
                }
            }
        }
    }


    private void parseSetPara() {
        for (int i = 0; i < smokerBeans.size(); i++) {
            int pn = smokerBeans.get(i).getProbeNum();
            String str = setPara;
            String tempStr;
            int tempInt;
            //补码
            tempStr = str.substring(2 * (pn - 1) + 8, 2 * pn + 8);
            // Probe pn owns the two hex characters starting at 8 + 2(pn - 1), so probe 1 reads
            // characters 8 to 9, probe 2 reads 10 to 11 and probe 3 reads 12 to 13.
            tempInt = Integer.valueOf(setPara.substring(2 * (pn - 1) + 8,
                    2 * pn + 8), 16);
            // Bytes above 0x80 are negative in two's complement, so padding with ffffff lets
            // intValue wrap them: f4 becomes fffffff4, which is 4294967284 and wraps to -12, while
            // 0c stays 12.
            if (tempInt > 0x80) {
                tempStr = "ffffff" + tempStr;
            }
            smokerBeans.get(i).setTempCompen(new BigInteger(tempStr, 16).intValue());
        }
    }

    @Override
    public void onClick(View view) {
        // Each button adds or subtracts one from the shown value. A tap is ignored when the probe
        // is faulted (its text is disabled) or when another write is pending; isSetting is set
        // before the call and cleared by setCompenValue.
        switch (view.getId()) {
            case R.id.iv_temp_calibration_add1:
                if (compenText1.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(1, Integer.valueOf(compenText1.getText().toString()) + 1);
                }
                break;
            case R.id.iv_temp_calibration_sub1:
                if (compenText1.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(1, Integer.valueOf(compenText1.getText().toString()) - 1);
                }
                break;
            case R.id.iv_temp_calibration_add2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(2, Integer.valueOf(compenText2.getText().toString()) + 1);
                }
                break;
            case R.id.iv_temp_calibration_sub2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(2, Integer.valueOf(compenText2.getText().toString()) - 1);
                }
                break;
            case R.id.iv_temp_calibration_add3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(3, Integer.valueOf(compenText3.getText().toString()) + 1);
                }
                break;
            case R.id.iv_temp_calibration_sub3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    setCompenValue(3, Integer.valueOf(compenText3.getText().toString()) - 1);
                }
                break;
        }
    }

    /**
     * True while a compensation write is being published; it is set in onClick and cleared only by
     * setCompenValue's early return or its publish callbacks.
     */
    private boolean isSetting = false;

    private void setCompenValue(int pn, int num) {
        //range is -12~12
        if (Math.abs(num) > SmokerHelper.SMOKER_REVISE_MAX_VALUE) {
            isSetting = false;
            return;
        }
        // Encodes num as one two's complement byte: for -3, Integer.toHexString gives fffffffd and
        // the last two characters, fd, are kept; positive values go through StringUtils.intToHex
        // with a width of 2.
        String s;
        if (num < 0) {
            s = Integer.toHexString(num);
            s = s.substring(s.length() - 2);
        } else {
            s = StringUtils.intToHex(num, 2);
        }
        // Edits a copy of setPara, so the cached value stays unchanged until DP 107 comes back
        // through onDpUpdate.
        StringBuilder temp = new StringBuilder(setPara);
        temp.replace(2 * (pn - 1) + 8, 2 * pn + 8, s);
        // The CRC is recomputed over the first 14 hex characters, which include the new probe
        // byte, and stored low byte first: a CRC written as 1a2b puts 2b at characters 14 to 15
        // and 1a at characters 16 to 17.
        int crcValue = CRC16.calcCrc16(StringUtils.hexStringToBytes(temp.toString().substring(0, 14)));
        String crc = StringUtils.intToHex(crcValue, 4);
        String low = crc.substring(2, 4);
        String high = crc.substring(0, 2);
        temp.replace(14, 16, low);
        temp.replace(16, 18, high);
        // The payload is a JSON object keyed by the DP id 107, serialized with fastjson.
        Map<String, String> map = new HashMap<>();
        map.put("107", temp.toString());
        String command = JSON.toJSONString(map);
        // Either callback clears isSetting; the shown value changes only when onDpUpdate reports
        // DP 107.
        mDevice.publishDps(command, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                isSetting = false;
            }

            @Override
            public void onSuccess() {
                isSetting = false;
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Updates for other devices are ignored. A change to DP 108 alone does not trigger a
        // reload, so the fault display refreshes only together with DPs 107, 110 or 116.
        if (this.devId.equals(devId)) {
            JSONObject jsonObject = JSONObject.parseObject(dpStr);
            if (jsonObject.containsKey("107") || jsonObject.containsKey("110") || jsonObject.containsKey("116")) {
                // The bean is fetched again because setData reads the SDK cache, not dpStr.
                deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                setData();
            }
        }
    }

    /**
     * Removal, online status, network and info changes are not acted on here; only DP updates
     * refresh the screen.
     */
    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {

    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {

    }


}
