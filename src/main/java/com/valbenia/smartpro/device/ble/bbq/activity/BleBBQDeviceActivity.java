/*
 * Shows one BLE barbecue thermometer, chosen by the "position" index into the shared
 * SmartApplication.bleDeviceBeans list, and keeps its connection and readings up to date. Scanning
 * finds the device and decodes temperatures from its advertisement; a strong enough signal
 * triggers a GATT connect. Service discovery then starts a chain of Handler messages spaced 250 ms
 * apart that enables notifications, sends a verification write and requests each setting in turn.
 * Replies arrive in onCharacteristicRead, which stores them in the shared bean and posts UI
 * refresh messages to the same handler. Disconnects, lost advertisements, alert states and
 * alarm-clock results are turned into status changes, dialogs, notifications or AlarmManager
 * entries.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.NotificationUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.adapter.ProbeAdapter;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.bbq.view.BdBBQAlertDialog;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 蓝牙BBQ设备
 */
public class BleBBQDeviceActivity extends BaseActivity implements ProbeAdapter.ProbeCallback {

    private TextView titleText;
    private TextView nameText;
    private TextView statusText;
    private TextView batteryText;
    private TextView searchText;
    private ImageView statusImage;
    private ImageView settingImage;
    /**
     * Battery overlay whose width initData sets from the missing charge, so it shrinks as the
     * battery fills.
     */
    private LinearLayout batteryLayout;
    private RelativeLayout searchLayout;
    private RecyclerView recyclerView;
    private Dialog batteryDialog;
    private BdBBQAlertDialog alertDialog;
    private ProbeAdapter adapter;

    /**
     * Index of this screen's device in SmartApplication.bleDeviceBeans, from the "position" extra
     * (default 0); every lookup and handler message uses it, and the handler ignores all messages
     * once it is out of range.
     */
    private int position;
    /**
     * Battery level at the previous update, so INFO_UPDATE raises the low-battery dialog only when
     * the level crosses from 10 or more to below 10.
     */
    private int oldBattery;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Eight probe colors, indexed by probe number minus one; showClockAlarm uses them as the
     * default when no color was saved for a probe.
     */
    private int[] colors;

    // 当前选中设备是否需要重新连接 true:需要重新连接
    private boolean isNeedConnect;
    /**
     * Characteristic whose UUID starts with 0000ff02; the verification write and every settings
     * request after the first reads go through it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Characteristics of the 0000ff00 service that get notifications enabled; later read-chain
     * steps search this list by UUID prefix.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

    /**
     * Sorted copy of the device's probe beans that backs the adapter; every refresh clears it and
     * copies the beans in again before sorting.
     */
    private ArrayList<BbqProbeBean> probeBeans = new ArrayList<>();
    /**
     * True between onResume and onPause; scan results, the foreground check in
     * BLUETOOTH_DISCONNECT and the alert dialog are all gated on it.
     */
    private boolean isResume;
    /**
     * Set when the link drops; only while it is true can a scan that misses this device arm the
     * 15-second not-found timer.
     */
    private boolean isDisconnect=false;
    /**
     * Guards against arming BLUETOOTH_NOT_SEARCH more than once; cleared when the device is seen,
     * on service discovery and on pause.
     */
    private boolean isSendMsg = false;
    /**
     * Set from the settings screen's result; while true the disconnect listener does not queue
     * BLUETOOTH_DISCONNECT.
     */
    private boolean isRemove=false;

    /**
     * Handler message codes. Codes 0x0001 to 0x000C are the steps of the connect-time read chain;
     * the rest are status and UI events posted from the BLE callbacks.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 0x0001;    // 设置通知
    private static final int BLUETOOTH_GET_VERIFYCIDE = 0x0002;    // 获取BBQ验证
    private static final int BLUETOOTH_GET_CURRENT_TEMP = 0X0003;// 获取实时温度
    private static final int BLUETOOTH_GET_DEVICE_BATTERY = 0X0004;// 获取设备电量
    private static final int BLUETOOTH_GET_ALARM_TEMP = 0X0005;// 获取告警温度
    private static final int BLUETOOTH_GET_TEMP_COMPEN = 0X0006;// 获取温度补偿
    private static final int BLUETOOTH_GET_FIRMWARE_VERSION = 0X0007;// 获取固件版本
    private static final int BLUETOOTH_GET_DISPLAY_TIME = 0X0008;// 获取显示时间
    private static final int BLUETOOTH_GET_MULTIPLE_SETTINGS = 0X0009;// 获取多重设置
    private static final int BLUETOOTH_GET_RING_TIME = 0X000A;// 获取铃音时间
    private static final int BLUETOOTH_GET_ALERT_STATE = 0X000B;// 获取告警状态
    private static final int BLUETOOTH_GET_DEVICE_NAME = 0X000C;// 获取设备名称
    private static final int BLUETOOTH_INIT_DATA_DONE = 0X000D;//初始化完成
    /**
     * Posted after a read changes temperatures, alarm values or alert states, to re-sort the list
     * and re-check alerts.
     */
    private static final int BLUETOOTH_PROBE_UPDATE = 0X000E;


    /**
     * Posted after battery, multiple-settings or name reads to refresh the header and check for a
     * new low-battery crossing.
     */
    private static final int BLUETOOTH_INFO_UPDATE = 0X000F;

