/*
 * Loads a smoker's current settings over Bluetooth LE, shows them through SmokerSetAdapter and
 * writes edits back. On resume it installs mOnDataAvailable on the shared SmartApplication.mBLE
 * and finds the FFF1 and FFF3 characteristics in the cached service list. It then drives a chain
 * of messages on handler: read FFF1, decode it into probeBean, read FFF3, decode it, then refresh
 * the list. probeBean arrives as an intent extra and is handed to the adapter, so decoded values
 * and user edits live in the same object. setup writes FFF1 from it and, if that succeeds, writes
 * FFF3 half a second later and closes.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.adapter.SmokerSetAdapter;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;

public class SmokerBlueSetActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private SmokerProbeBean probeBean;
    private SmokerSetAdapter adapter;

    /**
     * Last raw hex strings read from FFF1 and FFF3. They stay null until a read succeeds, and
     * setup sends nothing while f1Data is null.
     */
    private String f1Data;
    private String f3Data;
    private BluetoothGattCharacteristic f1WriteCharacteristic, f3WriteCharacteristic;

    /**
     * Message codes for handler. The read steps are posted one after another, so each GATT read is
     * issued only after the previous read's callback has arrived.
     */
    private static final int BLUETOOTH_GET_F1_DATA = 0;
    private static final int BLUETOOTH_GET_F3_DATA = 1;
    private static final int BLUETOOTH_GET_DATA_DONE = 2;
    private static final int BLUETOOTH_SET_DATA = 3;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case BLUETOOTH_GET_F1_DATA:
                    if(f1WriteCharacteristic != null)
                    SmartApplication.mBLE.readCharacteristic(f1WriteCharacteristic);
                    break;
                case BLUETOOTH_GET_F3_DATA:
                    if(f3WriteCharacteristic != null)
                    SmartApplication.mBLE.readCharacteristic(f3WriteCharacteristic);
                    break;
                // The adapter is refreshed only here, after both characteristics have been decoded
                // into probeBean, and on the handler's thread rather than inside the Bluetooth
                // callback.
                case BLUETOOTH_GET_DATA_DONE:
                    adapter.notifyDataSetChanged();
                    break;
                // Second half of setup: it runs 500 ms after the FFF1 write and closes the screen
                // whether or not the FFF3 write could be made.
                case BLUETOOTH_SET_DATA:
                    if(f3Data != null && f3WriteCharacteristic != null) {
                        SmokerBluetoothDataMethod.setStoveSet2(f3WriteCharacteristic, f3Data, probeBean);
                    }
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_blue_set);

        probeBean = (SmokerProbeBean) getIntent().getSerializableExtra("probeBean");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SmokerSetAdapter(this, probeBean);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(SmartApplication.mBLE != null) {
            initBlueTooth();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener while paused stops late reads from updating probeBean. onResume
        // installs it again and repeats the whole read chain.
        if(SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDataAvailableListener(null);
        }
    }

    public void goBack(View v){
        finish();
    }

    public void setup(View v){
        // Both writes take the last raw data read plus probeBean, so if the FFF1 read never
        // answered, this button does nothing. A false return from the first write closes the
        // screen without attempting FFF3.
        if(f1Data != null && f1WriteCharacteristic != null) {
            if (SmokerBluetoothDataMethod.setStoveSet1(f1WriteCharacteristic, f1Data, probeBean)) {
                handler.sendEmptyMessageDelayed(BLUETOOTH_SET_DATA, 500);
            } else {
                finish();
            }
        }
    }

    private void initBlueTooth(){
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    private final BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", " onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + data);
                if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                    f1Data = data;
                    // FFF1 is decoded from its hex string at two characters per byte. Byte 0 is
                    // the work status, and only 1 means on: "01..." sets it true, while "00..." or
                    // "02..." set it false. Bytes 1 to 4 are mode, timer trigger, hour and minute,
                    // and bytes 6 and 7 are fan speed and grill size.
                    int workStatus = Integer.valueOf(data.substring(0, 2),16);
                    if (workStatus == 1) {
                        probeBean.setWorkStatus(true);
                    } else {
                        probeBean.setWorkStatus(false);
                    }

                    probeBean.setWorkMode(Integer.valueOf(data.substring(2, 4),16));

                    int timerTrigger = Integer.valueOf(data.substring(4, 6),16);
                    if (timerTrigger == 1) {
                        probeBean.setTimerTrigger(true);
                    } else {
                        probeBean.setTimerTrigger(false);
                    }

                    probeBean.setWorkHour(Integer.valueOf(data.substring(6, 8),16));
                    probeBean.setWorkMin(Integer.valueOf(data.substring(8, 10),16));

                    probeBean.setSetFanSpeed(Integer.valueOf(data.substring(12, 14),16));
                    probeBean.setGrillSize(Integer.valueOf(data.substring(14, 16),16));
                    // Reading FFF3 is started only from this callback, so it never overlaps the
                    // FFF1 read.
                    handler.sendEmptyMessage(BLUETOOTH_GET_F3_DATA);
                }else if (characteristic.getUuid().toString().startsWith("0000fff3")){
                    // Bytes 3–4 hold the target temperature and bytes 5–6 the high temperature.
                    // For example, characters 6 to 10 reading "2C01" are reordered to "012C",
                    // which gives 300.
                    f3Data = data;

                    // Two-byte values are sent low byte first
                    probeBean.setTargetTemp(Integer.valueOf(data.substring(8, 10) + data.substring(6, 8), 16));
                    probeBean.setHighTemp(Integer.valueOf(data.substring(12, 14) + data.substring(10, 12), 16));

                    handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {}


    };

    private void initBluetoothData(){
        // Depends on the service list already cached in StringUtils.gattlist. With no list or no
        // FFF0 service, nothing is read and the adapter keeps the values probeBean arrived with.
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                            f1WriteCharacteristic = characteristic;
                        }else if(characteristic.getUuid().toString().startsWith("0000fff3")){
                            f3WriteCharacteristic = characteristic;
                        }
                    }
                    // The read chain starts only when both characteristics are known, because its
                    // second step reads FFF3.
                    if (f1WriteCharacteristic != null && f3WriteCharacteristic != null) {
                        handler.sendEmptyMessage(BLUETOOTH_GET_F1_DATA);
                    }
                }
            }
        }
    }
}
