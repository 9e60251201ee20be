/*
 * Shows and edits the settings of one Bluetooth barbecue thermometer, chosen by the "position"
 * intent extra as an index into the shared list SmartApplication.bleDeviceBeans. onCreate builds
 * the colour table, initViews binds the views and attaches listeners that send each change to the
 * device through BbqBluetoothDataMethod, and initData then fills the views and option lists from
 * the stored device bean. Dialogs for the name, screen sleep time, ring time, probe calibration
 * and removal either send commands or rewrite the saved device list. Replies read back from the
 * device arrive in mOnDataAvailable, registered on SmartApplication.mBLE, which updates the shared
 * beans and redraws the calibration rows on the UI thread. Compensation values travel as whole
 * tenths of a degree Fahrenheit and are converted for display when the device unit is ℃.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.CalibrationBean;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqDialogAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.LockTimeBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BleBBQSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nameLayout;
    private RelativeLayout muteLayout;
    private RelativeLayout screenLayout;
    private RelativeLayout ringLayout;
    private LinearLayout brightLayout;

    private TextView nameText;
    private TextView screenText;
    private TextView firmwareText;
    private TextView removeText;
    private TextView disconnectText;
    private TextView caNumberText1;
    private TextView caNumberText2;
    private TextView caNumberText3;
    private TextView caNumberText4;
    private TextView caNumberText5;
    private TextView caNumberText6;

    private ToggleButton muteSwitch;
    private ToggleButton unitSwitch;
    private ToggleButton timeModeSwitch;

    private SeekBar brightSeekBar;

    /**
     * Default probe colours, indexed by probe number minus one, so probe 1 uses colors[0]; there
     * are eight entries while only six probe badges exist on screen.
     */
    private int[] colors;

    /**
     * Index of this device in SmartApplication.bleDeviceBeans; it is read in initData and used by
     * nearly every method, so it must be set before any of them touches the shared list.
     */
    private int position;

    /**
     * Six calibration rows in layout order; row i is paired with the i-th probe of the device
     * bean, not with a probe number.
     */
    private List<CalibrationBean> calibrationBeans = new ArrayList<>();

    /**
     * Screen sleep-time options; each entry's content and unit convert to seconds, with "Never"
     * carrying a null unit.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    /**
     * Ring-time options whose content is a count of minutes, sent to the device as that number
     * unchanged.
     */
    private List<LockTimeBean> alarmTimeBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_setting);
        // The colour table is built before initData, because initData reads it for the default
        // probe badge colours.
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
        // initViews must run first: it attaches the switch listeners, so the setChecked calls in
        // initData then fire them whenever the restored state differs from the layout default.
        initViews();
        initData();
    }

    private void initViews() {
        nameLayout = (RelativeLayout) findViewById(R.id.bbq_name_layout);
        muteLayout = (RelativeLayout) findViewById(R.id.rl_bbq_mute_layout);
        screenLayout = (RelativeLayout) findViewById(R.id.bbq_lock_layout);
        ringLayout = (RelativeLayout) findViewById(R.id.bbq_ring_layout);
        brightLayout = (LinearLayout) findViewById(R.id.ll_bbq_brightness_layout);

        nameText = (TextView) findViewById(R.id.tv_bbq_name);
        screenText = (TextView) findViewById(R.id.tv_bbq_lock_time);
        firmwareText = (TextView) findViewById(R.id.tv_bbq_firmware);
        removeText = (TextView) findViewById(R.id.tv_device_remove);
        disconnectText = (TextView) findViewById(R.id.tv_device_disconnect);

        muteSwitch = (ToggleButton) findViewById(R.id.bbq_mute_switch);
        unitSwitch = (ToggleButton) findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = (ToggleButton) findViewById(R.id.bbq_time_mode_switch);

        caNumberText1 = (TextView) findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = (TextView) findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = (TextView) findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = (TextView) findViewById(R.id.tv_bbq_probe_ca4);
        caNumberText5 = (TextView) findViewById(R.id.tv_bbq_probe_ca5);
        caNumberText6 = (TextView) findViewById(R.id.tv_bbq_probe_ca6);

        brightSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);

        // The six rows are built in a fixed order so that initCalibration can use the probe list
        // index directly as the row index.
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout1), (TextView) findViewById(R.id.tv_temp_calibration_unit1), (TextView) findViewById(R.id.tv_temp_calibration1), (ImageView) findViewById(R.id.iv_temp_calibration_sub1), (ImageView) findViewById(R.id.iv_temp_calibration_add1)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout2), (TextView) findViewById(R.id.tv_temp_calibration_unit2), (TextView) findViewById(R.id.tv_temp_calibration2), (ImageView) findViewById(R.id.iv_temp_calibration_sub2), (ImageView) findViewById(R.id.iv_temp_calibration_add2)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout3), (TextView) findViewById(R.id.tv_temp_calibration_unit3), (TextView) findViewById(R.id.tv_temp_calibration3), (ImageView) findViewById(R.id.iv_temp_calibration_sub3), (ImageView) findViewById(R.id.iv_temp_calibration_add3)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout4), (TextView) findViewById(R.id.tv_temp_calibration_unit4), (TextView) findViewById(R.id.tv_temp_calibration4), (ImageView) findViewById(R.id.iv_temp_calibration_sub4), (ImageView) findViewById(R.id.iv_temp_calibration_add4)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout5), (TextView) findViewById(R.id.tv_temp_calibration_unit5), (TextView) findViewById(R.id.tv_temp_calibration5), (ImageView) findViewById(R.id.iv_temp_calibration_sub5), (ImageView) findViewById(R.id.iv_temp_calibration_add5)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout6), (TextView) findViewById(R.id.tv_temp_calibration_unit6), (TextView) findViewById(R.id.tv_temp_calibration6), (ImageView) findViewById(R.id.iv_temp_calibration_sub6), (ImageView) findViewById(R.id.iv_temp_calibration_add6)));

        nameLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
        removeText.setOnClickListener(this);
        disconnectText.setOnClickListener(this);

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state goes straight to the device as the sound switch value, with no
                // local copy kept here.
                BbqBluetoothDataMethod.setSoundSwitch(b);
            }
        });

        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means Fahrenheit and unchecked Celsius, the same mapping initData uses
                // when restoring the switch from the bean's unit.
                if (b) {
                    BbqBluetoothDataMethod.setTempUnit("℉");
                } else {
                    BbqBluetoothDataMethod.setTempUnit("℃");
                }
            }
        });

        timeModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The time mode is stored only in local preferences, keyed per device address, so
                // each thermometer keeps its own choice; the listener reads position, which
                // initData sets before it calls setChecked.
                SharedPreferences.Editor editor = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE).edit();
                editor.putBoolean("time_mode" + SmartApplication.bleDeviceBeans.get(position).getAddress(), b);
                editor.commit();
            }
        });


        // Brightness is sent only when the user lifts the finger, so dragging does not send a
        // command for each step, and the setProgress call in initData sends nothing because it
        // triggers only onProgressChanged.
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p1, boolean p2) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BbqBluetoothDataMethod.setDisplayBrightness(seekBar.getProgress());
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to 0, the first device in the shared list, when the caller gives no position.
        position = intent.getIntExtra("position", 0);
        // The default of true applies when no time mode was ever saved for this address.
        boolean timeMode = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE).getBoolean("time_mode" + SmartApplication.bleDeviceBeans.get(position).getAddress(), true);
        timeModeSwitch.setChecked(timeMode);
        // Devices of type 1 hide the mute, brightness and screen-lock rows; any other type shows
        // them.
        if (SmartApplication.bleDeviceBeans.get(position).getDevType() == 1) {
            muteLayout.setVisibility(View.GONE);
            brightLayout.setVisibility(View.GONE);
            screenLayout.setVisibility(View.GONE);
        } else {
            muteLayout.setVisibility(View.VISIBLE);
            brightLayout.setVisibility(View.VISIBLE);
            screenLayout.setVisibility(View.VISIBLE);
        }

        // Replies to characteristic reads are routed to this screen's listener while it is shown.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);

        initCalibration();

        if (SmartApplication.bleDeviceBeans.get(position).getDevName() != null) {
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());
        }

        if (SmartApplication.bleDeviceBeans.get(position).getFirmwareVersion() != null) {
            firmwareText.setText(SmartApplication.bleDeviceBeans.get(position).getFirmwareVersion());
        }

        // Sleep time is in seconds: under 60 shows seconds, 65535 is the value the code treats as
        // "never", and anything else is shown in whole minutes by integer division, e.g. 300 gives
        // "5min"; 0 or a negative value leaves the label as the layout set it.
        if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() > 0) {
            if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() < 60) {
                screenText.setText(SmartApplication.bleDeviceBeans.get(position).getSleepTime() + "s");
            } else if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() == 65535) {
                screenText.setText(getString(R.string.device_bbq_display_never));
            } else {
                screenText.setText(SmartApplication.bleDeviceBeans.get(position).getSleepTime() / 60 + "min");
            }
        }

        muteSwitch.setChecked(SmartApplication.bleDeviceBeans.get(position).getSoundSwitch());

        brightSeekBar.setProgress(SmartApplication.bleDeviceBeans.get(position).getBrightness());

        // Any unit other than the exact string "℃" switches to Fahrenheit.
        if ("℃".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
            unitSwitch.setChecked(false);
        } else {
            unitSwitch.setChecked(true);
        }

        alarmTimeBeans.add(new LockTimeBean("5", "Minute", false));
        alarmTimeBeans.add(new LockTimeBean("10", "Minute", false));
        alarmTimeBeans.add(new LockTimeBean("15", "Minute", false));
        alarmTimeBeans.add(new LockTimeBean("20", "Minute", false));
        alarmTimeBeans.add(new LockTimeBean("25", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("30", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("35", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("40", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("45", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("50", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("55", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("60", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("90", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("120", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("150", "Minutes", false));
        alarmTimeBeans.add(new LockTimeBean("180", "Minutes", false));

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

        // Marks the option that matches the stored sleep time; the "Never" test must come first
        // because that entry has a null unit and getUnit().equals would throw on it.
        for (int i = 0; i < lockTimeBeans.size(); i++) {
            if (lockTimeBeans.get(i).getContent().equals("Never")) {
                if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() == 65535) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else {
                if (lockTimeBeans.get(i).getUnit().equals("Seconds")) {
                    if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() == Integer.valueOf(lockTimeBeans.get(i).getContent())) {
                        lockTimeBeans.get(i).setCheck(true);
                    } else {
                        lockTimeBeans.get(i).setCheck(false);
                    }
                } else {
                    // Non-second options are minutes, so they are compared in seconds, e.g. "2
                    // Minutes" matches a stored sleep time of 120.
                    if (SmartApplication.bleDeviceBeans.get(position).getSleepTime() == (Integer.valueOf(lockTimeBeans.get(i).getContent()) * 60)) {
                        lockTimeBeans.get(i).setCheck(true);
                    } else {
                        lockTimeBeans.get(i).setCheck(false);
                    }
                }
            }
        }

        // Ring time is compared as minutes, e.g. a stored value of 90 checks the "90" entry; a
        // value not in the list leaves every entry unchecked.
        for (int i = 0; i < alarmTimeBeans.size(); i++) {
            if (SmartApplication.bleDeviceBeans.get(position).getRingTime() == Integer.valueOf(alarmTimeBeans.get(i).getContent())) {
                alarmTimeBeans.get(i).setCheck(true);
            } else {
                alarmTimeBeans.get(i).setCheck(false);
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        for (int j = 0; j < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); j++) {
            String address = SmartApplication.bleDeviceBeans.get(position).getAddress();
            int num = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum();
            // The saved colour key joins the address and probe number, e.g. "color" + address +
            // "3" for probe 3; probe numbers must be at least 1 or colors[num - 1] fails, and the
            // fallback is the default colour in hex form.
            String colorString = sharedPreferences.getString("color" + address + num, StringUtils.toHexColor(colors[num - 1]));

            GradientDrawable gradientDrawable = null;
            // Only probe numbers 1 to 6 have a badge; any other number leaves gradientDrawable
            // null and the probe is skipped.
            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 1) {
                gradientDrawable = (GradientDrawable) caNumberText1.getBackground();
            } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 2) {
                gradientDrawable = (GradientDrawable) caNumberText2.getBackground();
            } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 3) {
                gradientDrawable = (GradientDrawable) caNumberText3.getBackground();
            } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 4) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 5) {
                gradientDrawable = (GradientDrawable) caNumberText5.getBackground();
            } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(j).getProbeNum() == 6) {
                gradientDrawable = (GradientDrawable) caNumberText6.getBackground();
            }
            if (gradientDrawable != null) {
                // The badge background must be a GradientDrawable for the cast above; its fill is
                // recoloured in place.
                gradientDrawable.setColor(Color.parseColor(colorString));
            }
        }
    }

    /**
     * Called from initData and again on the UI thread whenever the device reports compensation or
     * unit data, so it must be safe to repeat: each call sets the text again and replaces the
     * click listeners rather than adding more.
     */
    private void initCalibration() {
        // Locale.US keeps the decimal separator a dot, so the shown text can be parsed back with
        // Double.valueOf in the click handlers below.
        DecimalFormat format = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
        // Fills one row per probe, so a device with more than six probes would run past the six
        // rows; rows beyond the probe count are not hidden here.
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
            calibrationBeans.get(i).getLayout().setVisibility(View.VISIBLE);
            calibrationBeans.get(i).getUnitText().setText(SmartApplication.bleDeviceBeans.get(position).getUnit());
            if ("℃".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
                // The stored value is tenths of a degree Fahrenheit, so Celsius divides by 1.8 and
                // then by 10, e.g. 23 shows as 23 / 1.8 / 10 ≈ 1.28, formatted "1.3"; a unit that
                // is neither symbol leaves the text unchanged.
                calibrationBeans.get(i).getCompenText().setText(format.format(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getTempCompen() / 1.8 / 10.0));
            } else if ("℉".equals(SmartApplication.bleDeviceBeans.get(position).getUnit())) {
                calibrationBeans.get(i).getCompenText().setText(format.format(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getTempCompen() / 10.0));
            }
            // A faulty probe has its value and unit greyed out and its value text disabled, so
            // tapping the value does not open the dialog.
            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).isFault()) {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getCompenText().setEnabled(false);
            } else {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getCompenText().setEnabled(true);
            }

            // The loop index is copied into a final local so the listeners below can capture it.
            final int finalI = i;
            calibrationBeans.get(i).getCompenText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current value is parsed from the shown text, so the dialog opens with
                    // exactly what the row displays.
                    BleBBQSettingActivity.this.showCalibrationDialog(SmartApplication.bleDeviceBeans.get(BleBBQSettingActivity.this.position).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()));
                }
            });

            calibrationBeans.get(i).getSubImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each step moves by 0.1 in the displayed unit; the new value is only sent,
                    // and the row changes once the device reports the new compensation and
                    // initCalibration runs again.
                    BleBBQSettingActivity.this.setCompenValue(SmartApplication.bleDeviceBeans.get(BleBBQSettingActivity.this.position).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) - 0.1);
                }
            });

            calibrationBeans.get(i).getAddImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BleBBQSettingActivity.this.setCompenValue(SmartApplication.bleDeviceBeans.get(BleBBQSettingActivity.this.position).getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) + 0.1);
                }
            });
        }
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Rename, lock time, ring time and remove open dialogs; disconnect closes the link and
        // returns RESULT_OK, but does nothing when SmartApplication.mBLE is null.
        switch (v.getId()) {
            case R.id.bbq_name_layout:
                showRenameDialog();
                break;
            case R.id.bbq_lock_layout:
                showLockTimeDialog(lockTimeBeans);
                break;
            case R.id.bbq_ring_layout:
                showRingTimeDialog(alarmTimeBeans);
                break;
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
            case R.id.tv_device_disconnect:
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    BleBBQSettingActivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修补校准值
     **/
    private void setCompenValue(int number, double value) {
        // Converts a compensation value in the displayed unit to whole tenths of a degree
        // Fahrenheit, limits it to ±340 (±34.0 ℉) and sends it for the given probe number.
        double comValue;

        // The 0.01 nudge moves the value away from zero before truncation, so a product that falls
        // just short of a whole number of tenths is not cut down by one; the sign test keeps
        // negative values symmetric, e.g. -1.3 becomes -1.31.
        comValue = value < 0 ? value - 0.01 : value + 0.01;

        // The cast truncates toward zero, e.g. 1.31 * 10 = 13.1 gives 13 and -13.1 gives -13.
        int tempCompen = (int) (comValue * 10);
        if (SmartApplication.bleDeviceBeans.get(position).getUnit().equals("℃")) {
            // Celsius tenths become Fahrenheit tenths with integer arithmetic, e.g. 13 * 9 = 117,
            // and 117 / 5 = 23.
            tempCompen = tempCompen * 9 / 5;
        }
        if (tempCompen > 340) {
            tempCompen = 340;
        } else if (tempCompen < -340) {
            tempCompen = -340;
        }
        BbqBluetoothDataMethod.setTempCompen(number, tempCompen);
    }

    /**
     * number is the probe number sent to the device; value is the shown compensation used to
     * prefill the input.
     */
    private void showCalibrationDialog(final int number, final double value) {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog takes 80% of the screen width; the height is left to the layout.
        layoutParams.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.et_compensation_value);
        TextView unit = (TextView) dialog.findViewById(R.id.tv_compensation_unit);
        unit.setText(SmartApplication.bleDeviceBeans.get(position).getUnit());
        editText.setText(value + "");
        editText.requestFocus();
        editText.setSelection(editText.getText().length());

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Input that is not a number throws in Double.valueOf and is caught, so the
                    // dialog just closes and nothing is sent.
                    setCompenValue(number, Double.valueOf(editText.getText().toString()));
                } catch (Exception e) {

                }
            }
        });
    }

    private void showRenameDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_room_change_name, null);
        dialog.setContentView(view);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.room_rename_edittext);
        editText.setText(nameText.getText());
        editText.setSelection(editText.getText().length());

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
                String name = editText.getText().toString();
                // The name is sent as a hex string, and the length limit applies to that hex form
                // rather than to the typed text.
                String nameHex = StringUtils.str2Hex(name);
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BleBBQSettingActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else if (nameHex.length() > 12) {
                    Toast.makeText(BleBBQSettingActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                } else {
                    // Only the label is updated here; the stored device bean keeps its old name.
                    BbqBluetoothDataMethod.setDeviceName(nameHex);
                    nameText.setText(name);
                }
            }
        });
    }

    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();

        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The link is closed before the device is dropped from the list, as the disconnect
                // button does.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }

                SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);

                // Removes this device from the shared in-memory list and saves the whole remaining
                // list as JSON under "BlueToothDevice"; commit writes synchronously, so the saved
                // list is up to date before the screen finishes.
                SmartApplication.bleDeviceBeans.remove(position);
                Gson gson = new Gson();
                String deviceListStr = gson.toJson(SmartApplication.bleDeviceBeans);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("BlueToothDevice", deviceListStr);
                editor.commit();

                // RESULT_OK tells the calling screen that the device list changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * list is the same object as lockTimeBeans, since onClick passes that field, so the option
     * list and the checked state updated below are one list.
     */
    private void showLockTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The list dialog uses 80% of the screen width and 60% of its height.
        layoutParams.width = (int) (width * 0.8);
        layoutParams.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new BbqDialogAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Converts the choice to seconds: "Never" sends 65535, second options send their
                // number, and minute options send it times 60, e.g. "5 Minutes" sends 300.
                if (list.get(position).getContent().equals("Never")) {
                    BbqBluetoothDataMethod.setSleepTime(65535);
                } else {
                    if (list.get(position).getUnit().equals("Seconds")) {
                        BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()));
                    } else {
                        BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()) * 60);
                    }
                }

                dialog.dismiss();

                // The label follows the same formats as initData: "Never" has a null unit and
                // shows the never text, otherwise the number with "s" or "min".
                if (lockTimeBeans.get(position).getUnit() == null) {
                    screenText.setText(getString(R.string.device_bbq_display_never));
                } else if (lockTimeBeans.get(position).getUnit().equals("Seconds")) {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "s");
                } else {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "min");
                }

                // Moves the check mark to the chosen row so the list shows it the next time the
                // dialog opens.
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
     * Works like showLockTimeDialog, but the choice is sent as minutes unchanged and no label on
     * the screen is updated.
     */
    private void showRingTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.8);
        layoutParams.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new BbqDialogAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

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

    /**
     * Created with the activity and registered on SmartApplication.mBLE in initData; read
     * callbacks can arrive off the main thread, so any view work is posted with runOnUiThread.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored entirely.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Finds the device in the shared list by the address the reply came from, falling
                // back to this screen's device when no bean has that address.
                int dev = position;
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        dev = i;
                        break;
                    }
                }

                // The value is handled as a hex string, two characters per byte, so the first byte
                // is the first two characters.
                String hex = StringUtils.bytesToHexString(characteristic.getValue());

                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    // The command type is read from the full value, the payload after the first byte is parsed
                    String payload = hex.substring(2, hex.length());
                    // The first byte picks the parser: "09" compensation and "03" unit both redraw
                    // the calibration rows, since the unit changes both the label and the Celsius
                    // conversion.
                    if (hex.startsWith("09")) {
                        BbqBluetoothDataMethod.initTempCompen(payload, dev);
                        BleBBQSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BleBBQSettingActivity.this.initCalibration();
                            }
                        });
                    } else if (hex.startsWith("03")) {
                        BbqBluetoothDataMethod.initTempUnit(payload, dev);
                        BleBBQSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BleBBQSettingActivity.this.initCalibration();
                            }
                        });
                    } else if (hex.startsWith("13")) {
                        // Ring-time replies update only the bean; the option list's check marks on
                        // this screen are not refreshed.
                        BbqBluetoothDataMethod.initRingTime(payload, dev);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    // Replies on this characteristic are passed whole, first byte included.
                    BbqBluetoothDataMethod.initCurrentTemp(hex, dev);
                }
            }
        }
    };
}