    /**
     * Posted by the disconnect listener, and also by the 8-second timeout that service discovery
     * arms and only BLUETOOTH_INIT_DATA_DONE cancels.
     */
    private static final int BLUETOOTH_DISCONNECT = 0X0010;

    /**
     * Fires 15 seconds after a scan keeps finding other devices but not this one while
     * disconnected; it marks the device lost.
     */
    private static final int BLUETOOTH_NOT_SEARCH = 0X0011;

    /**
     * Posted when a 0000ff03 reply starts with "15"; it notifies the user and closes the screen.
     */
    private static final int BLUETOOTH_POWER_OFF = 0X0012;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_device);
        // With no extra the index is 0, so the first saved device is shown.
        position = getIntent().getIntExtra("position", 0);
        // Eight entries, so probe numbers 1 to 8 map to indices 0 to 7.
        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3), getResources().getColor(R.color.bbqNumber4),
                getResources().getColor(R.color.bbqNumber5), getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7), getResources().getColor(R.color.bbqNumber8)};
        initViews();
        // initViews calls finish() when no devices are stored; returning here keeps initData and
        // initBlueTooth from indexing an empty list.
        if (isFinishing()) {
            return;
        }

        initData();
        initBlueTooth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume=true;
        if (SmartApplication.mBLE != null) {
            // The BLE object is shared, so another screen may have put its own data listener on it
            // while this one was hidden; it is set back on each resume.
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }
        // Reloads from the shared bean because other screens may have changed probe data while
        // this one was paused.
        probeBeans.clear();
        probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
        sortProbeList();
        adapter.notifyDataSetChanged();

        // 刷新设备信息
        initData();
        if (bluetoothAdapter != null) {
            // Stopping before starting avoids registering the same callback twice when the scan is
            // already running.
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume=false;
        // Clears the not-found timer, which scanning re-arms after resume. The read chain and the
        // disconnect timers keep running.
        handler.removeMessages(BLUETOOTH_NOT_SEARCH);
        isSendMsg = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message, which ends the read chain and the disconnect and not-found
        // timers so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // When the device still needed a reconnect it is never fully connected, so the link is
        // dropped and the device marked disconnected.
        if (isNeedConnect) {
            if (SmartApplication.mBLE != null) {
                SmartApplication.mBLE.disconnect();
            }
            if (position < SmartApplication.bleDeviceBeans.size()) {
                SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");// 蓝牙服务断开，设置为断开
            }

        } else {
            // 如果手机未断开此蓝牙就断开
            if (position < SmartApplication.bleDeviceBeans.size() &&
                    !"Connected".equals(SmartApplication.bleDeviceBeans.get(position).getStatus())) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                }
                // Reached only when the stored status is anything other than "Connected", so a
                // fully connected device stays connected after leaving this screen.
                SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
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
            SmartApplication.mBLE.setOnServiceDiscoverListener(null);
        }

        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Indices follow probeBeans, so a timer slot beyond the current probe count is not
        // visited.
        for (int i = 0; i < probeBeans.size(); i++) {
            if (adapter.countDownTimers.get(i) != null) {
                adapter.countDownTimers.get(i).cancel();
                adapter.countDownTimers.set(i, null);
            }
        }

    }

    /**
     * 结束
     *
     * @param view
     */
    public void goBack(View view) {

        finish();
    }


    /**
     * 初始化布局
     */
    private void initViews() {
        titleText =findViewById(R.id.tv_bbq_title);
        nameText = findViewById(R.id.tv_bbq_name);
        statusText = findViewById(R.id.tv_bbq_connect_status);
        batteryText = findViewById(R.id.tv_bbq_battery);
        searchText = findViewById(R.id.tv_search_bluetooth);
        statusImage = findViewById(R.id.iv_bbq_connect_status);
        settingImage = findViewById(R.id.iv_bbq_setting);
        batteryLayout = findViewById(R.id.ll_battery_white);
        searchLayout = findViewById(R.id.rl_search_bluetooth);
        recyclerView = findViewById(R.id.rv_bbq_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);
        // With nothing stored there is no device to show, and the screen closes before any
        // indexing.
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            finish();
            return;
        }
        // Later code casts this entry to BbqDeviceBean; a bean of another type is replaced by one
        // built from its type, probe count, name and address, and marked disconnected.
        if (!(SmartApplication.bleDeviceBeans.get(position) instanceof BbqDeviceBean)) {
            SmartApplication.bleDeviceBeans.set(position,
                    new BbqDeviceBean(SmartApplication.bleDeviceBeans.get(position).getDevType(),
                    SmartApplication.bleDeviceBeans.get(position).getProbeSum(),
                    SmartApplication.bleDeviceBeans.get(position).getDevName(),
                    SmartApplication.bleDeviceBeans.get(position).getAddress()));
            SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
        }

        // Adapter setup must follow the bean replacement above so the cast and the probe list
        // refer to the same object.
        probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
        sortProbeList();
        adapter = new ProbeAdapter(this, probeBeans,
                SmartApplication.bleDeviceBeans.get(position).getAddress(),
                SmartApplication.bleDeviceBeans.get(position).getProbeSum(),
                position, this);
        recyclerView.setAdapter(adapter);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A fully connected device opens the live settings screen; any other status opens
                // the screen that can only remove the device.
                if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                    intent = new Intent(BleBBQDeviceActivity.this, BleBBQSettingActivity.class);
                } else {
                    intent = new Intent(BleBBQDeviceActivity.this, BleBBQRemoveSettingActivity.class);
                }
                intent.putExtra("position", position);
                // The result is handled under request code BLUETOOTH_SETTING_INFO in
                // onActivityResult.
                startActivityForResult(intent, RequestCode.BLUETOOTH_SETTING_INFO);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The shared list can shrink while this screen exists, so an out-of-range index leaves the
        // views untouched.
        if (SmartApplication.bleDeviceBeans.size() <= position)
            return;
        // One probe gives the fixed title "BG-BT1X"; otherwise the type is embedded, for example
        // type 4 gives "IBT-4X".
        if (SmartApplication.bleDeviceBeans.get(position).getProbeSum() == 1) {
            titleText.setText("BG-BT1X");
        } else {
            titleText.setText("IBT-" + SmartApplication.bleDeviceBeans.get(position).getDevType() + "X");
        }


        if (SmartApplication.bleDeviceBeans.get(position).getDevName() != null) {
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());
        }

        // Only "Disconnect" and "Connected" change the header; any other status, such as "One-way
        // Connected", leaves the text and icon as they were.
        if (SmartApplication.bleDeviceBeans.get(position).getStatus() != null) {
            if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")) {
                statusText.setText(getString(R.string.device_bbq_disconnect));
                statusImage.setImageResource(R.mipmap.disconnected);
            } else if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                statusText.setText(getString(R.string.device_bbq_connect));
                statusImage.setImageResource(R.mipmap.iconnected);
            }
        }


        // Width is 0.18 dp per missing percent: 100% gives 0 dp, 75% gives 4.5 dp, 0% gives 18 dp.
        int wdp = StringUtils.dpToPx(this,
                0.18 * (100 - ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery()));
        int hdp = StringUtils.dpToPx(this, 12.0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wdp, hdp);
        params.leftMargin = StringUtils.dpToPx(this, 2.8);
        params.rightMargin = StringUtils.dpToPx(this, 2.8);
        params.topMargin = StringUtils.dpToPx(this, 1.8);
        params.bottomMargin = StringUtils.dpToPx(this, 1.8);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        batteryLayout.setLayoutParams(params);
        batteryText.setText(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery() + "%");

    }

    /**
     * 按BBQ频道顺序排列
     */
    private void sortProbeList() {
        //正常探头在前，故障探头在后，各自按频道排序
        Collections.sort(probeBeans, new Comparator<BbqProbeBean>() {
            @Override
            public int compare(BbqProbeBean o1, BbqProbeBean o2) {
                // Working probes come before faulty ones, and each group is ordered by ascending
                // probe number; for example working 3, faulty 1 and working 2 sort as 2, 3, 1.
                if (o1.isFault()) {
                    if (o2.isFault()) {
                        return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
                    }
                    return 1;
                } else if (o2.isFault()) {
                    return -1;
                } else {
                    return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
                }
            }
        });
    }

    /**
     * 初始化蓝牙
     */
    private void initBlueTooth() {
        // Without BLE support the adapter stays null and onResume skips scanning.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            return;
        }

        // enable() only requests that Bluetooth be turned on; scanning started below may not see
        // results until the radio is actually on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // One BluetoothLeClass instance is kept in SmartApplication and shared across screens, so
        // it is created only if no screen has done so.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // 初始化 mBluetoothLeService
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }

        // All three listeners must be set before connecting, because service discovery starts the
        // read chain and data reads feed it.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        // 不是断开的并且有单位，就直接连接获取温度
        if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")
                || SmartApplication.bleDeviceBeans.get(position).getUnit() == null) {
            //当蓝牙服务断开的时候 清除所有设备的连接状态
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                // Every saved device is marked disconnected because the shared connection is
                // dropped just below and can only serve one device.
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
            //重新连接当前设备
            isNeedConnect = true;
            // isNeedConnect is set first so reads that arrive before the chain ends go to
            // INIT_DATA_DONE instead of single UI updates.
            SmartApplication.mBLE.disconnect();
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);
            searchText.setText(getString(R.string.bluetooth_search_device));
            searchLayout.setVisibility(View.VISIBLE);
        } else if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")
                && SmartApplication.bleDeviceBeans.get(position).getUnit() != null) {
            // Already connected with a known unit: the scan keeps running, and the stored GATT
            // services are reused to re-read data without reconnecting.
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);

            isNeedConnect = false;
            // Any other status, such as "One-way Connected" with a unit, matches neither branch
            // and only the listeners are installed.
            initBluetoothData();
            checkAlert();
        }
    }

    /**
     * 获取BBQ 数据
     */
    private void initBluetoothData() {
        // Reads StringUtils.gattlist, which the service-discovery listener passes through
        // displayGattServices just before calling this method.
        for (BluetoothGattService gattService : StringUtils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                // Cleared inside the matching service so a second run does not add the same
                // characteristics twice.
                notifyCharacteristics.clear();

                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {

                    if (gattCharacteristic.getUuid().toString().startsWith("0000ff01")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff03")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("00002a19")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff05")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    }
                }
                // GATT operations are spaced 250 ms apart because Android handles one pending GATT
                // request at a time; with four characteristics the notify steps fire at 250, 500,
                // 750 and 1000 ms.
                for (int i = 0; i < notifyCharacteristics.size(); i++) {
                    Message msg = new Message();
                    msg.what = BLUETOOTH_SET_NOTIFY;
                    msg.obj = notifyCharacteristics.get(i);
                    // The first step waits 250 ms rather than 0 so it cannot collide with any GATT
                    // work still running from discovery.
                    handler.sendMessageDelayed(msg, (i + 1) * 250);
                }

                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                        writeCharacteristic = gattCharacteristic;
                        // Runs one 250 ms slot after the last notify step; with four notify
                        // characteristics that is at 1250 ms.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_VERIFYCIDE,
                                250 * (notifyCharacteristics.size() + 1));
                        break;
                    }
                }
            }
        }
    }


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every case reads the shared list at position, so all messages are ignored once the
            // index no longer fits.
            if (position >= SmartApplication.bleDeviceBeans.size()) return false;
            switch (msg.what) {

                case BLUETOOTH_SET_NOTIFY:
                    // The characteristic travels in msg.obj because the same code handles each of
                    // the scheduled notify steps.
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg.obj;
                    // Remote notifications need both a local subscription and a descriptor write;
                    // the descriptors are written only when the local call succeeds.
                    if (SmartApplication.mBLE.setCharacteristicNotification(characteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_GET_VERIFYCIDE:  // 获取BBQ验证
                    // The reply arrives on the 0000ff03 characteristic; only an exact match of the
                    // expected answer marks the device connected and continues the chain.
                    writeCharacteristic.setValue(StringUtils.hexStringToBytes("fea1b2c3e40000"));
                    SmartApplication.mBLE.writeCharacteristic(writeCharacteristic);
                    break;

                case BLUETOOTH_GET_CURRENT_TEMP:    // 获取实时温度
                    // Shown on the search overlay, which stays visible until
                    // BLUETOOTH_INIT_DATA_DONE hides it.
                    searchText.setText("Loading data");
                    // If no 0000ff01 characteristic was collected, no next step is scheduled and
                    // the chain ends here.
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff01")) {
                            BbqBluetoothDataMethod.getCurrentTemp(notifyCharacteristics.get(i));
                            // Each step schedules the next one itself, so the order is fixed:
                            // temperature, battery, alert state, alarm temperatures, compensation,
                            // firmware, display time, settings, ring time, name.
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_BATTERY, 250);
                            break;
                        }
                    }
                    break;

                case BLUETOOTH_GET_DEVICE_BATTERY:  // 获取设备电量
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("00002a19")) {
                            BbqBluetoothDataMethod.getDeviceBattery(notifyCharacteristics.get(i));
                            Message msg1 = new Message();
                            msg1.what = BLUETOOTH_GET_ALERT_STATE;
                            // arg1 is not read by the alert-state step; it is set to 1 like the
                            // other indexed steps.
                            msg1.arg1 = 1;
                            handler.sendMessageDelayed(msg1, 250);
                            break;
                        }
                    }
                    break;

                case BLUETOOTH_GET_ALARM_TEMP:  // 获取告警温度
                    int alarmIndex = msg.arg1;
                    // arg1 walks probes 1 to probeSum; with four probes it sends requests for 1 to
                    // 4, and when it reaches 5 the compensation loop starts at 1.
                    if (alarmIndex > SmartApplication.bleDeviceBeans.get(position).getProbeSum()) {
                        Message msg2 = new Message();
                        msg2.what = BLUETOOTH_GET_TEMP_COMPEN;
                        msg2.arg1 = 1;
                        handler.sendMessageDelayed(msg2, 250);
                        break;
                    }
                    // One request per probe per message, so four probes take about one second at
                    // 250 ms each.
                    BbqBluetoothDataMethod.getAlarmTemp(writeCharacteristic, alarmIndex);

                    Message msg2 = new Message();
                    msg2.what = BLUETOOTH_GET_ALARM_TEMP;
                    msg2.arg1 = alarmIndex + 1;
                    handler.sendMessageDelayed(msg2, 250);
                    break;

                case BLUETOOTH_GET_TEMP_COMPEN: // 获取温度补偿
                    int tempCompensationIndex = msg.arg1;
                    if (tempCompensationIndex > SmartApplication.bleDeviceBeans.get(position).getProbeSum()) {
                        // Compensation loops the same way; after the last probe the chain moves to
                        // the firmware version.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_FIRMWARE_VERSION, 250);
                        break;
                    }
                    BbqBluetoothDataMethod.getTempCompen(writeCharacteristic, tempCompensationIndex);

                    Message msg3 = new Message();
                    msg3.what = BLUETOOTH_GET_TEMP_COMPEN;
                    msg3.arg1 = tempCompensationIndex + 1;
                    handler.sendMessageDelayed(msg3, 250);
                    break;
                case BLUETOOTH_GET_FIRMWARE_VERSION:    // 获取固件版本
                    BbqBluetoothDataMethod.getFirmwareVersion(writeCharacteristic);

                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DISPLAY_TIME, 250);
                    break;
                case BLUETOOTH_GET_DISPLAY_TIME:    // 获取显示时间
                    BbqBluetoothDataMethod.getDisplayTime(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_MULTIPLE_SETTINGS, 250);
                    break;
                case BLUETOOTH_GET_MULTIPLE_SETTINGS:   // 获取多重设置
                    BbqBluetoothDataMethod.getMultipleSettings(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_RING_TIME, 250);
                    break;
                case BLUETOOTH_GET_RING_TIME:   // 获取铃音关闭时间
                    BbqBluetoothDataMethod.getRingTime(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_NAME, 250);
                    break;

                case BLUETOOTH_GET_ALERT_STATE:     // 获取警告状态
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff05")) {
                            // The alarm-temperature loop starts only after this characteristic is
                            // found; without it the chain stops.
                            BbqBluetoothDataMethod.getAlertState(notifyCharacteristics.get(i));
                            Message alarmTempMsg = new Message();
                            alarmTempMsg.what = BLUETOOTH_GET_ALARM_TEMP;
                            alarmTempMsg.arg1 = 1;
                            handler.sendMessageDelayed(alarmTempMsg, 250);
                            break;
                        }
                    }
                    break;

                case BLUETOOTH_GET_DEVICE_NAME:     //  获取设备名称
                    // Last step: the "fd" reply to this request ends the chain in
                    // onCharacteristicRead with INIT_DATA_DONE or INFO_UPDATE.
                    BbqBluetoothDataMethod.getDeviceName(writeCharacteristic);
                    break;

                case BLUETOOTH_INIT_DATA_DONE:      // 初始化数据完成
                    // Cancels the 8-second timeout that service discovery armed, since the whole
                    // chain finished in time.
                    handler.removeMessages(BLUETOOTH_DISCONNECT);

                    SmartApplication.bleDeviceBeans.get(position).setStatus("Connected");
                    // From here single replies post PROBE_UPDATE or INFO_UPDATE directly instead
                    // of waiting for the chain to finish.
                    isNeedConnect = false;

                    initData();
                    probeBeans.clear();
                    probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();

                    // At connect any level below 10 shows the dialog; later updates show it only
                    // on a downward crossing.
                    if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery() < 10) {
                        showBatteryNotice();
                    }
                    // Sets the baseline for the crossing check in BLUETOOTH_INFO_UPDATE.
                    oldBattery = ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery();
                    searchLayout.setVisibility(View.GONE);
                    checkAlert();
                    break;

                case BLUETOOTH_PROBE_UPDATE://传输告警状态，温度值
                    probeBeans.clear();
                    probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                    sortProbeList();

                    adapter.notifyDataSetChanged();
                    checkAlert();
                    break;

                case BLUETOOTH_INFO_UPDATE://处理电量信息，断开还是连接

                    // Example: previous level 12 and new level 9 shows the dialog; previous 9 and
                    // new 8 does not.
                    if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery() < 10 && oldBattery >= 10) {
                        showBatteryNotice();
                    }
                    oldBattery = ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getBattery();


                    initData();//根据标识从本地获取数据
                    break;

                case BLUETOOTH_DISCONNECT://断开连接
                    // Marks that a fresh read chain is needed, so the next "fd" reply finishes
                    // with INIT_DATA_DONE.
                    isNeedConnect=true;
                    if (position < SmartApplication.bleDeviceBeans.size()) {
                        SmartApplication.bleDeviceBeans.get(position).setStatus("One-way Connected");// 蓝牙服务断开，设置为单向连接
                    }
                    // A literal string rather than a string resource, matching the status value
                    // stored on the bean.
                    statusText.setText("One-way Connected");
                    statusImage.setImageResource(R.mipmap.oneway_connected);//单向连接图标
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText(getString(R.string.bluetooth_search_device));


                    sortProbeList();
                    adapter.notifyDataSetChanged();

                    // Any half-open GATT link is dropped before reconnecting, either from a scan
                    // result or directly below.
                    SmartApplication.mBLE.disconnect();
                    // From now on, scans that see only other devices can arm the not-found timer.
                    isDisconnect=true;
                    // While this screen is visible the scan callback handles reconnecting, so the
                    // direct retry below is skipped.
                    if (CommonUtils.isAppForeground(BleBBQDeviceActivity.this) && isResume) {// 程序运行在前台
                        break;
                    }
                    // 后台直接重连此设备
                    SmartApplication.mBLE.connect(SmartApplication.bleDeviceBeans.get(position).getAddress());


                    handler.removeMessages(BLUETOOTH_DISCONNECT);
                    // In the background the connect is retried every 5 seconds by posting this
                    // same message again, until discovery or destruction cancels it.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);

                    break;

                case BLUETOOTH_NOT_SEARCH://15秒没有搜索Mac地址就更新标记
                    // The device is treated as lost: every probe is flagged faulty so the sort
                    // places them all in the faulty group.
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                    //更新探头状态
                    for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setFault(true);
                    }
                    probeBeans.clear();
                    probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());

                    // 发送断开通知
                    NotificationUtils.sendBluetoothAlertNotification(BleBBQDeviceActivity.this,getString(R.string.device_bbq_notification_disconnect),getString(R.string.device_bbq_notification_loss)+":"
                            +SmartApplication.bleDeviceBeans.get(position).getDevName(),"");

                    // Status was set to "Disconnect" just above, so this check always takes the
                    // disconnected branch.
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

                case BLUETOOTH_POWER_OFF:
                    NotificationUtils.sendBluetoothDisconnectNotification(BleBBQDeviceActivity.this,getString(R.string.device_bbq_notification_disconnect),getString(R.string.device_bbq_device_off)+":"+
                            SmartApplication.bleDeviceBeans.get(position).getDevName());
                    // Stored before finish() so onDestroy and other screens see the device as
                    // disconnected.
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                    finish();
                    break;

            }
            return false;
        }
    });
    /**
     * 蓝牙扫描的返回值
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        //蓝牙扫描返回值
        //1.device ： 扫描到的设备
        //2.rssi：信号强度
        //3.scanRecord：广播记录
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Scan results are used only while this screen is resumed and its device is not
            // already fully connected.
            if (isResume && position < SmartApplication.bleDeviceBeans.size() &&
                    !SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                //如果是同一个设备，则走方法
                if (SmartApplication.bleDeviceBeans.get(position).getAddress().startsWith(device.getAddress())) {
                    // Seeing the device cancels any pending not-found timer and allows a new one
                    // to be armed later.
                    isSendMsg = false;
                    handler.removeMessages(BLUETOOTH_NOT_SEARCH);
                    statusText.setText("One-way Connected");
                    statusImage.setImageResource(R.mipmap.oneway_connected);//单向连接图标

                    SmartApplication.bleDeviceBeans.get(position).setStatus("One-way Connected");

                    // Converts the whole advertisement to hex and keeps the first 52 characters,
                    // that is, the first 26 bytes.
                    String result=SmokerDataUtils.bytesToHex(scanRecord);
                    // substring(0, 52) assumes the record is at least 26 bytes long.
                    result=result.substring(0,52);

                    // Only advertisements with this exact prefix carry probe data; the status and
                    // reconnect steps below run for any record.
                    if (result.startsWith("020106030200ff12")){
                        result=result.substring(24);
                        // After dropping 24 hex characters, 28 remain: probe i reads characters
                        // i*4 to i*4+4, the two before the end hold the unit code and the last two
                        // the alert bits.
                        int length=((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size();
                        for (int i=0;i<length;i++){
                            // Example: probe index 0 takes characters 0 to 4 of the trimmed
                            // string, probe index 1 takes 4 to 8.
                            String probe=result.substring(i*4,(i+1)*4);
                            for (int j=0;j<((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size();j++){
                               int number= ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).getProbeNum();
                               // Probe beans may be stored in any order, so the bean whose probe
                               // number minus one equals this slot is looked up.
                               if (number-1==i){
                                   // These two values mark the slot as faulty; the previous
                                   // temperature is left as it was.
                                   if (probe.equals("7fff")||probe.equals("8000")){
                                       ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setFault(true);
                                   }else {
                                       // Four hex characters become the temperature, for example
                                       // "00fa" gives 250.
                                       String tempresult=probe.substring(0,4);
                                       ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setCurrentTemp(Integer.valueOf(tempresult, 16));
                                       // The unit byte is shared by all probes; "46" sets ℉ and
                                       // any other value sets ℃.
                                       if (result.substring(result.length()-4,result.length()-2).equals("46")){
                                           ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setUnit("℉");
                                       }else {
                                           ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setUnit("℃");
                                       }
                                       ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setFault(false);
                                   }
                                   // The last byte is a bitmask with bit n-1 for probe n.
                                   int alert=Integer.valueOf(result.substring(result.length()-2),16);
                                   // Example: mask "05" is 5; probe 1 gives 5>>>0 = 5, odd, alert
                                   // on; probe 2 gives 5>>>1 = 2, even, off; probe 3 gives 5>>>2 =
                                   // 1, alert on.
                                   if ((alert >>> number-1)%2==1){
                                       ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setAlertState(true);
                                   }else {
                                       ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).setAlertState(false);
                                   }
                                   break;
                               }
                            }
                        }

                    }

                    // The decoded values go straight into the shared bean, and the shown list is
                    // rebuilt from it.
                    probeBeans.clear();
                    probeBeans.addAll(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans());
                    sortProbeList();

                    adapter.notifyDataSetChanged();
                    // Reconnects only on a signal stronger than -85 dBm: -70 connects, -90 keeps
                    // showing advertisement data.
                    if (rssi>-85){
                        SmartApplication.mBLE.connect(device.getAddress());
                        searchText.setText(getString(R.string.bluetooth_connecting_device));
                    }
                    checkAlert();
                }else {

                    //未搜索到Mac地址的情况下
                    if (isDisconnect && !isSendMsg) {
                        isSendMsg=true;
                        // Only one timer is armed at a time; if the device is not seen within 15
                        // seconds it is marked lost.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000);
                    }

                }
            }
        }
    };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // From this point the read chain has 8 seconds to reach BLUETOOTH_INIT_DATA_DONE
            // before BLUETOOTH_DISCONNECT fires.
            handler.removeMessages(BLUETOOTH_DISCONNECT);
            handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 8000);
            // The device is reachable again, so the lost-device flags and the not-found timer are
            // reset.
            isDisconnect=false;
            isSendMsg=false;
            handler.removeMessages(BLUETOOTH_NOT_SEARCH);
            // displayGattServices is called before initBluetoothData, which iterates
            // StringUtils.gattlist.
            StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            initBluetoothData();
        }
    };

    /**
     * 连接上设备之后读取数据相关方法
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        /**
         * 读取数据
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //处理读取获取数据
                int index = position;
                // The reply is matched to a saved device by the GATT address, falling back to this
                // screen's index when no saved address matches.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        index = i;
                        break;
                    }
                }

                // Converts the payload to a hex string; the first two characters select the reply
                // type on 0000ff03.
                String data = StringUtils.bytesToHexString(characteristic.getValue());

                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName()
                        + " read " + characteristic.getUuid().toString() + " -> " + data);

                // Replies on 0000ff03 answer requests sent through the write characteristic; the
                // other three UUIDs carry their own values.
                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    // content drops the two-character type code, for example "01abcd" gives
                    // "abcd".
                    String content = data.substring(2);
                    // An exact match marks the device connected and moves the chain to the
                    // temperature read, but only for this screen's device.
                    if (data.equals("fefefefefefefe")) {    // 验证通过
                        SmartApplication.bleDeviceBeans.get(index).setStatus("Connected");
                        if (index == position) {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_CURRENT_TEMP, 250);
                        }
                    } else if (data.startsWith("01")) {    // 获取告警温度
                        BbqBluetoothDataMethod.initAlarmTemp(content, index);
                        // During the initial chain isNeedConnect is true and these updates wait
                        // for INIT_DATA_DONE, which refreshes everything at once.
                        if (!isNeedConnect && index == position) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    } else if (data.startsWith("03")) {    // 获取温度单位
                        BbqBluetoothDataMethod.initTempUnit(content, index);
                        if (!isNeedConnect && index == position) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    }  else if (data.startsWith("05")) {    // 显示亮度
                        BbqBluetoothDataMethod.initDisplayBrightness(content, index);
                    } else if (data.startsWith("07")) {    // 休眠时间
                        BbqBluetoothDataMethod.initSleepTime(content, index);
                    } else if (data.startsWith("09")) {    // 温度补偿
                        BbqBluetoothDataMethod.initTempCompen(content, index);
                        if (!isNeedConnect && index == position) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    } else if (data.startsWith("0d")) {    // 铃音开关
                        BbqBluetoothDataMethod.initSoundSwitch(content, index);
                    } else if (data.startsWith("0f")) {    // 固件版本
                        BbqBluetoothDataMethod.initFirmwareVersion(content, index);
                    } else if (data.startsWith("10")) {    // 显示时间
                        BbqBluetoothDataMethod.initDisplayTime(content, index);
                    } else if (data.startsWith("12")) {    // 获取多重设置
                        BbqBluetoothDataMethod.initMultipleSettings(content, index);
                        if (!isNeedConnect && index == position) {
                            handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                        }
                    } else if (data.startsWith("13")) {    // 获取铃音时间
                        BbqBluetoothDataMethod.initRingTime(content, index);
                    } else if (data.startsWith("fd")) {    // 设备名称
                        BbqBluetoothDataMethod.initDeviceName(content, index);
                        // The name is the last step; the first full chain ends with
                        // INIT_DATA_DONE, and later name replies only refresh the header.
                        if (isNeedConnect) {
                            if (index == position) {
                                handler.sendEmptyMessage(BLUETOOTH_INIT_DATA_DONE);
                            }
                        } else {
                            if (index == position) {
                                handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                            }
                        }
                    } else if (data.startsWith("15")) {
                        // A reply starting with "15" is handled as the device switching off, even
                        // when it comes from another saved device.
                        handler.sendEmptyMessage(BLUETOOTH_POWER_OFF);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    // Temperature data is passed whole, with no type code to strip.
                    BbqBluetoothDataMethod.initCurrentTemp(data, index);
                    if (!isNeedConnect && index == position) {
                        handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    }
                } else if (characteristic.getUuid().toString().startsWith("00002a19")) {
                    BbqBluetoothDataMethod.initDeviceBattery(data, index);
                    if (!isNeedConnect && index == position) {
                        handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    //获取告警状态异步处理
                    BbqBluetoothDataMethod.initAlertState(data, index);
                    if (!isNeedConnect && index == position) {
                        handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    }
                }
                //保存数据
                SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // After every successful read the whole device list is saved as JSON under
                // "BlueToothDevice"; commit() writes synchronously on the callback thread.
                String s = new Gson().toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("BlueToothDevice", s);
                editor.commit();
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

    };

    /**
     * 蓝牙断开连接
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // The GATT client is closed before anything else, so reconnects start from a fresh
            // connection.
            SmartApplication.mBLE.close();
            // A device removed through settings is not reconnected, so no disconnect handling is
            // queued.
            if (!isRemove) {
                handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
            }
        }
    };

    private void checkAlert() {
        try {
            // Probes are read from the shared bean rather than probeBeans, so the check does not
            // depend on the list having been refreshed.
            ArrayList<BbqProbeBean> alertProbes = new ArrayList<>();
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isAlertState()) {

                    alertProbes.add(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i));
                }
            }
            if(alertProbes.size()>0){
                // The notification is sent only while the app is in the background; in the
                // foreground the dialog below covers alerts.
                if (!CommonUtils.isAppForeground(this)) {// 程序运行在后台
                    NotificationUtils.sendBluetoothAlertNotification(BleBBQDeviceActivity.this, "BBQ Bluetooth", "Probe Temperature Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                }
            }


            // An empty list passed to goAlert dismisses an open alert dialog, so alerts that clear
            // are removed from the screen.
            if (isResume) {
                goAlert(alertProbes);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void trendChart(int probeNumber) {
        // Opens the temperature graph for one probe, identified by the device index and probe
        // number.
        Intent intent = new Intent(this, BleBBQGraphActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("number", probeNumber);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int probeNumber) {
        // The clock screen returns through onActivityResult under ALARM_CLOCK, where the alarm is
        // scheduled.
        Intent clockIntent = new Intent(this, BleBBQClockActivity.class);
        clockIntent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        clockIntent.putExtra("number", probeNumber);
        startActivityForResult(clockIntent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void preset(BbqProbeBean probeBean) {
        Intent intent = new Intent(this, BleBBQPresetActivity.class);
        intent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void setColor(int probeNumber, String color) {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Same key as read in showClockAlarm: "color" plus the device address plus the probe
        // number.
        editor.putString(("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + probeNumber), color);
        editor.commit();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAlarm(int number, String content) {
        showClockAlarm(number, content);
    }

    /**
     * 目标温度
     */
    private void goAlert(ArrayList<BbqProbeBean> alertProbes) {
        // With alerts, the single dialog is created once and then reused with the current
        // connection state; without any, an open dialog is dismissed.
        if (alertProbes != null && alertProbes.size() > 0) {
            if (alertDialog == null) {
                // !isNeedConnect is passed as the dialog's target flag, so a device still
                // reconnecting is shown without it.
                alertDialog = new BdBBQAlertDialog(this, R.style.NormalDialog, position, alertProbes,!isNeedConnect);
                alertDialog.show();
            } else {
                // Both branches update the target flag; only a hidden dialog also needs show().
                if (alertDialog.isShowing()) {
                    alertDialog.setHaveTarget(!isNeedConnect);
                } else {
                    alertDialog.setHaveTarget(!isNeedConnect);
                    alertDialog.show();
                }
                alertDialog.initDataList();
            }
        } else {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.ALARM_CLOCK) {
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                // From Android 8.0, implicit broadcasts to manifest receivers are not delivered,
                // so the intent is tied to this package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setPackage(getPackageName());
                }
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content", data.getStringExtra("content"));
                } else {
                    intent.putExtra("content", data.getStringExtra(""));
                }

                intent.putExtra("title", "Alarm for BBQ");
                intent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
                intent.putExtra("number", data.getIntExtra("number", 1));

                // The request code comes from the device address and probe number, so each probe
                // of each device has its own alarm. Cancelling first replaces any earlier one.
                PendingIntent pi = PendingIntent.getBroadcast(this,
                        (SmartApplication.bleDeviceBeans.get(position).getAddress() + data.getIntExtra("number", 1)).hashCode(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // Cancelling first means a changed time replaces the old alarm instead of adding
                // another.
                alarmManager.cancel(pi);
                // The countdown timer for the matching probe row is stopped even when a new alarm
                // follows, since the adapter manages its own timers.
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // A removal result stops here, after cancelling, so no new alarm is set.
                if (data.getBooleanExtra("remove", false)) {
                    return;
                }

                // Without a "time" extra the alarm is set for the current moment and fires at
                // once.
                long time = data.getLongExtra("time", System.currentTimeMillis());
                // API 23+ uses setExactAndAllowWhileIdle so the alarm fires during Doze; older
                // levels use the most exact call available on them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pi), pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
                }

            }else if (requestCode==RequestCode.BLUETOOTH_SETTING_INFO){
                // isRemove is stored before disconnect() so the disconnect listener, which checks
                // it, skips queuing BLUETOOTH_DISCONNECT.
                isRemove = data.getBooleanExtra("isRemove", false);
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                }
                if (!isRemove) {
                    // A removed device is not marked; the settings screen handled its entry.
                    SmartApplication.bleDeviceBeans.get(position).setStatus("Disconnect");
                }
                finish();

            }
        }


    }

    /**
     * 显示低电量
     */
    private void showBatteryNotice() {
        // Only one low-battery dialog is shown at a time; repeated low readings do not stack
        // dialogs.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }
        batteryDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        batteryDialog.setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        WindowManager.LayoutParams params = batteryDialog.getWindow().getAttributes();
        // Sized from the screen: on a 1080x1920 display the dialog is 648x768 pixels.
        params.width = (int) (w * 0.6);
        params.height = (int) (h * 0.4);
        batteryDialog.getWindow().setAttributes(params);
        batteryDialog.show();

        ImageView head = batteryDialog.findViewById(R.id.iv_bbq_dialog_icon);
        head.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView content = batteryDialog.findViewById(R.id.tv_bbq_dialog_content);
        content.setText(getString(R.string.device_bbq_low_battery_notice));

        batteryDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryDialog.dismiss();
            }
        });
    }

    /**
     * 显示闹钟提示
     */
    private void showClockAlarm(int number, String content) {

        if (isFinishing()) {
            return;
        }
        // A new dialog is created for each alarm, so several alarms can be on screen at once.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (w * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        TextView numberText = dialog.findViewById(R.id.tv_bbq_number);
        TextView textContent = dialog.findViewById(R.id.tv_bbq_alarm_clock_content);

        textContent.setText(content);

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // number must be 1 to 8 for the default color lookup to stay within the colors array.
        String color = preferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + number,
                StringUtils.toHexColor(colors[number - 1]));

        numberText.setText("" + number);
        numberText.setTextColor(Color.parseColor(color));

        MediaPlayer mediaPlayer = null;
        // The beep plays only in the foreground; in the background the dialog appears silently.
        if (CommonUtils.isAppForeground(this)) {// 程序在前台
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
                mediaPlayer.start();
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

        MediaPlayer finalMediaPlayer = mediaPlayer;
        // The player is stopped and released when the dialog closes, whether by the cancel button
        // or any other dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {

                    if (finalMediaPlayer != null) {
                        if (finalMediaPlayer.isPlaying()) {
                            finalMediaPlayer.stop();
                        }
                        // Released even when playback already ended, freeing the player each
                        // dialog created.
                        finalMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
