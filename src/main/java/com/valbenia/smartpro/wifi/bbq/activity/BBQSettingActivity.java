/*
 * Shows and edits the settings of one cloud-connected device with four temperature probes: screen
 * lock time, mute, temperature unit, a time-mode flag and a calibration offset per probe. initData
 * reads the device's data points from the SDK's cached device bean into fields, and setData
 * renders every control from those fields. User actions never change the fields directly; they
 * publish data points to the device. The device's reports arrive in onDpUpdate, which overwrites
 * the fields and calls setData again. initViews must run before initData, and the isSetting flag
 * lets only one calibration write be pending at a time.
 */
package com.valbenia.smartpro.wifi.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqDialogAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.LockTimeBean;
import com.valbenia.smartpro.wifi.bbq.bean.ProbeBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own device listener and the click listener for the eight calibration minus
 * and plus buttons; every other view gets an anonymous listener in initViews.
 */
public class BBQSettingActivity extends BaseActivity implements IDevListener,View.OnClickListener {
    private RelativeLayout screenLayout;
    private TextView lockText,caNumberText1,compenUnit1,caNumberText2,compenUnit2,caNumberText3,compenUnit3,caNumberText4,compenUnit4;
    private ToggleButton muteSwitch,unitSwitch,timeModeSwitch;
    private TextView compenText1,compenText2,compenText3,compenText4;
    private ImageView sub1,add1,sub2,add2,sub3,add3,sub4,add4;
    /**
     * Fixed set of lock-time choices for the dialog; setData recomputes each entry's check flag
     * from screenTime so the adapter can mark the current choice.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    private List<ProbeBean> probeBeans;
    /**
     * Last reported value of data point "19"; only "c" and "f" are recognised, and any other value
     * leaves the unit labels and calibration texts as they were.
     */
    private String unit;
    /**
     * Eight hex characters, two per probe in probe order, taken from data point "103";
     * setCompenValue edits a copy and publishes it, and this field changes only when the device
     * reports back.
     */
    private String tempCompen;
    /**
     * screenTime is the lock time in seconds, with 0 shown as off and 3601 as never; fault is a
     * bit mask where bit 0 belongs to probe 1 through bit 3 for probe 4.
     */
    private int screenTime,fault;
    /**
     * Last reported mute state; the mute switch sends its negation rather than reading the
     * switch's own checked state.
     */
    private boolean mute;
    private ITuyaDevice mDevice;
    private String devId;
    private DeviceBean deviceBean;
    /**
     * True while a calibration write is pending, so further minus, plus or confirm actions are
     * ignored; cleared by the publish callback or when the entered text is not a number.
     */
    private boolean isSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqsetting);
        // Order matters: initData ends in setData, which writes into the views looked up by
        // initViews.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listener registered in initData and then the device instance itself.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    /**
     * Looks up views and attaches handlers; the handlers only send commands, so what the screen
     * shows changes only when onDpUpdate receives the device's report.
     */
    private void initViews(){
        screenLayout = (RelativeLayout)findViewById(R.id.bbq_lock_layout);
        lockText = (TextView)findViewById(R.id.tv_bbq_lock_time);
        muteSwitch = (ToggleButton)findViewById(R.id.bbq_mute_switch);
        unitSwitch = (ToggleButton)findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = (ToggleButton)findViewById(R.id.bbq_time_mode_switch);
        caNumberText1 = (TextView)findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = (TextView)findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = (TextView)findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = (TextView)findViewById(R.id.tv_bbq_probe_ca4);
        compenText1 = (TextView)findViewById(R.id.tv_temp_calibration1);
        compenText2 = (TextView)findViewById(R.id.tv_temp_calibration2);
        compenText3 = (TextView)findViewById(R.id.tv_temp_calibration3);
        compenText4 = (TextView)findViewById(R.id.tv_temp_calibration4);
        compenUnit1 = (TextView)findViewById(R.id.tv_temp_calibration_unit1);
        compenUnit2 = (TextView)findViewById(R.id.tv_temp_calibration_unit2);
        compenUnit3 = (TextView)findViewById(R.id.tv_temp_calibration_unit3);
        compenUnit4 = (TextView)findViewById(R.id.tv_temp_calibration_unit4);
        sub1 = (ImageView)findViewById(R.id.iv_temp_calibration_sub1);
        add1 = (ImageView)findViewById(R.id.iv_temp_calibration_add1);
        sub2 = (ImageView)findViewById(R.id.iv_temp_calibration_sub2);
        add2 = (ImageView)findViewById(R.id.iv_temp_calibration_add2);
        sub3 = (ImageView)findViewById(R.id.iv_temp_calibration_sub3);
        add3 = (ImageView)findViewById(R.id.iv_temp_calibration_add3);
        sub4 = (ImageView)findViewById(R.id.iv_temp_calibration_sub4);
        add4 = (ImageView)findViewById(R.id.iv_temp_calibration_add4);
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
                // Sends the opposite of the last reported mute state; the switch's checked state
                // is rewritten by setData once the device answers.
                DeviceUtils.sendCommand("104", !mute, mDevice);
            }
        });
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any unit other than "c", including an unknown one, requests "c".
                if (unit.equals("c")){
                    DeviceUtils.sendCommand("19", "f", mDevice);
                }else {
                    DeviceUtils.sendCommand("19", "c", mDevice);
                }
            }
        });
        timeModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the two characters at positions 432 and 433 of the data point "112" string
                // between "0c" and "18" and sends the whole string back; any value other than "0c"
                // there is replaced by "0c". The string must be at least 434 characters long.
                StringBuilder stringBuilder = new StringBuilder(presetExtra1);
                if (presetExtra1.substring(432,434).equals("0c")){
                    stringBuilder.replace(432, 434,"18");
                }else {
                    stringBuilder.replace(432, 434,"0c");
                }
                DeviceUtils.sendCommand("112", stringBuilder.toString(), mDevice);
            }
        });
        compenText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the edit dialog with the shown value; when a probe's fault bit disables
                // this text, it receives no clicks.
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

    private void initData(){
        // Needs "devId" and a serializable probe list in the intent; the cached device bean
        // provides the first values before any report arrives.
        devId = getIntent().getStringExtra("devId");
        probeBeans = (List<ProbeBean>)getIntent().getSerializableExtra("probeBeans");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null){
            mDevice.registerDevListener(this);
        }
        unit = deviceBean.getDps().get("19")+"";
        // These casts need data points "102", "104" and "111" to be present, with integer and
        // boolean values.
        screenTime = (int)deviceBean.getDps().get("102");
        tempCompen = deviceBean.getDps().get("103")+"";
        mute = (boolean)deviceBean.getDps().get("104");
        // fault is read here first; onDpUpdate refreshes it.
        fault = (int)deviceBean.getDps().get("111");
        // Concatenating with "" turns a missing data point into the text "null", which the check
        // below treats as absent.
        presetExtra1 = deviceBean.getDps().get("112")+"";
        // A default of 510 zeros lets substring(432,434) read "00", so the time-mode switch shows
        // as checked.
        if (presetExtra1 == null || presetExtra1.equals("null")) {
            presetExtra1 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra1 = presetExtra1 +"0";
            }
        }
        // List order is the dialog's order. "Off" and "Never" have a null unit, so every use of
        // these entries tests the content before calling getUnit.
        lockTimeBeans.add(new LockTimeBean("Off",null,false));
        lockTimeBeans.add(new LockTimeBean("10","seconds",false));
        lockTimeBeans.add(new LockTimeBean("30","seconds",false));
        lockTimeBeans.add(new LockTimeBean("1","minute",false));
        lockTimeBeans.add(new LockTimeBean("2","minutes",false));
        lockTimeBeans.add(new LockTimeBean("5","minutes",false));
        lockTimeBeans.add(new LockTimeBean("10","minutes",false));
        lockTimeBeans.add(new LockTimeBean("15","minutes",false));
        lockTimeBeans.add(new LockTimeBean("30","minutes",false));
        lockTimeBeans.add(new LockTimeBean("60","minutes",false));
        lockTimeBeans.add(new LockTimeBean("Never",null,false));
        // Colours the label of each probe numbered 1 to 4 from its colour string; probes with no
        // colour keep the layout's background, which must be a GradientDrawable for the cast to
        // hold.
        for (int i = 0;i < probeBeans.size();i++){
            if (probeBeans.get(i).getNumber() == 1){
                if (probeBeans.get(i).getColor() != null){
                    ((GradientDrawable) caNumberText1.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            }else if (probeBeans.get(i).getNumber() == 2){
                if (probeBeans.get(i).getColor() != null){
                    ((GradientDrawable) caNumberText2.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            }else if (probeBeans.get(i).getNumber() == 3){
                if (probeBeans.get(i).getColor() != null){
                    ((GradientDrawable) caNumberText3.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            }else if (probeBeans.get(i).getNumber() == 4){
                if (probeBeans.get(i).getColor() != null){
                    ((GradientDrawable) caNumberText4.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                }
            }
        }
        setData();
    }

    /**
     * Rewrites every control from the fields. It runs after the first read and after every device
     * report, so it must give the same result when run again.
     */
    private void setData(){
        muteSwitch.setChecked(mute);
        // "0c" unchecks the time-mode switch; any other pair, including the default "00", checks
        // it.
        if (presetExtra1.substring(432,434).equals("0c")){
            timeModeSwitch.setChecked(false);
        }else {
            timeModeSwitch.setChecked(true);
        }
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
        // For example 3601 shows never, 0 shows off, 30 shows "30s", 300 shows "5min", and 90
        // shows "1min" because of integer division.
        if (screenTime==3601){
            lockText.setText(getString(R.string.device_bbq_display_never));
        }else if (screenTime==0){
            lockText.setText(getString(R.string.device_bbq_display_off));
        } else if (screenTime < 60) {
            lockText.setText(screenTime + "s");
        } else {
            lockText.setText(screenTime / 60 + "min");
        }
        // Marks the entry whose seconds equal screenTime: 600 checks "10 minutes" because 10 * 60
        // = 600, and 10 checks "10 seconds". A value with no matching entry, such as 90, leaves
        // every entry unchecked.
        for (int i = 0; i < lockTimeBeans.size(); i++) {
            if (lockTimeBeans.get(i).getContent().equals("Never")) {
                if (screenTime==3601){
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else if (lockTimeBeans.get(i).getContent().equals("Off")){
                if (screenTime==0){
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else {
                if (lockTimeBeans.get(i).getUnit().equals("seconds")) {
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
        }
        // A missing data point becomes eight zeros, so all four offsets read as zero.
        if (tempCompen == null || tempCompen.equals("null")) {
            tempCompen = "";
            for (int i = 0; i < 8; i++) {
                tempCompen = tempCompen + "0";
            }
        }
        // Two hex digits per probe, read as a signed byte (sign-extended when the high bit is set)
        if (Integer.valueOf(tempCompen.substring(0,1), 16) >= 8){
            // Worked example: "f6" starts with f, so it becomes "fffffff6", whose intValue is -10;
            // "0a" stays positive and gives 10.
            compen1 = new BigInteger("ffffff" + tempCompen.substring(0,2), 16).intValue();
        } else {
            compen1 = new BigInteger(tempCompen.substring(0,2), 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(2,3), 16) >= 8){
            compen2 = new BigInteger("ffffff" + tempCompen.substring(2,4), 16).intValue();
        } else {
            compen2 = new BigInteger(tempCompen.substring(2,4), 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(4,5), 16) >= 8){
            compen3 = new BigInteger("ffffff" + tempCompen.substring(4,6), 16).intValue();
        } else {
            compen3 = new BigInteger(tempCompen.substring(4,6), 16).intValue();
        }
        if (Integer.valueOf(tempCompen.substring(6,7), 16) >= 8){
            compen4 = new BigInteger("ffffff" + tempCompen.substring(6,8), 16).intValue();
        } else {
            compen4 = new BigInteger(tempCompen.substring(6,8), 16).intValue();
        }
        // Locale.US keeps a dot as the decimal separator, so the click handlers can parse the text
        // back with Double.valueOf.
        DecimalFormat decimalFormat=new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
        // Raw offsets are tenths of the Fahrenheit value, so Celsius also divides by 1.8: raw -10
        // shows "-0.6" ℃ or "-1.0" ℉, and raw 3 shows "0.3" ℉.
        if (unit.equals("c")){
            compenText1.setText(decimalFormat.format((double)compen1/1.8/10.0));
            compenText2.setText(decimalFormat.format((double)compen2/1.8/10.0));
            compenText3.setText(decimalFormat.format((double)compen3/1.8/10.0));
            compenText4.setText(decimalFormat.format((double)compen4/1.8/10.0));
        } else if (unit.equals("f")) {
            compenText1.setText(""+(double)compen1/10.0);
            compenText2.setText(""+(double)compen2/10.0);
            compenText3.setText(""+(double)compen3/10.0);
            compenText4.setText(""+(double)compen4/10.0);
        }
        // Each probe tests its own bit. For example, fault 5 (binary 0101) greys out and disables
        // probes 1 and 3 and leaves probes 2 and 4 editable.
        if (((fault >> 0) %2) == 0){
            compenText1.setTextColor(Color.parseColor("#333333"));
            compenUnit1.setTextColor(Color.parseColor("#333333"));
            compenText1.setEnabled(true);
        } else {
            compenText1.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit1.setTextColor(Color.parseColor("#d7d8d9"));
            compenText1.setEnabled(false);
        }
        if (((fault >> 1) %2) == 0){
            compenText2.setTextColor(Color.parseColor("#333333"));
            compenUnit2.setTextColor(Color.parseColor("#333333"));
            compenText2.setEnabled(true);
        } else {
            compenText2.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit2.setTextColor(Color.parseColor("#d7d8d9"));
            compenText2.setEnabled(false);
        }
        if (((fault >> 2) %2) == 0){
            compenText3.setTextColor(Color.parseColor("#333333"));
            compenUnit3.setTextColor(Color.parseColor("#333333"));
            compenText3.setEnabled(true);
        } else {
            compenText3.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit3.setTextColor(Color.parseColor("#d7d8d9"));
            compenText3.setEnabled(false);
        }
        if (((fault >> 3) %2) == 0){
            compenText4.setTextColor(Color.parseColor("#333333"));
            compenUnit4.setTextColor(Color.parseColor("#333333"));
            compenText4.setEnabled(true);
        } else {
            compenText4.setTextColor(Color.parseColor("#d7d8d9"));
            compenUnit4.setTextColor(Color.parseColor("#d7d8d9"));
            compenText4.setEnabled(false);
        }
    }

    public void goBack(View view){
        finish();
    }

    /**
     * Shows the lock-time list at 80% of the screen width and 60% of its height; the list view is
     * looked up only after show().
     */
    private void showLockTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View diaView = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(diaView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        params.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        BbqDialogAdapter adapter = new BbqDialogAdapter(BBQSettingActivity.this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends seconds: "Never" sends 3601, "Off" sends 0, "30 seconds" sends 30 and "5
                // minutes" sends 300. The check flags change only after the next report reaches
                // setData.
                if (list.get(position).getContent().equals("Never")){
                    DeviceUtils.sendCommand("102", 3601, mDevice);
                } else if (list.get(position).getContent().equals("Off")){
                    DeviceUtils.sendCommand("102", 0, mDevice);
                } else if (list.get(position).getUnit().equals("seconds")){
                    DeviceUtils.sendCommand("102", Integer.valueOf(list.get(position).getContent()), mDevice);
                } else {
                    DeviceUtils.sendCommand("102", Integer.valueOf(list.get(position).getContent())*60, mDevice);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a numeric entry dialog for one probe's calibration at 80% of the screen width; number
     * is the probe, from 1 to 4.
     */
    private void showCalibrationDialog(final int number, double modifyCompen){
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View diaView = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(diaView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_compensation_value);
        TextView unitText = dialog.findViewById(R.id.tv_compensation_unit);
        if (unit.equals("c")){
            unitText.setText("℃");
        } else {
            unitText.setText("℉");
        }
        // Pre-fills the current value as double text, for example "1.0", and puts the cursor at
        // the end.
        editText.setText(""+modifyCompen);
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
                // The dialog closes in every case. Non-numeric input throws in Double.valueOf
                // before setCompenValue is reached, and the catch clears the flag so later edits
                // still work.
                dialog.dismiss();
                if (!isSetting) {
                    try {
                        isSetting = true;
                        setCompenValue(number, Double.valueOf(editText.getText().toString()));
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button steps its probe by 0.1 in the shown unit, for example from "0.5" to 0.4 for
        // minus. It does nothing while the probe is disabled by its fault bit or a write is
        // pending.
        switch (v.getId()){
            case R.id.iv_temp_calibration_sub1:
                if (compenText1.isEnabled() && !isSetting){
                    isSetting = true;
                    try {
                        setCompenValue(1, Double.valueOf(compenText1.getText().toString())-0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_add1:
                if (compenText1.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(1, Double.valueOf(compenText1.getText().toString())+0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_sub2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(2, Double.valueOf(compenText2.getText().toString())-0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_add2:
                if (compenText2.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(2, Double.valueOf(compenText2.getText().toString())+0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_sub3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(3, Double.valueOf(compenText3.getText().toString())-0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_add3:
                if (compenText3.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(3, Double.valueOf(compenText3.getText().toString())+0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_sub4:
                if (compenText4.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(4, Double.valueOf(compenText4.getText().toString())-0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            case R.id.iv_temp_calibration_add4:
                if (compenText4.isEnabled() && !isSetting) {
                    isSetting = true;
                    try {
                        setCompenValue(4, Double.valueOf(compenText4.getText().toString())+0.1);
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full data point "112" string; the time-mode code reads and writes its characters 432 and
     * 433.
     */
    private String presetExtra1;
    /**
     * Signed raw offsets decoded from tempCompen by setData, in tenths of the Fahrenheit value.
     */
    private int compen1,compen2,compen3,compen4;
    /**
     * Turns a value in the shown unit into one signed raw byte, puts its two hex characters into
     * this probe's place in a copy of tempCompen, and publishes the result as data point "103".
     */
    private void setCompenValue(final int number, double value) {
        String setCompen = "00";
        // Nudges the value 0.01 away from zero before the int cast truncates it, so a product that
        // lands just below a whole tenth still reaches it. For example 1.0 ℃ becomes 1.01, then
        // 1.01 * 1.8 * 10 = 18.18, truncated to 18, giving "12".
        if (value < 0) {
            value = value - 0.01;
        } else {
            value = value + 0.01;
        }
        try {
            if (unit.equals("c")) {
                // Both clamps give the same raw limit: 7 ℃ gives 7 * 1.8 * 10 = 126, and 12.6 ℉
                // gives 126, which stays within the signed byte range up to 127.
                if (value > 7) {
                    value = 7.00;
                } else if (value < -7) {
                    value = -7.00;
                }
                setCompen = Integer.toHexString((int) (value * 1.8 * 10));
            } else if (unit.equals("f")) {
                if (value > 12.6) {
                    value = 12.6;
                } else if (value < -12.6) {
                    value = -12.6;
                }
                // If the unit is neither "c" nor "f", setCompen stays "00" and the probe's offset
                // is published as zero.
                setCompen = Integer.toHexString((int) (value * 10));
            }
            // Pads or trims to exactly two characters: 5 gives "05", and -18 gives "ffffffee",
            // trimmed to "ee", the low byte that setData sign-extends back to -18.
            if (setCompen.length() < 2) {
                setCompen = "0" + setCompen;
            } else if (setCompen.length() > 2){
                setCompen = setCompen.substring(setCompen.length() - 2, setCompen.length());
            }
            StringBuilder stringBuilder = new StringBuilder(tempCompen);
            // Probe n owns characters 2(n-1) and 2(n-1)+1, so probe 3 replaces characters 4 and 5
            // and leaves the other probes' values unchanged.
            stringBuilder.replace((number-1)*2, (number-1)*2+2,setCompen);
            Map<String, Object> setMap = new HashMap<>();
            setMap.put("103", stringBuilder.toString());
            String message = JSON.toJSONString(setMap);
            // Both outcomes clear isSetting; the new value appears on screen only through
            // onDpUpdate.
            mDevice.publishDps(message, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    isSetting = false;
                }

                @Override
                public void onSuccess() {
                    isSetting = false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Only keys present in the report overwrite their fields, and the others keep their last
        // values; the casts expect an integer for "102" and "111" and a boolean for "104".
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("19") != null) {
            unit = jsonObject.get("19") + "";
        }
        if (jsonObject.get("102") != null) {
            screenTime = (int)jsonObject.get("102");
        }
        if (jsonObject.get("103") != null) {
            tempCompen = jsonObject.get("103") + "";
        }
        if (jsonObject.get("104") != null) {
            mute = (boolean)jsonObject.get("104");
        }
        if (jsonObject.get("111") != null) {
            fault = (int)jsonObject.get("111");
        }
        if (jsonObject.get("112") != null) {
            presetExtra1 = jsonObject.get("112")+"";
        }
        // Redraws the whole screen even when only one data point changed.
        setData();
    }

    /**
     * The remaining listener callbacks do nothing, so removal or going offline does not change
     * what this screen shows.
     */
    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

}
