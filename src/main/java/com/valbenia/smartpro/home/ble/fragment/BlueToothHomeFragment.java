/*
 * Shows the Bluetooth devices kept in the shared SmartApplication.bleDeviceBeans list, reloading
 * them from shared preferences as disconnected entries when that list is empty. While the fragment
 * is resumed, the shared BluetoothLeClass instance sends its disconnect and characteristic-read
 * callbacks here. Those callbacks update the beans by address and raise notifications for
 * disconnects and probe alerts. A self-restarting timer advances each device's shown probe past
 * faulty ones about every two seconds and stores readings of healthy BBQ probes through DbHelper.
 * The header shows a red dot when WifiActivity.alarmMap holds any active alarm, and it can switch
 * the app to the wifi screen.
 */
package com.valbenia.smartpro.home.ble.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.services.bean.WifiAlarmEvent;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.NotificationUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.config.ble.common.activity.BleDeviceTypeActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.database.DbHelper;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.bbq.view.DeviceEmptyView;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueActivity;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;
import com.valbenia.smartpro.home.ble.adapter.DeviceAdapter;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueToothHomeFragment extends Fragment {
    //头部的布局及视图
    private LinearLayout wifiLayout;
    private ImageView addImage;
    private RelativeLayout wifiRedPoint;

    //设备列表
    private GridView devList;
    private DeviceAdapter adapter;

    /**
     * Set in onAttach, which runs before onCreateView, so the preference reads, intents,
     * notifications and timer can all use it.
     */
    private Activity mActivity;

    /**
     * Created by saveHistory and restarted from its own onFinish, so it keeps running until
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the helper most recently opened by a timer tick, so onDestroy can close it; each tick
     * opens and closes one helper per healthy BBQ probe.
     */
    private DbHelper dbHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_tooth_home, container, false);

        // Persisted devices are loaded only when the shared list is empty, so devices already in
        // memory are kept when the fragment is recreated; the "[]" default yields an empty list on
        // first run.
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            String blueDeviceString = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE)
                    .getString("BlueToothDevice", "[]");
            Gson gson = new Gson();

            SmartApplication.bleDeviceBeans.clear();
            SmartApplication.bleDeviceBeans.addAll(gson.fromJson(blueDeviceString, new TypeToken<List<BleDeviceBean>>() {
            }.getType()));

            // No GATT connection exists for freshly restored devices, so each starts as
            // "Disconnect"; checkIsAllFault and the history timer compare this status against
            // "Connected".
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
        }

        initViews(view);

        // Passing null skips the map update and only recomputes the red dot; it must run after
        // initViews, which looks up wifiRedPoint.
        checkWifiAlarmEvent(null);
        saveHistory();

        //根据intent中的设备地址直接打开设备页面
        String address = mActivity.getIntent().getStringExtra("address");
        if (address != null) {
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(address)) {
                    Intent intent = null;
                    // The device type string picks the page: "Smoker" opens SmokerBlueActivity and
                    // "BBQ" opens BleBBQDeviceActivity.
                    if (SmartApplication.bleDeviceBeans.get(i).getDevType().equals("Smoker")) {
                        intent = new Intent(mActivity, SmokerBlueActivity.class);
                    } else if (SmartApplication.bleDeviceBeans.get(i).getDevType().equals("BBQ")) {
                        intent = new Intent(mActivity, BleBBQDeviceActivity.class);
                    }
                    intent.putExtra("position", i);
                    startActivity(intent);
                    break;
                }
            }
        }

        //监听蓝牙开关状态
        IntentFilter intentFilter0 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // This receiver is unregistered in onDestroy, so registration and removal are paired over
        // the fragment's life.
        getContext().registerReceiver(mStatusReceive, intentFilter0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBLE may still be null before any device is connected; the listeners are set again on
        // every resume so that callbacks come to this fragment whenever it is visible.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }

        // Redraws the cells from the shared beans, which other screens and the callbacks may have
        // changed while this one was hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling breaks the restart cycle in onFinish; otherwise the timer would keep ticking
        // after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (dbHelper != null) {
            dbHelper.close();
        }
        // Removes both listeners so the shared BLE object stops calling into this destroyed
        // fragment.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDisconnectListener(null);
            SmartApplication.mBLE.setOnDataAvailableListener(null);
        }
        getContext().unregisterReceiver(mStatusReceive);
    }

    private void initViews(View view) {
        wifiLayout = view.findViewById(R.id.homepage_wifi_mode);
        wifiRedPoint = view.findViewById(R.id.rl_wifi_red_point);
        addImage = view.findViewById(R.id.homepage_add_device);
        devList = view.findViewById(R.id.device_list);

        // The adapter is built on the shared list itself, so changes made by the callbacks and the
        // timer appear after notifyDataSetChanged.
        adapter = new DeviceAdapter(mActivity, SmartApplication.bleDeviceBeans);

        devList.setAdapter(adapter);
        devList.setFocusableInTouchMode(false);
        // setEmptyView only switches the visibility of a view that is already in the layout, so
        // the empty view is first added to the grid's parent.
        DeviceEmptyView emptyView = new DeviceEmptyView(mActivity);
        ((ViewGroup) devList.getParent()).addView(emptyView);
        devList.setEmptyView(emptyView);

        devList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the adapter wraps the shared list, the clicked position is also the
                // device's index in SmartApplication.bleDeviceBeans, and that index is passed as
                // "position".
                Intent intent = null;
                if (SmartApplication.bleDeviceBeans.get(position).getDevType().equals("Smoker")) {
                    intent = new Intent(mActivity, SmokerBlueActivity.class);
                } else if (SmartApplication.bleDeviceBeans.get(position).getDevType().equals("BBQ")) {
                    intent = new Intent(mActivity, BleBBQDeviceActivity.class);
                }
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        //切换wifi列表
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes "device_type" = "wifi" synchronously, so the choice is stored
                // before this activity finishes.
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("device_type", "wifi");
                editor.commit();
                startActivity(new Intent(mActivity, WifiActivity.class));
                // With no transition animation the switch looks instant, and finishing removes the
                // Bluetooth screen from the back stack.
                mActivity.overridePendingTransition(0, 0);
                mActivity.finish();
            }
        });

        //添加设备
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, BleDeviceTypeActivity.class));
            }
        });
    }

    //监听蓝牙开关机
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // The default 0 does not match STATE_OFF, so an intent without the state extra changes
            // nothing. Only STATE_OFF marks every device disconnected, and the next timer tick
            // redraws the list.
            int state = paramIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (state == BluetoothAdapter.STATE_OFF) {
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
                }
            }
        }
    };

    //监听蓝牙连接状态
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // Every entry with this address is marked "Disconnect" because the loop has no break;
            // devName keeps the name of the last match, or stays empty if no entry matches.
            String address = gatt.getDevice().getAddress();
            String devName = "";

            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(address)) {
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
                    devName = SmartApplication.bleDeviceBeans.get(i).getDevName();
                }
            }
            // Status 0x13 sends a device-off notification and 0x08 sends a loss alert; with any
            // other status the fragment only updates the entry's status.
            if (status == 0x13) {
                NotificationUtils.sendBluetoothDisconnectNotification(mActivity,
                        getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_device_off) + ":" + devName);
            } else if (status == 0x08) {
                NotificationUtils.sendBluetoothAlertNotification(mActivity, getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_notification_loss) + ":" + devName, "");
            }
        }
    };

    //监听蓝牙设备传过来的数据
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        //Read callback
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("device", "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + StringUtils.bytesToHexString(characteristic.getValue()));

                String addr = gatt.getDevice().getAddress();
                // pos stays 0 when no entry has this address.
                int pos = 0;
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(addr)) {
                        pos = i;
                        break;
                    }
                }

                // The value is converted to hex once, and the UUID prefix decides how it is
                // parsed: ff01 holds current temperatures, ff05 holds alert states followed by the
                // BBQ alert check, and fff6 holds smoker data followed by the smoker alert check.
                // Any other characteristic is only logged.
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    BbqBluetoothDataMethod.initCurrentTemp(data, pos);
                } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    BbqBluetoothDataMethod.initAlertState(data, pos);
                    checkBbqAlert(pos);
                } else if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    SmokerBluetoothDataMethod.parseF2Data(data, pos);
                    checkSmokerAlert(pos);
                }
            }
        }

        //Write callback
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };

    /**
     * Returns true when the device is not "Connected", when every probe is faulty (zero probes
     * included), or when the bean is neither a smoker nor a BBQ bean. It returns false at the
     * first healthy probe; for example, probes [fault, ok, fault] return false at index 1.
     */
    private boolean checkIsAllFault(int position) {
        if (!SmartApplication.bleDeviceBeans.get(position).getStatus().equals("Connected")) {
            return true;
        }

        if (SmartApplication.bleDeviceBeans.get(position) instanceof SmokerDeviceBean) {
            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                if (!((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
                    return false;
                }
            }
        } else if (SmartApplication.bleDeviceBeans.get(position) instanceof BbqDeviceBean) {
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                if (!((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isFault()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the next healthy probe number starting at probeIndex, wrapping to 1 once the number
     * exceeds the probe count. For example, with probes 1 to 3, probe 2 faulty and a current
     * position of 1, a call with 2 finds it faulty, recurses with 3 and returns 3; the next tick
     * calls it with 4, which wraps to 1. It returns 0 when no probe carries the number being
     * tried. Callers first check checkIsAllFault, because with every probe faulty the recursion
     * would keep cycling without returning.
     */
    private int checkProbeFault(int deviceIndex, int probeIndex) {
        if (SmartApplication.bleDeviceBeans.get(deviceIndex) instanceof BbqDeviceBean) {
            if (probeIndex > ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().size()) {
                probeIndex = 1;
            }

            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().size(); i++) {
                if (probeIndex == ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().get(i).getProbeNum()) {
                    if (!((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().get(i).isFault()) {
                        return probeIndex;
                    } else {
                        return checkProbeFault(deviceIndex, probeIndex + 1);
                    }
                }
            }
        } else if (SmartApplication.bleDeviceBeans.get(deviceIndex) instanceof SmokerDeviceBean) {
            if (probeIndex > ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().size()) {
                probeIndex = 1;
            }

            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().size(); i++) {
                if (probeIndex == ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().get(i).getProbeNum()) {
                    if (!((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(deviceIndex)).getProbeBeans().get(i).isFault()) {
                        return probeIndex;
                    } else {
                        return checkProbeFault(deviceIndex, probeIndex + 1);
                    }
                }
            }
        }

        return 0;
    }

    private void saveHistory() {
        // Each 4-second run ticks at its start and again after 2 seconds, and onFinish restarts
        // it, so ticks come about every 2 seconds.
        countDownTimer = new CountDownTimer(4 * 1000, 2 * 1000) {
            @Override
            public void onTick(long l) {
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    //每轮廻显示，跳过故障探头
                    if (!checkIsAllFault(i)) {
                        // Devices with at least one healthy probe move to the next healthy probe
                        // number; devices that are disconnected or have only faulty probes reset
                        // to 0.
                        SmartApplication.bleDeviceBeans.get(i).setProbePos(
                                checkProbeFault(i, SmartApplication.bleDeviceBeans.get(i).getProbePos() + 1));
                    } else {
                        SmartApplication.bleDeviceBeans.get(i).setProbePos(0);
                    }
                    //存储数据
                    if (SmartApplication.bleDeviceBeans.get(i) instanceof BbqDeviceBean
                            && SmartApplication.bleDeviceBeans.get(i).getStatus().equals("Connected")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat sdMillis = new SimpleDateFormat("yyyyMMddHHmmss");
                        for (int j = 0; j < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(i)).getProbeBeans().size(); j++) {
                            if (!((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(i)).getProbeBeans().get(j).isFault()) {
                                // Each probe has its own DbHelper named by device address followed
                                // by probe number, at version 1. Its table is "bbq" plus the
                                // yyyyMMdd day, so each day gets a new table that inItDb sets up
                                // before the insert. Each row stores a yyyyMMddHHmmss timestamp
                                // and the temperature as text.
                                dbHelper = new DbHelper(mActivity, SmartApplication.bleDeviceBeans.get(i).getAddress()
                                        + ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(i)).getProbeBeans().get(j).getProbeNum(), null, 1);
                                dbHelper.inItDb("bbq" + sdf.format(new Date(System.currentTimeMillis())));
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("time", sdMillis.format(new Date(System.currentTimeMillis())));
                                contentValues.put("temp", "" + ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(i)).getProbeBeans().get(j).getCurrentTemp());
                                dbHelper.insert(contentValues, "bbq" + sdf.format(new Date(System.currentTimeMillis())));
                                dbHelper.close();
                            }
                        }
                    }
                }
                // A single refresh after all devices are updated redraws both the probe rotation
                // and any status changes.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish turns the one-shot countdown into an endless loop that
                // only cancel() stops.
                countDownTimer.start();
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends one notification carrying the device address when any probe reports an alert state.
     * Nothing is remembered between calls, so every ff05 read during an active alert sends the
     * notification again.
     */
    private void checkBbqAlert(int position) {
        if (SmartApplication.bleDeviceBeans.get(position) instanceof BbqDeviceBean) {
            List<BbqProbeBean> alertProbes = new ArrayList<>();
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isAlertState()) {
                    alertProbes.add(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i));
                }
            }
            if (alertProbes.size() > 0) {
                NotificationUtils.sendBluetoothAlertNotification(mActivity, "BBQ Bluetooth", "Probe Temperature Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
            }
        }
    }

    /**
     * Notifies only while the app is in the background. Foreground calls return early without
     * storing the alarm, so the last background value stays saved.
     */
    private void checkSmokerAlert(int position) {
        if (SmartApplication.bleDeviceBeans.get(position) instanceof SmokerDeviceBean) {
            if (CommonUtils.isAppForeground(mActivity)) {
                return;
            }

            int alarm = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getAlarm();
            // The alarm is a bit mask: 2, 4 and 8 mean probes 1 to 3, and 0x80 means the timer has
            // run out. The values 1 and the last stored value (default 1) send nothing. For
            // example, alarm 6 with 1 stored alerts probes 1 and 2 and then stores 6; a later read
            // of 6 sends nothing.
            if (alarm != 0) {
                int oldAlarm = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE)
                        .getInt("alarm_notification" + SmartApplication.bleDeviceBeans.get(position).getAddress(), 1);
                if (alarm != 1 && alarm != oldAlarm) {
                    if ((alarm & 2) == 2) {
                        NotificationUtils.sendBluetoothAlertNotification(mActivity, "Smoker Bluetooth", "Probe 1 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & 4) == 4) {
                        NotificationUtils.sendBluetoothAlertNotification(mActivity, "Smoker Bluetooth", "Probe 2 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & 8) == 8) {
                        NotificationUtils.sendBluetoothAlertNotification(mActivity, "Smoker Bluetooth", "Probe 3 Alert", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                    if ((alarm & 0x80) == 0x80) {
                        NotificationUtils.sendBluetoothAlertNotification(mActivity, "Smoker Bluetooth", "Smoker time up", SmartApplication.bleDeviceBeans.get(position).getAddress());
                    }
                }
            }

            // Every background reading is stored, including 0, so an alarm that clears and returns
            // notifies again.
            SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putInt("alarm_notification" + SmartApplication.bleDeviceBeans.get(position).getAddress(), alarm);
            editor.commit();
        }
    }

    /**
     * Merges an optional event into WifiActivity.alarmMap, which maps home id to device id to
     * alarm flag, creating the inner map for a new home. It then shows the red dot if any stored
     * flag is true. It needs initViews to have run first.
     */
    public void checkWifiAlarmEvent(WifiAlarmEvent wifiAlarmEvent) {
        if (wifiAlarmEvent != null) {
            if (WifiActivity.alarmMap.containsKey(wifiAlarmEvent.getHomeId())) {
                WifiActivity.alarmMap.get(wifiAlarmEvent.getHomeId()).put(wifiAlarmEvent.getDevId(), wifiAlarmEvent.isAlarm());
            } else {
                Map<String, Boolean> alarmMap = new HashMap<>();
                alarmMap.put(wifiAlarmEvent.getDevId(), wifiAlarmEvent.isAlarm());
                WifiActivity.alarmMap.put(wifiAlarmEvent.getHomeId(), alarmMap);
            }
        }

        boolean hasAlarm = false;
        for (long homeId : WifiActivity.alarmMap.keySet()) {
            for (boolean isAlarm : WifiActivity.alarmMap.get(homeId).values()) {
                if (isAlarm) {
                    hasAlarm = true;
                    // The break only leaves the inner loop, but later homes cannot clear hasAlarm,
                    // so the result is unchanged.
                    break;
                }
            }
        }
        if (hasAlarm) {
            wifiRedPoint.setVisibility(View.VISIBLE);
        } else {
            wifiRedPoint.setVisibility(View.INVISIBLE);
        }
    }
}
