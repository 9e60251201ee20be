/*
 * Shows one Bluetooth LE smoker, chosen from the shared device list by the intent's "position"
 * index, and keeps its probe data current. A scan looks for the device, parses its advertisement
 * and connects once the signal is strong enough. After service discovery, a Handler acts as a
 * state machine: it reads fff1, then fff2, then fff3. On a full read it also runs preset and name
 * requests, writing to fff7 and reading replies from fff5. It then repeats every two seconds. The
 * fields isFirstInit, presetProbeNum and presetExtraStep carry that state between steps, and every
 * step writes into SmartApplication.bleDeviceBeans through the shared SmartApplication.mBLE
 * connection.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BaseParams;
import com.valbenia.smartpro.base.base.utils.BleNotificationUtils;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.adapter.BluetoothSmokerAdapter;
import com.valbenia.smartpro.bluetooth.smoker.utils.SmokerChangeDataUtils;
import com.valbenia.smartpro.bluetooth.smoker.utils.SmokerDataUtils;
import com.valbenia.smartpro.bluetooth.smoker.view.SmokerAlertDialog;
import com.valbenia.smartpro.wifi.bbq.activity.BBQClockActivity;
import com.valbenia.smartpro.wifi.smoker.util.SmokerHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements ProbeCallback so the list adapter's per-probe buttons (switch, chart, clock, preset,
 * color) call back into this screen, which turns them into screen launches or queued GATT writes.
 */
