/*
 * Drives the screen for one Bluetooth LE smoker, picked by the "position" extra as an index into
 * the shared SmartApplication.bleDeviceBeans list. While unlinked it scans, shows the parsed
 * advertisement as "One-way Connected", and connects the shared SmartApplication.mBLE once an
 * advertisement arrives above -85 dBm. After service discovery one handler runs a looping chain:
 * read fff1, then fff2, then fff3 (skipped when fff2's password byte is set), then optional preset
 * and name reads (an fff7 write followed by an fff5 read), then enable fff6 notifications, mark
 * the device Connected, and read fff1 again 2 seconds later. Each read result posts the next step,
 * so clearing the handler's messages halts the cycle. It also raises alarms, writes colours and
 * stove state, and schedules timer alarms.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.NotificationUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.adapter.BluetoothSmokerAdapter;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerDataUtils;
import com.valbenia.smartpro.device.ble.smoker.view.SmokerAlertDialog;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter's rows call back into this class through ProbeCallback for stove on/off, colour,
 * preset, chart and clock actions.
 */
public class SmokerBlueActivity extends BaseActivity implements BluetoothSmokerAdapter.ProbeCallback {

    /**
     * These are the handler's message codes, and their values only need to be distinct.
     * BLUETOOTH_DISCONNECT doubles as a 5-second watchdog: onServiceDiscover arms it and
     * BLUETOOTH_GET_DATA_DONE cancels it, so a read chain that stalls longer than that ends in a
     * disconnect.
     */
    private static final int BLUETOOTH_DISCONNECT = 1;
    private static final int BLUETOOTH_SCAN_DEVICE = 2;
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
    /**
     * This code fires 20 seconds after a lost device has stopped showing up in scans, and marks it
     * Disconnect.
     */
    private static final int BLUETOOTH_NOT_SEARCH = 13;
    /**
     * The fff6 data is parsed in the BLE callback, and this code carries the refresh over to the
     * handler's thread.
     */
    private static final int BLUETOOTH_F6_NOTIFY = 14;
    private static final int BLUETOOTH_RESUME = 15;

    private TextView nameText, addressText, statusText, searchText;
    private ImageView statusImage, settingImage;

    private RecyclerView smokerRv;

    /**
     * This is the list the adapter shows. It is refilled from the device bean's probe list and
     * then sorted; addAll copies references, so edits made through getNumProbeBean show up in
     * these rows.
     */
    private ArrayList<SmokerProbeBean> probeBeans = new ArrayList<>();

    private BluetoothSmokerAdapter adapter;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * All of these stay null until initBluetoothData matches them by UUID prefix. The handler
     * steps check most of them before they read or write.
     */
    private BluetoothGattCharacteristic f1Characteristic, f2Characteristic, f3Characteristic, f5Characteristic, f6Characteristic, f7Characteristic;

    /**
     * This index into SmartApplication.bleDeviceBeans comes from the intent. Nearly every method
     * reads the device bean through it, so it must stay inside the list.
     */
    private int position;
    /**
     * This holds the last hex string read from fff1. stoveSwitch builds its write from it, so it
     * stays null until the first fff1 read succeeds.
     */
    private String f1Data;
    /**
     * This is true from onResume until onPause. While it is false, the scan callback and fff6
     * parsing do nothing, and BLUETOOTH_DISCONNECT keeps retrying the connection.
     */
    private boolean isResume = true;
    /**
     * This is true while no GATT read cycle has finished. onDestroy then always disconnects,
     * instead of keeping a Connected link open.
     */
    private boolean isNeedConnect;
    /**
     * The settings screen's result sets this. Once it is true, onDisconnect no longer schedules
     * BLUETOOTH_DISCONNECT and its reconnect attempts.
     */
    private boolean isRemove = false;
    /**
     * This is set by BLUETOOTH_DISCONNECT and cleared on service discovery. While it is true, scan
     * results for other devices arm the 20-second BLUETOOTH_NOT_SEARCH timer.
     */
    private boolean isDisconnect = false;
    /**
     * This guard keeps at most one BLUETOOTH_NOT_SEARCH timer pending. It is reset whenever that
     * timer is removed, so a later miss can arm it again.
     */
    private boolean isSendMsg = false;

    /**
     * These are default probe colours. The preset read uses index presetProbeNum - 1 when the
     * device reports no custom colour.
     */
    private int[] colors;

    private RelativeLayout searchLayout;

    private SmokerAlertDialog alertDialog;

    /**
     * Every clock alarm dialog shown is kept here so onDestroy can dismiss whichever ones are
     * still open.
     */
    private List<Dialog> clockDialogs = new ArrayList<>();

