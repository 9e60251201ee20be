/*
 * Shows one BBQ thermometer, chosen by the "position" extra from the shared
 * SmartApplication.bleDeviceBeans list, and keeps its probe list current over Bluetooth LE through
 * the shared SmartApplication.mBLE object. When the device is disconnected or has never loaded a
 * unit, the screen scans. Matching advertisements update probe temperatures directly and, when the
 * signal is strong enough, start a GATT connection. After service discovery, a Handler runs a
 * timed chain of messages spaced offsetTime apart: enable notifications, send the verify write,
 * then query temperature, battery, alert state, per-probe alarm and compensation values, firmware,
 * display time, settings, ring time and name. Replies are parsed into the shared bean and trigger
 * refresh messages, and the name reply ends the first load. The flags isFirstInit, isDiscover and
 * isResume, together with the probeBeans list, decide which of these steps run.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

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
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valbenia.smartpro.bluetooth.bbq.adapter.ProbeAdapter;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.bluetooth.bbq.utils.ScanRecordUtil;
import com.valbenia.smartpro.bluetooth.bbq.view.BdBBQAlertDialog;
import com.valbenia.smartpro.wifi.bbq.activity.BBQClockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 说明：蓝牙BBQ设备页，显示探针列表
 */

public class BleBBQDeviceActivity extends BaseActivity implements ProbeAdapter.ProbeCallback {

    private RecyclerView recyclerView;
    private ImageView settingImage, statusImage;
    private LinearLayout batteryLayout;
    private TextView titleText, nameText, statusText, batteryText, searchText;
    private RelativeLayout searchLayout;

    /**
     * position indexes SmartApplication.bleDeviceBeans. oldBattery keeps the last battery level,
     * so the low-battery dialog appears only when the level crosses below 10. offsetTime is the
     * 200 ms gap between queued GATT steps; for example, with four notify characteristics the
     * verify write is queued at 200 * (4 + 1) = 1000 ms.
     */
    private int position, oldBattery, offsetTime = 200;
    private Dialog batteryDialog;
    private BdBBQAlertDialog alertDialog;
    /**
     * Default probe colours, where index 0 is probe 1. showClockAlarm falls back to colors[number
     * - 1] when no colour is saved, so probe numbers must be 1 to 8.
     */
    private int[] colors;
    /**
     * isFirstInit stays true while a connection made by this screen is still loading its first
     * data: per-reply UI refreshes are held back until BLUETOOTH_INIT_DATA_DONE, and onDestroy
     * drops the link. isDiscover lets service discovery run the setup only once per connection.
     * isResume gates alert dialogs to the foreground.
     */
    private boolean isFirstInit, isDiscover, isResume;

    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
    /**
     * Filled by initBluetoothData with the ff01, ff03, 2a19 and ff05 characteristics of the ff00
     * service. Later query steps look them up again by UUID prefix, so a missing one skips or ends
     * its step.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    /**
     * The ff02 characteristic of the ff00 service. The verify command and every index-based query
     * (alarm, compensation, firmware, display time, settings, ring time, name) are written through
     * it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;//数据写入特征值
    private ProbeAdapter adapter;
    /**
     * The sorted list shown by the adapter. This same object is handed to ProbeAdapter and is
     * always refilled in place with clear and addAll before notifyDataSetChanged.
     */
    private ArrayList<ProbeBean> probeBeans = new ArrayList<>();

