/*
 * Shows and edits the settings of one connected BLE BBQ thermometer, picked by the "position"
 * extra as an index into the shared SmartApplication.bleDeviceBeans list. onCreate builds the
 * colour table, then initViews binds views and listeners, and initData fills them from the stored
 * device bean and SharedPreferences. User edits go out through BbqBluetoothDataMethod, while
 * device replies reach mOnDataAvailable; that callback updates the bean and redraws the
 * calibration rows on the UI thread. The activity finishes with RESULT_OK and an "isRemove" extra
 * so the caller can tell a disconnect from a removal.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.adapter.BbqDialogAdapter;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.CalibrationBean;
import com.valbenia.smartpro.device.ble.bbq.bean.LockTimeBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the name, screen-lock, ring-time, remove and
 * disconnect rows; the switches, seek bar and calibration buttons use separate anonymous
 * listeners.
 */
public class BleBBQSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView disconnectText,
            removeText,
            nameText,
            screenText,
            firmwareText,
            caNumberText1,
            caNumberText2,
            caNumberText3,
            caNumberText4,
            caNumberText5,
            caNumberText6;

    /**
     * Default probe colours, indexed by probe number minus one, so probe 1 uses bbqNumber1. They
     * are used only when no colour is saved under "color" + address + probe number.
     */
    private int[] colors;
    private RelativeLayout nameLayout,
            muteLayout,
            screenLayout,
            ringLayout;
    private ToggleButton muteSwitch,
            unitSwitch,
            timeModeSwitch;
    private SeekBar brightSeekBar;
    private LinearLayout brightLayout;
    /**
     * Six calibration rows in layout order. Row i serves the i-th entry of the device's probe
     * list, not the probe with number i + 1.
     */
    private List<CalibrationBean> calibrationBeans = new ArrayList<>();
    /**
     * Screen-lock choices. Seconds entries are sent as is, minute entries ×60, and the "Never"
     * entry, whose unit is null, is sent as 0xffff.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    /**
     * Alarm ring-time choices in minutes. The content string is parsed to an int and compared with
     * or sent as the ring time.
     */
    private List<LockTimeBean> alarmTimeBeans = new ArrayList<>();
    /**
     * Index of the edited device in SmartApplication.bleDeviceBeans. It is set in initData, and
     * every listener reads it when it fires.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_setting);
        colors = new int[]{
                getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4),
                getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7),
                getResources().getColor(R.color.bbqNumber8)
        };
        // initViews must run before initData, because initData sets values on the switches and
        // seek bar that initViews looks up and wires.
        initViews();
        initData();
    }

    private void initViews() {
        //布局
        nameLayout = (RelativeLayout) findViewById(R.id.bbq_name_layout);
        muteLayout = (RelativeLayout) findViewById(R.id.rl_bbq_mute_layout);
        screenLayout = (RelativeLayout) findViewById(R.id.bbq_lock_layout);
        ringLayout = (RelativeLayout) findViewById(R.id.bbq_ring_layout);
        brightLayout = (LinearLayout) findViewById(R.id.ll_bbq_brightness_layout);

        //设备名称、固件版本等
        nameText = (TextView) findViewById(R.id.tv_bbq_name);
        screenText = (TextView) findViewById(R.id.tv_bbq_lock_time);
        firmwareText = (TextView) findViewById(R.id.tv_bbq_firmware);
        removeText = (TextView) findViewById(R.id.tv_device_remove);
        disconnectText = (TextView) findViewById(R.id.tv_device_disconnect);

        //开关
        muteSwitch = (ToggleButton) findViewById(R.id.bbq_mute_switch);
        unitSwitch = (ToggleButton) findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = (ToggleButton) findViewById(R.id.bbq_time_mode_switch);

        //探针颜色
        caNumberText1 = (TextView) findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = (TextView) findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = (TextView) findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = (TextView) findViewById(R.id.tv_bbq_probe_ca4);
        caNumberText5 = (TextView) findViewById(R.id.tv_bbq_probe_ca5);
        caNumberText6 = (TextView) findViewById(R.id.tv_bbq_probe_ca6);

        //亮度
        brightSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);

        //校准
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout1),
                (TextView) findViewById(R.id.tv_temp_calibration_unit1),
                (TextView) findViewById(R.id.tv_temp_calibration1),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub1),
                (ImageView) findViewById(R.id.iv_temp_calibration_add1)
        ));
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout2),
                (TextView) findViewById(R.id.tv_temp_calibration_unit2),
                (TextView) findViewById(R.id.tv_temp_calibration2),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub2),
                (ImageView) findViewById(R.id.iv_temp_calibration_add2)
        ));
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout3),
                (TextView) findViewById(R.id.tv_temp_calibration_unit3),
                (TextView) findViewById(R.id.tv_temp_calibration3),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub3),
                (ImageView) findViewById(R.id.iv_temp_calibration_add3)
        ));
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout4),
                (TextView) findViewById(R.id.tv_temp_calibration_unit4),
                (TextView) findViewById(R.id.tv_temp_calibration4),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub4),
                (ImageView) findViewById(R.id.iv_temp_calibration_add4)
        ));
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout5),
                (TextView) findViewById(R.id.tv_temp_calibration_unit5),
                (TextView) findViewById(R.id.tv_temp_calibration5),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub5),
                (ImageView) findViewById(R.id.iv_temp_calibration_add5)
        ));
        calibrationBeans.add(new CalibrationBean(
                (RelativeLayout) findViewById(R.id.rl_calibration_layout6),
                (TextView) findViewById(R.id.tv_temp_calibration_unit6),
                (TextView) findViewById(R.id.tv_temp_calibration6),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub6),
                (ImageView) findViewById(R.id.iv_temp_calibration_add6)
        ));
        nameLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
        removeText.setOnClickListener(this);
        disconnectText.setOnClickListener(this);

        //静音开关
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BbqBluetoothDataMethod.setSoundSwitch(b);
            }
        });

        //温度单位设置
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitSwitch.isChecked()) {
                    unitSwitch.setChecked(true);
                    BbqBluetoothDataMethod.setTempUnit("℉");
                } else {
                    unitSwitch.setChecked(false);
                    BbqBluetoothDataMethod.setTempUnit("℃");
                }
            }
        });

        //保存计时模式
        timeModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("time_mode" + SmartApplication.bleDeviceBeans.get(position).getAddress(), b);
                edit.commit();
            }
        });

        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The brightness goes out only when the drag ends, so moving the thumb sends one
            // command rather than one per progress step. setProgress in initData sends nothing,
            // because onProgressChanged is empty.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BbqBluetoothDataMethod.setDisplayBrightness(seekBar.getProgress());

            }
        });
    }

    private void initData() {

        // Defaults to 0 when the extra is absent. Every later lookup indexes bleDeviceBeans with
        // this value.
        position = getIntent().getIntExtra("position", 0);

        SharedPreferences share = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A device with no saved entry starts in timer mode true.
        boolean timeMode = share.getBoolean("time_mode" + SmartApplication.bleDeviceBeans.get(position).getAddress(), true);
        timeModeSwitch.setChecked(timeMode);

        //如果是单探针，亮度、屏幕时间没有搜到会隐藏的。
        if (SmartApplication.bleDeviceBeans.get(position).getProbeSum() == 1) {
            muteLayout.setVisibility(View.GONE);
            brightLayout.setVisibility(View.GONE);
            screenLayout.setVisibility(View.GONE);
        } else {
            muteLayout.setVisibility(View.VISIBLE);
            brightLayout.setVisibility(View.VISIBLE);
            screenLayout.setVisibility(View.VISIBLE);
        }

        // Routes this device connection's characteristic reads to mOnDataAvailable while this
        // screen is open.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);

        initCalibration();
        if (SmartApplication.bleDeviceBeans.get(position).getDevName() != null)
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());

        if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getFirmwareVersion() != null)
            firmwareText.setText(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getFirmwareVersion());
        // Sleep time is in seconds. Zero or less leaves the label as laid out, under 60 shows
        // seconds, 65535 shows "never", and anything else shows whole minutes. For example 120
        // shows "2min", and 90 shows "1min" because of integer division.
        if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() > 0) {
            if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() < 60) {
                screenText.setText(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() + "s");
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() == 65535) {
                screenText.setText(getString(R.string.device_bbq_display_never));
            } else {
                screenText.setText(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() / 60 + "min");
            }
        }
        muteSwitch.setChecked(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSoundSwitch());
        brightSeekBar.setProgress(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBrightness());
        // Only "℃" leaves the switch unchecked; any other unit string, including null, checks it
        // (℉).
        if ("℃".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
            unitSwitch.setChecked(false);
        } else {
            unitSwitch.setChecked(true);
        }
        alarmTimeBeans.add(new LockTimeBean("5", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("10", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("15", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("20", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("25", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("30", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("35", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("40", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("45", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("50", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("55", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("60", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("90", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("120", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("150", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("180", getString(R.string.device_time_min), false));

        lockTimeBeans.add(new LockTimeBean("5", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("10", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("30", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("1", "Minute", false));
        lockTimeBeans.add(new LockTimeBean("2", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("5", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("10", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("15", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("30", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("60", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("Never", null, false));

        // Marks the lock-time entry that equals the current sleep time. "Never" is tested first
        // because its unit is null and getUnit().equals would throw. For example, a sleep time of
        // 120 matches the "2 Minutes" entry (2 × 60).
        for (int i = 0; i < lockTimeBeans.size(); i++) {
            if (lockTimeBeans.get(i).getContent().equals("Never")) {
                if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() == 65535) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else if (lockTimeBeans.get(i).getUnit().equals("Seconds")) {
                if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() == Integer.valueOf(lockTimeBeans.get(i).getContent())) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else {
                if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getSleepTime() == Integer.valueOf(lockTimeBeans.get(i).getContent()) * 60) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            }

        }

        // Marks the ring-time entry whose minute value equals the device's ring time. If nothing
        // matches, no entry is checked.
        for (int i = 0; i < alarmTimeBeans.size(); i++) {
            if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getRingTime() == Integer.valueOf(alarmTimeBeans.get(i).getContent())) {
                alarmTimeBeans.get(i).setCheck(true);
            } else {
                alarmTimeBeans.get(i).setCheck(false);
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Paints each probe's number badge with its saved colour, or with the default from colors.
        // Probe numbers other than 1–6 leave drawable null and are skipped.
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            String address = SmartApplication.bleDeviceBeans.get(position).getAddress();
            int probeNum = ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum();
            // colors[probeNum - 1] is evaluated even when a saved colour exists, so the probe
            // number must be between 1 and 8 for this line.
            String color = sharedPreferences.getString("color" + address + probeNum, StringUtils.toHexColor(colors[probeNum - 1]));

            GradientDrawable drawable = null;

            if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 1) {
                drawable = (GradientDrawable) caNumberText1.getBackground();
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 2) {
                drawable = (GradientDrawable) caNumberText2.getBackground();
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 3) {
                drawable = (GradientDrawable) caNumberText3.getBackground();
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 4) {
                drawable = (GradientDrawable) caNumberText4.getBackground();
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 5) {
                drawable = (GradientDrawable) caNumberText5.getBackground();
            } else if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 6) {
                drawable = (GradientDrawable) caNumberText6.getBackground();
            }

            if (drawable != null) {
                // Changes the badge's background drawable in place. The saved string must be a
                // colour Color.parseColor accepts.
                drawable.setColor(Color.parseColor(color));
            }

        }
    }

    /**
     * Redraws one calibration row per probe, converting the raw tenth-degree offset to the
     * displayed unit. It is called from initData and again on the UI thread after a unit or
     * compensation read. setOnClickListener replaces earlier listeners, so repeated calls don't
     * stack handlers.
     */
    private void initCalibration() {
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            // Rows are only ever made visible here. Rows beyond the probe count keep their layout
            // visibility, and more than six probes would overrun calibrationBeans.
            calibrationBeans.get(i).getLayout().setVisibility(View.VISIBLE);
            calibrationBeans.get(i).getUnitText().setText(SmartApplication.bleDeviceBeans.get(position).getUnit());
            // Worked example for a raw value of 36: ℃ gives 36 / 1.8 / 10 = 2.0, and ℉ gives 36 /
            // 10 = 3.6, each rounded half-up to one decimal. For any other unit the text stays as
            // it was.
            if ("℃".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
//                校准值  = 10倍数据 ÷ 1.8 ÷10 ,保留一位小数点
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal((((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen() / 1.8 / 10)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            } else if ("℉".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
//                校准值  = 10倍数据 ÷10 ,保留一位小数点
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal((((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen() / 10.0)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            }
            // A faulty probe greys out its value and disables the value text, but the add and
            // subtract icons below stay clickable.
            if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getCompenText().setEnabled(false);
            } else {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getCompenText().setEnabled(true);
            }
            // A final copy of the loop index that the anonymous listeners can capture, so each row
            // acts on its own probe.
            final int finalI = i;
            calibrationBeans.get(i).getCompenText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The displayed text is the source of the current value. An empty text does
                    // nothing, and a non-numeric text would make Double.valueOf throw.
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString()))
                        showCalibrationDialog(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()));
                }
            });
            calibrationBeans.get(i).getSubImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps the displayed value by 0.1 in the current unit. setCompenValue
                    // converts it back to raw units, and the label only changes when the device's
                    // reply triggers initCalibration.
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString()))
                        setCompenValue(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) - 0.1);
                }
            });
            calibrationBeans.get(i).getAddImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString()))
                        setCompenValue(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) + 0.1);
                }
            });


        }
    }

    /**
     * Handles characteristic reads for this screen. It finds the bean whose address matches the
     * reporting device and falls back to position when none does. The value is turned into a hex
     * string, and its first byte selects what gets updated.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                int index = position;
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        index = i;
                        break;
                    }
                }

                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName() + " read " + characteristic.getUuid().toString() + " -> " + data);
                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    // Drops the first two hex characters, the one-byte command code, leaving the
                    // payload for the parser.
                    String values = data.substring(2, data.length());
                    // Codes "09" (temperature compensation) and "03" (unit) change what the
                    // calibration rows show, so they are redrawn with runOnUiThread to touch the
                    // views on the main thread. Ring time and name are only stored in the bean.
                    if (data.startsWith("09")) {
                        BbqBluetoothDataMethod.initTempCompen(values, index);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initCalibration();
                            }
                        });
                    } else if (data.startsWith("03")) {
                        BbqBluetoothDataMethod.initTempUnit(values, index);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initCalibration();
                            }
                        });
                    } else if (data.startsWith("13")) {
                        BbqBluetoothDataMethod.initRingTime(values, index);
                    } else if (data.startsWith("fd")) {
                        BbqBluetoothDataMethod.initDeviceName(values, index);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    // Reads on the ff01 characteristic carry temperatures. They are passed whole,
                    // without stripping a command byte.
                    BbqBluetoothDataMethod.initCurrentTemp(data, index);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbq_name_layout:
                showRenameDialog();
                break;
            case R.id.bbq_ring_layout:
                showRingTimeDialog(alarmTimeBeans);
                break;
            case R.id.bbq_lock_layout:
                showLockTimeDialog(lockTimeBeans);
                break;
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
            // Disconnect only reports isRemove=false to the caller and leaves the device list and
            // preferences untouched.
            case R.id.tv_device_disconnect:

                Intent removeIntent = new Intent();
                removeIntent.putExtra("isRemove", false);
                setResult(RESULT_OK, removeIntent);
                finish();

                break;
        }
    }

    /**
     * Converts a displayed offset to the device's raw tenths of a degree Fahrenheit and sends it.
     * The 0.01 nudge away from zero keeps floating error from losing a step when truncating: 0.3 -
     * 0.1 is 0.19999999999999998, which ×10 truncates to 1, while the nudged 0.2099… gives 2. For
     * ℃, 2.0 becomes 2.01, then 20.1, then (int) 20, then 20 × 9 / 5 = 36, the inverse of
     * initCalibration's 36 → 2.0.
     */
    private void setCompenValue(int probeNum, double value) {
        if (value < 0) {
            value = value - 0.01;
        } else {
            value = value + 0.01;
        }
        value = value * 10;
        if (SmartApplication.bleDeviceBeans.get(position).getUnit().equals("℃")) {
            // The cast applies to value before the multiply, so this is integer arithmetic with
            // truncation toward zero. For example, -2.0 ℃ gives -20 × 9 / 5 = -36.
            value = (int) value * 9 / 5;
        }
        // Raw limit of ±340, which is ±34.0 ℉ or about ±18.9 ℃ on screen (340 / 1.8 / 10). These
        // match the limits enforced in showCalibrationDialog.
        if (value > 340) {
            value = 340;
        } else if (value < -340) {
            value = -340;
        }
        BbqBluetoothDataMethod.setTempCompen(probeNum, (int) value);
    }

    /**
     * Opens a dialog at 80% of the screen width to type an offset for the probe numbered number,
     * starting from its displayed value in the current unit.
     */
    private void showCalibrationDialog(final int number, double temp) {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        final View contentView = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(contentView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        final EditText editText = (EditText) contentView.findViewById(R.id.et_compensation_value);
        TextView compUnit = (TextView) contentView.findViewById(R.id.tv_compensation_unit);
        compUnit.setText(SmartApplication.bleDeviceBeans.get(position).getUnit());
        editText.setText(temp + "");
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        // Clamps typed input to ±18.9 in ℃ or ±34 in any other unit. The setText inside
        // onTextChanged calls this watcher again, and that second pass is in range, so it stops
        // there. Partial input such as "-" fails to parse and is left alone.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (SmartApplication.bleDeviceBeans.get(position).getUnit().equals("℃")) {
                        if (Double.parseDouble(editText.getText().toString()) > 18.9) {
                            editText.setText(String.valueOf(18.9));
                        } else if (Double.parseDouble(editText.getText().toString()) < -18.9) {
                            editText.setText(String.valueOf(-18.9));
                        }
                        editText.setSelection(editText.getText().length());
                    } else {

                        if (Double.parseDouble(editText.getText().toString()) > 34) {
                            editText.setText(String.valueOf(34.0));
                        } else if (Double.parseDouble(editText.getText().toString()) < -34) {
                            editText.setText(String.valueOf(-34.0));
                        }
                        editText.setSelection(editText.getText().length());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentView.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog closes before the value is parsed. An unparsable entry is dropped silently
        // and nothing is sent.
        contentView.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    setCompenValue(number, Double.valueOf(editText.getText().toString()));
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Renames the device. The typed text is converted with StringUtils.str2Hex, and the length
     * limit of 12 applies to that converted string, not to the number of typed characters.
     */
    private void showRenameDialog() {
        final Dialog dialog = new Dialog(this);
        View contentView = View.inflate(this, R.layout.dialog_room_change_name, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = (EditText) contentView.findViewById(R.id.room_rename_edittext);
        editText.setText(nameText.getText());
        editText.setSelection(editText.getText().length());
        contentView.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String trim = editText.getText().toString();
                String str = StringUtils.str2Hex(trim);
                // The empty check runs after the conversion but before anything is sent. On
                // success only the label and the device are updated, not the stored bean's name.
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(BleBBQSettingActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                if (str.length() > 12) {
                    Toast.makeText(BleBBQSettingActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                    return;
                }
                BbqBluetoothDataMethod.setDeviceName(str);
                nameText.setText(trim);
            }
        });
    }

    /**
     * Confirming removal deletes the entry at position from the shared device list and saves the
     * whole list as JSON under "BlueToothDevice". commit writes synchronously before the result is
     * returned with isRemove=true.
     */
    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View contentView = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        contentView.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Entries after position shift down by one, so position no longer points at this
                // device. finish() follows right away for that reason.
                SmartApplication.bleDeviceBeans.remove(position);
                String gsonDevice = new Gson().toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("BlueToothDevice", gsonDevice);
                editor.commit();

                Intent removeIntent = new Intent();
                removeIntent.putExtra("isRemove", true);
                setResult(RESULT_OK, removeIntent);
                finish();

            }
        });


    }

    /**
     * Lists the lock-time choices at 80% × 60% of the screen. Tapping one sends the sleep time in
     * seconds, updates the label, and moves the check mark in the shared list so the next dialog,
     * built with a new adapter, shows the choice.
     */
    private void showLockTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        final View contentView = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(contentView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        params.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        ListView listView = (ListView) contentView.findViewById(R.id.lv_dialog_bbq_setting);
        BbqDialogAdapter adapter = new BbqDialogAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This position parameter is the tapped row index and hides the field of the same
            // name, which holds the device index.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).getContent().equals("Never")) {
                    BbqBluetoothDataMethod.setSleepTime(0xffff);
                } else if (list.get(position).getUnit().equals("Seconds")) {
                    BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()));
                } else {
                    BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()) * 60);
                }
                dialog.dismiss();
                // list and lockTimeBeans are the same list when called from onClick, so the tapped
                // row is read here. A null unit marks "Never", and every non-second entry is shown
                // as "min", so "1 Minute" reads "1min".
                if (lockTimeBeans.get(position).getUnit() == null) {
                    screenText.setText(getString(R.string.device_bbq_display_never));
                } else if (lockTimeBeans.get(position).getUnit().equals("Seconds")) {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "s");
                } else {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "min");
                }
                for (int i = 0; i < lockTimeBeans.size(); i++) {
                    if (i == position) {
                        lockTimeBeans.get(i).setCheck(true);
                    } else {
                        lockTimeBeans.get(i).setCheck(false);
                    }
                }
            }
        });
    }

    /**
     * Works like showLockTimeDialog for the alarm ring time: the tapped entry's minute value is
     * sent as an int, and its check flag is set while the others are cleared.
     */
    private void showRingTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        final View contentView = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(contentView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        params.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        ListView listView = (ListView) contentView.findViewById(R.id.lv_dialog_bbq_setting);
        BbqDialogAdapter adapter = new BbqDialogAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BbqBluetoothDataMethod.setRingTime(Integer.valueOf(list.get(position).getContent()));
                dialog.dismiss();
                for (int i = 0; i < alarmTimeBeans.size(); i++) {
                    if (i == position) {
                        alarmTimeBeans.get(i).setCheck(true);
                    } else {
                        alarmTimeBeans.get(i).setCheck(false);
                    }
                }
            }
        });
    }

}