    /**
     * Views are bound before initData runs, because initData writes the name, status and address
     * into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_smoker);

        position = getIntent().getIntExtra("position", 0);
        // There are eight colours; during preset reads probes 1 to 3 take entries 0 to 2.
        colors = new int[]{
                getResources().getColor(R.color.smokerColor),
                getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4),
                getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7)};

        initViews();
        initData();
    }

    /**
     * Bluetooth work is delayed by 1 second through BLUETOOTH_RESUME, which reloads the probe list
     * and then calls initBlueTooth.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // With an empty device list, size() - 1 is -1, so nothing is scheduled and the screen
        // stays idle.
        if (position <= SmartApplication.bleDeviceBeans.size() - 1) {
            handler.sendEmptyMessageDelayed(BLUETOOTH_RESUME, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // Removing every message also stops the read cycle, the 5-second watchdog and the
        // 20-second search timer. They only start again after onResume.
        handler.removeCallbacksAndMessages(null);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // If no read cycle ever finished, the link is dropped and the status becomes Disconnect.
        // Otherwise the link is only dropped when the stored status is not Connected, so a
        // Connected device stays linked after this screen closes.
        if (isNeedConnect) {
            if (SmartApplication.mBLE != null) {
                SmartApplication.mBLE.disconnect();
            }
            if (position < SmartApplication.bleDeviceBeans.size()) {
                SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
            }
        } else {
            if (position < SmartApplication.bleDeviceBeans.size()) {
                if (!"Connected".equals(SmartApplication.bleDeviceBeans.get(position).getStatus())) {
                    if (SmartApplication.mBLE != null) {
                        SmartApplication.mBLE.disconnect();
                    }
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                }
            }

        }
        // This screen's listeners are taken off the shared BLE object; the screen shown next may
        // already have set its own.
        if (SmartApplication.mBLE != null) {
            if (SmartApplication.mBLE.getOnDisconnectListener() == mOnDisconnect) {
                SmartApplication.mBLE.setOnDisconnectListener(null);
            }
            if (SmartApplication.mBLE.getOnDataAvailableListener() == mOnDataAvailable) {
                SmartApplication.mBLE.setOnDataAvailableListener(null);
            }
            // This listener is cleared whoever set it, unlike the two guarded listeners above.
            SmartApplication.mBLE.setOnServiceDiscoverListener(null);
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        for (Dialog clockDialog : clockDialogs) {
            if (clockDialog.isShowing()) {
                clockDialog.dismiss();
            }
        }

        // Each row's countdown timer is cancelled and its slot is nulled. When initViews returned
        // early, probeBeans is empty, so adapter is never touched here.
        for (int i = 0; i < probeBeans.size(); i++) {
            if (adapter.countDownTimers.get(i) != null) {
                adapter.countDownTimers.get(i).cancel();
                adapter.countDownTimers.set(i, null);
            }
        }
    }

    /**
     * The handler is built on the thread that creates the activity, so every step below runs
     * there. Each case schedules the next step; returning false leaves the message to Handler's
     * own empty handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BLUETOOTH_DISCONNECT:             //断开
                    // The device drops back to One-way Connected, the search banner is shown, and
                    // the GATT link is disconnected.
                    isNeedConnect = true;
                    if (position < SmartApplication.bleDeviceBeans.size()) {
                        SmartApplication.bleDeviceBeans.get(position).setStatus("One-way Connected");
                    }
                    statusText.setText("One-way Connected");
                    statusImage.setImageResource(R.mipmap.oneway_connected);

                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText(getString(R.string.bluetooth_search_device));
                    sortProbeList();
                    adapter.notifyDataSetChanged();

                    SmartApplication.mBLE.disconnect();
                    isDisconnect = true;
                    // When the app is in the foreground and the screen is resumed, no retry is set
                    // up here; reconnection waits for the scan callback to see the device above
                    // -85 dBm. When the app is in the background, or this screen is paused, it
                    // calls connect right away and re-arms this message, so it retries every 5
                    // seconds.
                    if (CommonUtils.isAppForeground(SmokerBlueActivity.this)) {
                        if (!isResume) {
                            SmartApplication.mBLE.connect(SmartApplication.bleDeviceBeans.get(position).getAddress());
                            handler.removeMessages(BLUETOOTH_DISCONNECT);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
                        }
                    } else {
                        SmartApplication.mBLE.connect(SmartApplication.bleDeviceBeans.get(position).getAddress());
                        handler.removeMessages(BLUETOOTH_DISCONNECT);
                        handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
                    }

                    break;
                case BLUETOOTH_SCAN_DEVICE:       //搜索
                    // After a disconnect, only the first pass through here arms the 20-second
                    // BLUETOOTH_NOT_SEARCH timer, because isSendMsg gates it.
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    if (isDisconnect) {
                        if (!isSendMsg) {
                            isSendMsg = true;
                            handler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 20 * 1000);
                        }
                    }
                    break;
                case BLUETOOTH_SEND_COLOR:

                    // The colour hex from setColor is written to fff5 with fixed zero padding
                    // after it. Reading fff1 2 seconds later restarts the cycle that setColor
                    // stopped.
                    if (f5Characteristic != null) {
                        String hexString = (String) message.obj;
                        f5Characteristic.setValue(StringUtils.hexStringToBytes(hexString + "0100000000000000000000000000000000"));
                        SmartApplication.mBLE.writeCharacteristic(f5Characteristic);
                    }
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);

                    break;
                case BLUETOOTH_SET_COLOR:
                    // This step writes to fff7 to pick the probe slot num - 1; probe 2, for
                    // example, builds "0" + 1 + "d904" = "01d904". The colour itself follows 250
                    // ms later in BLUETOOTH_SEND_COLOR.
                    if (f7Characteristic != null) {
                        int num = message.arg1;
                        f7Characteristic.setValue(StringUtils.hexStringToBytes("0" + (num - 1) + "d904"));
                        SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                        // The Looper recycles the incoming message once this callback returns, so
                        // its obj is copied into a fresh Message before being sent again.
                        Message message1 = new Message();
                        message1.obj = message.obj;
                        message1.what = BLUETOOTH_SEND_COLOR;
                        handler.sendMessageDelayed(message1, 250);
                    } else {
                        // Without fff7 nothing is written, but polling still resumes 2 seconds
                        // later.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
                    }
                    break;
                case BLUETOOTH_GET_DATA_DONE:
                    // setCharacteristicNotification only turns on local delivery. Writing
                    // ENABLE_NOTIFICATION_VALUE to the characteristic's descriptors asks the
                    // device to push fff6 changes.
                    if (SmartApplication.mBLE.setCharacteristicNotification(f6Characteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = f6Characteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    // The chain has finished within the watchdog window, so the pending disconnect
                    // from onServiceDiscover is cancelled.
                    handler.removeMessages(BLUETOOTH_DISCONNECT);

                    SmartApplication.bleDeviceBeans.get(position).setStatus("Connected");
                    presetProbeNum = 1;
                    isNeedConnect = false;
                    // Clearing isPsdChanged makes later cycles skip the preset and name reads.
                    // BLUETOOTH_GET_PRESET then goes straight back here, unless fff2 reports a
                    // non-zero password byte again.
                    isPsdChanged = false;
                    searchLayout.setVisibility(View.GONE);
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    statusText.setText(getString(R.string.device_bbq_connect));
                    statusImage.setImageResource(R.mipmap.iconnected);

                    // This closes the loop: each finished cycle schedules the next fff1 read 2
                    // seconds later.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
                    break;
                case BLUETOOTH_GET_F1_DATA:
                    // Each read's result arrives in mOnDataAvailable.onCharacteristicRead, and
                    // that method posts the next step. If the characteristic is null, the chain
                    // ends here.
                    if (f1Characteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f1Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F2_DATA:
                    if (f2Characteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f2Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F3_DATA:
                    if (f3Characteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f3Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_F5_DATA:
                    if (f5Characteristic != null) {
                        SmartApplication.mBLE.readCharacteristic(f5Characteristic);
                    }
                    break;
                case BLUETOOTH_GET_PRESET:
                    // For each probe in turn, this writes "1" + (presetProbeNum - 1) + "0000" to
                    // fff7 (probe 1 gives "100000") and reads fff5 500 ms later. presetExtraStep
                    // tells the fff5 handler to parse the reply as preset fields.
                    if (isPsdChanged) {
                        if (f7Characteristic != null) {
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("1" + (presetProbeNum - 1) + "0000"));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 500);
                            presetExtraStep = BLUETOOTH_GET_PRESET;
                        }
                    } else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }

                    break;
                case BLUETOOTH_GET_P2_NAME:
                    // Only icon indexes above 11 have a stored name to fetch; any other value
                    // skips straight to probe 3.
                    if (getNumProbeBean(2).getIconIndex() > 11) {
                        if (f7Characteristic != null) {
                            int offset = getNumProbeBean(2).getName().length();
                            int singleSize = 32;
                            // Probe 2's name is read in chunks. val is the requested start and
                            // offset becomes the read length. With icon index 12 and an empty
                            // name, the first request is val 24 with length 32, capped to 20. Once
                            // 40 hex characters are stored, the next request is val 44 with length
                            // 32 - 20 = 12. Each icon index above 12 moves the start on by 32.
                            int val = singleSize * (getNumProbeBean(2).getIconIndex() - 12) + 12 * 2 + offset / 2;
                            offset = singleSize - offset / 2;
                            if (offset > 20) {
                                offset = 20;
                            }
                            // The fff7 command is "01", then val, then the length, each passed to
                            // hexToSize with width 2. For val 24 and length 20,
                            // Integer.toHexString gives "18" and "14". The reply comes from the
                            // fff5 read 250 ms later.
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("01" + StringUtils.hexToSize(Integer.toHexString(val), 2) +
                                    StringUtils.hexToSize(Integer.toHexString(offset), 2)));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 250);
                            presetExtraStep = BLUETOOTH_GET_P2_NAME;
                        }
                    } else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                    }

                    break;
                case BLUETOOTH_GET_P3_NAME:
                    // This uses the same chunk arithmetic as probe 2 on probe 3's bean, and it
                    // ends the chain with BLUETOOTH_GET_DATA_DONE instead of moving to another
                    // probe.
                    if (getNumProbeBean(3).getIconIndex() > 11) {
                        if (f7Characteristic != null) {
                            int offset = getNumProbeBean(3).getName().length();
                            int singleSize = 32;
                            int val = singleSize * (getNumProbeBean(3).getIconIndex() - 12) + 12 * 2 + offset / 2;
                            offset = singleSize - offset / 2;
                            if (offset > 20) {
                                offset = 20;
                            }
                            f7Characteristic.setValue(StringUtils.hexStringToBytes("01" + StringUtils.hexToSize(Integer.toHexString(val), 2) +
                                    StringUtils.hexToSize(Integer.toHexString(offset), 2)));
                            SmartApplication.mBLE.writeCharacteristic(f7Characteristic);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F5_DATA, 250);
                            presetExtraStep = BLUETOOTH_GET_P3_NAME;
                        }
                    } else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }

                    break;
                case BLUETOOTH_NOT_SEARCH:
                    // The device has not been seen for 20 seconds after a disconnect. Every probe
                    // is flagged faulty, so sortProbeList moves them all below any healthy rows,
                    // and a loss notification is sent.
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");

                    for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setFault(true);
                    }
                    probeBeans.clear();
                    probeBeans.addAll(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                    NotificationUtils.sendBluetoothAlertNotification(SmokerBlueActivity.this, getString(R.string.device_bbq_notification_disconnect),
                            getString(R.string.device_bbq_notification_loss) + ":" + SmartApplication.bleDeviceBeans.get(position).getDevName(), "");

                    // The status was set to Disconnect just above, so the Disconnect branch is the
                    // one taken.
                    if (SmartApplication.bleDeviceBeans.get(position).getStatus() != null) {
                        if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")) {
                            statusText.setText(getString(R.string.device_bbq_disconnect));
                            statusImage.setImageResource(R.mipmap.disconnected);
                        } else if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                            statusText.setText(getString(R.string.device_bbq_connect));
                            statusImage.setImageResource(R.mipmap.iconnected);
                        }
                    }
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    break;
                case BLUETOOTH_F6_NOTIFY:
                    // This runs after mOnDataAvailable has parsed an fff6 value into the shared
                    // bean.
                    checkAlert();
                    adapter.notifyDataSetChanged();
                    break;
                case BLUETOOTH_RESUME:
                    // The rows are reloaded from the shared bean before Bluetooth is set up, so
                    // changes made on other screens show at once.
                    probeBeans.clear();
                    probeBeans.addAll(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();

                    initBlueTooth();

                    break;
            }
            return false;
        }
    });

    /**
     * finish() leads on to onDestroy, which decides whether the link is kept.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_smoker_name);
        addressText = (TextView) findViewById(R.id.tv_smoker_address);
        statusText = (TextView) findViewById(R.id.tv_smoker_connect_status);
        searchText = (TextView) findViewById(R.id.tv_search_bluetooth);
        statusImage = (ImageView) findViewById(R.id.iv_smoker_connect_status);
        settingImage = (ImageView) findViewById(R.id.iv_smoker_setting);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bluetooth);

        smokerRv = (RecyclerView) findViewById(R.id.rv_smoker_list);
        smokerRv.setLayoutManager(new LinearLayoutManager(this));
        smokerRv.setFocusableInTouchMode(false);

        // When position is out of range, this returns before the adapter is created, so adapter
        // stays null.
        if (SmartApplication.bleDeviceBeans.size() <= position) {
            return;
        }
        // A generic bean is replaced by a SmokerDeviceBean built from its type, probe count, name
        // and address, with status Disconnect. Every later cast to SmokerDeviceBean depends on
        // this replacement.
        if (!(SmartApplication.bleDeviceBeans.get(position) instanceof SmokerDeviceBean)) {
            SmartApplication.bleDeviceBeans.set(position, new SmokerDeviceBean(SmartApplication.bleDeviceBeans.get(position).getDevType(), SmartApplication.bleDeviceBeans.get(position).getProbeSum(),
                    SmartApplication.bleDeviceBeans.get(position).getDevName(), SmartApplication.bleDeviceBeans.get(position).getAddress()));
            SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
        }

        probeBeans.addAll(((SmokerDeviceBean) (SmartApplication.bleDeviceBeans.get(position))).getProbeBeans());
        sortProbeList();

        if (SmartApplication.bleDeviceBeans.size() == 0) {
            finish();
        }
        // The adapter holds this same probeBeans object, so refilling the list and calling
        // notifyDataSetChanged redraws the rows. It gets this activity as its ProbeCallback.
        adapter = new BluetoothSmokerAdapter(this, probeBeans,
                SmartApplication.bleDeviceBeans.get(position).getAddress(), SmartApplication.bleDeviceBeans.get(position).getProbeSum(), position, this);
        smokerRv.setAdapter(adapter);

        // Connected devices open the full settings and others open the removal screen. Request
        // code BLUETOOTH_SETTING_INFO is handled in onActivityResult.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // getStatus() must be non-null here, or equals throws.
                if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                    intent = new Intent(SmokerBlueActivity.this, SmokerSettingActivity.class);
                } else {
                    intent = new Intent(SmokerBlueActivity.this, SmokerBlueRemoveSettingActivity.class);
                }
                intent.putExtra("position", position);
                startActivityForResult(intent, RequestCode.BLUETOOTH_SETTING_INFO);
            }
        });

    }

    private void initData() {
        if (SmartApplication.bleDeviceBeans.size() <= position) {
            return;
        }
        if (SmartApplication.bleDeviceBeans.get(position).getDevName() != null) {
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());
        }
        // Any status other than Disconnect or Connected, such as "One-way Connected", leaves the
        // header's existing text and icon as they are.
        if (SmartApplication.bleDeviceBeans.get(position).getStatus() != null) {
            if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")) {
                statusText.setText(getString(R.string.device_bbq_disconnect));
                statusImage.setImageResource(R.mipmap.disconnected);
            } else if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                statusText.setText(getString(R.string.device_bbq_connect));
                statusImage.setImageResource(R.mipmap.iconnected);
            }
        }
        addressText.setText("Smoker " + SmartApplication.bleDeviceBeans.get(position).getAddress());

    }

    private void initBlueTooth() {
        // Without BLE support, or without an adapter, the method returns before any listener is
        // registered, so no scan or connection happens.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // This turns the radio on without asking the user.
            bluetoothAdapter.enable();
        }

        // There is one BluetoothLeClass for the whole app, created here with this activity as its
        // context if no other screen has made it.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(SmokerBlueActivity.this);
        }

        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // These calls replace the listeners of any earlier screen. onDestroy removes the first two
        // only if they are still these.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);

        // A device that is already Connected and has a unit set keeps its current link. Scanning
        // restarts, and initBluetoothData rebuilds the characteristic fields from
        // StringUtils.gattlist and starts reading fff1 at once.
        if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected") && SmartApplication.bleDeviceBeans.get(position).getUnit() != null) {

            if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected") && SmartApplication.bleDeviceBeans.get(position).getUnit() != null) {
                // The scan is stopped before it is started, so one already running with the same
                // callback gets restarted.
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                bluetoothAdapter.startLeScan(mLeScanCallback);
                isNeedConnect = false;
                initBluetoothData();
            }
        } else {
            // Otherwise every device in the shared list, not only this one, is marked Disconnect.
            // The link is then dropped and scanning restarts. isPsdChanged set to true makes the
            // first cycle after connecting read presets and names.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
            isNeedConnect = true;
            isPsdChanged = true;

            SmartApplication.mBLE.disconnect();
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);
            searchText.setText(getString(R.string.bluetooth_search_device));
            searchLayout.setVisibility(View.VISIBLE);

        }
    }

    private void initBluetoothData() {
        // StringUtils.gattlist holds the services passed to displayGattServices in
        // onServiceDiscover.
        if (StringUtils.gattlist == null) {
            return;
        }
        for (BluetoothGattService gattService : StringUtils.gattlist) {
            // UUID.toString() gives lowercase hex, so these prefix checks pick out the fff0
            // service and its fff1 to fff7 characteristics.
            if (gattService.getUuid().toString().startsWith("0000fff0")) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                        f1Characteristic = characteristic;
                    } else if (characteristic.getUuid().toString().startsWith("0000fff2")) {
                        f2Characteristic = characteristic;
                    } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                        f3Characteristic = characteristic;
                    } else if (characteristic.getUuid().toString().startsWith("0000fff5")) {
                        f5Characteristic = characteristic;
                    } else if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                        f6Characteristic = characteristic;
                    } else if (characteristic.getUuid().toString().startsWith("0000fff7")) {
                        f7Characteristic = characteristic;
                    }
                }
            }
        }

        // fff1 to fff3 are required for the chain to start. fff5 and fff7 are only used after a
        // null check.
        if (f1Characteristic == null || f2Characteristic == null || f3Characteristic == null) {
            return;
        }
        handler.sendEmptyMessage(BLUETOOTH_GET_F1_DATA);
    }

    @Override
    public void stoveSwitch() {
        // Every pending message is removed, including the read cycle, the 5-second watchdog and
        // the 20-second search timer, so a poll can't overlap the write.
        handler.removeCallbacksAndMessages(null);
        String stageValue;
        // The stage sent is the opposite of the current state: a working stove gets "00" and an
        // idle one gets "01". The local flag flips only when setStoveStatus reports success.
        if (getNumProbeBean(1).isWorkStatus()) {
            stageValue = "00";
        } else {
            stageValue = "01";
        }
        // f1Data is empty until the first fff1 read. In that case nothing is written, but polling
        // still restarts 2 seconds later.
        if (!TextUtils.isEmpty(f1Data)) {
            if (SmokerBluetoothDataMethod.setStoveStatus(f1Characteristic, f1Data, stageValue)) {
                getNumProbeBean(1).setWorkStatus(!getNumProbeBean(1).isWorkStatus());
                adapter.notifyDataSetChanged();
            }
        }
        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_F1_DATA, 2000);
    }

    @Override
    public void stoveSet(SmokerProbeBean probeBean) {
        Intent intent = new Intent(this, SmokerBlueSetActivity.class);
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void trendChart(int probeNum) {
        Intent intent = new Intent(this, SmokerChartActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("probeNum", probeNum);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int probeNum) {
        // The picked time or removal comes back in onActivityResult under RequestCode.ALARM_CLOCK.
        Intent intent = new Intent(this, SmokerClockActivity.class);
        intent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        intent.putExtra("number", probeNum);
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void showAlarm(int probeNum, String content) {
        showClockAlarm(probeNum, content);
    }

    @Override
    public void preset(int probeNum) {
        Intent intent = new Intent(this, SmokerBluePresetActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("probeNum", probeNum);
        startActivity(intent);
    }

    @Override
    public void setColor(int probeNum, String color) {
        // Clearing every message stops polling and the watchdog. isSendMsg is reset because any
        // pending BLUETOOTH_NOT_SEARCH was dropped too. The steps then run as follows: 500 ms to
        // BLUETOOTH_SET_COLOR, 250 ms to BLUETOOTH_SEND_COLOR, then 2 seconds to the next fff1
        // read.
        handler.removeCallbacksAndMessages(null);
        isSendMsg = false;
        // The row shows the new colour at once, with "#" added, before the device has been
        // written.
        getNumProbeBean(probeNum).setColor("#" + color);

        Message message = new Message();
        message.obj = color;
        message.arg1 = probeNum;
        message.what = BLUETOOTH_SET_COLOR;
        handler.sendMessageDelayed(message, 500);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Scan results only matter while the screen is resumed, position is valid, and
                    // the device is not already Connected.
                    if (isResume) {
                        if (position < SmartApplication.bleDeviceBeans.size()) {
                            if (!SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                                // The stored address is tested with startsWith against the scanned
                                // device's address.
                                if (SmartApplication.bleDeviceBeans.get(position).getAddress().startsWith(device.getAddress())) {
                                    isSendMsg = false;
                                    // Seeing the device again cancels the 20-second loss timer and
                                    // lets a later miss arm it again.
                                    handler.removeMessages(BLUETOOTH_NOT_SEARCH);
                                    statusText.setText("One-way Connected");
                                    statusImage.setImageResource(R.mipmap.oneway_connected);

                                    SmartApplication.bleDeviceBeans.get(position).setStatus("One-way Connected");
                                    String data = SmokerDataUtils.bytesToHex(scanRecord);
                                    // The leading header of the scan record is cut off: 26 hex
                                    // characters (13 bytes) when the record starts with this
                                    // prefix, otherwise 12 (6 bytes). A record shorter than that
                                    // makes substring throw.
                                    if (data.startsWith("0201060302f0ff")) {
                                        data = data.substring(26);
                                    } else {
                                        data = data.substring(12);
                                    }

                                    // parseAdvData writes the advertised readings into the shared
                                    // bean at position, and the rows are then rebuilt from that
                                    // bean.
                                    SmokerBluetoothDataMethod.parseAdvData(data, position);
                                    checkAlert();
                                    probeBeans.clear();
                                    probeBeans.addAll(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                                    sortProbeList();
                                    adapter.notifyDataSetChanged();

                                    // Only advertisements above -85 dBm trigger connect. Weaker
                                    // ones still refresh the data. connect is called on each
                                    // strong advertisement until the status becomes Connected.
                                    if (rssi > -85) {
                                        searchText.setText(getString(R.string.bluetooth_connecting_device));
                                        SmartApplication.mBLE.connect(device.getAddress());
                                    }
                                } else {
                                    // A result from another device, after a disconnect, arms the
                                    // 20-second loss timer once.
                                    if (isDisconnect) {
                                        if (!isSendMsg) {
                                            isSendMsg = true;
                                            handler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 20 * 1000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };


    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover
            = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // The 5-second watchdog starts here; if BLUETOOTH_GET_DATA_DONE is not reached in
            // time, BLUETOOTH_DISCONNECT runs.
            handler.removeMessages(BLUETOOTH_DISCONNECT);
            handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
            isDisconnect = false;
            isSendMsg = false;
            handler.removeMessages(BLUETOOTH_NOT_SEARCH);
            // The discovered services are handed to StringUtils before initBluetoothData looks up
            // the characteristics in StringUtils.gattlist.
            StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            initBluetoothData();
        }
    };


    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable
            = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // This is the index of the device whose address matches the GATT link, or 0 when none
            // does. Parsed fff1, fff2, fff3 and fff6 data goes to that index, while preset and
            // name fields go to the bean at position.
            int readPosition = 0;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        readPosition = i;
                        break;
                    }
                }
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position "+position+" onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + data);

                // Each branch parses its value and posts the next step to the handler, so the
                // chain advances on the handler's thread.
                if (characteristic.getUuid().toString().startsWith("0000fff1")) {
                    f1Data = data;
                    SmokerBluetoothDataMethod.parseF1Data(data, readPosition);

                    handler.sendEmptyMessage(BLUETOOTH_GET_F2_DATA);

                } else if (characteristic.getUuid().toString().startsWith("0000fff2")) {

                    SmokerBluetoothDataMethod.parseF2Data(data, readPosition);
                    // Characters 20 to 21 are the eleventh byte. A non-zero value starts preset
                    // reads from probe 1 and skips fff3; "00" reads fff3 first.
                    String password = data.substring(20, 22);
                    if (Integer.valueOf(password, 16) != 0) {             //密码开
                        presetProbeNum = 1;
                        isPsdChanged = true;
                        handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                    } else {
                        handler.sendEmptyMessage(BLUETOOTH_GET_F3_DATA);
                    }

                } else if (characteristic.getUuid().toString().startsWith("0000fff3")) {
                    SmokerBluetoothDataMethod.parseF3Data(data, readPosition);
                    presetProbeNum = 1;
                    handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                } else if (characteristic.getUuid().toString().startsWith("0000fff5")) {
                    // The meaning of an fff5 value depends on which step wrote fff7 last, as
                    // recorded in presetExtraStep.
                    if (presetExtraStep == BLUETOOTH_GET_PRESET) {
                        // The preset layout is: byte 0 is the icon index (values above 17 become
                        // 0), byte 1 the degree index, byte 2 the custom flag (0 means false), and
                        // byte 3 equal to "0c" sets is24Hour false. A final byte "01" means the
                        // colour is the characters between index 8 and the last byte. For example,
                        // "05010012ff800001" gives icon 5, degree 1, custom false, is24Hour true
                        // and colour "#ff8000".
                        if (Integer.valueOf(data.substring(0, 2), 16) > 17) {
                            getNumProbeBean(presetProbeNum).setIconIndex(0);
                        } else {
                            getNumProbeBean(presetProbeNum).setIconIndex(Integer.valueOf(data.substring(0, 2), 16));
                        }
                        getNumProbeBean(presetProbeNum).setDegreeIndex(Integer.valueOf(data.substring(2, 4), 16));
                        if (Integer.valueOf(data.substring(4, 6), 16) == 0) {
                            getNumProbeBean(presetProbeNum).setCustom(false);
                        } else {
                            getNumProbeBean(presetProbeNum).setCustom(true);
                        }
                        if (data.substring(6, 8).equals("0c")) {
                            getNumProbeBean(presetProbeNum).setIs24Hour(false);
                        } else {
                            getNumProbeBean(presetProbeNum).setIs24Hour(true);
                        }
                        if (data.substring(data.length() - 2).equals("01")) {
                            getNumProbeBean(presetProbeNum).setColor("#" + data.substring(8, data.length() - 2));
                        } else {
                            getNumProbeBean(presetProbeNum).setColor(StringUtils.toHexColor(colors[presetProbeNum - 1]));
                        }
                        // After probe 3, presetProbeNum is 4. Both names are then cleared so the
                        // name offsets start from zero, and the chunked name reads begin.
                        presetProbeNum++;
                        if (presetProbeNum < 4) {
                            handler.sendEmptyMessage(BLUETOOTH_GET_PRESET);
                        } else {
                            getNumProbeBean(2).setName("");
                            getNumProbeBean(3).setName("");
                            handler.sendEmptyMessage(BLUETOOTH_GET_P2_NAME);
                        }
                    } else if (presetExtraStep == BLUETOOTH_GET_P2_NAME) {
                        // Hex chunks are appended until the name reaches 64 characters. When the
                        // device returns the requested lengths, a first chunk of 20 bytes adds 40
                        // characters and a second of 12 bytes adds 24, which makes 64.
                        getNumProbeBean(2).setName(getNumProbeBean(2).getName() + data);
                        if (getNumProbeBean(2).getName().length() < 64) {
                            handler.sendEmptyMessage(BLUETOOTH_GET_P2_NAME);
                        } else {
                            handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                        }
                    } else if (presetExtraStep == BLUETOOTH_GET_P3_NAME) {
                        getNumProbeBean(3).setName(getNumProbeBean(3).getName() + data);
                        if (getNumProbeBean(3).getName().length() < 64) {
                            handler.sendEmptyMessage(BLUETOOTH_GET_P3_NAME);
                        } else {
                            handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                        }
                    }

                } else if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    // fff6 values are parsed with the fff2 parser, and only while the screen is
                    // resumed.
                    if (isResume) {
                        SmokerBluetoothDataMethod.parseF2Data(data, readPosition);
                        handler.sendEmptyMessage(BLUETOOTH_F6_NOTIFY);
                    }
                }
            }

        }

        // Write completions are not used; the chain relies on fixed delays after each write.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {

        }
    };

    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int arg1) {
            // Status 19 marks the device Disconnect, closes the screen and posts a device-off
            // notification. Any other status closes the GATT and, unless the device was removed,
            // goes through BLUETOOTH_DISCONNECT to reconnect.
            if (arg1 == 19) {
                SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                finish();
            } else {
                SmartApplication.mBLE.close();
                if (!isRemove) {
                    handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
                }
            }
            String name = SmartApplication.bleDeviceBeans.get(position).getDevName();
            if (arg1 == 19) {

                NotificationUtils.sendBluetoothDisconnectNotification(SmokerBlueActivity.this, getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_device_off) + ":" + name);
            }
        }
    };

    private void checkAlert() {
        // Only the four probe and timer bits are counted; when none is set, nothing is shown or
        // saved.
        int alarmCount = 0;
        if ((((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1) {
            alarmCount++;
        }
        if ((((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2) {
            alarmCount++;
        }
        if ((((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3) {
            alarmCount++;
        }
        if ((((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER) {
            alarmCount++;
        }

        if (alarmCount == 0) return;

        if (CommonUtils.isAppForeground(this)) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() != 0) {
                SharedPreferences sp = getSharedPreferences(
                        getPackageName(), Context.MODE_PRIVATE);
                // The last alarm value handled in the foreground is kept per device address, and
                // defaults to 1.
                int alarm = sp.getInt("alarm_value" + SmartApplication.bleDeviceBeans.get(position).getAddress(), 1);
                // When the screen is paused, or the alarm value is exactly 1, the value is only
                // saved and any open alert dialog is closed. The dialog branch below does not
                // write alarm_value.
                if (!isResume || ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() == 1) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() != alarm) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("alarm_value" + SmartApplication.bleDeviceBeans.get(position).getAddress(), ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm());
                        editor.commit();
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } else {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm() != alarm) {

                        // One SmokerAlertDialog is created and then reused; initDataList refreshes
                        // it with the new alarm value.
                        if (alertDialog == null) {

                            alertDialog = new SmokerAlertDialog(SmokerBlueActivity.this, R.style.NormalDialog, position, ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm());
                            alertDialog.show();
                        } else {
                            if (!alertDialog.isShowing()) {
                                alertDialog.show(); // 显示警告窗口
                            }
                            alertDialog.initDataList(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm());
                        }
                    }
                }
            }
        } else {
            // alarm is non-zero here, because at least one of the four bits was counted above.
            int alarm = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm();
            if (alarm != 0) {
                SharedPreferences sp = getSharedPreferences(
                        getPackageName(), Context.MODE_PRIVATE);
                int alarmNotification = sp.getInt("alarm_notification" + SmartApplication.bleDeviceBeans.get(position).getAddress(), 1);
                // A value of 1, or the same value already notified, gives no notification.
                // Otherwise each set bit gets its own notification, so two bits give two.
                if (alarm != 1 && alarm != alarmNotification) {
                    if ((alarm & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1) {
                        NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 1 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2) {
                        NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 2 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3) {
                        NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 3 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER) {
                        NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Smoker time up", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }

                }
            }

            // The value is saved whether or not notifications went out, so the same combination is
            // not notified again on the next read.
            SharedPreferences.Editor editor = getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putInt("alarm_notification" + SmartApplication.bleDeviceBeans.get(position).getAddress(), alarm);
            editor.commit();
        }
    }

    /**
     * presetProbeNum runs from 1 to 3 during preset reads, and 4 ends them. presetExtraStep holds
     * the message code whose fff7 write the next fff5 read answers.
     */
    private int presetProbeNum, presetExtraStep;