    /**
     * Codes 1 to 12 are steps of the query chain, and each step posts the next one after
     * offsetTime. Codes 13 to 17 are UI refresh, disconnect and rescan events handled by the same
     * Handler.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 1;//设置notify监听
    private static final int BLUETOOTH_GET_VERIFYCIDE = 2;//获取认证秘钥
    private static final int BLUETOOTH_GET_CURRENT_TEMP = 3;//查询当前温度
    private static final int BLUETOOTH_GET_DEVICE_BATTERY = 4;//查询设备电量
    private static final int BLUETOOTH_GET_ALARM_TEMP = 5;//查询警报温度
    private static final int BLUETOOTH_GET_TEMP_COMPEN = 6;//查询温度补偿
    private static final int BLUETOOTH_GET_FIRMWARE_VERSION = 7;//查询固件版本
    private static final int BLUETOOTH_GET_DISPLAY_TIME = 8;//查询显示时间
    private static final int BLUETOOTH_GET_MULTIPLE_SETTINGS = 9;//查询多功能设置存储
    private static final int BLUETOOTH_GET_RING_TIME = 10;//查询报警铃显示时间配置
    private static final int BLUETOOTH_GET_ALERT_STATE = 11;//查询报警状态
    private static final int BLUETOOTH_GET_DEVICE_NAME = 12;//查询设备名称
    private static final int BLUETOOTH_INIT_DATA_DONE = 13;//查询数据完成，初始化显示
    private static final int BLUETOOTH_PROBE_UPDATE = 14;//探针更新
    private static final int BLUETOOTH_INFO_UPDATE = 15;//除探针更新
    private static final int BLUETOOTH_DISCONNECT = 16;//蓝牙断开
    private static final int BLUETOOTH_SCAN = 17;//蓝牙计时刷新


    /**
     * Finishes at once when no devices are known, before any view or bean is touched. initViews
     * must run before initData and initBlueTooth, because both use the views and the adapter it
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_device);
        // Defaults to 0 when the caller gives no position, so the first device in the shared list
        // is shown.
        position = getIntent().getIntExtra("position", 0);
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            finish();
            return;
        }

        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5), getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7), getResources().getColor(R.color.bbqNumber8)};

        initViews();
        initData();
        initBlueTooth();
    }

    /**
     * Re-registers this screen's data listener on the shared mBLE, since a screen opened from here
     * may have replaced it. It then reloads the probes, because other screens may have changed the
     * shared bean while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lets checkAlert show the alert dialog again, now that the screen is visible.
        isResume = true;

        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }

        probeBeans.clear();
        probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    /**
     * While paused, checkAlert still gathers alerts but shows no dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * 返回键
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Tears down only what this screen owns: the link, if it is still on its first load; its
     * listeners; its dialogs; the scan; and the periodic rescan message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFirstInit is still true when the connection was started here and its first load never
        // finished, or after a disconnect. In those cases the shared link is disconnected and
        // closed. Once loading has finished, the connection is left open for other screens.
        if (isFirstInit) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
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
            // Unlike the other two listeners, this one is cleared no matter which screen set it.
            SmartApplication.mBLE.setOnServiceDiscoverListener(null);
        }

        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Scanning may still be running if the screen is left while searching.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // Stops the 15 s self-rescheduling rescan so it cannot restart scanning after the screen
        // is gone.
        if (handler.hasMessages(BLUETOOTH_SCAN)) {
            handler.removeMessages(BLUETOOTH_SCAN);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Binds the views, fills the sorted probe list from the shared bean and creates the
        // adapter. It also routes the settings icon to one of two screens, depending on the
        // connection status.
        titleText = findViewById(R.id.tv_bbq_title);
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

        probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
        sortProbeList();
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            finish();
        }

        // The adapter gets the device address, type and position, and this activity as its
        // ProbeCallback for trend, clock, preset, colour and alarm actions.
        adapter = new ProbeAdapter(this, probeBeans,
                SmartApplication.bleDeviceBeans.get(position).getAddress(),
                SmartApplication.bleDeviceBeans.get(position).getDevType(),
                position, this);
        recyclerView.setAdapter(adapter);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A device marked "Disconnect" opens the remove-settings screen; any other status
                // opens the full settings.
                if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")) {
                    intent = new Intent(BleBBQDeviceActivity.this, BleBBQRemoveSettingActivity.class);
                } else {
                    intent = new Intent(BleBBQDeviceActivity.this, BleBBQSettingActivity.class);
                }
                intent.putExtra("position", position);
                // Request code 1 is handled in onActivityResult, where any RESULT_OK with a code
                // other than 16 or 18 finishes this screen.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Redraws the header (title, name, connection status and battery) from the shared bean. It
        // is called at start, after the first load, on each info update and on disconnect, and
        // does nothing if position is out of range.
        if (SmartApplication.bleDeviceBeans.size() <= position) {
            return;
        }
        // Device type 1 gets its own title; any other type n is shown as "IBT-nX", so type 4 gives
        // "IBT-4X". The query chain also uses devType as the count of probes it queries.
        if (SmartApplication.bleDeviceBeans.get(position).getDevType() == 1) {
            titleText.setText("BG-BT1X");
        } else {
            titleText.setText("IBT-" + SmartApplication.bleDeviceBeans.get(position).getDevType() + "X");
        }
        if (SmartApplication.bleDeviceBeans.get(position).getDevName() != null) {
            nameText.setText(SmartApplication.bleDeviceBeans.get(position).getDevName());
        }
        // A status other than "Disconnect" or "Connected", such as the one-way state set while
        // scanning, leaves the text and icon as they are.
        if (SmartApplication.bleDeviceBeans.get(position).getStatus() != null) {
            if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect")) {
                statusText.setText(getString(R.string.device_bbq_disconnect));
                statusImage.setImageResource(R.mipmap.disconnected);
            } else if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
                statusText.setText(getString(R.string.device_bbq_connect));
                statusImage.setImageResource(R.mipmap.iconnected);
            }
        }

        // Width in dp is (100 - battery) * 0.18, so the right-aligned block grows as charge falls.
        // At 60% it is 40 * 0.18 = 7.2 dp, at 100% it is 0, and at 0% it is 18 dp.
        int batteryBrokenWidth = StringUtils.dpToPx(BleBBQDeviceActivity.this, (100 - SmartApplication.bleDeviceBeans.get(position).getBattery()) * 0.18);
        int batteryBrokenHeight = StringUtils.dpToPx(BleBBQDeviceActivity.this, 12);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(batteryBrokenWidth, batteryBrokenHeight);
        layoutParams.leftMargin = StringUtils.dpToPx(BleBBQDeviceActivity.this, 2.8);
        layoutParams.rightMargin = StringUtils.dpToPx(BleBBQDeviceActivity.this, 2.8);
        layoutParams.topMargin = StringUtils.dpToPx(BleBBQDeviceActivity.this, 1.8);
        layoutParams.bottomMargin = StringUtils.dpToPx(BleBBQDeviceActivity.this, 1.8);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        batteryLayout.setLayoutParams(layoutParams);
        batteryText.setText(SmartApplication.bleDeviceBeans.get(position).getBattery() + "%");
    }

    /**
     * 初始化蓝牙设置
     */
    private void initBlueTooth() {
        // Returns quietly, with no scan or connection, when the phone lacks BLE or has no adapter.
        // Otherwise it turns Bluetooth on, prepares the shared mBLE and attaches this screen's
        // three listeners.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        if(!bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }

        // The BluetoothLeClass instance is shared through SmartApplication and created only when
        // no other screen has made it.
        if (null == SmartApplication.mBLE) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // If initialisation fails, no listeners are attached and no scan starts, so the screen
        // only shows the stored bean.
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);

