/*
 * Listens on the shared BLE connection in SmartApplication.mBLE and turns characteristic reads and
 * disconnects into device-state updates, system notifications and EventBus MessageEvents of type
 * TYPE_BLE_ALARM. onCreate indexes SmartApplication.bleDeviceBeans by address and installs two
 * listeners, and onDestroy removes them only if they are still the installed ones. A successful
 * read is routed by characteristic UUID prefix to the BBQ or smoker parser, which updates the
 * device bean; a matching alert check then reads that state and posts an alarm true or false
 * event. The smoker check stores the last alarm value in SharedPreferences per address, so its
 * notifications fire only when the value changes.
 */
package com.valbenia.smartpro.base.services;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.services.bean.BleAlarmEvent;
import com.valbenia.smartpro.base.utils.EventBusUtils;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.NotificationUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BleDataService extends Service {
    /**
     * Keyed by device address. It is filled in onCreate, and devices added to
     * SmartApplication.bleDeviceBeans later are added on first lookup.
     */
    private Map<String, BleDeviceBean> map = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Keys are addresses, so if two list entries share an address the later one is the one
        // kept.
        for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
            map.put(SmartApplication.bleDeviceBeans.get(i).getAddress(), SmartApplication.bleDeviceBeans.get(i));
        }

        // The listeners are installed only if the connection object exists when the service is
        // created. Nothing in this class attaches them later, so a service created while mBLE is
        // null gets no callbacks.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Service default is returned unchanged, so restart behaviour after the process is
        // killed is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Only this service's own listeners are taken off; a screen may have set its own since.
        if (SmartApplication.mBLE != null) {
            if (SmartApplication.mBLE.getOnDisconnectListener() == mOnDisconnect) {
                SmartApplication.mBLE.setOnDisconnectListener(null);
            }
            if (SmartApplication.mBLE.getOnDataAvailableListener() == mOnDataAvailable) {
                SmartApplication.mBLE.setOnDataAvailableListener(null);
            }
        }
        super.onDestroy();
    }

    /**
     * Checks the cache first, then scans the shared list, where the last entry with a matching
     * address wins. Only a hit is cached, so an unknown address returns null and is scanned again
     * on each call. The address must be non-null because equals is called on it.
     */
    private BleDeviceBean findDevice(String address) {
        BleDeviceBean bean = map.get(address);
        if (bean == null) {
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (address.equals(SmartApplication.bleDeviceBeans.get(i).getAddress())) {
                    bean = SmartApplication.bleDeviceBeans.get(i);
                }
            }
            if (bean != null) {
                map.put(address, bean);
            }
        }
        return bean;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started, not bound.
        return null;
    }

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        /**
         * BLE终端数据被读的事件
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored. The raw bytes are hex-encoded once and that string is
            // handed to the parser.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("service", "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + StringUtils.bytesToHexString(characteristic.getValue()));
                String value = StringUtils.bytesToHexString(characteristic.getValue());
                // The parser must run before the alert check, because the check reads the state
                // the parser has just written into the bean. The second findDevice call is
                // answered from the cache. Reads of any other characteristic are only logged.
                if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    BbqBluetoothDataMethod.initAlertState(value, (BbqDeviceBean) findDevice(gatt.getDevice().getAddress()));
                    checkBbqAlert((BbqDeviceBean) findDevice(gatt.getDevice().getAddress()));
                } else if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    SmokerBluetoothDataMethod.parseF2Data(value, (SmokerDeviceBean) findDevice(gatt.getDevice().getAddress()));
                    checkSmokerAlert((SmokerDeviceBean) findDevice(gatt.getDevice().getAddress()));
                }
            }
        }

        /**
         * 收到BLE终端写入数据回调
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
        }
    };

    /**
     * bbq check alert
     * @param bbqDeviceBean
     */
    private void checkBbqAlert(BbqDeviceBean bbqDeviceBean){
        // Collects every probe whose alert flag was set by the preceding initAlertState call.
        List<BbqProbeBean> bbqProbeBeanList = new ArrayList<>();
        for (int j = 0; j < bbqDeviceBean.getProbeBeans().size(); j++) {
            if (bbqDeviceBean.getProbeBeans().get(j).isAlertState()) {
                bbqProbeBeanList.add(bbqDeviceBean.getProbeBeans().get(j));
            }
        }

        MessageEvent event = new MessageEvent();
        // TYPE_BLE_ALARM is used for BLE alarm events here, while WifiDataService uses
        // TYPE_WIFI_ALARM.
        event.setEventType(EventBusUtils.TYPE_BLE_ALARM);
        // There is no de-duplication here, so each successful read while any probe is alerting
        // sends a notification again and posts true. A read with no alerting probe posts false.
        if (bbqProbeBeanList.size() > 0) {//probe temperature alert
            NotificationUtils.sendBluetoothAlertNotification(this, "BBQ Bluetooth", "Probe Temperature Alert", bbqDeviceBean.getAddress());
            event.setMessage(new BleAlarmEvent(bbqDeviceBean.getAddress(), true));
            EventBus.getDefault().post(event);
        } else {//probe temperature alert gone
            event.setMessage(new BleAlarmEvent(bbqDeviceBean.getAddress(), false));
            EventBus.getDefault().post(event);
        }
    }

    /**
     * smoker check alert
     * @param smokerDeviceBean
     */
    private void checkSmokerAlert(SmokerDeviceBean smokerDeviceBean){
        // Bit mask whose bits 2, 4, 8 and 128 are named in the notification comment below; 0 goes
        // straight to the false branch.
        int value = smokerDeviceBean.getAlarm();

        MessageEvent event = new MessageEvent();
        event.setEventType(EventBusUtils.TYPE_BLE_ALARM);
        if (value != 0) {
            // The stored value under alarm_value plus address defaults to 1 and is only read in
            // this class, never written.
            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            int probeValue = sharedPreferences.getInt("alarm_value" + smokerDeviceBean.getAddress(), 1);

            // num counts how many of the four known bits are set and is only tested for zero. For
            // example, 6 gives num 2, while 16 gives num 0 and therefore posts false.
            int num = 0;
            if ((value & 2) == 2) {
                num++;
            }
            if ((value & 4) == 4) {
                num++;
            }

            if ((value & 8) == 8) {
                num++;
            }

            if ((value & 128) == 128) {
                num++;
            }

            // Alarm true needs a value other than 1, at least one known bit, and a value different
            // from the stored alarm_value. For example, value 6 with nothing stored (default 1)
            // posts true; if 6 is stored, it posts false.
            if (value != 1 && num != 0) {
                if (value != probeValue) {
                    event.setMessage(new BleAlarmEvent(smokerDeviceBean.getAddress(), true));
                    EventBus.getDefault().post(event);
                } else {
                    event.setMessage(new BleAlarmEvent(smokerDeviceBean.getAddress(), false));
                    EventBus.getDefault().post(event);
                }
            } else {
                event.setMessage(new BleAlarmEvent(smokerDeviceBean.getAddress(), false));
                EventBus.getDefault().post(event);
            }

            /**for notification
             2  => probe 1
             4  => probe 2
             8  => probe 3
             128  => smoker time up
             */
            int notificationValue = sharedPreferences.getInt("alarm_notification" + smokerDeviceBean.getAddress(), 1);
            // Notifications fire only when the value differs from the one persisted by the
            // previous check. For example, a change from 1 to 10 (8+2) sends "Probe 1 Alert" and
            // "Probe 3 Alert"; a second read of 10 sends nothing; a change to 2 sends "Probe 1
            // Alert" again.
            if (value != 1 && value != notificationValue) {
                int pro1 = value & 2;
                int pro2 = value & 4;
                int pro3 = value & 8;
                int time = value & 128;

                if (pro1 == 2) {
                    NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 1 Alert", smokerDeviceBean.getAddress());
                }

                if (pro2 == 4) {
                    NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 2 Alert", smokerDeviceBean.getAddress());
                }

                if (pro3 == 8) {
                    NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Probe 3 Alert", smokerDeviceBean.getAddress());
                }

                if (time == 128) {
                    NotificationUtils.sendBluetoothAlertNotification(this, "Smoker Bluetooth", "Smoker time up", smokerDeviceBean.getAddress());
                }
            }
        } else {
            event.setMessage(new BleAlarmEvent(smokerDeviceBean.getAddress(), false));
            EventBus.getDefault().post(event);
        }

        // The value is persisted after every check, including 0, so an alarm that clears and
        // returns notifies again. commit writes synchronously on the callback's thread. This is
        // the same preferences file as above, named after the package.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("alarm_notification" + smokerDeviceBean.getAddress(), value);
        editor.commit();
    }

    /**
     * Marks every list entry with the disconnected address as "Disconnect" and, for two status
     * codes, tells the user.
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // The name stays empty if the address is not in the list; the notification is still
            // sent in that case.
            String name = "";
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(gatt.getDevice().getAddress())) {
                    SmartApplication.bleDeviceBeans.get(i).setStatus("Disconnect");
                    name = SmartApplication.bleDeviceBeans.get(i).getDevName();
                }
            }
            // Any status other than 19 or 8 only updates the device status, with no notification.
            // The loss case uses the alert notification with an empty address.
            if (status == 19) {//device turned off
                NotificationUtils.sendBluetoothDisconnectNotification(BleDataService.this,
                        getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_device_off) + ":" + name);
            } else if (status == 8) {//loss disconnect
                NotificationUtils.sendBluetoothAlertNotification(BleDataService.this,
                        getString(R.string.device_bbq_notification_disconnect),
                        getString(R.string.device_bbq_notification_loss) + ":" + name, "");
            }
        }
    };
}