    /**
     * This finds the probe by its probe number in the shared bean's list; if none matches, it
     * falls back to list index num - 1.
     */
    private SmokerProbeBean getNumProbeBean(int num) {
        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() == num) {
                return ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i);
            }
        }
        return ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(num - 1);
    }

    /**
     * When true, BLUETOOTH_GET_PRESET reads presets and names. initBlueTooth's unlinked path and a
     * non-zero fff2 password byte set it, and BLUETOOTH_GET_DATA_DONE clears it.
     */
    private boolean isPsdChanged;

    private void sortProbeList() {
        // Healthy probes come first, and each group is in ascending probe number. For example,
        // probe 1 faulty with probes 2 and 3 healthy sorts as 2, 3, 1.
        Collections.sort(probeBeans, new Comparator<SmokerProbeBean>() {

            @Override
            public int compare(SmokerProbeBean o1, SmokerProbeBean o2) {
                if (!o1.isFault()) {
                    if (o2.isFault()) {
                        return -1;
                    }
                    if (o1.getProbeNum() < o2.getProbeNum()) {
                        return -1;
                    }
                    return 1;
                } else {
                    if (o2.isFault() && o1.getProbeNum() < o2.getProbeNum()) {
                        return -1;
                    }
                    return 1;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.ALARM_CLOCK) {
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                // On Android 8 and later, implicit broadcasts don't reach manifest receivers, so
                // the package is set on the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setPackage(getPackageName());
                }
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content",
                            data.getStringExtra("content"));
                } else {
                    intent.putExtra("content", data.getStringExtra(""));
                }

                intent.putExtra("title", "Alarm for Smoker");

                intent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
                intent.putExtra("number", data.getIntExtra("number", 1));

                // The request code comes from the device address and probe number, so each probe of
                // each device owns one alarm. The cancel drops any time already set before a new
                // one is scheduled or the removal returns.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                        (SmartApplication.bleDeviceBeans.get(position).getAddress() + data.getIntExtra("number", 1)).hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                am.cancel(pendingIntent);

                // Row index i in probeBeans is also the index in adapter.countDownTimers, so the
                // matching row's countdown is stopped before any new time takes effect.
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        sortProbeList();
                        adapter.notifyDataSetChanged();

                        break;
                    }
                }

                // A removal ends after the cancel and countdown stop, so no new alarm is set.
                if (data.getBooleanExtra("remove", false)) {
                    return;
                }
                // With no time extra the alarm fires at once.
                long time = data.getLongExtra("time", System.currentTimeMillis());
                // On Android 6 and later, setExactAndAllowWhileIdle fires even in Doze. On 5.x,
                // setAlarmClock is used. From 4.4, set may be inexact, so setExact is used. set
                // remains for older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pendingIntent), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            } else if (requestCode == RequestCode.BLUETOOTH_SETTING_INFO) {

                // isRemove is read before disconnect, so the resulting onDisconnect skips the
                // reconnect. A removed device keeps its status, and any other device is marked
                // Disconnect, before the screen closes.
                isRemove = data.getBooleanExtra("isRemove", false);
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                }

                if (!isRemove) {
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                }
                finish();
            }
        }
    }

    /**
     * Here probeNum is the probe number; it picks the label and colour. The
     * dialog takes 80% of the screen width. The beep plays only in the foreground and is released
     * when the dialog closes.
     */
    private void showClockAlarm(final int probeNum, String content) {
        if (isFinishing()) {
            return;
        }
        MediaPlayer mediaPlayer = null;
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        // The dialog is tracked so onDestroy can dismiss it if the screen closes first.
        clockDialogs.add(dialog);
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (screenWidth * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        TextView numText = (TextView) dialog.findViewById(R.id.tv_bbq_number);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        contentText.setText(content);

        // A stored colour such as "#ff8000" goes through Color.parseColor. Without one,
        // CHART_LINE_COLORS[probeNum - 1] is used.
        if (getNumProbeBean(probeNum).getColor() != null) {
            numText.setTextColor(Color.parseColor(getNumProbeBean(probeNum).getColor()));
        } else {
            numText.setTextColor(SmokerHelper.CHART_LINE_COLORS[probeNum - 1]);
        }
        numText.setText("" + probeNum);

        if (CommonUtils.isAppForeground(this)) {
            try {
                // MediaPlayer.create returns null when it fails, and the catch absorbs the
                // NullPointerException from start.
                mediaPlayer = MediaPlayer.create(SmokerBlueActivity.this, R.raw.beep_1);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The listener needs an effectively final copy, which stays null when no sound was
        // started.
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (finalMediaPlayer != null) {
                        if (finalMediaPlayer.isPlaying()) {
                            finalMediaPlayer.stop();
                        }
                        finalMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
