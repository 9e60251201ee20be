/*
 * Edits the settings of the probe numbered 1 on the device at the "position" extra, over the
 * shared BLE connection. On resume it registers a read listener and looks up characteristics fff1
 * and fff3 in service fff0 from StringUtils.gattlist. Reads are chained through the handler: F1 is
 * read, parsed into probeBean, then F3 is requested, parsed, and the adapter is refreshed. setup
 * writes F1 through SmokerChangeDataUtils, then writes F3 after offsetTime and finishes. The
 * listener is removed on pause so reads stop reaching this screen.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.adapter.SmokerSetAdapter;
import com.valbenia.smartpro.bluetooth.smoker.utils.SmokerChangeDataUtils;

public class SmokerBlueSetActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SmokerSetAdapter adapter;
    private ProbeBean probeBean;
    private int position;
    private String f1Data;
    private String f3Data;
    private BluetoothGattCharacteristic f1WriteCharacteristic;
    private BluetoothGattCharacteristic f3WriteCharacteristic;
    /**
     * Handler message codes that drive the read chain and the delayed second write.
     */
    private static final int BLUETOOTH_GET_F1_DATA = 0;
    private static final int BLUETOOTH_GET_F3_DATA = 1;
    private static final int BLUETOOTH_GET_DATA_DONE = 2;
    private static final int BLUETOOTH_SET_DATA = 3;
    /**
     * Delay in milliseconds between the F1 write and the F3 write.
     */
    private int offsetTime = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_blue_set);
        position = getIntent().getIntExtra("position", 0);
        // Takes the first probe numbered 1; if there is none, probeBean stays null, the adapter
        // receives null, and every read is ignored.
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1) {
                probeBean = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i);
                break;
            }
        }
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new SmokerSetAdapter(this, probeBean);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection nothing is read, so f1Data stays null and setup does nothing.
        if (SmartApplication.mBLE != null) {
            initBlueTooth();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDataAvailableListener(null);
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void setup(View view) {
        // setup only works after an F1 read has succeeded and the characteristic was found,
        // because the write needs the current F1 bytes.
        if (f1Data == null) {
            return;
        }
        if (f1WriteCharacteristic == null) {
            return;
        }

       // If the F1 write reports failure, the screen closes and F3 is not written.
       if(SmokerChangeDataUtils.setStoveSet1(f1WriteCharacteristic, f1Data, probeBean)){
           handler.sendEmptyMessageDelayed(BLUETOOTH_SET_DATA, offsetTime);
       }else {
           finish();
       }
    }

    /**
     * 设置蓝牙数据监听并读取数据
     */
    private void initBlueTooth() {
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    private void initBluetoothData() {
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                // Matches the 16-bit short UUID inside the Bluetooth base UUID form, for example
                // 0000fff0-0000-1000-8000-00805f9b34fb.
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        if (gattCharacteristic.getUuid().toString().startsWith("0000fff1")) {
                            f1WriteCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff3")) {
                            f3WriteCharacteristic = gattCharacteristic;
                        }
                    }
                    // Reading starts only when both characteristics were found, because the F1
                    // result always leads to an F3 read.
                    if (f1WriteCharacteristic != null && f3WriteCharacteristic != null) {
                        handler.sendEmptyMessage(BLUETOOTH_GET_F1_DATA);
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread, so messages sent from the BLE read callback run on the UI
     * thread. Each read is requested only after the previous result has arrived.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BLUETOOTH_GET_F1_DATA:
                    if (f1WriteCharacteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f1WriteCharacteristic);
                    }
                    break;
                case BLUETOOTH_GET_F3_DATA:
                    if (f3WriteCharacteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f3WriteCharacteristic);
                    }
                    break;
                case BLUETOOTH_GET_DATA_DONE:
                    adapter.notifyDataSetChanged();
                    break;
                case BLUETOOTH_SET_DATA:
                    if (f3Data!=null&&f3WriteCharacteristic!=null){
                        SmokerChangeDataUtils.setStoveSet2(f3WriteCharacteristic,f3Data,probeBean);
                    }
                    // The screen finishes even when F3 data or its characteristic is missing, in
                    // which case only F1 was written.
                    finish();
                    break;
            }
            return false;
        }
    });

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads, and reads without a probe numbered 1, are ignored, which also stops
            // the F1 → F3 chain.
            if (status == BluetoothGatt.GATT_SUCCESS && probeBean != null) {
                String bytesToHexString = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> " + bytesToHexString);
                if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                    f1Data = bytesToHexString;
                    // The hex string has two characters per byte; byte 0 equal to 1 means the
                    // stove is working, so "01…" sets the status to true.
                    int data = Integer.valueOf(bytesToHexString.substring(0, 2), 16);
                    if (data == 1) {
                        probeBean.setWorkStatus(true);
                    } else {
                        probeBean.setWorkStatus(false);
                    }
                    // Byte 1 is the work mode, byte 2 is the timer flag, and bytes 3 and 4 are
                    // hours and minutes; byte 5 is skipped.
                    data = Integer.valueOf(bytesToHexString.substring(2, 4), 16);
                    probeBean.setWorkMode(data);

                    data = Integer.valueOf(bytesToHexString.substring(4, 6), 16);
                    if (data == 1) {
                        probeBean.setTimerTrigger(true);
                    } else {
                        probeBean.setTimerTrigger(false);
                    }
                    data = Integer.valueOf(bytesToHexString.substring(6, 8), 16);
                    probeBean.setWorkHour(data);
                    data = Integer.valueOf(bytesToHexString.substring(8, 10), 16);
                    probeBean.setWorkMin(data);

                    // Bytes 6 and 7 are fan speed and grill size, so the value must be at least 8
                    // bytes long.
                    data = Integer.valueOf(bytesToHexString.substring(12, 14), 16);
                    probeBean.setFanSpeed(data);

                    data = Integer.valueOf(bytesToHexString.substring(14, 16), 16);
                    probeBean.setGrillSize(data);
                    handler.sendEmptyMessage(BLUETOOTH_GET_F3_DATA);
                } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                    f3Data = bytesToHexString;
                    // 16-bit little-endian value from bytes 3 and 4: "2c" then "01" become "012c",
                    // which is 300.
                    int data = Integer.valueOf(bytesToHexString.substring(8, 10) + bytesToHexString.substring(6, 8), 16);
                    probeBean.setTargetTemp(data);
                    // High temperature is read the same little-endian way from bytes 5 and 6.
                    data = Integer.valueOf(bytesToHexString.substring(12, 14) + bytesToHexString.substring(10, 12), 16);
                    probeBean.setHighTemp(data);
                    handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };
}
