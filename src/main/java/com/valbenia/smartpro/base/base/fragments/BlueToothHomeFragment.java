/*
 * Shows the saved Bluetooth devices in a grid, keeps their state current from BLE callbacks and
 * records probe temperatures into per-probe databases. All device state lives in the static
 * SmartApplication.bleDeviceBeans list. The adapter, both BLE listeners and the history timer read
 * and mutate that list by index. This fragment fills the list from JSON in SharedPreferences on
 * first creation. Listeners are attached to the shared SmartApplication.mBLE in onResume and
 * detached in onDestroy, where the self-restarting timer is also cancelled.
 */
package com.valbenia.smartpro.base.base.fragments;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.base.adapter.DeviceAdapter;
import com.valbenia.smartpro.base.base.bean.DeviceBean;
import com.valbenia.smartpro.base.base.utils.BleNotificationUtils;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.bluetooth.bbq.activity.BleBBQTypeActivity;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.database.DbHelper;
import com.valbenia.smartpro.bluetooth.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.bluetooth.bbq.view.DeviceEmptyView;
import com.valbenia.smartpro.bluetooth.smoker.activity.SmokerBlueActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlueToothHomeFragment extends Fragment {

    private LinearLayout wifiLayout;
    private ImageView addImage;
    private GridView devList;
    private DeviceAdapter adapter;
    /**
     * Holds only the most recently opened helper, because saveHistory replaces it for every
     * insert; it stays null until the first temperature is saved.
     */
    private DbHelper dbHelper;
    /**
     * Repeating history timer created by saveHistory; it must be cancelled in onDestroy or it
     * keeps restarting itself.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_tooth_home, container, false);
        // Restores devices only when the shared list is empty, so recreating this fragment keeps
        // the in-memory state; a missing preference defaults to "[]", which gives an empty list.
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            String str = getActivity().getSharedPreferences("com.valbenia.smartpro",
                    Context.MODE_PRIVATE).getString("BlueToothDevice", "[]");
            Gson gson = new Gson();
            SmartApplication.bleDeviceBeans.clear();
            SmartApplication.bleDeviceBeans.addAll(gson.fromJson(str, new TypeToken<List<DeviceBean>>() {
            }.getType()));
            // Restored devices start as "Disconnect", so checkIsAllFault treats them as all-fault
            // and saveHistory skips them until a callback marks them otherwise.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
            }
        }
        initViews(view);
        saveHistory();
        // An "address" extra on the host activity's intent opens that device's screen straight
        // away; the first device with a matching address is used, and no match opens nothing.
        String from = getActivity().getIntent().getStringExtra("address");
        if (from != null) {
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(from)) {
                    Intent intent;
                    // Same dispatch as a grid tap: type 3 opens the smoker screen, any other type
                    // the BBQ screen, and the list index is passed as "position".
                    if (SmartApplication.bleDeviceBeans.get(i).getDevType() == 3) {
                        intent = new Intent(getActivity(), SmokerBlueActivity.class);
                    } else {
                        intent = new Intent(getActivity(), BleBBQDeviceActivity.class);
                    }
                    intent.putExtra("position", i);
                    startActivity(intent);
                    break;
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBLE can be null before any connection is set up; then no listeners are attached and
        // only the grid is refreshed.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }
        // Shows any status or temperature changes made to the shared list while this fragment was
        // paused.
        adapter.notifyDataSetChanged();
    }

    /**
     * Device connection status change monitor
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // Every device with the disconnected address is marked, and name ends up as the last
            // match's name, or empty if none matched.
            String name = "";
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
                    name = SmartApplication.bleDeviceBeans.get(i).getDevName();
                }
            }
            // Only statuses 19 and 8 raise a notification; any other status only updates the list.
            if (status == 19) {
                //Active disconnection
                BleNotificationUtils.sendBluetoothDisconnectNotification(getActivity(),
                        getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_device_off) + ":" + name);
            } else if (status == 8) {
                //Broken disconnect
                BleNotificationUtils.sendBluetoothAlertNotification(getActivity(),
                        getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_notification_loss) + ":" + name, "");
            }
        }
    };

    /**
     * Device data change monitor
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Failed reads are ignored and leave the device's state as it was.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("device", "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + StringUtils.bytesToHexString(characteristic.getValue()));
                int index = 0;
                // Finds the list index of the device that sent the data; both parse methods use
                // this index to choose which DeviceBean to update.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                        index = i;
                        break;
                    }
                }
                String hex = StringUtils.bytesToHexString(characteristic.getValue());
                // Only characteristics whose UUID starts with one of these two prefixes are
                // parsed; reads from any other characteristic are only logged.
                if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    //Real time data
                    BbqBluetoothDataMethod.initCurrentTemp(hex, index);
                } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    //Alarm list
                    BbqBluetoothDataMethod.initAlertState(hex, index);
                    // Runs right after the alarm list is parsed, so the notification reflects the
                    // alert states just written.
                    checkAlert(index);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, onFinish would keep restarting the timer after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (SmartApplication.mBLE != null) {
            // Detaches both listeners so the shared BLE object stops calling into this destroyed
            // fragment.
            SmartApplication.mBLE.setOnDisconnectListener(null);
            SmartApplication.mBLE.setOnDataAvailableListener(null);
        }
    }

    /**
     * view control
     *
     * @param view view
     */
    private void initViews(View view) {
        wifiLayout = view.findViewById(R.id.homepage_wifi_mode);
        addImage = view.findViewById(R.id.homepage_add_device);
        devList = view.findViewById(R.id.device_list);
        // The adapter receives the shared static list, and the fragment refreshes it with
        // notifyDataSetChanged after changing entries.
        adapter = new DeviceAdapter(getActivity(), SmartApplication.bleDeviceBeans);
        devList.setAdapter(adapter);
        devList.setFocusableInTouchMode(false);
        // AdapterView only toggles the empty view's visibility, so the view must first be added to
        // the hierarchy, here as a sibling of the grid.
        DeviceEmptyView deviceEmptyView = new DeviceEmptyView(getActivity());
        ((ViewGroup) devList.getParent()).addView(deviceEmptyView);
        devList.setEmptyView(deviceEmptyView);
        devList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastDoubleClick()) {
                    //Prohibit double clicking
                    return;
                }
                Intent intent;
                // position indexes the same shared list the adapter shows; devType 3 opens the
                // smoker screen, any other type the BBQ screen.
                if (SmartApplication.bleDeviceBeans.get(position).getDevType() == 3) {
                    intent = new Intent(getActivity(), SmokerBlueActivity.class);
                } else {
                    intent = new Intent(getActivity(), BleBBQDeviceActivity.class);
                }
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastDoubleClick()) {
                    //Prohibit double clicking
                    return;
                }
                // commit writes synchronously, so the "wifi" mode is saved before this activity
                // finishes.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.valbenia.smartpro",
                        Context.MODE_PRIVATE).edit();
                editor.putString("device_type", "wifi");
                editor.commit();
                startActivity(new Intent(getActivity(), WifiActivity.class));
                // Switches to the Wi-Fi screen with no animation, and finishing removes the
                // Bluetooth screen from the back stack.
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastDoubleClick()) {
                    //Prohibit double clicking
                    return;
                }
                startActivity(new Intent(getActivity(), BleBBQTypeActivity.class));
            }
        });
    }

    /**
     * Whether the device is disconnected or every probe has failed
     */
    private boolean checkIsAllFault(int index) {
        //Whether the device is connected
        if (SmartApplication.bleDeviceBeans.get(index).getStatus().equals("Disconnect")) {
            // Any status other than "Disconnect", including "Connected", goes on to the probe
            // check.
            return true;
        }
        //Is every probe failed
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(index).getProbeBeans().size(); i++) {
            if (!SmartApplication.bleDeviceBeans.get(index).getProbeBeans().get(i).isFault()) {
                return false;
            }
        }
        // Reached when no probe is fault-free, which includes a device with an empty probe list;
        // the timer then sets probePos to 0.
        return true;
    }

    /**
     * Probe failure detection
     */
    private int checkProbeFault(int index, int probePos) {
        // Wraps past the last probe back to probe 1: with three probes, a request for 4 becomes 1.
        if (probePos > SmartApplication.bleDeviceBeans.get(index).getProbeBeans().size()) {
            probePos = 1;
        }
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(index).getProbeBeans().size(); i++) {
            // Probes are matched by probe number, not list position, and a faulty probe passes the
            // request on to the next number. Example with probes 1 to 3 and probe 2 faulty: a
            // request for 2 recurses to 3 and returns 3. The recursion ends only if some probe is
            // fault-free, which onTick ensures by calling checkIsAllFault first.
            if (probePos == SmartApplication.bleDeviceBeans.get(index).getProbeBeans().get(i).getProbeNum()) {
                if (!SmartApplication.bleDeviceBeans.get(index).getProbeBeans().get(i).isFault()) {
                    return probePos;
                } else {
                    return checkProbeFault(index, probePos + 1);
                }
            }
        }
        // Returned when no probe has the requested number; the timer then stores 0 as probePos.
        return 0;
    }

    /**
     * Save historical temperature
     */
    private void saveHistory() {
        //Timer
        countDownTimer = new CountDownTimer(4000, 2000) {
            // The timer runs 4 s with a 2 s interval and onFinish restarts it, so ticks keep
            // arriving about every 2 s until onDestroy cancels it. Each tick advances every
            // device's displayed probe, saves readings for connected devices and then refreshes
            // the grid.
            public void onTick(long millisUntilFinished) {
                for (int j = 0; j < SmartApplication.bleDeviceBeans.size(); j++) {
                    // Move to the next non-faulty probe
                    if (!checkIsAllFault(j)) {
                        // Moves to the next fault-free probe after the current one; for example,
                        // probePos 0 becomes 1 when probe 1 is fine.
                        SmartApplication.bleDeviceBeans.get(j).setProbePos(checkProbeFault(j, SmartApplication.bleDeviceBeans.get(j).getProbePos() + 1));
                    } else {
                        SmartApplication.bleDeviceBeans.get(j).setProbePos(0);
                    }
                    //Save temperature based on device connection status
                    if (SmartApplication.bleDeviceBeans.get(j).getStatus().equals("Connected")) {
                        // The day stamp names the table and the second stamp goes into each row,
                        // so each calendar day gets its own table.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
                        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(j).getProbeBeans().size(); i++) {
                            //Only save temperature for non failure probes
                            if (!SmartApplication.bleDeviceBeans.get(j).getProbeBeans().get(i).isFault()) {
                                // Each probe gets its own database, named by the device address
                                // followed by the probe number, so the same probe number on two
                                // devices stays separate.
                                dbHelper = new DbHelper(getActivity(), SmartApplication.bleDeviceBeans.get(j).getAddress() +
                                        SmartApplication.bleDeviceBeans.get(j).getProbeBeans().get(i).getProbeNum(), null, 1);
                                //Check if the current table is enabled, and if not, create a table
                                dbHelper.inItDb("bbq" + simpleDateFormat.format(new Date(System.currentTimeMillis())));
                                //Add temperature information to the database table
                                ContentValues cv = new ContentValues();
                                cv.put("time", simpleDateFormat1.format(new Date(System.currentTimeMillis())));
                                // The temperature is stored as text, built by concatenating
                                // getCurrentTemp with an empty string.
                                cv.put("temp", "" + SmartApplication.bleDeviceBeans.get(j).getProbeBeans().get(i).getCurrentTemp());
                                dbHelper.insert(cv, "bbq" + simpleDateFormat.format(new Date(System.currentTimeMillis())));
                                // Closed right after each insert, so no database stays open
                                // between ticks.
                                dbHelper.close();
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            public void onFinish() {
                // Restarting here turns the one-shot 4 s countdown into an endless loop.
                countDownTimer.start();
            }
        }.start();
    }

    /**
     * Alarm Check Notification
     */
    private void checkAlert(int index) {
        List<ProbeBean> alertBeans = new ArrayList<>();
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(index).getProbeBeans().size(); i++) {
            if (SmartApplication.bleDeviceBeans.get(index).getProbeBeans().get(i).isAlertState()) {
                alertBeans.add(SmartApplication.bleDeviceBeans.get(index).getProbeBeans().get(i));
            }
        }
        // Sends one notification per alarm-list read, however many probes are alerting, with the
        // device address as the last argument; the collected list is used only for its size.
        if (alertBeans.size() > 0) {
            BleNotificationUtils.sendBluetoothAlertNotification(getActivity(), "BBQ" + " Bluetooth", "Probe Temperature Alert", SmartApplication.bleDeviceBeans.get(index).getAddress());
        }
    }

}
