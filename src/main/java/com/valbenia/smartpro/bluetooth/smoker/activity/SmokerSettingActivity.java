/*
 * Lets the user view and change the settings of one saved smoker device: its temperature unit, a
 * calibration offset for each of three probes, and the disconnect and remove actions. The device
 * is chosen by the "position" extra, an index into SmartApplication.bleDeviceBeans. On start, the
 * screen is filled from the stored bean, a read listener is put on the shared BLE connection, and
 * delayed reads of the fff1 and fff3 characteristics of the fff0 service are queued. The read
 * callback parses the hex replies into the bean's unit and per-probe offsets and caches the raw
 * strings in f1Data and f3Data. It then posts messages to the handler, which refreshes the labels.
 * Later edits send a write built from those cached strings and change the bean and the views only
 * when the write call reports success.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.utils.SmokerChangeDataUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SmokerSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler: queue a characteristic read, refresh the three offset labels
     * from the bean, and refresh the three unit labels from unit.
     */
    private static final int BLUETOOTH_GET_DATA = 0;
    private static final int BLUETOOTH_READ_CA = 1;
    private static final int BLUETOOTH_READ_UNIT = 2;
    private TextView disconnectText,removeText,compenText1,compenText2,compenText3;
    private TextView compenUnit1,compenUnit2,compenUnit3;
    private ImageView caNumberText1;
    private TextView caNumberText2,caNumberText3;
    private ToggleButton unitSwitch;
    /**
     * Index into SmartApplication.bleDeviceBeans of the device being edited. Every read and write
     * of the model goes through this index, and the remove dialog deletes the entry at it.
     */
    private int position;
    private ImageView sub1,sub2,sub3;
    private ImageView add1,add2,add3;
    /**
     * Set by UUID prefix in initBluetoothData: fff1 carries the unit byte and fff3 the probe
     * offsets. Both stay null if the service or the characteristic is not found.
     */
    private BluetoothGattCharacteristic f1WriteCharacteristic;
    private BluetoothGattCharacteristic f3WriteCharacteristic;
    /**
     * Current unit symbol, ℉ or ℃. It starts from the stored bean and is replaced by each
     * successful fff1 read or unit write.
     */
    private String unit;
    /**
     * Raw hex of the last successful read of fff1 and fff3, null until that read arrives. The
     * write helpers receive them as the base for the new value.
     */
    private String f1Data,f3Data;
    /**
     * Delay step in milliseconds between queued reads: the first read fires after 400 ms, the
     * second after 800 ms.
     */
    private int offsetTime = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, which sets text on the views it finds. The listener
        // is registered in initBlueTooth before any of the delayed reads it queues can complete.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_setting);
        initViews();
        initData();
        initBlueTooth();
    }

    public void goBack(View view){
        finish();
    }

    private void initViews(){
        unitSwitch = findViewById(R.id.smoker_unit_switch);
        removeText = findViewById(R.id.tv_device_remove);
        disconnectText = findViewById(R.id.tv_device_disconnect);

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

        removeText.setOnClickListener(this);
        disconnectText.setOnClickListener(this);
        sub1.setOnClickListener(this);
        add1.setOnClickListener(this);
        sub2.setOnClickListener(this);
        add2.setOnClickListener(this);
        sub3.setOnClickListener(this);
        add3.setOnClickListener(this);

        // A ToggleButton flips its own checked state on click, so each branch below sets it again
        // from unit, keeping the switch in line with the unit last confirmed.
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the opposite of the current unit: ℉ becomes ℃, and anything else
                // becomes ℉.
                String setUnit = "";
                if (unit.equals("℉")) {
                    setUnit = "℃";
                }else{
                    setUnit = "℉";
                }
                boolean setSuccessful = SmokerChangeDataUtils.setTempUnit(f1WriteCharacteristic, f1Data, setUnit);
                if (setSuccessful) {
                    // The unit is mirrored into the device bean and into every probe bean, so
                    // other readers of the shared list see the change.
                    unit = setUnit;
                    SmartApplication.bleDeviceBeans.get(position).setUnit(unit);
                    for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit(unit);
                    }
                    compenUnit1.setText(unit);
                    compenUnit2.setText(unit);
                    compenUnit3.setText(unit);
                    if (unit.equals("℉")) {
                        unitSwitch.setChecked(true);
                    }else {
                        unitSwitch.setChecked(false);
                    }
                } else {
                    // The write was not accepted, so the switch is put back to match the unchanged
                    // unit, checked for ℉.
                    unitSwitch.setChecked(unit.equals("℉"));
                }
            }
        });

    }

    private void initData(){
        Intent intent = getIntent();
        // Defaults to 0 if the caller passed no index. The unit read from the bean must be
        // non-null here, since equals is called on it.
        position = intent.getIntExtra("position", 0);
        unit = SmartApplication.bleDeviceBeans.get(position).getUnit();
        if (unit.equals("℉")) {
            unitSwitch.setChecked(true);
        } else {
            unitSwitch.setChecked(false);
        }
        compenUnit1.setText(unit);
        compenUnit2.setText(unit);
        compenUnit3.setText(unit);
        // Assumes the bean holds at least three probes. These labels show the stored offsets until
        // an fff3 read replaces them.
        compenText1.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen() + "");
        compenText2.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen() + "");
        compenText3.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen() + "");

        // Colors are matched by probe number, not list position, so a probe numbered 2 tints the
        // second badge wherever it sits in the list. Each badge background must be a
        // GradientDrawable, and the color must be a string Color.parseColor accepts, such as
        // #RRGGBB.
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1) {
                if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                    GradientDrawable drawable1 = (GradientDrawable) caNumberText1.getBackground();
                    drawable1.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                }
            }else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 2) {
                if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                    GradientDrawable drawable2 = (GradientDrawable) caNumberText2.getBackground();
                    drawable2.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                }
            }else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 3) {
                if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                    GradientDrawable drawable3 = (GradientDrawable) caNumberText3.getBackground();
                    drawable3.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                }
            }
        }
    }

    private void initBlueTooth(){
        // Registering here replaces whatever listener the shared connection had, so read results
        // from now on arrive at this activity.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    private void initBluetoothData(){
        // gattlist holds the services found earlier. If it is null, nothing is read, and both
        // characteristics and both cached strings stay null.
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    List<BluetoothGattCharacteristic> characteristicList = new ArrayList<>();
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (int j = 0; j < gattCharacteristics.size(); j++) {
                        if (gattCharacteristics.get(j).getUuid().toString().startsWith("0000fff1")) {
                            f1WriteCharacteristic = gattCharacteristics.get(j);
                            characteristicList.add(f1WriteCharacteristic);
                        }else if (gattCharacteristics.get(j).getUuid().toString().startsWith("0000fff3")) {
                            f3WriteCharacteristic = gattCharacteristics.get(j);
                            characteristicList.add(f3WriteCharacteristic);
                        }
                    }
                    //读数据
                    for (int i = 0; i < characteristicList.size(); i++) {
                        Message msg = new Message();
                        msg.what = BLUETOOTH_GET_DATA;
                        msg.obj = characteristicList.get(i);
                        handler.sendMessageDelayed(msg,offsetTime*(i+1));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_temp_calibration_sub1 :
                // Each of the six buttons follows the same pattern: take the stored offset, ask
                // the device for the offset minus or plus one, and store and show the new value
                // only if the write succeeds. For example, a stored offset of 3 sends 2 for probe
                // 1 here. The list entry at index 0 is paired with probe number 1, index 1 with 2,
                // and index 2 with 3.
                if (compenText1.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 1, temp - 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).setTempCompen(temp - 1);
                        compenText1.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen() + "");
                    }
                }
                break;
            case R.id.iv_temp_calibration_add1 :
                if (compenText1.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 1, temp + 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).setTempCompen(temp + 1);
                        compenText1.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen() + "");
                    }
                }
                break;
            case R.id.iv_temp_calibration_sub2 :
                if (compenText2.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 2, temp - 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).setTempCompen(temp - 1);
                        compenText2.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen() + "");
                    }
                }
                break;
            case R.id.iv_temp_calibration_add2 :
                if (compenText2.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 2, temp + 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).setTempCompen(temp + 1);
                        compenText2.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen() + "");
                    }
                }
                break;
            case R.id.iv_temp_calibration_sub3 :
                if (compenText3.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 3, temp - 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).setTempCompen(temp - 1);
                        compenText3.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen() + "");
                    }
                }
                break;
            case R.id.iv_temp_calibration_add3 :
                if (compenText3.isEnabled()) {
                    int temp = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen();
                    boolean setSuccessful = SmokerChangeDataUtils.setCalibration(f3WriteCharacteristic, f3Data, 3, temp + 1);
                    if (setSuccessful) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).setTempCompen(temp + 1);
                        compenText3.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen() + "");
                    }
                }
                break;
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
            case R.id.tv_device_disconnect:
                if (SmartApplication.mBLE != null) {
                    // Closing after disconnect releases the shared connection. The bean is then
                    // marked Disconnect, and RESULT_OK tells the caller to refresh. When mBLE is
                    // null, the tap does nothing and the screen stays open.
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void showRemoveDialog() {
        // Full-width dialog asking the user to confirm removal; cancel only dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_remove_device, null));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width, params.height);
        dialog.show();

        View cancelText = dialog.findViewById(R.id.remove_device_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View sureText = dialog.findViewById(R.id.remove_device_confirm);
        sureText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                // The connection is closed first, then the entry is removed from the shared list
                // and the whole remaining list is saved as JSON under BlueToothDevice. commit
                // writes synchronously, so the saved list already lacks this device when the
                // caller receives RESULT_OK.
                SharedPreferences prefs = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
                SmartApplication.bleDeviceBeans.remove(position);
                Gson gson = new Gson();
                String strJson = gson.toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("BlueToothDevice", strJson);
                editor.commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Created on the thread that constructs the activity, so view updates posted from the BLE read
     * callback run on that thread's looper. Returning false lets the Handler fall through to its
     * default handleMessage, which adds nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_GET_DATA :
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                    // Issues the delayed read request; its result comes back through
                    // onCharacteristicRead below.
                    SmartApplication.mBLE.readCharacteristic(characteristic);
                    break;
                case BLUETOOTH_READ_CA :
                    compenText1.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).getTempCompen() + "");
                    compenText2.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getTempCompen() + "");
                    compenText3.setText(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getTempCompen() + "");
                    break;
                case BLUETOOTH_READ_UNIT:
                    compenUnit1.setText(unit);
                    compenUnit2.setText(unit);
                    compenUnit3.setText(unit);
                    break;
            }
            return false;
        }
    });



    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        // Writes need no follow-up here; only read results are parsed.
        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored, leaving the cached strings and the bean unchanged.
            if (status == bluetoothGatt.GATT_SUCCESS) {
                String line = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag","position " + position +  " onCharRead " + bluetoothGatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + line);
                if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                    f1Data = line;
                    // Characters 10 to 12 of the hex string are the sixth byte of the value, so
                    // the value must be at least six bytes long. 00 means ℉ and any other byte
                    // means ℃.
                    String unitString = line.substring(10,12);
                    if (unitString.equals("00")) {
                        unit = "℉";
                    }else {
                        unit = "℃";
                    }
                    SmartApplication.bleDeviceBeans.get(position).setUnit(unit);
                    for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit(unit);
                    }
                    // Views are not touched from the callback; the handler updates the unit
                    // labels.
                    handler.sendEmptyMessage(BLUETOOTH_READ_UNIT);
                }else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                    f3Data = line;
                    for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                        int probeNum = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum();
                        // Each probe reads the byte at its probe number: probe 1 takes characters
                        // 0 to 2, and probe 3 takes characters 4 to 6.
                        String ca = line.substring((probeNum-1)*2,(probeNum*2));
                        // Bytes above 128 are made negative by padding them to eight hex digits
                        // before taking intValue. For example, f6 becomes fffffff6, whose low 32
                        // bits give -10, while 05 stays 5.
                        if (Integer.valueOf(ca,16) > 128) {
                            ca = "ffffff" + ca;
                        }
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTempCompen(new BigInteger(ca, 16).intValue());
                    }
                    handler.sendEmptyMessage(BLUETOOTH_READ_CA);
                }

            }

        }
    };
}
