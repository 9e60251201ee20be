/*
 * Edits one sensor channel's alarm limits, calibration offsets, report interval and name, then
 * writes them back to the device as data points. initData fills the screen from a SensorBean
 * passed in the intent, showing each stored value divided by ten and disabling the rows for
 * sensors the bean marks as absent. A row click opens showSetValueDialog, which checks the bounds
 * and writes the accepted number back into that row's TextView. Those TextViews and the shared
 * interval list are the only state the user edits. save packs that state into the channel's hex
 * parameter string, while the restore and rename dialogs publish their own data points through the
 * same device instance.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.SensorBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.GridViewForScrollView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * IBS-M1 探头各种参数设置
 */
public class ITHSettingsActivity extends BaseActivity implements View.OnClickListener, IDevListener {

    /**
     * One flag per entry of IthIntervalAdapter.intervals, shared by reference with the adapter.
     * The index of the true flag is the interval code: initData writes it, the grid click listener
     * changes it and save reads it.
     */
    private List<Boolean> list = new ArrayList<>();
    private GridViewForScrollView gridView;
    private IthIntervalAdapter adapter;
    /**
     * 是否显示间隔布局
     */
    private boolean isIntervalShow = false;

    /**
     * Row containers. Besides taking clicks, their enabled state records whether that sensor
     * exists, and save reads it to choose between parsing the shown text and reusing the bean's
     * stored value.
     */
    private RelativeLayout tempLowerLayout;
    private RelativeLayout tempUpperLayout;
    private RelativeLayout exTempLowerLayout;
    private RelativeLayout exTempUpperLayout;
    private RelativeLayout tempCorLayout;
    private RelativeLayout exTempCorLayout;
    private RelativeLayout humLowerLayout;
    private RelativeLayout humUpperLayout;
    private RelativeLayout exHumLowerLayout;
    private RelativeLayout exHumUpperLayout;
    private RelativeLayout humCorLayout;
    private RelativeLayout exHumCorLayout;
    private TextView nameText;
    private RelativeLayout nameLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout intervalLayout;
    private LinearLayout intervalContainer;
    private TextView restoreText;
    private ImageView intervalImage;
    /**
     * Value TextViews hold each setting as decimal text, which save and onClick parse with
     * Double.valueOf, so an enabled row must always show a number here.
     */
    private TextView exHumCorEdit;
    private TextView exHumUpperEdit;
    private TextView exHumLowerEdit;
    private TextView exTempUpperEdit;
    private TextView exTempLowerEdit;
    private TextView humUpperEdit;
    private TextView humLowerEdit;
    private TextView humCorEdit;
    /**
     * Unit labels. initData sets the temperature ones to ℃ or ℉ from the bean, and any label turns
     * grey together with its row when that sensor is missing.
     */
    private TextView exHumUpperUnit;
    private TextView exHumLowerUnit;
    private TextView humUpperUnit;
    private TextView humLowerUnit;
    private TextView tempUpperEdit;
    private TextView tempLowerEdit;
    private TextView tempCorEdit;
    private TextView exTempCorEdit;
    private TextView versionText;
    private TextView tempLowerUnit;
    private TextView tempUpperUnit;
    private TextView exTempUpperUnit;
    private TextView exHumCorUnit;
    private TextView exTempLowerUnit;
    private TextView exTempCorUnit;
    private TextView tempCorUnit;
    private TextView humCorUnit;

