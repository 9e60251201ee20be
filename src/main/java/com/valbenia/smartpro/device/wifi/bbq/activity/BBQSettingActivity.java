/*
 * Shows and edits the settings of a Tuya-connected BBQ thermometer: temperature unit, screen-lock
 * time, mute, a time-mode flag and a temperature offset for each of four probes. initData copies
 * the device's cached data points 19, 102, 103, 104, 111 and 112 into fields, and setData draws
 * every control from those fields. User actions don't update the fields; they publish new
 * data-point values to the device. The device's report then arrives in onDpUpdate, which
 * overwrites the fields and calls setData again. The isSetting flag allows only one offset publish
 * in flight at a time, and the publish callback clears it.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.bbq.adapter.BbqDialogAdapter;
import com.valbenia.smartpro.device.wifi.bbq.bean.LockTimeBean;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the device as its IDevListener and handles the eight calibration plus/minus images
 * through its own onClick; the other controls get inline listeners in initViews.
 */
public class BBQSettingActivity extends BaseActivity implements IDevListener, View.OnClickListener {

    private DeviceBean deviceBean;
    private RelativeLayout screenLayout;
    private TextView lockText;
    private ToggleButton muteSwitch;
    private ToggleButton unitSwitch;
    private ToggleButton timeModeSwitch;
    /**
     * Eleven lock-time choices built in initData; setData marks the one matching screenTime as
     * checked, and the same list backs the lock-time dialog.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    /**
     * Data point 103 as hex text: eight characters, two per probe, each a signed byte that the
     * display code treats as tenths of a degree Fahrenheit, e.g. "14ec0000" gives probe 1 = 20 and
     * probe 2 = -20.
     */
    private String tempCompen;
    /**
     * Data point 112, kept at 510 characters; only characters 432-433 are read or changed here, as
     * the time-mode flag, and the rest is sent back unchanged.
     */
    private String presetExtra1;
    private TextView caNumberText1;
    private TextView caNumberText2;
    private TextView caNumberText3;
    private TextView caNumberText4;
    private TextView compenText1;
    private TextView compenText2;
    private TextView compenText3;
    private TextView compenText4;
    private TextView compenUnit1;
    private TextView compenUnit2;
    private TextView compenUnit3;
    private TextView compenUnit4;
    private ImageView sub1;
    private ImageView add1;
    private ImageView sub2;
    private ImageView add2;
    private ImageView sub3;
    private ImageView add3;
    private ImageView sub4;
    private ImageView add4;
    /**
     * Decoded signed offsets of probes 1-4 in raw units, rebuilt from tempCompen on every setData.
     */
    private int compen1;
    private int compen2;
    private int compen3;
    private int compen4;
    /**
     * Data point 19 as text; "c" and "f" select Celsius or Fahrenheit, while any other value
     * leaves the unit views untouched and makes setCompenValue write "00".
     */
    private String unit;
    /**
     * Data point 102 in seconds, where 0 means off and 3601 means never.
     */
    private int screenTime;
    /**
     * Last mute state reported by the device; the mute switch always sends its negation.
     */
    private boolean mute;
    /**
     * Data point 111 as a bitmask; bit n-1 set disables editing of probe n's offset, e.g. 5
     * (binary 101) disables probes 1 and 3.
     */
    private int fault;
    private String devId;
    private ITuyaDevice mDevice;
    /**
     * Probe list passed in through the intent, used here only to colour the four probe badges.
     */
    private List<ProbeBean> probeBeans;
    /**
     * True while an offset publish is pending; it is set before setCompenValue and cleared in the
     * publish callback, so further plus, minus or confirm actions are ignored until the device
     * answers.
     */
    private boolean isSetting = false;