        // A device that is disconnected, or whose unit was never loaded, needs a fresh connection.
        // The screen therefore scans and shows the search overlay instead of reusing the current
        // link.
        if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Disconnect") || SmartApplication.bleDeviceBeans.get(position).getUnit() == null) {
            // The shared mBLE is disconnected and closed next, so any device it was linked to
            // loses its link; for that reason every device is marked disconnected, not just this
            // one.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
            isDiscover = false;
            isFirstInit = true;
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
            bluetoothAdapter.startLeScan(mLeScanCallback);
            // Scanning restarts every 15000 ms through BLUETOOTH_SCAN until a connection attempt
            // or onDestroy removes the message.
            handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
            searchText.setText(getString(R.string.bluetooth_search_device));
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            // An existing, fully loaded connection is reused; only the alert state is shown. A
            // status that is neither value leaves the screen idle.
            if (SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected") && SmartApplication.bleDeviceBeans.get(position).getUnit() != null) {
                isFirstInit = false;
                checkAlert();
            }
        }
    }

    /**
     * 蓝牙连接成功后，发现服务，说明连接建立
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        // Runs the setup once per connection: isDiscover blocks repeat discoveries until
        // BLUETOOTH_DISCONNECT resets it. initBluetoothData iterates StringUtils.gattlist, so it
        // is called after displayGattServices has been given the discovered services.
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            if (!isDiscover) {
                isDiscover = true;
                SmartApplication.bleDeviceBeans.get(position).setStatus("Connected");
                StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
                initBluetoothData();
            }
        }
    };

    /**
     * 蓝牙连接成功后，订阅UUID服务
     */
    private void initBluetoothData() {
        // Picks the notify and write characteristics out of the service whose UUID starts with
        // 0000ff00, then queues one notification setup per characteristic and the verify write
        // after them. The GATT steps are spaced out because each is queued as a separate delayed
        // message. For example, four notify characteristics are set up at 200, 400, 600 and 800
        // ms, and the verify write goes out at 1000 ms.
        for (BluetoothGattService bluetoothGattService : StringUtils.gattlist) {
            if (bluetoothGattService.getUuid().toString().startsWith("0000ff00")) {
                // Cleared first so that a reconnect does not add the same characteristics again
                // and enable them twice.
                notifyCharacteristics.clear();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    // 00002a19 is the standard Battery Level characteristic; the others are
                    // device-specific. All four are stored in service order.
                    if (bluetoothGattCharacteristic.getUuid().toString().startsWith("0000ff01")) {
                        notifyCharacteristics.add(bluetoothGattCharacteristic);
                    } else if (bluetoothGattCharacteristic.getUuid().toString().startsWith("0000ff03")) {
                        notifyCharacteristics.add(bluetoothGattCharacteristic);
                    } else if (bluetoothGattCharacteristic.getUuid().toString().startsWith("00002a19")) {
                        notifyCharacteristics.add(bluetoothGattCharacteristic);
                    } else if (bluetoothGattCharacteristic.getUuid().toString().startsWith("0000ff05")) {
                        notifyCharacteristics.add(bluetoothGattCharacteristic);
                    }
                }
                for (int i = 0; i < notifyCharacteristics.size(); i++) {
                    Message msg = new Message();
                    msg.what = BLUETOOTH_SET_NOTIFY;
                    msg.obj = notifyCharacteristics.get(i);
                    // Delay offsetTime * (i + 1) gives the first setup a 200 ms gap after
                    // discovery, with no two at the same time.
                    handler.sendMessageDelayed(msg, offsetTime * (i + 1));
                }
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    if (bluetoothGattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                        writeCharacteristic = bluetoothGattCharacteristic;
                        // Queued one slot after the last notification setup, so the device's reply
                        // to the verify write arrives on an already subscribed ff03
                        // characteristic.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_VERIFYCIDE, offsetTime * (notifyCharacteristics.size() + 1));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 蓝牙断开
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        // Marks the matching device disconnected and all its probes faulty. If it is this screen's
        // device, status 19 closes the screen and any other status starts a rescan. Status 19 and
        // status 8 each post a system notification with the device name; other statuses post none.
        // If no address matches, the name stays empty.
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            String name = "";

            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");

                    for (int j = 0; j < SmartApplication.bleDeviceBeans.get(i).getProbeBeans().size(); j++) {
                        SmartApplication.bleDeviceBeans.get(i).getProbeBeans().get(j).setFault(true);
                    }

                    // The rescan goes through the Handler as BLUETOOTH_DISCONNECT, which also
                    // resets isDiscover and isFirstInit so the next connection reruns the whole
                    // query chain.
                    if (i == position) {
                        if (status == 19) {
                            finish();
                        } else {
                            handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
                        }
                    }

                    name = SmartApplication.bleDeviceBeans.get(i).getDevName();
                }
            }

            if (status == 19) {
                BleNotificationUtils.sendBluetoothDisconnectNotification(BleBBQDeviceActivity.this, getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_device_off) + ":" + name);
            } else if (status == 8) {
                BleNotificationUtils.sendBluetoothAlertNotification(BleBBQDeviceActivity.this, getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_notification_loss) + ":" + name, "");
            }
        }
    };

    /**
     * 蓝牙扫描回调，解析广播中的探针数据
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Reads this device's probe values from manufacturer data in advertisements, even
                // without a GATT link. Each probe takes four hex characters after the first six
                // characters of code. The second-to-last byte chooses the unit, and the last byte
                // holds one alert bit per probe. For example, a probe slice "00FA" sets
                // temperature 250, and a last byte of "05" (binary 101) marks probes 1 and 3 as
                // alerting.
                @Override
                public void onLeScan(final BluetoothDevice bluetoothDevice, int i,
                                     byte[] bytes) {
                    // Records that carry no manufacturer data are ignored.
                    SparseArray<byte[]> manufacturerData = ScanRecordUtil.parseFromBytes(bytes).getManufacturerSpecificData();

                    if (manufacturerData == null) {
                        return;
                    }

                    for (int a = 0; a < manufacturerData.size(); a++) {

                        // The stored address only has to start with the scanned address. Only the
                        // first matching manufacturer entry is used, because of the break at the
                        // end.
                        if (position < SmartApplication.bleDeviceBeans.size() &&
                                SmartApplication.bleDeviceBeans.get(position).getAddress().startsWith(bluetoothDevice.getAddress())) {
                            statusText.setText("One-way Connected");
                            statusImage.setImageResource(R.mipmap.oneway_connected);
                            searchText.setText("Device found");

                            // code joins the hex of the manufacturer key with the hex of its
                            // payload. data drops the first six characters and is empty when code
                            // is shorter than that.
                            String code = Integer.toHexString(manufacturerData.keyAt(a)) + StringUtils.bytesToHexString(manufacturerData.valueAt(a));
                            String data = code.length() > 6 ? code.substring(6) : "";
                            for (int x = 0; x < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); x++) {
                                // Stops at the first probe slot not covered by data. Probes past
                                // that point keep their previous values.
                                if (data.length() < (x + 1) * 4) {
                                    break;
                                }
                                String sub = data.substring(x * 4, (x + 1) * 4);
                                for (int y = 0; y < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); y++) {
                                    // Slot x belongs to the probe whose number is x + 1, whatever
                                    // its place in the bean's probe list.
                                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).getProbeNum() - 1 == x) {
                                        // These two slice values mark the probe as faulty and
                                        // leave its last temperature as it was.
                                        if (sub.equals("7FFF") || sub.equals("8000")) {
                                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setFault(true);
                                        } else {
                                            String currentTemp = sub.substring(0, 4);
                                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setCurrentTemp(Integer.valueOf(currentTemp, 16));
                                            if (code.substring(code.length() - 4, code.length() - 2).equals("46")) {
                                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setUnit("℉");
                                            } else {
                                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setUnit("℃");
                                            }
                                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setFault(false);
                                        }
                                        // The alert bit is read for faulty probes too: bit
                                        // probeNum - 1 of the last byte, tested by shifting and
                                        // taking the remainder by 2.
                                        int state = Integer.valueOf(code.substring(code.length() - 2, code.length()), 16);
                                        if (((state >> SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).getProbeNum() - 1) % 2) == 1) {
                                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setAlertState(true);
                                        } else {
                                            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(y).setAlertState(false);
                                        }
                                        break;
                                    }
                                }
                            }
                            probeBeans.clear();
                            probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position).getProbeBeans());
                            sortProbeList();
                            adapter.notifyDataSetChanged();

                            // A connection is attempted only when the signal is stronger than -85
                            // dBm. A weaker signal waits for another advertisement; the scan is
                            // restarted here only when no periodic restart is pending.
                            if (i > -85) {
                                // Connects by the scanned address. Scanning and the pending rescan
                                // are both stopped, so no scan runs while the connection and
                                // service discovery proceed.
                                SmartApplication.mBLE.connect(bluetoothDevice.getAddress());
                                searchText.setText("Connecting device");
                                bluetoothAdapter.stopLeScan(mLeScanCallback);
                                if (handler.hasMessages(BLUETOOTH_SCAN)) {
                                    handler.removeMessages(BLUETOOTH_SCAN);
                                }
                            } else if (!handler.hasMessages(BLUETOOTH_SCAN)) {
                                bluetoothAdapter.stopLeScan(mLeScanCallback);
                                bluetoothAdapter.startLeScan(mLeScanCallback);
                            }
                            // Alerts taken from the advertisement are shown even before a GATT
                            // connection exists.
                            checkAlert();
                            break;
                        }
                    }
                }
            };

    /**
     * 接收数据后
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        // Write completions are not used; each step of the chain is paced only by offsetTime.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        // Parses successful replies into the bean of whichever device sent them, matched by
        // address. During the first load (isFirstInit) values are only stored. Afterwards,
        // probe-related replies post BLUETOOTH_PROBE_UPDATE and header-related ones post
        // BLUETOOTH_INFO_UPDATE, but only for this screen's device.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // position_old keeps this screen's index when no bean matches the replying
                // address. The loop variable shadows the field only inside the loop, so
                // position_old == position later tests whether the reply is for this screen's
                // device.
                int position_old = position;
                for (int position = 0; position < SmartApplication.bleDeviceBeans.size(); position++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getAddress().equals(gatt.getDevice().getAddress())) {
                        position_old = position;
                        break;
                    }
                }

                String value = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName() + " read "
                        + characteristic.getUuid().toString() + " -> " + value);

                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    // On ff03 the first byte, two hex characters, selects the reply type, and data
                    // is the rest that the BbqBluetoothDataMethod parsers receive.
                    String data = value.substring(2, value.length());
                    // This exact reply follows the verify write and starts the query chain at
                    // BLUETOOTH_GET_CURRENT_TEMP; the reply itself is not parsed.
                    if (value.equals("FEFEFEFEFEFEFE")) {
                        SmartApplication.bleDeviceBeans.get(position_old).setStatus("Connected");
                        if (position_old == position) {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_CURRENT_TEMP, offsetTime);
                        }
                        return;
                    } else if (value.startsWith("01")) {
                        BbqBluetoothDataMethod.initAlarmTemp(data, position_old);
                        if (!isFirstInit) {
                            if (position_old == position) {
                                handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                            }
                        }
                        return;
                    } else if (value.startsWith("03")) {
                        BbqBluetoothDataMethod.initTempUnit(data, position_old);
                        if (!isFirstInit) {
                            if (position_old == position) {
                                handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                            }
                        }
                        return;
                    } else if (value.startsWith("05")) {
                        BbqBluetoothDataMethod.initDisplayBrightness(data, position_old);
                        return;
                    } else if (value.startsWith("07")) {
                        BbqBluetoothDataMethod.initSleepTime(data, position_old);
                        return;
                    } else if (value.startsWith("09")) {
                        BbqBluetoothDataMethod.initTempCompen(data, position_old);
                        if (!isFirstInit) {
                            if (position_old == position) {
                                handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                            }
                        }
                        return;
                    } else if (value.startsWith("0D")) {
                        BbqBluetoothDataMethod.initSoundSwitch(data, position_old);
                        return;
                    } else if (value.startsWith("0F")) {
                        BbqBluetoothDataMethod.initFirmwareVersion(data, position_old);
                        return;
                    } else if (value.startsWith("10")) {
                        BbqBluetoothDataMethod.initDisplayTime(data, position_old);
                        return;
                    } else if (value.startsWith("12")) {
                        BbqBluetoothDataMethod.initMultipleSettings(data, position_old);
                        if (!isFirstInit) {
                            if (position_old == position) {
                                handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                            }
                        }
                        return;
                    } else if (value.startsWith("13")) {
                        BbqBluetoothDataMethod.initRingTime(data, position_old);
                        return;
                    } else if (value.startsWith("FD")) {
                        BbqBluetoothDataMethod.initDeviceName(data, position_old);
                        if (isFirstInit) {
                            if (position_old == position) {
                                Log.i("mytag", SmartApplication.bleDeviceBeans.get(position_old).toString());
                                handler.sendEmptyMessage(BLUETOOTH_INIT_DATA_DONE);
                            }
                            return;
                        } else {
                            if (position_old == position) {
                                handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                            }
                            return;
                        }
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    BbqBluetoothDataMethod.initCurrentTemp(value, position_old);
                    if (!isFirstInit) {
                        if (position_old == position) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    }
                } else if (characteristic.getUuid().toString().startsWith("00002a19")) {
                    BbqBluetoothDataMethod.initDeviceBattery(value, position_old);
                    if (!isFirstInit) {
                        if (position_old == position) {
                            handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                        }
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    BbqBluetoothDataMethod.initAlertState(value, position_old);
                    if (!isFirstInit) {
                        if (position_old == position) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    }
                }
            }
        }
    };

    /**
     * 消息处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs the query chain and UI events on one Handler, so each step starts only after the
        // previous one's delay. Every message is dropped when position no longer indexes the
        // shared list.
        @Override
        public boolean handleMessage(Message msg) {
            int position_old = position;
            if (position_old >= SmartApplication.bleDeviceBeans.size()) {
                return false;
            }
            switch (msg.what) {
                case BLUETOOTH_SET_NOTIFY:
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // If the local notification can't be enabled, no descriptor write is made for
                    // that characteristic.
                    if (!SmartApplication.mBLE.setCharacteristicNotification(bluetoothGattCharacteristic, true)) {
                        return false;
                    }
                    List<BluetoothGattDescriptor> bluetoothGattDescriptorList = bluetoothGattCharacteristic.getDescriptors();
                    if (bluetoothGattDescriptorList != null && bluetoothGattDescriptorList.size() > 0) {
                        for (BluetoothGattDescriptor bluetoothGattDescriptor : bluetoothGattDescriptorList) {
                            // Every descriptor of the characteristic gets the enable-notification
                            // value, not just one.
                            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            SmartApplication.mBLE.writeDescriptor(bluetoothGattDescriptor);
                        }
                    }
                    break;
                case BLUETOOTH_GET_VERIFYCIDE:
                    // Fixed verify command. The device's ff03 reply to it is what moves the chain
                    // on to BLUETOOTH_GET_CURRENT_TEMP.
                    writeCharacteristic.setValue(StringUtils.hexStringToBytes("fea1b2c3e40000"));
                    SmartApplication.mBLE.writeCharacteristic(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_CURRENT_TEMP:
                    // Reads ff01 and queues the battery step. If no ff01 characteristic was found,
                    // nothing more is queued and the chain stops here.
                    searchText.setText("Loading data");
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff01")) {
                            BbqBluetoothDataMethod.getCurrentTemp(notifyCharacteristics.get(i));
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_BATTERY, offsetTime);
                            return false;
                        }
                    }
                    break;
                case BLUETOOTH_GET_DEVICE_BATTERY:
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("00002a19")) {
                            BbqBluetoothDataMethod.getDeviceBattery(notifyCharacteristics.get(i));
                            Message msg2 = new Message();
                            msg2.what = BLUETOOTH_GET_ALERT_STATE;
                            msg2.arg1 = 1;
                            handler.sendMessageDelayed(msg2, offsetTime);
                            return false;
                        }
                    }
                    //未找到电量特征值时不break，接着直接查询报警状态
                case BLUETOOTH_GET_ALERT_STATE:
                    // Reads ff05 and starts the per-probe alarm loop at probe index 1. If ff05 is
                    // absent, nothing is queued. The inner break only leaves the for loop.
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff05")) {
                            BbqBluetoothDataMethod.getAlertState(notifyCharacteristics.get(i));
                            Message msg2 = new Message();
                            msg2.what = BLUETOOTH_GET_ALARM_TEMP;
                            msg2.arg1 = 1;
                            handler.sendMessageDelayed(msg2, offsetTime);
                            break;
                        }
                    }
                    break;
                case BLUETOOTH_GET_ALARM_TEMP:
                    // arg1 is the probe index, running from 1 to devType. Each message queries one
                    // probe and queues the next, and an index above devType moves on to
                    // compensation. For devType 4, probes 1 to 4 are queried 200 ms apart, and
                    // index 5 moves to the next step.
                    int index = msg.arg1;
                    if (index > SmartApplication.bleDeviceBeans.get(position_old).getDevType()) {
                        Message msg2 = new Message();
                        msg2.what = BLUETOOTH_GET_TEMP_COMPEN;
                        msg2.arg1 = 1;
                        handler.sendMessageDelayed(msg2, offsetTime);
                        return false;
                    }
                    BbqBluetoothDataMethod.getAlarmTemp(writeCharacteristic, index);
                    Message msg2 = new Message();
                    msg2.what = BLUETOOTH_GET_ALARM_TEMP;
                    msg2.arg1 = index + 1;
                    handler.sendMessageDelayed(msg2, offsetTime);
                    break;
                case BLUETOOTH_GET_TEMP_COMPEN:
                    // Same index loop as the alarm step; once index2 passes devType, the firmware
                    // query follows.
                    int index2 = msg.arg1;
                    if (index2 > SmartApplication.bleDeviceBeans.get(position_old).getDevType()) {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_FIRMWARE_VERSION, offsetTime);
                        return false;
                    }
                    BbqBluetoothDataMethod.getTempCompen(writeCharacteristic, index2);
                    Message msg3 = new Message();
                    msg3.what = BLUETOOTH_GET_TEMP_COMPEN;
                    msg3.arg1 = index2 + 1;
                    handler.sendMessageDelayed(msg3, offsetTime);
                    break;
                case BLUETOOTH_GET_FIRMWARE_VERSION:
                    BbqBluetoothDataMethod.getFirmwareVersion(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DISPLAY_TIME, offsetTime);
                    break;
                case BLUETOOTH_GET_DISPLAY_TIME:
                    BbqBluetoothDataMethod.getDisplayTime(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_MULTIPLE_SETTINGS, offsetTime);
                    break;
                case BLUETOOTH_GET_MULTIPLE_SETTINGS:
                    BbqBluetoothDataMethod.getMultipleSettings(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_RING_TIME, offsetTime);
                    break;
                case BLUETOOTH_GET_RING_TIME:
                    BbqBluetoothDataMethod.getRingTime(writeCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_NAME, offsetTime);
                    break;
                case BLUETOOTH_GET_DEVICE_NAME:
                    // Last step of the chain. Nothing further is queued, and the FD reply in
                    // onCharacteristicRead completes the load.
                    BbqBluetoothDataMethod.getDeviceName(writeCharacteristic);
                    break;
                case BLUETOOTH_INIT_DATA_DONE:
                    // From now on, each later reply refreshes the screen on its own.
                    isFirstInit = false;
                    initData();
                    probeBeans.clear();
                    probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position_old).getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    // The low-battery dialog appears on first load below 10%. oldBattery is then
                    // seeded so that later updates warn only when the level crosses the line.
                    if (SmartApplication.bleDeviceBeans.get(position_old).getBattery() < 10) {
                        showBatteryNotice();
                    }
                    oldBattery = SmartApplication.bleDeviceBeans.get(position_old).getBattery();
                    searchLayout.setVisibility(View.GONE);
                    checkAlert();
                    break;
                case BLUETOOTH_PROBE_UPDATE:
                    probeBeans.clear();
                    probeBeans.addAll(SmartApplication.bleDeviceBeans.get(position_old).getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    checkAlert();
                    break;
                case BLUETOOTH_INFO_UPDATE:
                    // Warns only on a drop from 10 or more to below 10: a change from 11 to 9
                    // shows the dialog, while 9 to 8 does not.
                    if (SmartApplication.bleDeviceBeans.get(position_old).getBattery() < 10 && oldBattery >= 10) {
                        showBatteryNotice();
                    }
                    oldBattery = SmartApplication.bleDeviceBeans.get(position_old).getBattery();
                    initData();
                    break;
                case BLUETOOTH_DISCONNECT:
                    // Resetting both flags lets the next service discovery rerun the full query
                    // chain and hold UI refreshes until it finishes.
                    isDiscover = false;
                    isFirstInit = true;

                    initData();
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText(getString(R.string.bluetooth_search_device));
                    adapter.notifyDataSetChanged();

                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
                    break;
                case BLUETOOTH_SCAN:
                    // Restarts the scan and queues itself again 15000 ms later, until a connection
                    // attempt or onDestroy removes it.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SCAN, 15000);
                    break;
            }
            return false;
        }
    });

    //显示警报
    private void checkAlert() {
        // Gathers this device's alerting probes from the shared bean. The alert dialog is shown
        // only while resumed. Any exception here is caught and ignored.
        try {
            ArrayList<ProbeBean> alerts = new ArrayList<>();
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).isAlertState()) {
                    alerts.add(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i));
                }
            }
            if (isResume)
                goAlert(alerts);
        } catch (Exception e) {

        }
    }

    /**
     * Reuses a single BdBBQAlertDialog. The haveTarget value is !isFirstInit, so it is false while
     * the first load is running or while disconnected. With no alerts, an open dialog is
     * dismissed.
     */
    private void goAlert(ArrayList<ProbeBean> alerts) {
        if (alerts != null && alerts.size() > 0) {
            if (alertDialog == null) {
                alertDialog = new BdBBQAlertDialog(BleBBQDeviceActivity.this, R.style.NormalDialog, position, alerts, !isFirstInit);
                alertDialog.show();
            } else {
                if (alertDialog.isShowing()) {
                    alertDialog.setHaveTarget(!isFirstInit);
                } else {
                    alertDialog.setHaveTarget(!isFirstInit);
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

    /**
     * 探针趋势图
     */
    @Override
    public void trendChart(int probeNum) {
        // Opens the trend graph for one probe of this device.
        Intent trendIntent = new Intent(BleBBQDeviceActivity.this, BleBBQGraphActivity.class);
        trendIntent.putExtra("position", position);
        trendIntent.putExtra("number", probeNum);
        startActivity(trendIntent);
    }

    /**
     * 闹钟
     */
    @Override
    public void alarmClock(int probeNum) {
        // Request code 16 marks the clock result that onActivityResult turns into an alarm.
        Intent alarmClockIntent = new Intent(BleBBQDeviceActivity.this, BBQClockActivity.class);
        alarmClockIntent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        alarmClockIntent.putExtra("number", probeNum);
        startActivityForResult(alarmClockIntent, 16);
    }

    /**
     * 预设
     */
    @Override
    public void preset(ProbeBean probeBean) {
        // Passes the probe bean itself, so the preset screen gets its current values.
        Intent presetIntent = new Intent(BleBBQDeviceActivity.this, BleBBQPresetActivity.class);
        presetIntent.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        presetIntent.putExtra("probeBean", probeBean);
        startActivity(presetIntent);
    }

    /*
     * 保存颜色
     *
     * color:16进制颜色，
     * 例如 #FFFFFF
     */
    @Override
    public void setColor(int probeNum, String color) {
        // Colours are stored under "color" + device address + probe number in the app's private
        // preferences. showClockAlarm reads the same key. commit writes synchronously, so the
        // adapter's redraw just after can see the new value.
        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + probeNum, color);
        editor.commit();

        adapter.notifyDataSetChanged();
    }

    /*
     * 警报弹框
     */
    @Override
    public void showAlarm(int probeNum, String name) {
        // The second argument is shown as the dialog's content text.
        showClockAlarm(probeNum, name);
    }

    /*
     * 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only RESULT_OK. Code 16 sets or cancels a timer broadcast for one probe, code 18
        // is ignored, and any other code closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 16) {//闹钟
                Intent receiverAction = new Intent();
                receiverAction.setAction("TIMER_ACTION");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O onwards, implicit broadcasts to manifest receivers are
                    // restricted, so the intent is limited to the app's own package.
                    receiverAction.setPackage("com.valbenia.smartpro");
                }

                if (data.getStringExtra("content") != null) {
                    receiverAction.putExtra("content", data.getStringExtra("content"));
                }
                receiverAction.putExtra("title", "Alarm for BBQ");
                receiverAction.putExtra("address", SmartApplication.bleDeviceBeans.get(position).getAddress());

                // The request code comes from the device address and probe number, so each probe
                // of each device has its own pending alarm, and cancelling here affects only that
                // probe. PendingIntent matching ignores extras, so the current extras replace the
                // stored ones.
                PendingIntent pi = PendingIntent.getBroadcast(this,
                        (SmartApplication.bleDeviceBeans.get(position).getAddress() + data.getIntExtra("number", 1)).hashCode(),
                        receiverAction, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                // Any earlier alarm for this probe is cancelled first, so setting a new time
                // replaces it rather than adding a second one.
                am.cancel(pi);
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                        // countDownTimers is addressed with the same index as the sorted
                        // probeBeans list, so the probe's running countdown is stopped and
                        // cleared.
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // A "remove" result stops after cancelling and schedules nothing new.
                if (data.getBooleanExtra("remove", false))
                    return;

                // time is read as HHMMSS and added to the current time. For example, "013005"
                // gives 1 h 30 min 5 s, which is 3600000 + 1800000 + 5000 = 5405000 ms from now.
                long timeoutLength =
                        System.currentTimeMillis()
                                + Integer.valueOf(data.getStringExtra("time").substring(0, 2)) * 1000 * 60 * 60
                                + Integer.valueOf(data.getStringExtra("time").substring(2, 4)) * 1000 * 60
                                + Integer.valueOf(data.getStringExtra("time").substring(4, 6)) * 1000;

                // The newest available API is used: on 23 and later the alarm can fire in idle
                // mode, on 21 to 22 it is an alarm clock, and on 19 to 20 it is an exact alarm.
                // Older versions use plain set.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeoutLength, pi);
                } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(timeoutLength, pi), pi);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timeoutLength, pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timeoutLength, pi);
                }
            } else if (requestCode != 18) {
                finish();
            }
        }
    }

    //电量低提示
    private void showBatteryNotice() {
        // Only one low-battery dialog is shown at a time. It is sized to 60% of the screen width
        // and 40% of its height.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }
        batteryDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        batteryDialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = batteryDialog.getWindow().getAttributes();
        lp.width = (int) (0.6 * screenWidth);
        lp.height = (int) (0.4 * screenHeight);
        batteryDialog.getWindow().setAttributes(lp);
        batteryDialog.show();

        ImageView icon = batteryDialog.findViewById(R.id.iv_bbq_dialog_icon);
        icon.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView text = batteryDialog.findViewById(R.id.tv_bbq_dialog_content);
        text.setText(getString(R.string.device_bbq_low_battery_notice));
        batteryDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryDialog.dismiss();
            }
        });
    }

    //定时器提示
    private void showClockAlarm(int number, String time) {
        // No dialog is shown once the screen is finishing. The dialog is sized to 80% of the
        // screen width.
        if (isFinishing()) {
            return;
        }
        final Dialog alarmDialog = new Dialog(this, R.style.NormalDialog);
        MediaPlayer player = null;
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        alarmDialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = alarmDialog.getWindow().getAttributes();
        lp.width = (int) (0.8 * screenWidth);
        alarmDialog.getWindow().setAttributes(lp);
        alarmDialog.show();

        TextView numberText = alarmDialog.findViewById(R.id.tv_bbq_number);
        TextView contentText = alarmDialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        contentText.setText(time);

        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        // The probe number is shown in its saved colour; when none is saved, colors[number - 1] is
        // used, so number must be between 1 and 8.
        String colorString = sharedPreferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + number, StringUtils.toHexColor(colors[number - 1]));
        numberText.setText(number + "");
        numberText.setTextColor(Color.parseColor(colorString));

        // The beep plays only when the app is in the foreground.
        if (BaseParams.isAppForeground(BleBBQDeviceActivity.this, getPackageName())) {
            try {
                player = MediaPlayer.create(this, R.raw.beep_1);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        alarmDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        // The player is captured so that any dismissal of the dialog stops and releases it.
        final MediaPlayer alarmPlayer = player;
        alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (alarmPlayer != null) {
                        if (alarmPlayer.isPlaying()) {
                            alarmPlayer.stop();
                        }
                        alarmPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sorts healthy probes before faulty ones, and each group by probe number. For example, probes
     * 1 (faulty), 2, 3 (faulty) and 4 end up in the order 2, 4, 1, 3.
     */
    private void sortProbeList() {
        Collections.sort(probeBeans, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if (o1.isFault()) {
                    if (o2.isFault()) {
                        if (o1.getProbeNum() < o2.getProbeNum()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                } else {
                    if (o2.isFault()) {
                        return -1;
                    } else {
                        if (o1.getProbeNum() < o2.getProbeNum()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                }
            }
        });
    }
}
