/*
 * Edits the alarm limits, calibration offsets, reporting interval and name of one channel of a
 * sensor reached through the Tuya SDK, and sends them to the device. onCreate binds the views
 * first; initData then reads the device id and an IbsM1sDeviceBean from the launching Intent,
 * picks ℃ or ℉ from shared preferences, and fills each row from the bean's tenth-unit integers.
 * Tapping a row opens a bounded number dialog, and its result only rewrites that row's text.
 * Nothing reaches the device until save parses the rows of present sensors back, converts ℉ to ℃
 * and sends one hex record on dp 101. Renaming sends at once on a name dp from 118 up, and restore
 * sends a fixed default record on dp 101.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1.view.GridViewForScrollView;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The twelve value rows form four sensor groups (temp, hum, exTemp, exHum), each with a lower
 * limit, an upper limit and a correction. A group the bean reports as absent stays greyed and is
 * sent as zeros. The TextViews named *Edit hold the displayed strings that onClick and save parse
 * back, so for present groups their text must stay parseable by Double.valueOf.
 */
public class Iht20rSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Unit labels beside each value. initData switches the six temperature labels between ℃ and ℉;
     * the humidity labels keep the text from the layout.
     */
    private TextView tempLowerUnit;
    private TextView tempUpperUnit;
    private TextView exTempLowerUnit;
    private TextView exTempUpperUnit;
    private TextView tempCorUnit;
    private TextView exTempCorUnit;
    private TextView humLowerUnit;
    private TextView humUpperUnit;
    private TextView exHumLowerUnit;
    private TextView exHumUpperUnit;
    private TextView humCorUnit;
    private TextView exHumCorUnit;
    private TextView nameText;

    /**
     * Device id from the Intent extra "devId". It keys the unit preference and every SDK device
     * instance created here.
     */
    private String devId;
    /**
     * Compared only against "℉"; any other value takes the Celsius branches. It is read once in
     * initData and not changed on this screen.
     */
    private String unit;
    private RelativeLayout nameLayout;
    private RelativeLayout tempLowerLayout;
    private TextView tempLowerEdit;
    private RelativeLayout tempUpperLayout;
    private TextView tempUpperEdit;
    private RelativeLayout exTempLowerLayout;
    private TextView exTempLowerEdit;
    private RelativeLayout exTempUpperLayout;
    private TextView exTempUpperEdit;
    private RelativeLayout humLowerLayout;
    private TextView humLowerEdit;
    private RelativeLayout humUpperLayout;
    private TextView humUpperEdit;
    private RelativeLayout exHumLowerLayout;
    private TextView exHumLowerEdit;
    private RelativeLayout exHumUpperLayout;
    private TextView exHumUpperEdit;
    private RelativeLayout tempCorLayout;
    private TextView tempCorEdit;
    private RelativeLayout humCorLayout;
    private TextView humCorEdit;
    private RelativeLayout exTempCorLayout;
    private TextView exTempCorEdit;
    private RelativeLayout exHumCorLayout;
    private TextView exHumCorEdit;
    private LinearLayout intervalContainer;
    private RelativeLayout intervalLayout;
    private ImageView intervalImage;
    private RelativeLayout historyLayout;
    private TextView restoreText;
    /**
     * Channel snapshot passed in as a Serializable extra. It supplies chNum, which sensors exist
     * and the starting values, and edits made here do not update it.
     */
    private IbsM1sDeviceBean ibsM1sDeviceBean;

    /**
     * Interval choices, drawn by IntervalAdapter from the flags in list.
     */
    private GridViewForScrollView gridView;
    /**
     * One flag per entry of IbsM1sUtils.intervals. After initData exactly one flag is true when
     * the bean's interval index is in range. The grid click keeps the flags single-select, and
     * save sends the index of the first true flag.
     */
    private List<Boolean> list = new ArrayList<>();
    private IntervalAdapter adapter;

    /**
     * Whether the interval grid is expanded. The interval row toggles it, and the arrow icon
     * mirrors it.
     */
    private boolean isIntervalShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht20r_settings);

        // initViews must run first because initData writes into the views it looks up and notifies
        // the adapter it creates.
        initViews();
        initData();
    }

    /**
     * Leaves without sending anything, so edits made in the dialogs are dropped.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Builds the channel record from the displayed rows and sends it on dp 101. The layout, in hex
     * characters, starts with two for chNum. Twelve 4-digit fields follow, low byte first: upper
     * temp, hum, exTemp, exHum; then lower temp, hum, exTemp, exHum; then correction temp, hum,
     * exTemp, exHum. Two characters for the interval index end the record, 52 in all. Each field
     * is the Celsius or percent value times ten, cut to an int.
     */
    public void save(View view) {
        // A channel number of 0 closes the screen without sending anything.
        if(ibsM1sDeviceBean.getChNum()!=0) {
            StringBuilder builder = new StringBuilder();
            builder.append(StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2));
            if (ibsM1sDeviceBean.isHaveTemp()) {
                double tempHTemp;
                // The record carries Celsius, so a ℉ entry is converted with (F - 32) / 1.8 and
                // rounded to one decimal before scaling. For example, 77.0 ℉ gives 25.0, and then
                // 250.
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(tempUpperEdit.getText().toString());
                    Double temp = (fahrenheit - 32) / 1.8;
                    // Locale.ENGLISH keeps a dot as the decimal separator, which Double.valueOf
                    // needs in order to parse the formatted text back.
                    tempHTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    tempHTemp = Double.valueOf(tempUpperEdit.getText().toString());
                }
                // The cast truncates toward zero, so 12.34 becomes 123 and -12.34 becomes -123.
                // The two substrings swap the byte pairs of the four-digit hex form so the low
                // byte comes first: 250 is 0x00fa and is sent as fa00. Integer.toHexString gives
                // eight digits for a negative number (ffffff9c for -100), so these substrings rely
                // on signedNumberToLen returning four.
                String TempHTemp = StringUtils.signedNumberToLen(Integer.toHexString((int) (tempHTemp * 10)), 4);
                builder.append(TempHTemp.substring(2, 4));
                builder.append(TempHTemp.substring(0, 2));
            } else {
                // An absent sensor still fills its four-character slot, so every later field keeps
                // its offset.
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveHum()) {
                // Humidity has no unit conversion: 55.5 becomes 555, sent as 2b02.
                String HumHHum = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(humUpperEdit.getText().toString()) * 10)), 4);
                builder.append(HumHHum.substring(2, 4));
                builder.append(HumHHum.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExTemp()) {
                double exTempHTemp;
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(exTempUpperEdit.getText().toString());
                    Double temp = (fahrenheit - 32) / 1.8;
                    exTempHTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    exTempHTemp = Double.valueOf(exTempUpperEdit.getText().toString());
                }
                String ExTempHTemp = StringUtils.signedNumberToLen(Integer.toHexString((int) (exTempHTemp * 10)), 4);
                builder.append(ExTempHTemp.substring(2, 4));
                builder.append(ExTempHTemp.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExHum()) {
                String ExHumHHum = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(exHumUpperEdit.getText().toString()) * 10)), 4);
                builder.append(ExHumHHum.substring(2, 4));
                builder.append(ExHumHHum.substring(0, 2));
            } else {
                builder.append("0000");
            }
            // The four lower limits follow the four upper limits, in the same sensor order and
            // with the same encoding.
            if (ibsM1sDeviceBean.isHaveTemp()) {
                double tempLTemp;
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(tempLowerEdit.getText().toString());
                    Double temp = (fahrenheit - 32) / 1.8;
                    tempLTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    tempLTemp = Double.valueOf(tempLowerEdit.getText().toString());
                }
                String TempLTemp = StringUtils.signedNumberToLen(Integer.toHexString((int) (tempLTemp * 10)), 4);
                builder.append(TempLTemp.substring(2, 4));
                builder.append(TempLTemp.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveHum()) {
                String HumLHum = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(humLowerEdit.getText().toString()) * 10)), 4);
                builder.append(HumLHum.substring(2, 4));
                builder.append(HumLHum.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExTemp()) {
                double exTempLTemp;
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(exTempLowerEdit.getText().toString());
                    Double temp = (fahrenheit - 32) / 1.8;
                    exTempLTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    exTempLTemp = Double.valueOf(exTempLowerEdit.getText().toString());
                }
                String ExTempLTemp = StringUtils.signedNumberToLen(Integer.toHexString((int) (exTempLTemp * 10)), 4);
                builder.append(ExTempLTemp.substring(2, 4));
                builder.append(ExTempLTemp.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExHum()) {
                String ExHumLHum = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(exHumLowerEdit.getText().toString()) * 10)), 4);
                builder.append(ExHumLHum.substring(2, 4));
                builder.append(ExHumLHum.substring(0, 2));
            } else {
                builder.append("0000");
            }
            // A correction is a difference, not a reading, so the ℉ to ℃ conversion drops the 32
            // offset. For example, 9.0 ℉ becomes 5.0 ℃, and then 50.
            if (ibsM1sDeviceBean.isHaveTemp()) {
                double tempCaTemp;
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(tempCorEdit.getText().toString());
                    Double temp = fahrenheit / 1.8;
                    tempCaTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    tempCaTemp = Double.valueOf(tempCorEdit.getText().toString());
                }
                String TempCa = StringUtils.signedNumberToLen(Integer.toHexString((int) (tempCaTemp * 10)), 4);
                builder.append(TempCa.substring(2, 4));
                builder.append(TempCa.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveHum()) {
                String HumCa = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(humCorEdit.getText().toString()) * 10)), 4);
                builder.append(HumCa.substring(2, 4));
                builder.append(HumCa.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExTemp()) {
                double exTempCaTemp;
                if (unit.equals("℉")) {
                    Double fahrenheit = Double.valueOf(exTempCorEdit.getText().toString());
                    Double temp = fahrenheit / 1.8;
                    exTempCaTemp = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", temp));
                } else {
                    exTempCaTemp = Double.valueOf(exTempCorEdit.getText().toString());
                }
                String ExTempCa = StringUtils.signedNumberToLen(Integer.toHexString((int) (exTempCaTemp * 10)), 4);
                builder.append(ExTempCa.substring(2, 4));
                builder.append(ExTempCa.substring(0, 2));
            } else {
                builder.append("0000");
            }
            if (ibsM1sDeviceBean.isHaveExHum()) {
                String ExHumCa = StringUtils.signedNumberToLen(Integer.toHexString((int) (Double.valueOf(exHumCorEdit.getText().toString()) * 10)), 4);
                builder.append(ExHumCa.substring(2, 4));
                builder.append(ExHumCa.substring(0, 2));
            } else {
                builder.append("0000");
            }
            // Appends the position of the first selected interval as two hex digits, not its
            // minutes. If no flag is true, nothing is appended and the record is two characters
            // shorter.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j)) {
                    builder.append(StringUtils.signedNumberToLen(Integer.toHexString(j), 2));
                    break;
                }
            }
            // finish runs right after the send call returns, without waiting for a reply from the
            // device.
            ITuyaDevice tuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
            DeviceUtils.sendCommand("101", builder.toString(), tuyaDevice);
            finish();
        }else {
            finish();
        }
    }

    /**
     * Looks up every row, unit label and value view, installs the interval adapter, and routes all
     * row taps to onClick.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_ith_name);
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
        // The adapter reads list directly, so the grid stays empty until initData fills the list
        // and notifies the adapter.
        adapter = new IntervalAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell makes it the only selected interval. The choice reaches the
                // device only through save.
                for (int j = 0; j < list.size(); j++) {
                    if (j == position) {
                        list.set(j, true);
                    } else {
                        list.set(j, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        nameLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        restoreText.setOnClickListener(this);

        // Rows that initData later disables for absent sensors stop receiving these taps.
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
     * Reads the launch extras and the unit preference, renders the bean's values in the chosen
     * unit, builds the interval flags, and disables the rows of sensors the bean does not report.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("deviceBean");
        // The preferences file is named after the package, and the key is devId followed by
        // "unit"; when the key is missing the unit defaults to ℃.
        unit = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString(devId + "unit", "℃");

        nameText.setText(ibsM1sDeviceBean.getName());

        if (unit.equals("℉")) {
            tempLowerUnit.setText("℉");
            tempUpperUnit.setText("℉");
            exTempLowerUnit.setText("℉");
            exTempUpperUnit.setText("℉");
            tempCorUnit.setText("℉");
            exTempCorUnit.setText("℉");
        } else {
            tempLowerUnit.setText("℃");
            tempUpperUnit.setText("℃");
            exTempLowerUnit.setText("℃");
            exTempUpperUnit.setText("℃");
            tempCorUnit.setText("℃");
            exTempCorUnit.setText("℃");
        }

        // The bean's values are tenths held as signed 16-bit numbers, and shortValue keeps the low
        // 16 bits. For example, 65436 reads as -100, which is -10.0 ℃ and, through C * 1.8 + 32,
        // 14.0 ℉.
        if (unit.equals("℉")) {
            tempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getLowTemp()).shortValue() / 10.0) * 1.8 + 32));
            tempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getHighTemp()).shortValue() / 10.0) * 1.8 + 32));
            exTempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getExLowTemp()).shortValue() / 10.0) * 1.8 + 32));
            exTempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getExHighTemp()).shortValue() / 10.0) * 1.8 + 32));
            // Corrections are differences, so they scale by 1.8 without adding 32. For example, 50
            // (5.0 ℃) shows as 9.0 ℉.
            tempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getTempCa()).shortValue() / 10.0) * 1.8));
            exTempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", (Integer.valueOf(ibsM1sDeviceBean.getExTempCa()).shortValue() / 10.0) * 1.8));
        } else {
            tempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getLowTemp()).shortValue() / 10.0));
            tempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getHighTemp()).shortValue() / 10.0));
            exTempLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExLowTemp()).shortValue() / 10.0));
            exTempUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExHighTemp()).shortValue() / 10.0));
            tempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getTempCa()).shortValue() / 10.0));
            exTempCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExTempCa()).shortValue() / 10.0));
        }

        // Humidity values are tenths of a percent in both unit modes.
        humLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getLowHum()).shortValue() / 10.0));
        humUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getHighHum()).shortValue() / 10.0));
        exHumLowerEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExLowHum()).shortValue() / 10.0));
        exHumUpperEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExHighHum()).shortValue() / 10.0));
        humCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getHumCa()).shortValue() / 10.0));
        exHumCorEdit.setText(String.format(Locale.ENGLISH, "%.1f", Integer.valueOf(ibsM1sDeviceBean.getExHumCa()).shortValue() / 10.0));

        // For an absent sensor the rows are greyed, disabled and filled with dashes, replacing the
        // numbers set above. Save writes zeros for such a group and never parses the dashes.
        if (!ibsM1sDeviceBean.isHaveTemp()) {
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
        if (!ibsM1sDeviceBean.isHaveHum()) {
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
        if (!ibsM1sDeviceBean.isHaveExTemp()) {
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
        if (!ibsM1sDeviceBean.isHaveExHum()) {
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
        // Builds one flag per interval option and marks the one whose position equals the bean's
        // interval. An out-of-range index leaves every flag false.
        list.clear();
        for (int j = 0; j < IbsM1sUtils.intervals.length; j++) {
            if (j == ibsM1sDeviceBean.getInterval()) {
                list.add(true);
            } else {
                list.add(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each value row opens showSetValueDialog with its current text as the start value and its
     * bounds passed as high, then low. A lower limit is capped by the current upper limit, and an
     * upper limit is floored by the current lower limit, so confirmed limits cannot cross.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ith_name_layout:
                showRenameDialog();
                break;
            case R.id.rl_temp_alarm_lower:
                // -40 is the same point on both scales, so one floor serves ℃ and ℉.
                showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempLowerEdit.getText().toString()), Double.valueOf(tempUpperEdit.getText().toString()),
                        -40.0, R.id.tv_temp_alarm_lower);
                break;
            case R.id.rl_temp_alarm_upper:
                // 212 ℉ and 100 ℃ are the same cap expressed in the two units.
                if (unit.equals("℉")) {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempUpperEdit.getText().toString()), 212, Double.valueOf(tempLowerEdit.getText().toString()),
                            R.id.tv_temp_alarm_upper);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(tempUpperEdit.getText().toString()), 100, Double.valueOf(tempLowerEdit.getText().toString()),
                            R.id.tv_temp_alarm_upper);
                }
                break;
            case R.id.rl_extemp_alarm_lower:
                showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempLowerEdit.getText().toString()), Double.valueOf(exTempUpperEdit.getText().toString()),
                        -40.0, R.id.tv_extemp_alarm_lower);
                break;
            case R.id.rl_extemp_alarm_upper:
                if (unit.equals("℉")) {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempUpperEdit.getText().toString()), 212, Double.valueOf(exTempLowerEdit.getText().toString()),
                            R.id.tv_extemp_alarm_upper);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_setting), Double.valueOf(exTempUpperEdit.getText().toString()), 100, Double.valueOf(exTempLowerEdit.getText().toString()),
                            R.id.tv_extemp_alarm_upper);
                }
                break;
            case R.id.rl_temp_correction:
                if (unit.equals("℉")) {
                    // ±90 ℉ and ±50 ℃ are the same span, since a 50 ℃ difference is 50 × 1.8 = 90
                    // ℉.
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(tempCorEdit.getText().toString()), 90, -90.0, R.id.tv_temp_correction);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(tempCorEdit.getText().toString()), 50, -50.0, R.id.tv_temp_correction);
                }
                break;
            case R.id.rl_extemp_correction:
                if (unit.equals("℉")) {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(exTempCorEdit.getText().toString()), 90, -90.0, R.id.tv_extemp_correction);
                } else {
                    showSetValueDialog(getString(R.string.device_ith_temp_correction), Double.valueOf(exTempCorEdit.getText().toString()), 50, -50.0, R.id.tv_extemp_correction);
                }
                break;
            case R.id.rl_hum_alarm_lower:
                // Humidity lower limits start at 0 and upper limits stop at 100, while corrections
                // span -100 to 100.
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(humLowerEdit.getText().toString()), Double.valueOf(humUpperEdit.getText().toString()),
                        0.0, R.id.tv_hum_alarm_lower);
                break;
            case R.id.rl_hum_alarm_upper:
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(humUpperEdit.getText().toString()), 100.0, Double.valueOf(humLowerEdit.getText().toString()),
                        R.id.tv_hum_alarm_upper);
                break;
            case R.id.rl_exhum_alarm_lower:
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(exHumLowerEdit.getText().toString()), Double.valueOf(exHumUpperEdit.getText().toString()),
                        0.0, R.id.tv_exhum_alarm_lower);
                break;
            case R.id.rl_exhum_alarm_upper:
                showSetValueDialog(getString(R.string.device_ith_hum_setting), Double.valueOf(exHumUpperEdit.getText().toString()), 100.0, Double.valueOf(exHumLowerEdit.getText().toString()),
                        R.id.tv_exhum_alarm_upper);
                break;
            case R.id.rl_hum_correction:
                showSetValueDialog(getString(R.string.device_ith_hum_correction), Double.valueOf(humCorEdit.getText().toString()), 100.0, -100.0, R.id.tv_hum_correction);
                break;
            case R.id.rl_exhum_correction:
                showSetValueDialog(getString(R.string.device_ith_hum_correction), Double.valueOf(exHumCorEdit.getText().toString()), 100.0, -100.0, R.id.tv_exhum_correction);
                break;
            case R.id.rl_ith_interval_layout:
                // Expands or collapses the interval grid and flips the arrow icon to match.
                isIntervalShow = !isIntervalShow;
                if (isIntervalShow) {
                    intervalContainer.setVisibility(View.VISIBLE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_top);
                } else {
                    intervalContainer.setVisibility(View.GONE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_bottom);
                }
                break;
            case R.id.rl_ith_history_layout:
                // Opens the alarm history for this device and channel, passing devId and chNum.
                Intent intent = new Intent(this, Iht20rAlarmHistoryActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("chNum", ibsM1sDeviceBean.getChNum());
                startActivity(intent);
                break;
            case R.id.tv_settings_restore:
                showRestoreDialog();
                break;
        }
    }

    /**
     * Writes the new channel name to the device at once, without waiting for save.
     */
    private void rename(String name) {
        // The current dp values come from the SDK's device data for devId.
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        ITuyaDevice tuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        // Each dp from 118 on holds the names of ten channels, 50 characters each
        String channelNames = deviceBean.getDps().get((118 + ((ibsM1sDeviceBean.getChNum() - 1) / 10)) + "") + "";
        // A missing dp gives the text "null" here. Any value that is not exactly 500 characters is
        // replaced by 500 zeros before the slot is written.
        if (channelNames.length() != 500) {
            channelNames = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        }
        // The name is encoded and sized to 50 characters by strToLen. The rename dialog already
        // rejects names whose encoded form is longer than 50.
        String encodedName = StringUtils.encode(name);
        String s = StringUtils.strToLen(encodedName, 50);
        StringBuilder afterBuilder = new StringBuilder(channelNames);
        // The slot starts at ((chNum - 1) % 10) * 50. For example, channel 13 uses dp 119 and
        // characters 100 to 150 of it. The other nine names in that dp are sent back unchanged.
        afterBuilder.replace(((ibsM1sDeviceBean.getChNum() - 1) % 10) * 50, ((ibsM1sDeviceBean.getChNum() - 1) % 10 + 1) * 50, s);
        DeviceUtils.sendCommand((118 + ((ibsM1sDeviceBean.getChNum() - 1) / 10)) + "", afterBuilder.toString(), tuyaDevice);
    }

    /**
     * Draws one cell per flag in list, labelled with the matching IbsM1sUtils.intervals value plus
     * "min". The selected cell gets the checked background.
     */
    class IntervalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells keep their ViewHolder in the tag, so only new cells are inflated and
            // searched.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(Iht20rSettingsActivity.this).inflate(R.layout.item_ith_sensor_interval, null);
                viewHolder.intervalText = convertView.findViewById(R.id.tv_ith_sensor_interval);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.intervalText.setText(IbsM1sUtils.intervals[position] + "min");
            // Both branches set a background, so a recycled cell never keeps the highlight of the
            // position it showed before.
            if (list.get(position)) {
                viewHolder.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval_check);
            } else {
                viewHolder.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval);
            }
            return convertView;
        }

        class ViewHolder {
            TextView intervalText;
        }
    }

    /**
     * Shows a full-width dialog prefilled with the current name and with the cursor at its end.
     */
    private void showRenameDialog() {
        Dialog renameDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_room_change_name, null);
        renameDialog.setContentView(view);
        Window dialogWindow = renameDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        renameDialog.show();
        EditText editText = renameDialog.findViewById(R.id.room_rename_edittext);
        editText.setText(nameText.getText());
        editText.setSelection(editText.getText().length());
        renameDialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        renameDialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString() != null) {
                    String et = editText.getText().toString();
                    // The limit applies to the encoded length, the same 50-character slot that
                    // rename fills, not to the number of typed characters.
                    if (StringUtils.encode(et).length() > 50) {
                        Toast.makeText(Iht20rSettingsActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                    } else {
                        renameDialog.dismiss();
                        // The on-screen name updates before the command is sent.
                        nameText.setText(editText.getText().toString());
                        rename(editText.getText().toString());
                    }
                } else {
                    renameDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a number dialog for one row. A valid confirm writes the value into the view whose id
     * is viewId and changes nothing else. highValue comes before lowValue in the parameters.
     */
    private void showSetValueDialog(String title, double value, double highValue, double lowValue, int viewId) {
        Dialog valueDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_ith_setting_value, null);
        valueDialog.setContentView(view);
        Window dialogWindow = valueDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        valueDialog.show();
        TextView valueTitle = valueDialog.findViewById(R.id.tv_value_title);
        valueTitle.setText(title);
        EditText valueEdit = valueDialog.findViewById(R.id.et_value);
        // Focus goes to the input and the cursor goes after the start value, so typing extends it.
        valueEdit.requestFocus();
        // The start value is shown with String.valueOf, so 25.0 appears as "25.0".
        valueEdit.setText(String.valueOf(value));
        valueEdit.setSelection(valueEdit.getText().length());
        valueDialog.findViewById(R.id.tv_value_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueDialog.dismiss();
            }
        });
        valueDialog.findViewById(R.id.tv_value_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, or partial input still being typed that Double.valueOf cannot parse
                // (such as "-."), leaves the dialog open with no message. The bounds are inclusive;
                // a value outside them shows both limits and keeps the dialog open.
                String et = valueEdit.getText().toString().trim();
                if (TextUtils.isEmpty(et)) {
                    return;
                }
                try {
                    Double.valueOf(et);
                } catch (NumberFormatException e) {
                    return;
                }
                if (Double.valueOf(et) > highValue) {
                    Toast.makeText(Iht20rSettingsActivity.this, getString(R.string.device_bbq_temp_lowest) + ":" + lowValue
                            + " " + getString(R.string.device_bbq_temp_highest) + ":" + highValue, Toast.LENGTH_SHORT).show();
                } else if (Double.valueOf(et) < lowValue) {
                    Toast.makeText(Iht20rSettingsActivity.this, getString(R.string.device_bbq_temp_lowest) + ":" + lowValue
                            + " " + getString(R.string.device_bbq_temp_highest) + ":" + highValue, Toast.LENGTH_SHORT).show();
                } else {
                    valueDialog.dismiss();
                    // The parsed value is stored without rounding to one decimal. For example,
                    // 12.34 stays 12.34 here, and save later truncates it to 123.
                    double confirm = Double.valueOf(et);
                    // viewId is compared against the text view ids that onClick passes. An id with
                    // no match changes nothing.
                    if (viewId == R.id.tv_temp_alarm_lower) {
                        tempLowerEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_temp_alarm_upper) {
                        tempUpperEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_extemp_alarm_lower) {
                        exTempLowerEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_extemp_alarm_upper) {
                        exTempUpperEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_temp_correction) {
                        tempCorEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_extemp_correction) {
                        exTempCorEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_hum_alarm_lower) {
                        humLowerEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_hum_alarm_upper) {
                        humUpperEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_exhum_alarm_lower) {
                        exHumLowerEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_exhum_alarm_upper) {
                        exHumUpperEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_hum_correction) {
                        humCorEdit.setText(String.valueOf(confirm));
                    } else if (viewId == R.id.tv_exhum_correction) {
                        exHumCorEdit.setText(String.valueOf(confirm));
                    }
                }
            }
        });
    }

    /**
     * A bottom sheet asks whether to restore the defaults. Confirming sends a fixed record on dp
     * 101 and closes the screen; unlike save, it does not check whether chNum is 0.
     */
    private void showRestoreDialog() {
        Dialog restoreDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_restore_defaults, null);
        restoreDialog.setContentView(view);
        Window dialogWindow = restoreDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        restoreDialog.show();
        restoreDialog.findViewById(R.id.restore_default_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDialog.dismiss();
                // The defaults are in tenths: 600 is 60.0 and 800 is 80.0 for the upper limits,
                // and -100 is -10.0 and 100 is 10.0 for the lower ones. They apply to both the
                // built-in and ex sensors. Integer.toHexString(-100) is ffffff9c, so the
                // substrings rely on hexToSize returning four digits.
                String Temp1 = StringUtils.hexToSize(Integer.toHexString(600), 4);
                String Temp2 = StringUtils.hexToSize(Integer.toHexString(-100), 4);
                String Hum1 = StringUtils.hexToSize(Integer.toHexString(800), 4);
                String Hum2 = StringUtils.hexToSize(Integer.toHexString(100), 4);
                StringBuilder builder = new StringBuilder();
                // The layout matches save, low byte first: 600 is 0x0258 and goes out as 5802. The
                // trailing 18 zeros are the four corrections (16 characters) plus interval index
                // 00, for 52 characters in all. The limits are sent for every sensor group,
                // present or not.
                builder.append(StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + Temp1.substring(2, 4) + Temp1.substring(0, 2)
                        + Hum1.substring(2, 4) + Hum1.substring(0, 2)
                        + Temp1.substring(2, 4) + Temp1.substring(0, 2)
                        + Hum1.substring(2, 4) + Hum1.substring(0, 2)
                        + Temp2.substring(2, 4) + Temp2.substring(0, 2)
                        + Hum2.substring(2, 4) + Hum2.substring(0, 2)
                        + Temp2.substring(2, 4) + Temp2.substring(0, 2)
                        + Hum2.substring(2, 4) + Hum2.substring(0, 2)
                        + "000000000000000000");
                ITuyaDevice tuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
                DeviceUtils.sendCommand("101", builder.toString(), tuyaDevice);
                finish();
            }
        });
        restoreDialog.findViewById(R.id.restore_default_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDialog.dismiss();
            }
        });
    }
}