public class SmokerBlueActivity extends BaseActivity implements BluetoothSmokerAdapter.ProbeCallback {
    /**
     * Message codes for the handler. GET_PRESET, GET_P2_NAME and GET_P3_NAME are also stored in
     * presetExtraStep, so that the next fff5 reply can be matched to the request that produced it.
     */
    private static final int BLUETOOTH_DISCONNECT = 1;
    private static final int BLUETOOTH_SCAN = 2;
    private static final int BLUETOOTH_GET_F1_DATA = 3;
    private static final int BLUETOOTH_GET_F2_DATA = 4;
    private static final int BLUETOOTH_GET_F3_DATA = 5;
    private static final int BLUETOOTH_GET_F5_DATA = 6;
    private static final int BLUETOOTH_GET_PRESET = 7;
    private static final int BLUETOOTH_GET_P2_NAME = 8;
    private static final int BLUETOOTH_GET_P3_NAME = 9;
    private static final int BLUETOOTH_GET_DATA_DONE = 10;
    private static final int BLUETOOTH_SET_COLOR = 11;
    private static final int BLUETOOTH_SEND_COLOR = 12;
    private TextView nameText;
    private TextView addressText;
    private TextView statusText;
    private TextView searchText;
    private ImageView statusImage;
    private ImageView settingImage;
    private RelativeLayout searchLayout;
    private RecyclerView smokerRv;
    /**
     * Index into SmartApplication.bleDeviceBeans taken from the intent (default 0); every device
     * lookup goes through it. Callback methods below take a parameter of the same name, so they
     * use SmokerBlueActivity.this.position to reach this field.
     */
    private int position;
    /**
     * Display list for the adapter. addAll copies the references of the device bean's own
     * ProbeBean objects, so updates made through bleDeviceBeans show here. It is re-sorted, so
     * index i here is not tied to a probe number.
     */
    private ArrayList<ProbeBean> probeBeans = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSmokerAdapter adapter;
    /**
     * Raw hex of the last fff1 read, used by stoveSwitch as the base of its write; while empty,
     * stoveSwitch does nothing.
     */
    private String f1Data;
    /**
     * Characteristics of service fff0, set by initBluetoothData and null until then; every handler
     * step checks for null before reading or writing.
     */
    private BluetoothGattCharacteristic f1Characteristic;
    private BluetoothGattCharacteristic f2Characteristic;
    private BluetoothGattCharacteristic f3Characteristic;
    private BluetoothGattCharacteristic f5Characteristic;
    private BluetoothGattCharacteristic f7Characteristic;
    /**
     * True while the screen is in the foreground; it starts true so the first onResume does not
     * queue an extra poll. checkAlert uses it to choose between showing the dialog and saving the
     * alert value.
     */
    private boolean isResume = true;
    private SmokerAlertDialog alertDialog;
    /**
     * 1-based probe number whose preset is being requested; it runs 1 to 3, and fff5 replies are
     * stored at index presetProbeNum-1.
     */
    private int presetProbeNum;
    /**
     * True when the next cycle must also read presets and names: after a fresh scan, a disconnect,
     * or a non-zero alert byte in fff2. BLUETOOTH_GET_DATA_DONE clears it, and onDestroy drops the
     * connection while it is still set.
     */
    private boolean isFirstInit;
    private int presetExtraStep;
    /**
     * The Handler is built with no Looper argument, so it runs on the thread that creates the
     * activity. Each case performs one step and queues the next, and onCharacteristicRead queues
     * the step that follows each read. Clearing all messages therefore halts the whole chain.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // After losing this device, the flag is set so the next connection repeats the
                // full preset read. The search overlay is shown, and scanning restarts with a
                // 15-second restart timer.
                case BLUETOOTH_DISCONNECT:
                    isFirstInit = true;
                    initData();
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText(getString(R.string.bluetooth_search_device));
                    adapter.notifyDataSetChanged();
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
                    break;
                // Restarts the scan every 15 seconds; onLeScan ends the loop by removing
                // BLUETOOTH_SCAN once it connects.
                case BLUETOOTH_SCAN:
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
                    break;
                // Only starts the read; the value arrives in onCharacteristicRead, which queues
                // BLUETOOTH_GET_F2_DATA. With a null characteristic, the chain ends here.
                case BLUETOOTH_GET_F1_DATA:
                    if(f1Characteristic != null){
                        SmartApplication.mBLE.readCharacteristic(f1Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F2_DATA:
                    if(f2Characteristic != null){
                        SmartApplication.mBLE.readCharacteristic(f2Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F3_DATA:
                    // msg.obj holds the boxed fff2 byte 9 placed there by the fff2 branch; it goes
                    // through checkAlert before fff3 is read.
                    int stepTemp = (int) msg.obj;
                    checkAlert(stepTemp);
                    if(f3Characteristic != null){
                        SmartApplication.mBLE.readCharacteristic(f3Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F5_DATA:
                    if(f5Characteristic != null){
                        SmartApplication.mBLE.readCharacteristic(f5Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_PRESET:
                    // In the steady state the preset read is skipped and the cycle closes at once.
                    if(!isFirstInit){
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }else {
                        if(f7Characteristic != null){
                            // Requests the preset of probe presetProbeNum. For example, probe 1
                            // writes "100000" (bytes 10 00 00) and probe 3 writes "120000". The
                            // reply is read from fff5 200 ms later. If f7 is null, nothing is
                            // queued and the first read stops here.
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("1"+(presetProbeNum-1)+"0000"));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 200);
                            presetExtraStep = BLUETOOTH_GET_PRESET;
                        }
                    }
                    break;
                case BLUETOOTH_GET_P2_NAME:
                    // A name is fetched only for the probe at list index 1 when its icon index is
                    // above 11; otherwise the step passes straight to the third probe.
                    if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getIconIndex()>11){
                        if(f7Characteristic != null){
                            int length = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getName().length();
                            // The address skips 24, then 32 per icon index above 12, then the part
                            // already read. Name holds hex text, so length/2 counts the bytes read.
                            // Example: icon 13 with 20 characters read gives 24 + 32 + 10 = 66
                            // (0x42).
                            int startAdd = 24+((SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getIconIndex()-12)*32)+length/2;
                            // Requests at most 20 bytes and never more than the 32-byte field has
                            // left. Example: with 0 characters read the request is 20 bytes; with
                            // 40 characters (20 bytes) read it is 12.
                            int maxLength = 32-length/2>20?20:32-length/2;
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("01"+ StringUtils.hexToSize(Integer.toHexString(startAdd),2)+
                                    StringUtils.hexToSize(Integer.toHexString(maxLength),2)));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            // The reply is read 200 ms later and appended to the name in the fff5
                            // branch, which requests again until 64 hex characters have arrived.
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 200);
                            presetExtraStep = BLUETOOTH_GET_P2_NAME;
                        }
                    }else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                    }
                    break;
                case BLUETOOTH_GET_P3_NAME:
                    // Same procedure for the probe at list index 2, but it ends the sequence with
                    // BLUETOOTH_GET_DATA_DONE instead of moving on to another probe.
                    if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getIconIndex()>11){
                        if(f7Characteristic != null){
                            int length = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getName().length();
                            int startAdd = 24+((SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getIconIndex()-12)*32)+length/2;
                            int maxLength = 32-length/2>20?20:32-length/2;
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("01"+ StringUtils.hexToSize(Integer.toHexString(startAdd),2)+
                                    StringUtils.hexToSize(Integer.toHexString(maxLength),2)));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 200);
                            presetExtraStep = BLUETOOTH_GET_P3_NAME;
                        }
                    }else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }
                    break;
                case BLUETOOTH_GET_DATA_DONE:
                    // Ends a full or steady cycle: the preset counter and flag are reset, the
                    // search overlay is hidden, and fff1 is polled again in 2 s. This gives the
                    // loop F1, F2, F3, PRESET, DONE, then F1.
                    presetProbeNum = 1;
                    isFirstInit = false;
                    searchLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    statusText.setText(getString(R.string.device_bbq_connect));
                    statusImage.setImageResource(R.mipmap.iconnected);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
                    break;
                case BLUETOOTH_SET_COLOR:
                    // arg1 is the 1-based probe number set in setColor; for example, probe 2
                    // writes "01d904" to fff7.
                    if(f7Characteristic != null){
                        int n = msg.arg1;
                        f7Characteristic.setValue(StringUtils.hexStringToBytes("0"+(n-1)+"d904"));
                        SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                        Message message = new Message();
                        message.obj = msg.obj;
                        message.what = BLUETOOTH_SEND_COLOR;
                        // The color itself is sent to fff5 200 ms later in BLUETOOTH_SEND_COLOR,
                        // with the hex string carried in msg.obj.
                        handler.sendMessageDelayed(message, 200);
                    }else {
                        // setColor removed every pending message, so polling must be restarted
                        // here when the write cannot be sent.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
                    }
                    break;
                case BLUETOOTH_SEND_COLOR:
                    if(f5Characteristic != null){
                        String hexColor = (String) msg.obj;
                        f5Characteristic.setValue(StringUtils.hexStringToBytes(hexColor+"0100000000000000000000000000000000"));
                        SmartApplication.mBLE.writeCharacteristic(f5Characteristic);
                    }
                    // Polling resumes whether or not fff5 was present, because setColor had
                    // cleared the queue.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
                    break;
            }
            return false;
        }
    });
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int i, final byte[] bytes) {
            if(position<SmartApplication.bleDeviceBeans.size()&&SmartApplication.bleDeviceBeans.get(position).getAddress().startsWith(bluetoothDevice.getAddress())){
                statusText.setText("One-way Connected");
                statusImage.setImageResource(R.mipmap.oneway_connected);
                searchText.setText("Device found");
                SmartApplication.bleDeviceBeans.get(position).setStatus("One-way Connected");
                // The record is turned into hex, two characters per byte. With the given prefix
                // the payload starts 13 bytes in (26 characters), otherwise 6 bytes in. At least
                // 23 payload bytes (46 characters) are needed, which is also parseAdvData's own
                // minimum.
                String advData = bytes == null ? "" : SmokerDataUtils.bytesToHex(bytes);
                int advOffset;
                if(advData.startsWith("0201060302f0ff"))
                    advOffset = 26;
                else
                    advOffset = 12;
                if(advData.length() >= advOffset + 46){
                    advData = advData.substring(advOffset);
                    parseAdvData(advData);
                }
                // The display list is rebuilt from the device beans and re-sorted, so probes just
                // marked faulty or cleared move to their new place.
                probeBeans.clear();
                probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
                sortProbeList();
                adapter.notifyDataSetChanged();
                // Connects only when the RSSI is above -85 dBm (for example -70 connects, -90 does
                // not), and cancels the 15 s restart timer. A weaker signal restarts the scan to
                // get a fresh report.
                if(i>-85){
                    SmartApplication.mBLE.connect(bluetoothDevice.getAddress());
                    searchText.setText("Connecting device");
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    handler.removeMessages(BLUETOOTH_SCAN);
                }else {
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }
        }
    };
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Runs once the GATT services are known. The device is marked Connected, and
            // initBluetoothData picks out the fff0 characteristics and starts the reads.
            SmartApplication.bleDeviceBeans.get(position).setStatus("Connected");
            StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            initBluetoothData();
        }
    };
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position "+position+" onCharRead "+ gatt.getDevice().getName()
                        +" read "+characteristic.getUuid().toString()
                        +" -> "+ data);
                if(characteristic.getUuid().toString().startsWith("0000fff1")){
                    // Kept for stoveSwitch. Byte 5 "00" means Fahrenheit and any other value
                    // Celsius; this unit is applied to the device and to every probe.
                    f1Data = data;
                    for (int i=0;i<SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size();i++){
                        if(data.substring(10, 12).equals("00")){
                            SmartApplication.bleDeviceBeans.get(position).setUnit("\u2109");
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit("\u2109");
                        }else {
                            SmartApplication.bleDeviceBeans.get(position).setUnit("\u2103");
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit("\u2103");
                        }
                    }
                    for(int i=0;i<SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size();i++){
                        // Only probe number 1 carries these values: work status from byte 0 (1
                        // means on), mode from byte 1, timer trigger from byte 2, fan speed from
                        // byte 6 and grill size from byte 7.
                        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1){
                            int startStatus = Integer.valueOf(data.substring(0,2),16);
                            if(startStatus==1){
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkStatus(true);
                            }else {
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkStatus(false);
                            }
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkMode(Integer.valueOf(data.substring(2,4),16));
                            int timerTrigger = Integer.valueOf(data.substring(4,6),16);
                            if(timerTrigger==1){
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTimerTrigger(true);
                            }else {
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTimerTrigger(false);
                            }
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFanSpeed(Integer.valueOf(data.substring(12, 14),16));
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setGrillSize(Integer.valueOf(data.substring(14,16),16));
                            break;
                        }
                    }
                    handler.sendEmptyMessage(BLUETOOTH_GET_F2_DATA);
                }else if(characteristic.getUuid().toString().startsWith("0000fff2")){
                    String temp2;
                    String temp3;
                    for(int i=0;i<SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size();i++){
                        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1){
                            // Temperatures are 16-bit little-endian: probe 1 at bytes 0-1, probe 2
                            // at bytes 2-3, probe 3 at bytes 4-5. Example: "2c01" is swapped to
                            // "012c", which gives 300. A value of 6000 or more marks the probe
                            // faulty.
                            String hpStndHex = data.substring(0,4);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(hpStndHex.substring(2,4)+hpStndHex.substring(0,2),16));
                            if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getCurrentTemp()<6000){
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(false);
                            }else {
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(true);
                            }
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFanSpeed(Integer.valueOf(data.substring(12,14),16));
                            // Probe 1 also takes fan speed (byte 6), run hours (byte 7) and run
                            // minutes (byte 8).
                            String hours = data.substring(14,16);
                            String min = data.substring(16,18);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkHour(Integer.valueOf(hours,16));
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkMin(Integer.valueOf(min,16));
                        }else if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 2){
                            temp2 = data.substring(4,8);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(temp2.substring(2,4)+temp2.substring(0,2),16));
                            if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getCurrentTemp()<6000){
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(false);
                            }else {
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(true);
                            }
                        }else if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 3){
                            temp3 = data.substring(8,12);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(temp3.substring(2,4)+temp3.substring(0,2),16));
                            if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getCurrentTemp()<6000){
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(false);
                            }else {
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFault(true);
                            }
                        }
                    }
                    // Byte 9 is the value handed to checkAlert and byte 10 is a flag. When the
                    // flag is 0 the cycle continues to fff3. Otherwise fff3 is skipped and a full
                    // preset and name read starts with isFirstInit set.
                    int stepTemp = Integer.valueOf(data.substring(18,20),16);
                    int alert = Integer.valueOf(data.substring(20,22),16);
                    if(alert == 0){
                        Message message = new Message();
                        message.obj = stepTemp;
                        message.what = BLUETOOTH_GET_F3_DATA;
                        handler.sendMessage(message);
                    }else {
                        presetProbeNum = 1;
                        isFirstInit = true;
                        handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                    }
                }else if(characteristic.getUuid().toString().startsWith("0000fff3")){
                    for(int i=0;i<SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size();i++){
                        // Every probe keeps the whole raw fff3 string. Compensation is one signed
                        // byte per probe: probe 1 byte 0, probe 2 byte 1, probe 3 byte 2.
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setF3Data(data);
                        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1){
                            String comp = data.substring(0,2);
                            //values above 128 are sign-extended so they parse as negative
                            if(Integer.valueOf(comp,16)>128) comp = "ffffff"+comp;
                            // Example: "f6" is 246, which is above 128, so it becomes "fffffff6";
                            // BigInteger keeps the low 32 bits in intValue, giving -10.
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTempCompen(new BigInteger(comp,16).intValue());
                            // Probe 1 target at bytes 3-4 and high limit at bytes 5-6; probe 2
                            // high limit at bytes 7-8; probe 3 at bytes 9-10; all little-endian.
                            String targetTemp = data.substring(6,10);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTargetTemp(Integer.valueOf(targetTemp.substring(2,4)+targetTemp.substring(0,2),16));
                            targetTemp = data.substring(10,14);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setHighTemp(Integer.valueOf(targetTemp.substring(2,4)+targetTemp.substring(0,2),16));
                        }else if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 2){
                            String comp = data.substring(2,4);
                            if(Integer.valueOf(comp,16)>128) comp = "ffffff"+comp;
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTempCompen(new BigInteger(comp,16).intValue());
                            String targetTemp = data.substring(14,18);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setHighTemp(Integer.valueOf(targetTemp.substring(2,4)+targetTemp.substring(0,2),16));
                        }else if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 3){
                            String comp = data.substring(4,6);
                            if(Integer.valueOf(comp,16)>128) comp = "ffffff"+comp;
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTempCompen(new BigInteger(comp,16).intValue());
                            String targetTemp = data.substring(18,22);
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setHighTemp(Integer.valueOf(targetTemp.substring(2,4)+targetTemp.substring(0,2),16));
                        }
                    }
                    // Goes to the preset step, which in the steady state passes straight to
                    // BLUETOOTH_GET_DATA_DONE.
                    presetProbeNum = 1;
                    handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                }else if(characteristic.getUuid().toString().startsWith("0000fff5")){
                    // A preset reply for probe presetProbeNum, stored at list index
                    // presetProbeNum-1. Byte 0 is the icon, byte 1 the degree, and a non-zero byte
                    // 2 means custom. Byte 3 "0c" selects 12-hour display, otherwise 24-hour.
                    if(presetExtraStep == BLUETOOTH_GET_PRESET){
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setIconIndex(Integer.valueOf(data.substring(0,2),16));
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setDegreeIndex(Integer.valueOf(data.substring(2,4),16));
                        if(Integer.valueOf(data.substring(4,6),16)==0){
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setCustom(false);
                        }else {
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setCustom(true);
                        }
                        if(data.substring(6,8).equals("0c")){
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setIs24Hour(false);
                        }else {
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setIs24Hour(true);
                        }
                        // When the last byte is "01", the hex between byte 4 and the last byte
                        // becomes the color; otherwise the default from colors is used. For
                        // example, probe 1 falls back to smokerColor.
                        if(data.substring(data.length()-2).equals("01")){
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setColor("#"+data.substring(8,data.length()-2));
                        }else {
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(presetProbeNum-1).setColor(StringUtils.toHexColor(colors[presetProbeNum-1]));
                        }
                        presetProbeNum = presetProbeNum+1;
                        // After probe 3 the counter reaches 4. Both names are then cleared, so
                        // that the appended chunks start from empty, and the name fetch begins.
                        if(presetProbeNum<4){
                            handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                        }else {
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).setName("");
                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).setName("");
                            handler.sendEmptyMessage(BLUETOOTH_GET_P2_NAME);
                        }
                    }else if(presetExtraStep == BLUETOOTH_GET_P2_NAME){
                        // Each reply is appended as hex. Below 64 characters (32 bytes) another
                        // request follows, and its address and length come from the length
                        // gathered so far.
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).setName(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getName()+data);
                        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(1).getName().length()<64){
                            handler.sendEmptyMessage(BLUETOOTH_GET_P2_NAME);
                        }else {
                            handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                        }
                    }else if(presetExtraStep == BLUETOOTH_GET_P3_NAME){
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).setName(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getName()+data);
                        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(2).getName().length()<64){
                            handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                        }else {
                            handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                        }
                    }

                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // Addresses are compared for exact equality here, unlike the prefix match in onLeScan.
            // Every probe is marked faulty, so sortProbeList moves them last.
            String name = "";
            for(int i=0;i<SmartApplication.bleDeviceBeans.size();i++){
                if(SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())){
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
                    for(int j=0;j<SmartApplication.bleDeviceBeans.get(i).getProbeBeans().size();j++){
                        SmartApplication.bleDeviceBeans.get(i).getProbeBeans().get(j).setFault(true);
                    }
                    // Only a disconnect of this screen's own device closes the screen (status 19)
                    // or restarts the scan (any other status). Other devices are only marked.
                    if(i==position){
                        if(status==19){
                            finish();
                        }else {
                            handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
                        }
                    }
                    name = SmartApplication.bleDeviceBeans.get(i).getDevName();
                }
            }
            // 19: device turned off by the peer, 8: connection timed out
            if(status==19){
                BleNotificationUtils.sendBluetoothDisconnectNotification(SmokerBlueActivity.this,
                        getString(R.string.device_bbq_notification_disconnect), getString(R.string.device_bbq_device_off)+":"+name);
            }else if(status == 8){
                BleNotificationUtils.sendBluetoothAlertNotification(SmokerBlueActivity.this, getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_notification_loss)+":"+name, "");
            }
        }
    };
    /**
     * Default probe colors: index 0 is the smoker color, then bbqNumber1 to bbqNumber7. The fff5
     * preset fallback reads colors[presetProbeNum-1].
     */
    private int[] colors;
    /**
     * Order matters: position and colors must exist before initViews builds the adapter. initData
     * needs the views, and initBlueTooth runs last because it may show the search overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_smoker);
        position = getIntent().getIntExtra("position",0);
        colors = new int[]{getResources().getColor(R.color.smokerColor),getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2),getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4),getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6),getResources().getColor(R.color.bbqNumber7)};
        initViews();
        initData();
        initBlueTooth();
    }

    /**
     * The data listener is re-attached to the shared BLE object, since another screen may have set
     * its own while this one was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(SmartApplication.mBLE!=null) {
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
            // Returning from the background restarts polling after 5 s, because onPause removed
            // every pending step.
            if(!isResume){
                handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 5000);
            }
        }
        isResume = true;
        // The display list is rebuilt so that changes made by other screens to the shared device
        // beans appear.
        probeBeans.clear();
        probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removing all messages halts the read chain and the scan restart timer until onResume queues
     * fff1 again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A full read that never reached BLUETOOTH_GET_DATA_DONE leaves the flag set, so the
        // connection is dropped here and the next visit starts from a scan.
        if(isFirstInit){
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
        // This screen's listeners are taken off the shared BLE object; the screen shown next may
        // already have set its own.
        if(SmartApplication.mBLE != null){
            if(SmartApplication.mBLE.getOnDisconnectListener() == mOnDisconnect){
                SmartApplication.mBLE.setOnDisconnectListener(null);
            }
            if(SmartApplication.mBLE.getOnDataAvailableListener() == mOnDataAvailable){
                SmartApplication.mBLE.setOnDataAvailableListener(null);
            }
            SmartApplication.mBLE.setOnServiceDiscoverListener(null);
        }
        // The alert dialog is dismissed so it does not outlive the activity that created it.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(bluetoothAdapter != null){
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Binds the views, fills the display list, and builds the adapter with this device's address,
     * type and index, with this activity as the callback.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_smoker_name);
        addressText = findViewById(R.id.tv_smoker_address);
        statusText = findViewById(R.id.tv_smoker_connect_status);
        searchText = findViewById(R.id.tv_search_bluetooth);
        statusImage = findViewById(R.id.iv_smoker_connect_status);
        settingImage = findViewById(R.id.iv_smoker_setting);
        searchLayout = findViewById(R.id.rl_search_bluetooth);
        smokerRv = findViewById(R.id.rv_smoker_list);
        smokerRv.setLayoutManager(new LinearLayoutManager(this));
        smokerRv.setFocusableInTouchMode(false);

        probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
        sortProbeList();
        if(SmartApplication.bleDeviceBeans.size()==0){
            finish();
        }
        adapter = new BluetoothSmokerAdapter(this,probeBeans, SmartApplication.bleDeviceBeans.get(position).getAddress(),
                SmartApplication.bleDeviceBeans.get(position).getDevType(),position, this);
        smokerRv.setAdapter(adapter);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A device marked "Disconnect" opens the removal settings screen instead of the
                // normal settings screen. Request code 1 makes onActivityResult close this screen
                // on RESULT_OK.
                if(SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")){
                    intent = new Intent(SmokerBlueActivity.this, SmokerBlueRemoveSettingActivity.class);
                }else {
                    intent = new Intent(SmokerBlueActivity.this, SmokerSettingActivity.class);
                }
                intent.putExtra("position",position);
                startActivityForResult(intent,1);
            }
        });
    }

    /**
     * Returns without changes when position is past the end of the list.
     */
    private void initData(){
        if(SmartApplication.bleDeviceBeans.size()<=position)
            return;
        if(SmartApplication.bleDeviceBeans.get(position).getDevName()!=null)
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());
        // Only "Disconnect" and "Connected" change the status views; any other status, such as
        // "One-way Connected", leaves them as they are.
        if(SmartApplication.bleDeviceBeans.get(position).getStatus()!=null){
            if(SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")){
                statusText.setText(getString(R.string.device_bbq_disconnect));
                statusImage.setImageResource(R.mipmap.disconnected);
            }else if(SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")){
                statusText.setText(getString(R.string.device_bbq_connect));
                statusImage.setImageResource(R.mipmap.iconnected);
            }
        }
        addressText.setText("Smoker "+SmartApplication.bleDeviceBeans.get(position).getAddress());
    }

    /**
     * Stops quietly when there is no BLE feature, no adapter, or initialize fails. In those cases
     * no listener is set and no scan starts.
     */
    private void initBlueTooth(){
        if(!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)){
            return;
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if(bluetoothAdapter == null){
            return;
        }

        if(!bluetoothAdapter.isEnabled()){
            // enable() returns at once; the adapter turns on asynchronously.
            bluetoothAdapter.enable();
        }

        // One BLE object is created once and shared between screens through SmartApplication.
        if(SmartApplication.mBLE == null){
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        if(!SmartApplication.mBLE.initialize()){
            return;
        }

        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        // A disconnected device, or one whose unit has never been read, gets a fresh start: every
        // device is marked Disconnect, the shared connection is closed and scanning begins. A
        // connected device with a known unit reuses the connection and polls without the preset
        // read.
        if(SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")||SmartApplication.bleDeviceBeans.get(position).getUnit()==null){
            for(int i=0;i<SmartApplication.bleDeviceBeans.size();i++){
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
            isFirstInit = true;
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
            bluetoothAdapter.startLeScan(mLeScanCallback);
            handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
            searchText.setText(getString(R.string.bluetooth_search_device));
            searchLayout.setVisibility(View.VISIBLE);
        }else if(SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")&&
                SmartApplication.bleDeviceBeans.get(position).getUnit()!=null){
            isFirstInit = false;
            initBluetoothData();
        }
    }

    /**
     * Walks StringUtils.gattlist for service fff0 and keeps each characteristic by UUID prefix.
     * Fields are only overwritten, so a characteristic not found again keeps its earlier value.
     */
    private void initBluetoothData(){
        if(StringUtils.gattlist != null){
            for(BluetoothGattService bluetoothGattService : StringUtils.gattlist){
                if(bluetoothGattService.getUuid().toString().startsWith("0000fff0")){
                    for(BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()){
                        if(bluetoothGattCharacteristic.getUuid().toString().startsWith("0000fff1")){
                            f1Characteristic = bluetoothGattCharacteristic;
                        }else if(bluetoothGattCharacteristic.getUuid().toString().startsWith("0000fff2")){
                            f2Characteristic = bluetoothGattCharacteristic;
                        }else if(bluetoothGattCharacteristic.getUuid().toString().startsWith("0000fff3")){
                            f3Characteristic = bluetoothGattCharacteristic;
                        }else if(bluetoothGattCharacteristic.getUuid().toString().startsWith("0000fff5")){
                            f5Characteristic = bluetoothGattCharacteristic;
                        }else if(bluetoothGattCharacteristic.getUuid().toString().startsWith("0000fff7")){
                            f7Characteristic = bluetoothGattCharacteristic;
                        }
                    }
                }
            }
            // Polling starts only when fff1, fff2 and fff3 are all present; fff5 and fff7 are
            // checked later, step by step. With gattlist null nothing starts.
            if(f1Characteristic != null)
                if(f2Characteristic != null)
                    if(f3Characteristic != null){
                        handler.sendEmptyMessage(BLUETOOTH_GET_F1_DATA);
                }
        }
    }

    @Override
    public void stoveSwitch() {
        String workStatus;
        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).isWorkStatus()){
            workStatus = "00";
        }else {
            workStatus = "01";
        }
        if(!TextUtils.isEmpty(f1Data)){
            if(SmokerChangeDataUtils.setStoveStatus(f1Characteristic, f1Data, workStatus)){
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).setWorkStatus(!SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(0).isWorkStatus());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void stoveSet() {
        Intent intent = new Intent(this, SmokerBlueSetActivity.class);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    @Override
    public void trendChart(int position) {
        Intent intent = new Intent(this, SmokerChartActivity.class);
        intent.putExtra("position",SmokerBlueActivity.this.position);
        intent.putExtra("probeNum",position);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int position) {
        Intent intent = new Intent(this, BBQClockActivity.class);
        intent.putExtra("address", SmartApplication.bleDeviceBeans.get(SmokerBlueActivity.this.position).getAddress());
        intent.putExtra("number",position);
        startActivityForResult(intent, 0x10);
    }

    @Override
    public void showAlarm(int position, String content) {
        showClockAlarm(position, content);
    }

    @Override
    public void preset(int position) {
        Intent intent = new Intent(this, BleSmokerPresetActivity.class);
        intent.putExtra("position",SmokerBlueActivity.this.position);
        intent.putExtra("probeNum",position);
        startActivity(intent);
    }

    @Override
    public void setColor(int position, String hexColor) {
        handler.removeCallbacksAndMessages(null);
        SmartApplication.bleDeviceBeans.get(SmokerBlueActivity.this.position).getProbeBeans().get(position-1).setColor("#"+hexColor);
        Message message = new Message();
        message.obj = hexColor;
        message.arg1 = position;
        message.what = BLUETOOTH_SET_COLOR;
        handler.sendMessageDelayed(message, 400);
    }

    /**
     * advData is the payload already trimmed by onLeScan. Each probe's current temperature is at
     * bytes (probeNum-1)*2 and the next byte, little-endian, and its high limit is 16 bytes
     * further on. For probe 2, that is characters 4-8 and 36-40.
     */
    private void parseAdvData(String advData){
        if(advData == null || advData.length() < 46)
            return;
        for(int i=0;i<SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size();i++){
            int probeNum = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum();
            int numStart = (probeNum-1)*4;
            int numEnd = probeNum*4;
            // A probe is skipped when its high-limit field would run past the end of the data.
            if(numStart < 0 || numEnd + 32 > advData.length())
                continue;
            String hexTemp = advData.substring(numStart, numEnd);
            hexTemp =hexTemp.substring(2,4)+hexTemp.substring(0,2);
            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(hexTemp,16));
            // Probe 1 only: fan speed from byte 6, hours from byte 7, minutes from byte 8, status
            // from byte 9 ("00" means off), mode from byte 10, timer from byte 12 ("01" means
            // set), grill size from byte 13, and target from bytes 14-15 little-endian.
            if(probeNum == 1){
                String fanSpeed = advData.substring(12, 14);
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setFanSpeed(Integer.valueOf(fanSpeed,16));
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkHour(Integer.valueOf(advData.substring(14,16),16));
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkMin(Integer.valueOf(advData.substring(16,18),16));
                if(advData.substring(18,20).equals("00")){
                    SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkStatus(false);
                }else {
                    SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkStatus(true);
                }
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setWorkMode(Integer.valueOf(advData.substring(20,22),16));
                if(advData.substring(24,26).equals("01")){
                    SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTimerTrigger(true);
                }else {
                    SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTimerTrigger(false);
                }
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setGrillSize(Integer.valueOf(advData.substring(26,28),16));
                String targetTemp = advData.substring(30,32)+advData.substring(28,30);
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setTargetTemp(Integer.valueOf(targetTemp,16));
            }
            // Byte 11 "00" means Fahrenheit and anything else Celsius; it is applied to the device
            // and to each probe handled.
            if(advData.substring(22,24).equals("00")){
                SmartApplication.bleDeviceBeans.get(position).setUnit("\u2109");
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit("\u2109");
            }else {
                SmartApplication.bleDeviceBeans.get(position).setUnit("\u2103");
                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setUnit("\u2103");
            }
            numStart += 32;
            numEnd += 32;
            hexTemp = advData.substring(numStart, numEnd);
            hexTemp =hexTemp.substring(2,4)+hexTemp.substring(0,2);
            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).setHighTemp(Integer.valueOf(hexTemp,16));
        }
        // Byte 22 is handed to checkAlert, the same check the polling cycle uses with fff2 byte 9.
        int alert = Integer.valueOf(advData.substring(44,46),16);
        checkAlert(alert);
    }


    private void checkAlert(int alert){
        // The last seen value is kept per device under "alarm_value" plus the address, with a
        // default of 1. A value of 0 does nothing. In the foreground, any value other than 1 that
        // differs from the stored one shows the dialog.
        if(alert != 0){
            SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
            int alertValue = sharedPreferences.getInt("alarm_value"+SmartApplication.bleDeviceBeans.get(position).getAddress(),1);
            if(isResume && alert!=1){
                if(alert!=alertValue){
                    // The dialog is created once and then reused, refreshed with initDataList for
                    // each new value.
                    if(alertDialog == null){
                        alertDialog = new SmokerAlertDialog(this,R.style.NormalDialog,position,alert);
                        alertDialog.show();
                    }else {
                        if(!alertDialog.isShowing())alertDialog.show();
                        alertDialog.initDataList(alert);
                    }
                }
            }else {
                // In the background, or for the value 1, the value is saved and any dialog is
                // closed. Example: with 1 stored, a 3 while in the foreground shows the dialog. A
                // 3 while paused is saved, so a later 3 in the foreground no longer shows it.
                if(alert!=alertValue){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("alarm_value"+SmartApplication.bleDeviceBeans.get(position).getAddress(),alert);
                    editor.commit();
                }
                if(alertDialog != null && alertDialog.isShowing())alertDialog.dismiss();
            }
        }
    }

    private void sortProbeList() {
        // Non-faulty probes come first, then ascending probe number within each group. Example:
        // probes 1 (faulty), 2 and 3 sort to 2, 3, 1.
        Collections.sort(probeBeans, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if(!o1.isFault()){
                    if(o2.isFault()){
                        return -1;
                    }else {
                        return ((o1.getProbeNum() < o2.getProbeNum()) ? -1 : 1);
                    }
                }else {
                    if(!o2.isFault()){
                        return 1;
                    }else {
                        return ((o1.getProbeNum() < o2.getProbeNum()) ? -1 : 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // The result comes from the clock screen. Any other RESULT_OK (request code 1, from
            // settings) closes this screen.
            if(requestCode == 0x10){
                Intent timerIntent = new Intent();
                timerIntent.setAction("TIMER_ACTION");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O the broadcast is made explicit by naming the package, since
                    // manifest receivers no longer get most implicit broadcasts.
                    timerIntent.setPackage("com.valbenia.smartpro");
                }
                if(data.getStringExtra("content")!=null)
                    timerIntent.putExtra("content",data.getStringExtra("content"));
                timerIntent.putExtra("title", "Alarm for Smoker");
                timerIntent.putExtra("address", SmartApplication.bleDeviceBeans.get(this.position).getAddress());
                // The probe number is the request code. Because PendingIntent matching ignores
                // extras, cancel removes an earlier alarm for the same probe.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,data.getIntExtra("number",1), timerIntent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // The adapter's countDownTimers follow the order of the sorted display list, so
                // the probe is located by its number rather than by index.
                for(int i=0;i<probeBeans.size();i++){
                    if(probeBeans.get(i).getProbeNum()==data.getIntExtra("number",1)){
                        if(adapter.countDownTimers.get(i)!=null){
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i,null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                if(data.getBooleanExtra("remove",false))return;
                long timer = System.currentTimeMillis();
                // "time" is HHMMSS. Example: "013005" adds 1 h 30 min 5 s, which is 5,405,000 ms,
                // to the current time.
                timer = timer + Integer.valueOf(data.getStringExtra("time").substring(0,2))*1000*60*60+Integer.valueOf(data.getStringExtra("time").substring(2,4))*1000*60+Integer.valueOf(data.getStringExtra("time").substring(4,6))*1000;
                // Uses the most exact alarm call each SDK level offers, falling back to set below
                // KitKat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timer, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timer, pendingIntent), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timer, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timer, pendingIntent);
                }
            }else {
                finish();
            }
        }
    }

    /**
     * 显示闹铃弹窗
     * @param number 探针编号
     * @param content 弹窗信息
     */
    private void showClockAlarm(int number, String content) {
        // The dialog is skipped if the screen is finishing.
        if(isFinishing())
            return;
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_alarm_clock, null));
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is sized to 80% of the screen width.
        params.width = (int) (0.8 * width);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        TextView tvNumber = dialog.findViewById(R.id.tv_bbq_number);
        TextView tvContent = dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        tvContent.setText(content);
        // number is 1-based. A color stored for the probe is used; otherwise the chart line color
        // for that number is used.
        if(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(number-1).getColor()!=null)
            tvNumber.setTextColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(number-1).getColor()));
        else
            tvNumber.setTextColor(SmokerHelper.CHART_LINE_COLORS[number-1]);
        tvNumber.setText(""+number);
        MediaPlayer player = null;
        // The beep plays only while the app is in the foreground, and a failure to create or start
        // the player is caught.
        if (BaseParams.isAppForeground(this, getPackageName())) {
            try {
                player = MediaPlayer.create(this, R.raw.beep_1);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The player, when present, is stopped and released on dismiss, whether the dialog is
        // closed by the cancel icon or any other way.
        final MediaPlayer finalPlayer = player;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (finalPlayer != null) {
                        if (finalPlayer.isPlaying())
                            finalPlayer.stop();
                        finalPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