    /**
     * Views must be looked up before initData, because initData ends in setData, which writes to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqsetting);
        initViews();
        initData();
    }
    /**
     * Detaches this listener and releases the device instance so no device callback reaches a
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    /**
     * Looks up all views and wires each control to publish a data point; no listener updates the
     * stored fields, which change only once the device reports back through onDpUpdate.
     */
    private void initViews() {
        screenLayout = findViewById(R.id.bbq_lock_layout);
        lockText = findViewById(R.id.tv_bbq_lock_time);
        muteSwitch = findViewById(R.id.bbq_mute_switch);
        unitSwitch = findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = findViewById(R.id.bbq_time_mode_switch);
        caNumberText1 = findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = findViewById(R.id.tv_bbq_probe_ca4);
        compenText1 = findViewById(R.id.tv_temp_calibration1);
        compenText2 = findViewById(R.id.tv_temp_calibration2);
        compenText3 = findViewById(R.id.tv_temp_calibration3);
        compenText4 = findViewById(R.id.tv_temp_calibration4);
        compenUnit1 = findViewById(R.id.tv_temp_calibration_unit1);
        compenUnit2 = findViewById(R.id.tv_temp_calibration_unit2);
        compenUnit3 = findViewById(R.id.tv_temp_calibration_unit3);
        compenUnit4 = findViewById(R.id.tv_temp_calibration_unit4);
        sub1 = findViewById(R.id.iv_temp_calibration_sub1);
        add1 = findViewById(R.id.iv_temp_calibration_add1);
        sub2 = findViewById(R.id.iv_temp_calibration_sub2);
        add2 = findViewById(R.id.iv_temp_calibration_add2);
        sub3 = findViewById(R.id.iv_temp_calibration_sub3);
        add3 = findViewById(R.id.iv_temp_calibration_add3);
        sub4 = findViewById(R.id.iv_temp_calibration_sub4);
        add4 = findViewById(R.id.iv_temp_calibration_add4);
        // The eight plus/minus images share the activity's onClick, which tells them apart by view
        // id.
        sub1.setOnClickListener(this);
        add1.setOnClickListener(this);
        sub2.setOnClickListener(this);
        add2.setOnClickListener(this);
        sub3.setOnClickListener(this);
        add3.setOnClickListener(this);
        sub4.setOnClickListener(this);
        add4.setOnClickListener(this);

        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockTimeDialog(lockTimeBeans);
            }
        });

        muteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the last reported mute value rather than the switch's own
                // checked state, so a click always inverts what the device last reported.
                DeviceUtils.sendCommand("104", !mute, mDevice);
            }
        });

        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent before a unit is known; "c" switches to "f", and any other
                // value, including the text "null" stored when the point was missing, switches to
                // "c".
                if (!TextUtils.isEmpty(unit)) {
                    if (unit.equals("c")) {
                        DeviceUtils.sendCommand("19", "f", mDevice);
                    } else {
                        DeviceUtils.sendCommand("19", "c", mDevice);
                    }
                }
            }
        });

        timeModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends the whole 510-character point 112 with only characters 432-433 swapped
                // between "0c" and "18"; initData and onDpUpdate replace a wrong-length value with
                // 510 zeros, so that range exists.
                if (presetExtra1 != null) {
                    StringBuilder itemStateBuilder1 = new StringBuilder(presetExtra1);
                    if (presetExtra1.substring(432, 434).equals("0c")) {
                        itemStateBuilder1.replace(432, 434, "18");
                    } else {
                        itemStateBuilder1.replace(432, 434, "0c");
                    }
                    DeviceUtils.sendCommand("112", itemStateBuilder1.toString(), mDevice);
                }
            }
        });

        compenText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit dialog for probe 1, prefilled with the shown offset; a text
                // disabled by the fault mask receives no clicks, so no dialog opens for a faulty
                // probe.
                showCalibrationDialog(1, Double.valueOf(compenText1.getText().toString()));
            }
        });
        compenText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalibrationDialog(2, Double.valueOf(compenText2.getText().toString()));
            }
        });
        compenText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalibrationDialog(3, Double.valueOf(compenText3.getText().toString()));
            }
        });
        compenText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalibrationDialog(4, Double.valueOf(compenText4.getText().toString()));
            }
        });
    }

    /**
     * Reads the device id and probe list from the intent, registers for device updates, then
     * copies the cached data points into fields before the first setData. Without a cached bean it
     * returns early, leaving the screen unfilled while updates stay registered.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        probeBeans = (List<ProbeBean>) getIntent().getSerializableExtra("probeBeans");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        if (deviceBean == null) {
            return;
        }

        // Appending "" turns a missing value into the text "null"; the casts below expect points
        // 102, 104 and 111 to be present with those types.
        unit = deviceBean.getDps().get("19") + "";
        screenTime = (int) deviceBean.getDps().get("102");
        tempCompen = deviceBean.getDps().get("103") + "";
        mute = (boolean) deviceBean.getDps().get("104");
        fault = (int) deviceBean.getDps().get("111");
        presetExtra1 = deviceBean.getDps().get("112") + "";
        // "null" or any value whose length is not 510 becomes 510 zeros, which setData reads as
        // time mode "00", so the switch shows checked.
        if (presetExtra1 == null || presetExtra1.length() != 510) {
            presetExtra1 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra1 += "0";
            }
        }
        // Content plus unit encode the seconds each choice stands for: seconds items as given,
        // minute items times 60, "Off" as 0 and "Never" as 3601; setData and the dialog both
        // decode them this way.
        lockTimeBeans.add(new LockTimeBean("Off", null, false));
        lockTimeBeans.add(new LockTimeBean("10", "seconds", false));
        lockTimeBeans.add(new LockTimeBean("30", "seconds", false));
        lockTimeBeans.add(new LockTimeBean("1", "minute", false));
        lockTimeBeans.add(new LockTimeBean("2", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("5", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("10", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("15", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("30", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("60", "minutes", false));
        lockTimeBeans.add(new LockTimeBean("Never", null, false));

        // Tints the round badge of probes numbered 1-4 with the probe's colour string, which
        // Color.parseColor must accept; other numbers and null colours keep the layout's default.
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getNumber() == 1) {
                if (probeBeans.get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText1.getBackground();
                    drawable.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            } else if (probeBeans.get(i).getNumber() == 2) {
                if (probeBeans.get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText2.getBackground();
                    drawable.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            } else if (probeBeans.get(i).getNumber() == 3) {
                if (probeBeans.get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText3.getBackground();
                    drawable.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            } else if (probeBeans.get(i).getNumber() == 4) {
                if (probeBeans.get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText4.getBackground();
                    drawable.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            }
        }

        setData();
    }

    /**
     * Draws every control from the fields and reruns on each device report, so every state sets
     * both outcomes instead of relying on what the views showed before.
     */
    private void setData() {
        muteSwitch.setChecked(mute);
        // Characters 432-433 of point 112: "0c" shows the switch off, anything else shows it on.
        if (presetExtra1.substring(432, 434).equals("0c")) {
            timeModeSwitch.setChecked(false);
        } else {
            timeModeSwitch.setChecked(true);
        }

        // Unchecked means Celsius and checked means Fahrenheit; the unit labels of all four probes
        // follow.
        if (unit.equals("c")) {
            unitSwitch.setChecked(false);
            compenUnit1.setText("℃");
            compenUnit2.setText("℃");
            compenUnit3.setText("℃");
            compenUnit4.setText("℃");
        } else if (unit.equals("f")) {
            unitSwitch.setChecked(true);
            compenUnit1.setText("℉");
            compenUnit2.setText("℉");
            compenUnit3.setText("℉");
            compenUnit4.setText("℉");
        }

        // Formats the lock time, e.g. 30 gives "30s" and 300 gives "5min"; integer division would
        // show 90 as "1min".
        if (screenTime == 3601) {
            lockText.setText(getString(R.string.device_bbq_display_never));
        } else if (screenTime == 0) {
            lockText.setText(getString(R.string.device_bbq_display_off));
        } else if (screenTime < 60) {
            lockText.setText(screenTime + "s");
        } else {
            lockText.setText((screenTime / 60) + "min");
        }
        // Checks exactly the entry whose seconds equal screenTime, so the dialog shows the current
        // choice; a value matching no entry leaves all unchecked.
        for (int i = 0; i < lockTimeBeans.size(); i++) {
            if (lockTimeBeans.get(i).getContent().equals("Never")) {
                if (screenTime == 3601) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else if (lockTimeBeans.get(i).getContent().equals("Off")) {
                if (screenTime == 0) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else if (lockTimeBeans.get(i).getUnit().equals("seconds")) {
                if (screenTime == Integer.valueOf(lockTimeBeans.get(i).getContent())) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else {
                if (screenTime == Integer.valueOf(lockTimeBeans.get(i).getContent()) * 60) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            }
        }

        // A missing, "null" or wrong-length point 103 is treated as all four offsets being zero.
        if (tempCompen == null || tempCompen.equals("null") || tempCompen.length() != 8) {
            tempCompen = "";
            for (int i = 0; i < 8; i++) {
                tempCompen += "0";
            }
        }
        // each probe's offset is a signed byte in hex; sign-extend negative values
        if (Integer.valueOf(tempCompen.substring(0, 1), 16) >= 8) {
            String compenHex = "ffffff" + tempCompen.substring(0, 2);
            compen1 = new BigInteger(compenHex, 16).intValue();
        } else {
            String compenHex = tempCompen.substring(0, 2);
            compen1 = new BigInteger(compenHex, 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(2, 3), 16) >= 8) {
            String compenHex = "ffffff" + tempCompen.substring(2, 4);
            compen2 = new BigInteger(compenHex, 16).intValue();
        } else {
            String compenHex = tempCompen.substring(2, 4);
            compen2 = new BigInteger(compenHex, 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(4, 5), 16) >= 8) {
            String compenHex = "ffffff" + tempCompen.substring(4, 6);
            compen3 = new BigInteger(compenHex, 16).intValue();
        } else {
            String compenHex = tempCompen.substring(4, 6);
            compen3 = new BigInteger(compenHex, 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(6, 7), 16) >= 8) {
            String compenHex = "ffffff" + tempCompen.substring(6, 8);
            compen4 = new BigInteger(compenHex, 16).intValue();
        } else {
            String compenHex = tempCompen.substring(6, 8);
            compen4 = new BigInteger(compenHex, 16).intValue();
        }
        // Celsius shows raw/18 rounded half-up to one decimal (raw -20 gives -1.1), Fahrenheit
        // shows raw/10 (raw -20 gives -2.0); the plus, minus and dialog handlers parse these texts
        // back, so the shown value is the base for the next change.
        if (unit.equals("c")) {
            compenText1.setText("" + new BigDecimal((double) compen1 / 18).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            compenText2.setText("" + new BigDecimal((double) compen2 / 18).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            compenText3.setText("" + new BigDecimal((double) compen3 / 18).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            compenText4.setText("" + new BigDecimal((double) compen4 / 18).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        } else if (unit.equals("f")) {
            compenText1.setText("" + (double) compen1 / 10);
            compenText2.setText("" + (double) compen2 / 10);
            compenText3.setText("" + (double) compen3 / 10);
            compenText4.setText("" + (double) compen4 / 10);
        }

        // Bit n-1 of the fault mask greys out probe n and disables its text, which both blocks the
        // edit dialog and makes onClick ignore that probe's plus/minus images.
        if ((fault >> 0) % 2 == 0) {
            compenText1.setTextColor(Color.parseColor("#333333"));
            compenUnit1.setTextColor(Color.parseColor("#333333"));
            compenText1.setEnabled(true);
        } else {
            compenText1.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit1.setTextColor(Color.parseColor("#d7d8d9"));
            compenText1.setEnabled(false);
        }
        if ((fault >> 1) % 2 == 0) {
            compenText2.setTextColor(Color.parseColor("#333333"));
            compenUnit2.setTextColor(Color.parseColor("#333333"));
            compenText2.setEnabled(true);
        } else {
            compenText2.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit2.setTextColor(Color.parseColor("#d7d8d9"));
            compenText2.setEnabled(false);
        }
        if ((fault >> 2) % 2 == 0) {
            compenText3.setTextColor(Color.parseColor("#333333"));
            compenUnit3.setTextColor(Color.parseColor("#333333"));
            compenText3.setEnabled(true);
        } else {
            compenText3.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit3.setTextColor(Color.parseColor("#d7d8d9"));
            compenText3.setEnabled(false);
        }
        if ((fault >> 3) % 2 == 0) {
            compenText4.setTextColor(Color.parseColor("#333333"));
            compenUnit4.setTextColor(Color.parseColor("#333333"));
            compenText4.setEnabled(true);
        } else {
            compenText4.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit4.setTextColor(Color.parseColor("#d7d8d9"));
            compenText4.setEnabled(false);
        }
    }

    /**
     * Closes the screen; nothing is pending, because every control publishes at once.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Lists the lock-time choices in a dialog 80% of the screen wide and 60% high; picking one
     * sends its value in seconds to point 102 and closes the dialog, and the checked mark moves
     * only after the device reports the new value.
     */
    private void showLockTimeDialog(List<LockTimeBean> list) {
        Dialog normalDialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_setting, null);
        normalDialog.setContentView(inflate);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽（像素）
        int screenHeigh = dm.heightPixels;// 屏幕高（像素）

        WindowManager.LayoutParams p = normalDialog.getWindow()
                .getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeigh * 0.6);
        normalDialog.getWindow().setAttributes(p);
        normalDialog.show();
        ListView listView = normalDialog.findViewById(R.id.lv_dialog_bbq_setting);
        BbqDialogAdapter dialogAdapter = new BbqDialogAdapter(this, list);
        listView.setAdapter(dialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // "Never" sends 3601, "Off" sends 0, a seconds item sends its number and a minutes
                // item its number times 60, e.g. "5 minutes" sends 300.
                if (list.get(i).getContent().equals("Never")) {
                    DeviceUtils.sendCommand("102", 3601, mDevice);
                } else if (list.get(i).getContent().equals("Off")) {
                    DeviceUtils.sendCommand("102", 0, mDevice);
                } else if (list.get(i).getUnit().equals("seconds")) {
                    DeviceUtils.sendCommand("102", Integer.valueOf(list.get(i).getContent()), mDevice);
                } else {
                    DeviceUtils.sendCommand("102", Integer.valueOf(list.get(i).getContent()) * 60, mDevice);
                }
                normalDialog.dismiss();
            }
        });
    }

    /**
     * Edit dialog for the offset of probe number 1-4, 80% of the screen wide, prefilled with value
     * and the current unit symbol; confirm closes it and publishes the typed value unless another
     * publish is pending.
     */
    private void showCalibrationDialog(final int number, double value) {
        Dialog normalDialog = new Dialog(this, R.style.EditTextDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        normalDialog.setContentView(inflate);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽（像素）

        WindowManager.LayoutParams p = normalDialog.getWindow()
                .getAttributes();
        p.width = (int) (screenWidth * 0.8);
        normalDialog.getWindow().setAttributes(p);
        normalDialog.show();
        final EditText editText = (EditText) normalDialog.findViewById(R.id.et_compensation_value);
        final TextView unitText = normalDialog.findViewById(R.id.tv_compensation_unit);
        if (unit.equals("c")) {
            unitText.setText("℃");
        } else {
            unitText.setText("℉");
        }
        editText.setText(value + "");
        // Focus and a caret at the end let the user edit the prefilled value directly.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        normalDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
            }
        });
        normalDialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
                if (!isSetting) {
                    try {
                        isSetting = true;
                        // Text that is not a number makes Double.valueOf throw, and the catch
                        // clears isSetting so later edits are not blocked.
                        setCompenValue(number, Double.valueOf(editText.getText().toString()));
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
            }
        });
    }

    /**
     * Each plus or minus image shifts its probe's shown offset by 0.1 in the current unit and
     * publishes it, but only when that probe is not disabled by the fault mask and no publish is
     * pending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_temp_calibration_add1:
                if (compenText1.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        // In Celsius a 0.1 step is about 1.8 raw units, e.g. plus from -1.1 (raw
                        // -20) gives -1.0, which setCompenValue encodes as -18.
                        setCompenValue(1, Double.valueOf(compenText1.getText().toString()) + 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_add2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(2, Double.valueOf(compenText2.getText().toString()) + 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_add3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(3, Double.valueOf(compenText3.getText().toString()) + 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_add4:
                if (compenText4.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(4, Double.valueOf(compenText4.getText().toString()) + 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_sub1:
                if (compenText1.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(1, Double.valueOf(compenText1.getText().toString()) - 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_sub2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(2, Double.valueOf(compenText2.getText().toString()) - 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_sub3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(3, Double.valueOf(compenText3.getText().toString()) - 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.iv_temp_calibration_sub4:
                if (compenText4.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(4, Double.valueOf(compenText4.getText().toString()) - 0.1);
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    /**
     * Converts a shown offset into one signed byte and publishes point 103 with only this probe's
     * two hex characters replaced. The value is first moved 0.01 away from zero so the truncating
     * int cast keeps its tenth despite floating error, e.g. 1.2 - 0.1 is 1.0999999999999999, which
     * alone would give 10 raw in Fahrenheit instead of 11.
     */
    private void setCompenValue(int number, double value) {
        try {
            if (value < 0) {
                value = value - 0.01;
            } else {
                value = value + 0.01;
            }
            String valueHex = "";
            // Celsius is clamped to ±7 and multiplied by 18 (1.8 × 10), Fahrenheit is clamped to
            // ±12.6 and multiplied by 10, so both limits map to about ±126 raw, inside a signed
            // byte; e.g. 1.0 ℃ becomes 1.01 × 18 = 18.18, cast to 18.
            if (unit.equals("c")) {
                if (value > 7) {
                    value = 7;
                } else if (value < -7) {
                    value = -7;
                }
                int valueInc = (int) (value * 1.8 * 10);
                valueHex = Integer.toHexString(valueInc);
            } else if (unit.equals("f")) {
                if (value > 12.6) {
                    value = 12.6;
                } else if (value < -12.6) {
                    value = -12.6;
                }
                int valueInc = (int) (value * 10);
                valueHex = Integer.toHexString(valueInc);
            } else {
                valueHex = "00";
            }
            // Keeps exactly two hex characters: 5 becomes "05", and -18 gives "ffffffee", whose
            // last two characters "ee" are the byte's two's-complement form that setData
            // sign-extends back to -18.
            if (valueHex.length() < 2) {
                valueHex = "0" + valueHex;
            } else if (valueHex.length() > 2) {
                valueHex = valueHex.substring(valueHex.length() - 2);
            }

            // Probe n owns characters (n-1)*2 and (n-1)*2+1 of the current tempCompen, e.g. probe
            // 3 replaces characters 4-5; the other probes are resent as last reported.
            StringBuilder itemStateBuilder = new StringBuilder(tempCompen);
            itemStateBuilder.replace((number - 1) * 2, (number - 1) * 2 + 2, valueHex + "");
            Map<String, String> map = new HashMap<>();
            map.put("103", itemStateBuilder.toString());
            String result = JSON.toJSONString(map);
            //复杂类型通过publishDps的方式进行下发控制
            mDevice.publishDps(result, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    isSetting = false;
                }

                @Override
                public void onSuccess() {
                    isSetting = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a device report: each of points 19, 102, 103, 104, 111 and 112 present in the JSON
     * overwrites its field, absent ones keep their last value, and setData then redraws the whole
     * screen.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject object = JSONObject.parseObject(dpStr);
        if (object.get("19") != null) {
            unit = object.get("19") + "";
        }       if (object.get("102") != null) {
            screenTime = (int) object.get("102");
        }       if (object.get("103") != null) {
            tempCompen = object.get("103") + "";
        }       if (object.get("104") != null) {
            mute = (boolean) object.get("104");
        }       if (object.get("112") != null) {
            presetExtra1 = object.get("112") + "";
        }
        if (object.get("111") != null) {
            fault = (int) object.get("111");
        }
        // A reported point 112 of the wrong length becomes 510 zeros, so the fixed 432-434 range
        // read by setData and the time-mode switch stays valid.
        if (presetExtra1 != null && presetExtra1.length() != 510) {
            presetExtra1 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra1 += "0";
            }
        }
        // unit and presetExtra1 stay null when initData found no cached bean and no report has
        // carried them yet; setData needs both, so nothing is drawn until then.
        if (unit == null || presetExtra1 == null) {
            return;
        }
        setData();
    }

    /**
     * Removal, online and network changes, and device info updates are not acted on by this
     * screen.
     */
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