    /**
     * Both ids come from the launching intent and are forwarded to the alarm history screen; devId
     * also opens the device instance.
     */
    private String devId;
    private String productId;
    /**
     * Device handle from newDeviceInstance in initData. Every publish on this screen goes through
     * it, and onDestroy releases it.
     */
    private ITuyaDevice mDevice;
    /**
     * Channel snapshot from the intent. This screen reads it but never updates it, so after a
     * rename or a restore the bean still holds the old values.
     */
    private SensorBean sensorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_settings);
        // initViews must run before initData, because initData writes into the views and into the
        // adapter that initViews creates.
        initViews();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the newDeviceInstance call in initData; the null check covers the case where
        // no instance was created.
        if (mDevice != null)
            mDevice.onDestroy();
    }

    public void goBack(View view) {
        // Leaves without sending anything, so any values changed in the dialogs are dropped.
        this.finish();
    }

    public void save(View view) {
        // Without stored parameter text there is no prefix to copy, so the screen just closes. A
        // literal "null" string is handled the same way as null.
        if (sensorBean.getParaRaw() == null || sensorBean.getParaRaw().equals("null")) {
            finish();
            return;
        }
        try {
            // The first eight hex characters of the stored string are kept as they are, and the
            // rest is rebuilt in the order initData read it: the interval, then nine two-byte
            // fields. That gives 46 characters, matching the ranges that showRestoreDialog
            // replaces.
            StringBuilder para = new StringBuilder(sensorBean.getParaRaw().substring(0, 8));
            String intervalStr = "";
            // Takes the first true flag and passes its index as a decimal string. If no flag is
            // set, an empty string is appended and the interval field is left out.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)) {
                    intervalStr = StringUtils.hexToSize(i + "", 2);
                    break;
                }
            }
            para.append(intervalStr);

            String tempH;
            // An enabled row parses the displayed text and scales it by ten, so 25.5 becomes 255.
            // A disabled row, whose text is a dash placeholder, reuses the bean's raw value
            // instead.
            if (tempUpperLayout.isEnabled()) {
                tempH = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(tempUpperEdit.getText().toString()) * 10)), 4);
            } else {
                tempH = StringUtils.hexToSize(Integer.toHexString(sensorBean.getTempH()), 4);//高温报警
            }
            // The four hex characters are swapped in pairs so the low byte comes first; a padded
            // "00ff" is appended as "ff00". Every field below uses the same byte order.
            para.append(tempH.substring(2, 4)).append(tempH.substring(0, 2));

            String tempL;
            if (tempLowerLayout.isEnabled()) {
                tempL = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(tempLowerEdit.getText().toString()) * 10)), 4);
            } else {
                tempL = StringUtils.hexToSize(Integer.toHexString(sensorBean.getTempL()), 4);//低温报警
            }
            para.append(tempL.substring(2, 4)).append(tempL.substring(0, 2));

            String externalTempH;
            // The external probe limits follow the same rule, each keyed to its own row's enabled
            // state.
            if (exTempUpperLayout.isEnabled()) {
                externalTempH = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(exTempUpperEdit.getText().toString()) * 10)), 4);
            } else {
                externalTempH = StringUtils.hexToSize(Integer.toHexString(sensorBean.getExTempH()), 4);
            }
            para.append(externalTempH.substring(2, 4)).append(externalTempH.substring(0, 2));

            String externalTempL;
            if (exTempLowerLayout.isEnabled()) {
                externalTempL = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(exTempLowerEdit.getText().toString()) * 10)), 4);
            } else {
                externalTempL = StringUtils.hexToSize(Integer.toHexString(sensorBean.getExTempL()), 4);
            }
            para.append(externalTempL.substring(2, 4)).append(externalTempL.substring(0, 2));

            String humidityH;
            // Humidity limits are scaled and byte-swapped exactly like the temperatures: 65.0
            // becomes 650 before encoding.
            if (humUpperLayout.isEnabled()) {
                humidityH = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(humUpperEdit.getText().toString()) * 10)), 4);
            } else {
                humidityH = StringUtils.hexToSize(Integer.toHexString(sensorBean.getHumH()), 4);
            }
            para.append(humidityH.substring(2, 4)).append(humidityH.substring(0, 2));

            String humidityL;
            if (humLowerLayout.isEnabled()) {
                humidityL = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(humLowerEdit.getText().toString()) * 10)), 4);
            } else {
                humidityL = StringUtils.hexToSize(Integer.toHexString(sensorBean.getHumL()), 4);
            }
            para.append(humidityL.substring(2, 4)).append(humidityL.substring(0, 2));

            String tempLowerCorrection;//探针温度校正
            if (tempCorLayout.isEnabled()) {
                tempLowerCorrection = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(tempCorEdit.getText().toString()) * 10)), 4);
            } else {
                tempLowerCorrection = StringUtils.hexToSize(Integer.toHexString(sensorBean.getTempSc()), 4);
            }
            para.append(tempLowerCorrection.substring(2, 4)).append(tempLowerCorrection.substring(0, 2));

            String externalTempLowerCorrection;//外部温度校正
            if (exTempCorLayout.isEnabled()) {
                externalTempLowerCorrection = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(exTempCorEdit.getText().toString()) * 10)), 4);
            } else {
                externalTempLowerCorrection = StringUtils.hexToSize(Integer.toHexString(sensorBean.getExTempSc()), 4);
            }
            para.append(externalTempLowerCorrection.substring(2, 4)).append(externalTempLowerCorrection.substring(0, 2));

            String humidityLowerCorrection;
            // The packed string ends with this third offset; nothing from the external humidity
            // rows is added to it.
            if (humCorLayout.isEnabled()) {
                humidityLowerCorrection = StringUtils.hexToSize(Integer.toHexString((int) (Double.valueOf(humCorEdit.getText().toString()) * 10)), 4);
            } else {
                humidityLowerCorrection = StringUtils.hexToSize(Integer.toHexString(sensorBean.getHumSc()), 4);
            }
            para.append(humidityLowerCorrection.substring(2, 4)).append(humidityLowerCorrection.substring(0, 2));


            // The internal channel writes data point 106. Other channels use 111 + (chNum − 1) ×
            // 5, so channel 1 gives 111 and channel 3 gives 121.
            if (sensorBean.getChNum() == IthParams.RX_CH_IN) {
                DeviceUtils.sendCommand("106", para.toString(), mDevice);
            } else {
                DeviceUtils.sendCommand("" + (111 + (sensorBean.getChNum() - 1) * 5), para.toString(), mDevice);
            }

        } catch (Exception e) {

        }
        // The screen closes whether the try block finished or threw. An exception raised while
        // parsing or slicing means nothing is sent.
        finish();
    }

    /**
     * Looks up every view, attaches the adapter to the shared list and routes the row clicks to
     * onClick. The list is still empty at this point; initData fills it.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_ith_name);
        versionText = findViewById(R.id.tv_ith_sensor_version);
        tempLowerUnit = findViewById(R.id.tv_temp_alarm_lower_unit);
        tempUpperUnit = findViewById(R.id.tv_temp_alarm_upper_unit);
        exTempLowerUnit = findViewById(R.id.tv_extemp_alarm_lower_unit);
        exTempUpperUnit = findViewById(R.id.tv_extemp_alarm_upper_unit);
        tempCorUnit = findViewById(R.id.tv_temp_correction_unit);
        exTempCorUnit = findViewById(R.id.tv_extemp_correction_unit);
        humLowerUnit = findViewById(R.id.tv_hum_alarm_lower_unit);
        humUpperUnit = findViewById(R.id.tv_hum_alarm_upper_unit);
        exHumLowerUnit = findViewById(R.id.tv_exhum_alarm_lower_unit);
        exHumUpperUnit = findViewById(R.id.tv_exhum_alarm_upper_unit);
        humCorUnit = findViewById(R.id.tv_hum_correction_unit);
        exHumCorUnit = findViewById(R.id.tv_exhum_correction_unit);

        tempLowerEdit = findViewById(R.id.tv_temp_alarm_lower);
        tempUpperEdit = findViewById(R.id.tv_temp_alarm_upper);
        exTempLowerEdit = findViewById(R.id.tv_extemp_alarm_lower);
        exTempUpperEdit = findViewById(R.id.tv_extemp_alarm_upper);
        tempCorEdit = findViewById(R.id.tv_temp_correction);
        exTempCorEdit = findViewById(R.id.tv_extemp_correction);
        humLowerEdit = findViewById(R.id.tv_hum_alarm_lower);
        humUpperEdit = findViewById(R.id.tv_hum_alarm_upper);
        exHumLowerEdit = findViewById(R.id.tv_exhum_alarm_lower);
        exHumUpperEdit = findViewById(R.id.tv_exhum_alarm_upper);
        humCorEdit = findViewById(R.id.tv_hum_correction);
        exHumCorEdit = findViewById(R.id.tv_exhum_correction);

        tempLowerLayout = findViewById(R.id.rl_temp_alarm_lower);
        tempUpperLayout = findViewById(R.id.rl_temp_alarm_upper);
        exTempLowerLayout = findViewById(R.id.rl_extemp_alarm_lower);
        exTempUpperLayout = findViewById(R.id.rl_extemp_alarm_upper);
        tempCorLayout = findViewById(R.id.rl_temp_correction);
        exTempCorLayout = findViewById(R.id.rl_extemp_correction);
        humLowerLayout = findViewById(R.id.rl_hum_alarm_lower);
        humUpperLayout = findViewById(R.id.rl_hum_alarm_upper);
        exHumLowerLayout = findViewById(R.id.rl_exhum_alarm_lower);
        exHumUpperLayout = findViewById(R.id.rl_exhum_alarm_upper);
        humCorLayout = findViewById(R.id.rl_hum_correction);
        exHumCorLayout = findViewById(R.id.rl_exhum_correction);
        intervalImage = findViewById(R.id.iv_ith_interval_status);

        nameLayout = findViewById(R.id.rl_ith_name_layout);
        intervalLayout = findViewById(R.id.rl_ith_interval_layout);
        historyLayout = findViewById(R.id.rl_ith_history_layout);
        intervalContainer = findViewById(R.id.ll_ith_interval_container);
        restoreText = findViewById(R.id.tv_settings_restore);
        gridView = findViewById(R.id.gv_interval);
        // The adapter is given the list itself, so later list.set and list.add calls appear after
        // notifyDataSetChanged without passing it a new list.
        adapter = new IthIntervalAdapter(this, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are offset by two from the list: tapping position 0 marks index 2
                // and position 3 marks index 5, so indexes 0 and 1 are only ever set from the
                // bean. A position whose index falls past the list's end clears every flag.
                int p = position + 2;
                // Rewriting every entry keeps at most one flag true.
                for (int i = 0; i < list.size(); i++) {
                    if (i == p) {
                        list.set(i, true);
                    } else {
                        list.set(i, false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Sixteen views share onClick, which tells them apart by view id.
        nameLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        tempLowerLayout.setOnClickListener(this);
        tempUpperLayout.setOnClickListener(this);
        exTempLowerLayout.setOnClickListener(this);
        exTempUpperLayout.setOnClickListener(this);
        tempCorLayout.setOnClickListener(this);
        exTempCorLayout.setOnClickListener(this);
        humLowerLayout.setOnClickListener(this);
        humUpperLayout.setOnClickListener(this);
        exHumLowerLayout.setOnClickListener(this);
        exHumUpperLayout.setOnClickListener(this);
        humCorLayout.setOnClickListener(this);
        exHumCorLayout.setOnClickListener(this);

    }


    /**
     * Reads the intent, opens the device and copies the bean into the views. sensorBean is
     * dereferenced without a check, so the intent must carry it.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        sensorBean = (SensorBean) getIntent().getSerializableExtra("sensorBean");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        // The listener is registered so this activity receives device callbacks, all of which are
        // left empty further down.
        if (mDevice != null)
            mDevice.registerDevListener(this);
        //名称
        if (TextUtils.isEmpty(StringUtils.decode(sensorBean.getName()).trim()) || sensorBean.getName().equals("null")) {
            // A blank decoded name or a stored "null" falls back to a one-based label, so channel
            // 0 shows Sensor1.
            nameText.setText("Sensor" + (sensorBean.getChNum() + 1));
        } else {
            nameText.setText(StringUtils.decode(sensorBean.getName()).trim());
        }
        //版本号
        versionText.setText(sensorBean.getVersion());//探针版本号
        //单位
        if (sensorBean.getUnit()) {//F
            tempLowerUnit.setText("℉");//低温报警
            tempUpperUnit.setText("℉");//高温报警
            exTempLowerUnit.setText("℉");//低温报警
            exTempUpperUnit.setText("℉");//高温报警
            tempCorUnit.setText("℉");//温度校正
            exTempCorUnit.setText("℉");//温度校正
        } else {//℃
            tempLowerUnit.setText("℃");//低温报警
            tempUpperUnit.setText("℃");//高温报警
            exTempLowerUnit.setText("℃");//低温报警
            exTempUpperUnit.setText("℃");//高温报警
            tempCorUnit.setText("℃");//温度校正
            exTempCorUnit.setText("℃");//温度校正
        }
        // Values are stored as tenths. Dividing by 10.0 and formatting with one decimal turns 255
        // into 25.5, and Locale.ENGLISH keeps a dot separator so that Double.valueOf can parse the
        // text later.
        tempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getTempL() / 10.0));//低温报警
        tempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getTempH() / 10.0));//高温报警
        exTempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getExTempL() / 10.0));//低温报警
        exTempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getExTempH() / 10.0));//高温报警
        tempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getTempSc() / 10.0));//温度校正
        exTempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getExTempSc() / 10.0));//温度校正
        humLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getHumL() / 10.0));//低湿报警
        humUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getHumH() / 10.0));//高湿报警
        humCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", sensorBean.getHumSc() / 10.0));//矫正湿度

        //是否有温度传感器
        if (!sensorBean.isHaveTemp()) {
            // A missing sensor greys its labels, disables its rows and replaces its values with
            // dashes. Disabled rows do not deliver clicks, so onClick never parses the dashes, and
            // save reuses the bean's values for those rows.
            tempLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempLowerLayout.setEnabled(false);
            tempLowerEdit.setText("————");
            tempUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempUpperLayout.setEnabled(false);
            tempUpperEdit.setText("————");
            tempCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempCorLayout.setEnabled(false);
            tempCorEdit.setText("————");
        }
        //是否有湿度传感器
        if (!sensorBean.isHaveHum()) {
            humLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humLowerLayout.setEnabled(false);
            humLowerEdit.setText("————");
            humUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humUpperLayout.setEnabled(false);
            humUpperEdit.setText("————");
            humCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humCorLayout.setEnabled(false);
            humCorEdit.setText("————");
        }
        //是否有外接温度探头
        if (!sensorBean.isHaveExTemp()) {
            exTempLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempLowerLayout.setEnabled(false);
            exTempLowerEdit.setText("————");
            exTempUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempUpperLayout.setEnabled(false);
            exTempUpperEdit.setText("————");
            exTempCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempCorLayout.setEnabled(false);
            exTempCorEdit.setText("————");
        }
        //是否有外接湿度探头
        if (!sensorBean.isHaveExHum()) {
            exHumLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumLowerLayout.setEnabled(false);
            exHumLowerEdit.setText("————");
            exHumUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumUpperLayout.setEnabled(false);
            exHumUpperEdit.setText("————");
            exHumCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumCorLayout.setEnabled(false);
            exHumCorEdit.setText("————");
        }
        // Rebuilds the flags with one entry per interval option and marks the bean's interval
        // index. An index outside that range leaves every flag false.
        list.clear();
        //上报间隔
        for (int i = 0; i < IthIntervalAdapter.intervals.length; i++) {
            if (i == sensorBean.getInterval()) {//上报时间间隔
                list.add(true);
            } else {
                list.add(false);
            }
        }
        // Needed because the list is filled after the adapter was attached.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Each value row opens the dialog with its current value and bounds. For an alarm pair,
        // the lower limit's maximum is the current upper value and the upper limit's minimum is
        // the current lower value, so the dialogs keep the lower limit at or below the upper one.
        switch (v.getId()) {
            case R.id.rl_temp_alarm_lower://温度报警低温
                // Both unit branches pass the same bounds: a minimum of −40 and a maximum of the
                // current upper limit.
                if (sensorBean.getUnit()) {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempLowerEdit.getText().toString()), Double.valueOf(tempUpperEdit.getText().toString()), -40, R.id.tv_temp_alarm_lower);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempLowerEdit.getText().toString()), Double.valueOf(tempUpperEdit.getText().toString()), -40, R.id.tv_temp_alarm_lower);
                }
                break;
            case R.id.rl_temp_alarm_upper://温度报警高温
                if (sensorBean.getUnit()) {
                    // The upper limit tops out at 212 in ℉ and 100 in ℃, and cannot go below the
                    // current lower limit.
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempUpperEdit.getText().toString()), 212, Double.valueOf(tempLowerEdit.getText().toString()), R.id.tv_temp_alarm_upper);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempUpperEdit.getText().toString()), 100, Double.valueOf(tempLowerEdit.getText().toString()), R.id.tv_temp_alarm_upper);
                }
                break;
            case R.id.rl_extemp_alarm_lower://外接温度报警低温
                showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempLowerEdit.getText().toString()), Double.valueOf(exTempUpperEdit.getText().toString()), -40, R.id.tv_extemp_alarm_lower);
                break;
            case R.id.rl_extemp_alarm_upper://外接温度报警高温
                if (sensorBean.getUnit()) {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempUpperEdit.getText().toString()), 212, Double.valueOf(exTempLowerEdit.getText().toString()), R.id.tv_extemp_alarm_upper);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempUpperEdit.getText().toString()), 100, Double.valueOf(exTempLowerEdit.getText().toString()), R.id.tv_extemp_alarm_upper);
                }
                break;
            case R.id.rl_temp_correction://温度校正
                if (sensorBean.getUnit()) {
                    // Calibration offsets may range over ±90 in ℉ and ±50 in ℃.
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(tempCorEdit.getText().toString()), 90, -90, R.id.tv_temp_correction);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(tempCorEdit.getText().toString()), 50, -50, R.id.tv_temp_correction);
                }
                break;
            case R.id.rl_extemp_correction://外接温度校正
                if (sensorBean.getUnit()) {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(exTempCorEdit.getText().toString()), 90, -90, R.id.tv_extemp_correction);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(exTempCorEdit.getText().toString()), 50, -50, R.id.tv_extemp_correction);
                }
                break;
            case R.id.rl_hum_alarm_lower://湿度报警低湿
                // Humidity limits stay within 0 to 100 and are also bounded by their partner
                // limit; humidity offsets range over ±100.
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(humLowerEdit.getText().toString()), Double.valueOf(humUpperEdit.getText().toString()), 0, R.id.tv_hum_alarm_lower);
                break;
            case R.id.rl_hum_alarm_upper://湿度报警高湿
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(humUpperEdit.getText().toString()), 100, Double.valueOf(humLowerEdit.getText().toString()), R.id.tv_hum_alarm_upper);
                break;
            case R.id.rl_hum_correction://湿度校正
                showSetValueDialog(getString(R.string.device_ith_hum_correction), Double.valueOf(humCorEdit.getText().toString()), 100, -100, R.id.tv_hum_correction);
                break;
            case R.id.rl_exhum_alarm_lower://外接湿度报警低湿
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(exHumLowerEdit.getText().toString()), Double.valueOf(exHumUpperEdit.getText().toString()), 0, R.id.tv_exhum_alarm_lower);
                break;
            case R.id.rl_exhum_alarm_upper://外接湿度报警高湿
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(exHumUpperEdit.getText().toString()), 100, Double.valueOf(exHumLowerEdit.getText().toString()), R.id.tv_exhum_alarm_upper);
                break;
            case R.id.rl_exhum_correction://外接湿度校正
                showSetValueDialog(getString(R.string.device_ith_hum_correction), Double.valueOf(exHumCorEdit.getText().toString()), 100, -100, R.id.tv_exhum_correction);
                break;
            case R.id.rl_ith_name_layout://名称
                showRenameDialog();
                break;
            case R.id.rl_ith_interval_layout://间隔
                // Each tap flips the flag, which shows or hides the interval grid and swaps the
                // arrow icon to match.
                isIntervalShow = !isIntervalShow;
                if (isIntervalShow) {
                    intervalContainer.setVisibility(View.VISIBLE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_top);
                } else {
                    intervalContainer.setVisibility(View.GONE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_bottom);
                }

                break;
            case R.id.rl_ith_history_layout://报警记录
                // The history screen is given both ids and this channel's number.
                Intent intent = new Intent(ITHSettingsActivity.this, ITHAlarmHistoryActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("devId", devId);
                intent.putExtra("chNum", sensorBean.getChNum());
                startActivity(intent);
                break;
            case R.id.tv_settings_restore://恢复出厂
                showRestoreDialog();
                break;

        }
    }

    /**
     * Shows a bottom sheet. Confirming publishes factory defaults written into the stored
     * parameter string, while cancelling only dismisses the sheet.
     */
    private void showRestoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_ith_restore_defaults, null));

        Window window = dialog.getWindow();
        // The window is anchored to the bottom, stretched to full width and given the
        // bottom-dialog animation style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();

        dialog.findViewById(R.id.restore_default_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes even when the early return below
                // sends nothing.
                dialog.dismiss();

                HashMap<String, String> map = new HashMap<>();

                // Defaults are written in tenths like every other field: 800 is 80.0 and 100 is
                // 10.0, and the three offsets are zero.
                String humH = StringUtils.hexToSize(Integer.toHexString(800), 4);//湿度报警高湿 80
                String humL = StringUtils.hexToSize(Integer.toHexString(100), 4);//湿度报警低湿 10
                String tempC = StringUtils.hexToSize(Integer.toHexString(0), 4);//温度校正 0
                String exTempC = StringUtils.hexToSize(Integer.toHexString(0), 4);//外接温度校正 0
                String humC = StringUtils.hexToSize(Integer.toHexString(0), 4);//湿度校正 0
                String tempL;//温度报警低温
                String tempH;//温度报警高温

                // The ℉ pair 1400 and −400 stands for 140.0 and −40.0; the ℃ pair 600 and −100
                // stands for 60.0 and −10.0.
                if (sensorBean.getUnit()) {//F
                    tempH = StringUtils.hexToSize(Integer.toHexString(1400), 4);
                    tempL = StringUtils.hexToSize(Integer.toHexString(-400), 4);
                } else {//℃
                    tempH = StringUtils.hexToSize(Integer.toHexString(600), 4);
                    tempL = StringUtils.hexToSize(Integer.toHexString(-100), 4);
                }

                // Without stored parameters there is nothing to edit, so nothing is sent.
                if (sensorBean.getParaRaw() == null || sensorBean.getParaRaw().equals("null")) {
                    return;
                }
                // Unlike save, restore edits a copy of the whole stored string, so characters
                // before index 8 and after index 46 are kept. Each range below is one field in the
                // layout that save writes.
                StringBuilder raw = new StringBuilder(sensorBean.getParaRaw());
                // Interval index 2 is the default. The on-screen flags are left unchanged because
                // the screen closes on success.
                raw.replace(8, 10, StringUtils.hexToSize(Integer.toHexString(2), 2));//上报间隔
                raw.replace(10, 14, tempH.substring(2, 4) + tempH.substring(0, 2));
                raw.replace(14, 18, tempL.substring(2, 4) + tempL.substring(0, 2));
                // 外接温度报警与内部温度报警使用相同的默认值
                raw.replace(18, 22, tempH.substring(2, 4) + tempH.substring(0, 2));
                raw.replace(22, 26, tempL.substring(2, 4) + tempL.substring(0, 2));
                raw.replace(26, 30, humH.substring(2, 4) + humH.substring(0, 2));
                raw.replace(30, 34, humL.substring(2, 4) + humL.substring(0, 2));
                raw.replace(34, 38, tempC.substring(2, 4) + tempC.substring(0, 2));
                raw.replace(38, 42, exTempC.substring(2, 4) + exTempC.substring(0, 2));
                raw.replace(42, 46, humC.substring(2, 4) + humC.substring(0, 2));
                // Uses the same data point numbering as save.
                if (sensorBean.getChNum() == IthParams.RX_CH_IN) {
                    map.put("106", raw.toString());
                } else {
                    map.put((111 + (sensorBean.getChNum() - 1) * 5) + "", raw.toString());
                }
                // The map becomes a one-entry JSON object keyed by the data point number.
                String json = JSON.toJSONString(map);

                // The screen closes only when the publish succeeds; an error leaves it open
                // without any message.
                mDevice.publishDps(json, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                    }

                    @Override
                    public void onSuccess() {//通信成功后关闭页面
                        finish();
                    }
                });


            }
        });

        dialog.findViewById(R.id.restore_default_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pre-fills the current name. On confirm, the encoded text is published to data point 122 +
     * chNum (channel 0 gives 122, channel 3 gives 125), and the label changes only after the
     * device reports success.
     */
    private void showRenameDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_room_change_name, null));
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.room_rename_edittext);
        editText.setText(nameText.getText());
        editText.setSelection(editText.getText().length());//光标跟随字符串所在的位置

        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (editText.getText().toString() != null) {
                    int dps;
                    dps = 122 + sensorBean.getChNum();

                    HashMap<String, String> map = new HashMap<>();
                    // initData passes names read back from the bean through StringUtils.decode
                    // before showing them.
                    map.put(dps + "", StringUtils.encode(editText.getText().toString()));
                    String json = JSON.toJSONString(map);

                    mDevice.publishDps(json, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            // Failures are only logged, so the label keeps the old name.
                            Log.i("DeviceUtils", code + error);
                        }

                        @Override
                        public void onSuccess() {
                            // Only the label changes; sensorBean keeps its old name.
                            nameText.setText(editText.getText().toString());

                        }
                    });


                }

            }
        });

    }


    /**
     * 各种设置弹窗
     *
     * @param title 标题
     */
    private void showSetValueDialog(String title, double value, double maxValue, double minValue, int viewId) {
        // Edits one value, where viewId names the TextView to update. The bounds are inclusive, so
        // a value equal to maxValue or minValue is accepted.
        final Dialog dialog = new Dialog(ITHSettingsActivity.this);
        View dialogView = View.inflate(ITHSettingsActivity.this, R.layout.dialog_ith_setting_value, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tvValueTitle = dialog.findViewById(R.id.tv_value_title);
        final EditText etValue = dialog.findViewById(R.id.et_value);
        // Focus goes straight to the input so the user can type without tapping it.
        etValue.requestFocus();

        tvValueTitle.setText(title);
        // String.valueOf on a double always includes a decimal part, such as 25.5 or 30.0, so the
        // text stays parseable by Double.valueOf.
        etValue.setText(String.valueOf(value));
        etValue.setSelection(etValue.getText().length());    //把光标移到末尾

        TextView cancel = dialog.findViewById(R.id.tv_value_cancel);
        TextView confirm = dialog.findViewById(R.id.tv_value_confirm);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = etValue.getText().toString().trim();
                // Empty or unparsable input just returns and keeps the dialog open.
                if (TextUtils.isEmpty(trim)) {
                    return;
                }
                try {
                    Double.valueOf(trim);
                } catch (NumberFormatException e) {
                    return;
                }
                // Out-of-range input keeps the dialog open and shows both bounds in a toast. With
                // bounds −40 and 100, typing 120 shows the limits and nothing is written.
                if (Double.valueOf(trim) > maxValue) {//限定最大值
                    Toast.makeText(ITHSettingsActivity.this, getString(R.string.device_bbq_temp_lowest) + ":" + minValue + " " + getString(R.string.device_bbq_temp_highest) + ":" + maxValue, Toast.LENGTH_SHORT).show();
                } else if (Double.valueOf(trim) < minValue) {//限定最小值
                    Toast.makeText(ITHSettingsActivity.this, getString(R.string.device_bbq_temp_lowest) + ":" + minValue + " " + getString(R.string.device_bbq_temp_highest) + ":" + maxValue, Toast.LENGTH_SHORT).show();
                } else {
                    // Only an accepted value closes the dialog and is written into the TextView
                    // chosen by viewId. Nothing reaches the device until save runs.
                    dialog.dismiss();
                    double dValue = Double.valueOf(trim);
                    if (viewId == R.id.tv_temp_alarm_lower) {
                        tempLowerEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_temp_alarm_upper) {
                        tempUpperEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_extemp_alarm_lower) {
                        exTempLowerEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_extemp_alarm_upper) {
                        exTempUpperEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_temp_correction) {
                        tempCorEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_extemp_correction) {
                        exTempCorEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_hum_alarm_lower) {
                        humLowerEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_hum_alarm_upper) {
                        humUpperEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_exhum_alarm_lower) {
                        exHumLowerEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_exhum_alarm_upper) {
                        exHumUpperEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_hum_correction) {
                        humCorEdit.setText(String.valueOf(dValue));
                    } else if (viewId == R.id.tv_exhum_correction) {
                        exHumCorEdit.setText(String.valueOf(dValue));
                    }
                }
            }
        });
    }

    /**
     * Device callbacks are received but ignored, so changes the device reports while this screen
     * is open do not refresh it.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
    }

    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }


}
