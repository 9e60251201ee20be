/*
 * Shows and changes the settings of one BLE smoker: temperature unit, 12/24-hour clock and a
 * calibration offset for each of up to three probes. The device model is the entry of
 * SmartApplication.bleDeviceBeans at the index passed in the launching intent. On start it fills
 * the views from that cached model, then reads characteristics FFF1 and FFF3 to refresh unit and
 * offsets. User actions write to FFF1, FFF3, FFF5 or FFF7 behind a loading dialog. The write
 * callback posts a message to the handler, which updates the model and views on the handler's
 * thread and dismisses the dialog. The activity finishes with a result telling the caller whether
 * the device was removed or only disconnected.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Both the BLE listener and the click handlers work on the same shared model entry, so every
 * change made here is seen by other screens that hold SmartApplication.bleDeviceBeans.
 */
public class SmokerSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler: GET_DATA issues a queued read, READ_* refresh views after a
     * read, SET_TIME_MODE sends the second time-mode write, and UPDATE_* finish a write once its
     * callback has arrived.
     */
    private static final int BLUETOOTH_GET_DATA = 0, BLUETOOTH_READ_CA = 1, BLUETOOTH_READ_UNIT = 2,
            BLUETOOTH_SET_TIME_MODE = 3, BLUETOOTH_UPDATE_UNIT = 4, BLUETOOTH_UPDATE_CA = 5,
            BLUETOOTH_UPDATE_TIME = 6;

    /**
     * Index into SmartApplication.bleDeviceBeans; every model access and the removal in
     * showRemoveDialog use it, so it must match the caller's list position.
     */
    private int position;
    private ImageView unitSwitch, timeModeSwitch, sub1, add1, sub2, add2, sub3, add3, caNumberText1;
    private TextView removeText, disconnectText, caNumberText2, caNumberText3, compenText1, compenText2, compenText3,
            compenUnit1, compenUnit2, compenUnit3;
    /**
     * unit holds the symbol "℉" or "℃", and every comparison is against "℉". f1Data and f3Data are
     * the last hex strings read from F1 and F3 (F3 also updated after each write), and are null
     * until read.
     */
    private String unit, f1Data, f3Data;

    /**
     * Filled by initBluetoothData from the FFF0 service. FFF1 and FFF3 are read and written, FFF5
     * and FFF7 are only written here. Each stays null if the service or characteristic is not
     * found.
     */
    private BluetoothGattCharacteristic f1WriteCharacteristic, f3WriteCharacteristic,
            f5Characteristic, f7Characteristic;

    /**
     * Shown at the start of every write and dismissed by the handler when that write's callback is
     * processed, or at once when a calibration write is refused.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_smoker_setting);
        loadingDialog = new LoadingDialog(this);
        // Views must exist before initData sets their text and icons, and the cached unit must be
        // loaded before BLE reads can replace it.
        initViews();
        initData();
        initBlueTooth();
    }

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result
     * rather than an isRemove flag.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        unitSwitch = findViewById(R.id.smoker_unit_switch);
        timeModeSwitch = findViewById(R.id.smoker_time_mode_switch);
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

        // These eight views share this activity's onClick, which dispatches on view id. The two
        // switches get their own listeners below.
        removeText.setOnClickListener(this);
        disconnectText.setOnClickListener(this);
        sub1.setOnClickListener(this);
        add1.setOnClickListener(this);
        sub2.setOnClickListener(this);
        add2.setOnClickListener(this);
        sub3.setOnClickListener(this);
        add3.setOnClickListener(this);

        // The icon is not changed here. It is flipped in BLUETOOTH_UPDATE_UNIT once the FFF1 write
        // callback fires.
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                String setUnit = "";
                // Sends the opposite of the current symbol, so ℉ requests ℃ and anything else
                // requests ℉.
                if (unit.equals("℉")) {
                    setUnit = "℃";
                } else {
                    setUnit = "℉";
                }
                // Builds the new FFF1 value from the last read f1Data and the wanted unit. f1Data
                // comes from the initial read, so the read should finish before the switch is
                // used.
                SmokerBluetoothDataMethod.setTempUnit(f1WriteCharacteristic, f1Data, setUnit);
            }
        });

        // Two writes: a fixed value to FFF7 now, then the clock value to FFF5 after 250 ms through
        // BLUETOOTH_SET_TIME_MODE. The flag and icon change only when the FFF5 write callback
        // arrives.
        timeModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                String setValue = "00d801";
                f7Characteristic.setValue(StringUtils.hexStringToBytes(setValue));
                SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                // The delay spaces the FFF5 write after the FFF7 write rather than issuing both
                // back to back.
                handler.sendEmptyMessageDelayed(BLUETOOTH_SET_TIME_MODE, 250);
            }
        });
    }

    private void initData() {
        // Defaults to 0 when the extra is missing, which then shows the first device in the list.
        position = getIntent().getIntExtra("position", 0);
        unit = SmartApplication.bleDeviceBeans.get(position).getUnit();
        if (unit.equals("℉")) {
            unitSwitch.setImageResource(R.mipmap.icon_setting_unit_f);
        } else {
            unitSwitch.setImageResource(R.mipmap.icon_setting_unit_c);
        }
        // The clock mode is kept on the first probe bean only, and that bean is read and toggled
        // everywhere the mode is used.
        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).isIs24Hour()) {
            timeModeSwitch.setImageResource(R.mipmap.icon_setting_time_24);
        } else {
            timeModeSwitch.setImageResource(R.mipmap.icon_setting_time_12);
        }
        compenUnit1.setText(unit);
        compenUnit2.setText(unit);
        compenUnit3.setText(unit);

        // Each probe bean is routed to a view row by its probe number 1, 2 or 3, not by its list
        // index. Beans with any other number are skipped, and rows with no matching bean keep
        // their layout defaults.
        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 1) {
                // Offsets are shown as plain integers, for example -2 or 3, followed by the unit
                // symbol in the matching unit view.
                compenText1.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor() != null) {
                    // The probe marker's background must be a GradientDrawable. Its fill is set to
                    // the bean's colour string, and the step is skipped when the colour is null.
                    GradientDrawable drawable = (GradientDrawable) caNumberText1.getBackground();
                    drawable.setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor()));
                }
                // A faulty probe greys out its row and disables its text view. onClick checks
                // isEnabled on that view before changing the offset, so the add and subtract
                // buttons do nothing for such a probe.
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
                    compenText1.setTextColor(Color.parseColor("#d7d8d9"));
                    compenUnit1.setTextColor(Color.parseColor("#d7d8d9"));
                    compenText1.setEnabled(false);
                } else {
                    compenText1.setTextColor(Color.parseColor("#333333"));
                    compenUnit1.setTextColor(Color.parseColor("#333333"));
                    compenText1.setEnabled(true);
                }
            } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 2) {
                compenText2.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText2.getBackground();
                    drawable.setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor()));
                }
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
                    compenText2.setTextColor(Color.parseColor("#d7d8d9"));
                    compenUnit2.setTextColor(Color.parseColor("#d7d8d9"));
                    compenText2.setEnabled(false);
                } else {
                    compenText2.setTextColor(Color.parseColor("#333333"));
                    compenUnit2.setTextColor(Color.parseColor("#333333"));
                    compenText2.setEnabled(true);
                }
            } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 3) {
                compenText3.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor() != null) {
                    GradientDrawable drawable = (GradientDrawable) caNumberText3.getBackground();
                    drawable.setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getColor()));
                }
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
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

    private void initBlueTooth() {
        // Routes every read and write callback from the shared BLE object to mOnDataAvailable. It
        // replaces whichever listener was registered before.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    private void initBluetoothData() {

        // StringUtils.gattlist holds the services found on the connected device. When it is null
        // nothing is read and all four characteristic fields stay null.
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                // Matching on the UUID string prefix finds the 16-bit FFF0 service inside its
                // 128-bit base UUID.
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    List<BluetoothGattCharacteristic> characteristicArrayList = new ArrayList<>();
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        // Only FFF1 and FFF3 go into the read list, so only they are read at
                        // start. FFF5 and FFF7 are kept for writes.
                        if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                            f1WriteCharacteristic = characteristic;
                            characteristicArrayList.add(f1WriteCharacteristic);
                        } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                            f3WriteCharacteristic = characteristic;
                            characteristicArrayList.add(f3WriteCharacteristic);
                        } else if (characteristic.getUuid().toString().startsWith("0000fff5")) {
                            f5Characteristic = characteristic;
                        } else if (characteristic.getUuid().toString().startsWith("0000fff7")) {
                            f7Characteristic = characteristic;
                        }
                    }
                    // read the characteristics one after another, 500 ms apart
                    for (int i = 0; i < characteristicArrayList.size(); i++) {
                        Message msg = new Message();
                        msg.what = BLUETOOTH_GET_DATA;
                        msg.obj = characteristicArrayList.get(i);
                        // With FFF1 and FFF3 found in that order, the reads are posted at 500 ms
                        // and 1000 ms. This keeps a single GATT read in flight at a time.
                        handler.sendMessageDelayed(msg, (i + 1) * 500);
                    }
                }
            }
        }
    }

    /**
     * Created during construction without a Looper argument, so it runs on the thread that built
     * the activity. BLE callbacks post here so that all view and dialog work happens on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_GET_DATA:
                    BluetoothGattCharacteristic gattCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // The value comes back through mOnDataAvailable.onCharacteristicRead, not from
                    // this call.
                    SmartApplication.mBLE.readCharacteristic(gattCharacteristic);

                    break;
                case BLUETOOTH_READ_CA:
                    // Copies the offsets that onCharacteristicRead stored in the beans into the
                    // rows, matching rows by probe number as initData does.
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 1) {
                            compenText1.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                        } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 2) {
                            compenText2.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                        } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 3) {
                            compenText3.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                        }
                    }
                    break;
                case BLUETOOTH_READ_UNIT:
                    // unit was set by the FFF1 read before this message was posted. The switch
                    // icon is not updated in this case.
                    compenUnit1.setText(unit);
                    compenUnit2.setText(unit);
                    compenUnit3.setText(unit);
                    break;
                case BLUETOOTH_SET_TIME_MODE:
                    // Chooses the FFF5 value from the current flag: a 24-hour device is sent the
                    // 12-hour value, and a 12-hour device the 24-hour value.
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).isIs24Hour()) {
                        String setValue = "0c00000000000000000000000000000000000000"; //切换为12Hrs
                        f5Characteristic.setValue(StringUtils.hexStringToBytes(setValue));
                        SmartApplication.mBLE.writeCharacteristic(f5Characteristic);
                    } else {
                        String setValue = "1800000000000000000000000000000000000000"; //切换为24Hrs
                        f5Characteristic.setValue(StringUtils.hexStringToBytes(setValue));
                        SmartApplication.mBLE.writeCharacteristic(f5Characteristic);
                    }
                    break;
                case BLUETOOTH_UPDATE_UNIT:
                    // Flips the symbol instead of reading the written value back, so it assumes
                    // the FFF1 write carried the opposite of the current unit.
                    if (unit.equals("℉")) {
                        unit = "℃";
                    } else {
                        unit = "℉";
                    }
                    // The device bean and every probe bean get the new unit, so other screens
                    // using the shared model show the same symbol.
                    SmartApplication.bleDeviceBeans.get(position).setUnit(unit);
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setUnit(unit);
                    }
                    compenUnit1.setText(unit);
                    compenUnit2.setText(unit);
                    compenUnit3.setText(unit);

                    if (unit.equals("℉")) {
                        unitSwitch.setImageResource(R.mipmap.icon_setting_unit_f);
                    } else {
                        unitSwitch.setImageResource(R.mipmap.icon_setting_unit_c);
                    }
                    loadingDialog.dismiss();
                    break;
                case BLUETOOTH_UPDATE_CA:
                    // The bean and text were already changed when the button was pressed, so only
                    // the dialog is left to close.
                    loadingDialog.dismiss();
                    break;
                case BLUETOOTH_UPDATE_TIME:
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).setIs24Hour(!((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).isIs24Hour());
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).isIs24Hour()) {
                        timeModeSwitch.setImageResource(R.mipmap.icon_setting_time_24);
                    } else {
                        timeModeSwitch.setImageResource(R.mipmap.icon_setting_time_12);
                    }
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored: no message is posted and the views keep their cached
            // values.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + data);
                if (characteristic.getUuid().toString().startsWith("0000fff1")) { //读取F1的数据
                    f1Data = data;
                    // Hex characters 10–11 are the sixth byte of FFF1. "00" means Fahrenheit and
                    // any other byte Celsius. The string must be at least 12 characters long.
                    String unitHex = f1Data.substring(10, 12);
                    if (unitHex.equals("00")) {
                        unit = "℉";
                    } else {
                        unit = "℃";
                    }
                    SmartApplication.bleDeviceBeans.get(position).setUnit(unit);
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setUnit(unit);
                    }
                    // Model fields are set on this callback's thread, while the view refresh goes
                    // through the handler.
                    handler.sendEmptyMessage(BLUETOOTH_READ_UNIT);
                } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                    f3Data = data;
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        int num = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum();
                        // Probe N's offset is byte N-1 of FFF3. For probe 2 that is hex characters
                        // 2–3, so a value of "05fe…" gives "fe".
                        String hex = f3Data.substring((num - 1) * 2, num * 2);
                        int hexValue = Integer.valueOf(hex, 16);
                        // sign-extend negative one-byte offsets
                        if (hexValue >= 128) {
                            hex = "ffffff" + hex;
                        }
                        int value = new BigInteger(hex, 16).intValue();
                        ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value);
                    }
                    // The rows are refreshed from the beans only after every probe's offset has
                    // been parsed.
                    handler.sendEmptyMessage(BLUETOOTH_READ_CA);
                }

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("mytag", "onCharWrite " + gatt.getDevice().getName()
                    + " write "
                    + characteristic.getUuid().toString() + " -> "
                    + StringUtils.bytesToHexString(characteristic.getValue()));

            // The FFF1, FFF3 and FFF5 writes each end in their own handler message. The FFF7 write
            // posts nothing, because its follow-up is already scheduled by the time-mode switch.
            if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                handler.sendEmptyMessage(BLUETOOTH_UPDATE_UNIT);
            } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                // Keeps f3Data equal to what the device now holds, so the next calibration change
                // builds on the latest offsets for all probes.
                f3Data = StringUtils.bytesToHexString(characteristic.getValue());
                handler.sendEmptyMessage(BLUETOOTH_UPDATE_CA);
            } else if (characteristic.getUuid().toString().startsWith("0000fff5")) {
                handler.sendEmptyMessage(BLUETOOTH_UPDATE_TIME);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The six calibration cases share one pattern: find the bean with the row's probe number,
        // ask setCalibration to write the new offset into FFF3, and on success store it and show
        // it.
        switch (view.getId()) {
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
            case R.id.tv_device_disconnect:
                Intent intent = new Intent();
                intent.putExtra("isRemove", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_temp_calibration_sub1:
                // A disabled text view marks a faulty probe, so the tap is ignored and no dialog
                // is shown.
                if (compenText1.isEnabled()) {
                    loadingDialog.show();
                    // The loop stops at the first bean with probe number 1. If none has that
                    // number the dialog stays shown, since no write is attempted.
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 1) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            // The new value is the current offset minus one, for example -2
                            // becomes -3. It is written into probe 1's byte of the last FFF3 data.
                            // A true result means a write was issued and the callback will close
                            // the dialog.
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 1, value - 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value - 1);
                                compenText1.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                // A false result means no write was issued, so the dialog is
                                // closed here and the bean keeps its old offset.
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }
                }
                break;
            case R.id.iv_temp_calibration_add1:
                // Same as the subtract case for probe 1, with the offset raised by one, for
                // example 3 becomes 4.
                if (compenText1.isEnabled()) {
                    loadingDialog.show();
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 1) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 1, value + 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value + 1);
                                compenText1.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }

                }
                break;
            case R.id.iv_temp_calibration_sub2:
                // Probe 2 row: lowers the offset by one in byte 1 of the FFF3 data, with the same
                // rules for disabled rows and a false result.
                if (compenText2.isEnabled()) {
                    loadingDialog.show();
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 2) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 2, value - 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value - 1);
                                compenText2.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }

                }
                break;
            case R.id.iv_temp_calibration_add2:
                // Probe 2 row: raises the offset by one, otherwise the same as the subtract case.
                if (compenText2.isEnabled()) {
                    loadingDialog.show();
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 2) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 2, value + 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value + 1);
                                compenText2.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }

                }
                break;
            case R.id.iv_temp_calibration_sub3:
                // Probe 3 row: lowers the offset by one in byte 2 of the FFF3 data, with the same
                // rules for disabled rows and a false result.
                if (compenText3.isEnabled()) {
                    loadingDialog.show();
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 3) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 3, value - 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value - 1);
                                compenText3.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }

                }
                break;
            case R.id.iv_temp_calibration_add3:
                // Probe 3 row: raises the offset by one, otherwise the same as the subtract case.
                if (compenText3.isEnabled()) {
                    loadingDialog.show();
                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == 3) {
                            int value = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen();
                            if (SmokerBluetoothDataMethod.setCalibration(f3WriteCharacteristic, f3Data, 3, value + 1)) {
                                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(value + 1);
                                compenText3.setText("" + ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getTempCompen());
                            } else {
                                loadingDialog.dismiss();
                            }
                            break;
                        }
                    }

                }
                break;
        }
    }

    /**
     * Asks for confirmation. Cancel only closes the dialog, while confirm removes the device from
     * the shared list and its saved copy.
     */
    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View contentView = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(contentView);
        // Set after setContentView so the dialog spans the screen width and is only as tall as its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Removing by index shifts later devices down, so any position the caller holds
                // after this index no longer points at the same device.
                SmartApplication.bleDeviceBeans.remove(position);

                // The whole remaining list is serialized again and stored under "BlueToothDevice".
                // commit writes it synchronously before the activity finishes.
                String bleDevices = new Gson().toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("BlueToothDevice", bleDevices);
                editor.commit();

                Intent intent = new Intent();
                // isRemove true tells the caller the device was deleted. The disconnect button
                // sends false with the same RESULT_OK.
                intent.putExtra("isRemove", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
