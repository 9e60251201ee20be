/*
 * Watches every Tuya home of the signed-in user and republishes device data-point updates as
 * EventBus MessageEvents of type TYPE_WIFI_ALARM carrying a WifiAlarmEvent with home ID, device ID
 * and an alarm flag. onCreate asks for the home list, registers this service as the status
 * listener on each home, and fills a map from device ID to home ID and DeviceBean from each home's
 * details. onDeviceDpUpdate refreshes the stored bean from the SDK cache and selects an alarm rule
 * by product ID. onDestroy sets a flag that stops a late home-list answer from registering, then
 * unregisters from the homes recorded.
 */
package com.valbenia.smartpro.base.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.services.bean.WifiAlarmEvent;
import com.valbenia.smartpro.base.utils.EventBusUtils;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WifiDataService extends Service implements ITuyaHomeDeviceStatusListener {
    /**
     * Filled only when the home-list query succeeds; onDestroy unregisters from exactly these
     * homes.
     */
    private List<HomeBean> homeBeans = new ArrayList<>();
    /**
     * Maps device ID to its home ID and latest bean. Updates for devices missing here are ignored.
     */
    private Map<String, WifiDataBean> map = new HashMap<>();
    /**
     * Volatile so that the value set in onDestroy is seen by an SDK callback running on another
     * thread.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();

        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homes) {
                // If the list arrives after onDestroy, registering now would leave listeners that
                // are never removed.
                if (destroyed) {
                    return;
                }
                homeBeans.addAll(homes);
                for (int i = 0; i < homes.size(); i++) {
                    // Registration and the detail query are independent. If the detail query
                    // fails, that home's devices never enter the map, so their updates are ignored
                    // even though the listener is registered.
                    TuyaHomeSdk.newHomeInstance(homes.get(i).getHomeId()).registerHomeDeviceStatusListener(WifiDataService.this);
                    TuyaHomeSdk.newHomeInstance(homes.get(i).getHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // If a device ID appears in two homes, the home answered last wins.
                            for (int j = 0; j < bean.getDeviceList().size(); j++) {
                                map.put(bean.getDeviceList().get(j).getDevId(), new WifiDataBean(bean.getHomeId(), bean.getDeviceList().get(j)));
                            }
                        }

                        @Override
                        public void onError(String s, String s1) {

                        }
                    });
                }
            }

            @Override
            public void onError(String code, String error) {

            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The flag is set before unregistering so that any home-list callback still pending
        // returns early.
        super.onDestroy();
        destroyed = true;
        for (int i = 0; i < homeBeans.size(); i++) {
            TuyaHomeSdk.newHomeInstance(homeBeans.get(i).getHomeId()).unRegisterHomeDeviceStatusListener(WifiDataService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDeviceStatusChanged(String devId, boolean b) {

    }

    @Override
    public void onDeviceDpUpdate(String devId, String dps) {
        // The stored bean is replaced with the SDK's current copy first, so the rules below read
        // the values from this update.
        if (map.containsKey(devId)) {
            map.get(devId).setDeviceBean(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
            MessageEvent event = new MessageEvent();
            event.setEventType(EventBusUtils.TYPE_WIFI_ALARM);//wifi base

            // Products are matched by exact ID, and an unlisted product posts nothing. For this
            // product, data point 105 means alarm whenever its text is anything but "0".
            if (map.get(devId).getDeviceBean().getProductId().equals("x6oarivkdgru1upf")) {
                if (!map.get(devId).getDeviceBean().getDps().get("105").toString().equals("0")) {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, true));
                    EventBus.getDefault().post(event);
                } else {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, false));
                    EventBus.getDefault().post(event);
                }
            } else if (map.get(devId).getDeviceBean().getProductId().equals("uhfbevmti9jwoymb") || map.get(devId).getDeviceBean().getProductId().equals("rr7zfyzr9o0escuq")) {
                // Data point 102 is parsed as an int from its text, and data point 126 is true
                // only for the text "true", ignoring case. The alarm needs online, value above 1,
                // and the low bit clear: 6 posts true, while 7, 1 and 0 post false.
                int value = Integer.valueOf(map.get(devId).getDeviceBean().getDps().get("102") + "");
                Boolean onLine = Boolean.valueOf(map.get(devId).getDeviceBean().getDps().get("126") + "");
                if (onLine && value > 1 && (value & 0x01) == 0) {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, true));
                    EventBus.getDefault().post(event);
                } else {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, false));
                    EventBus.getDefault().post(event);
                }
            } else if (map.get(devId).getDeviceBean().getProductId().equals("s6xz314im2e1glep")) {
                // Data point 108 is a mask tested against the four SmokerHelper alarm bits, and
                // data point 109 is the online flag. The alarm needs online, a mask other than
                // ALARM_NOT_CONNECTED, and at least one of those bits set.
                int notificationValue = Integer.valueOf(map.get(devId).getDeviceBean().getDps().get("108") + "");
                int num = 0;
                boolean online = Boolean.valueOf(map.get(devId).getDeviceBean().getDps().get("109") + "");
                if ((notificationValue & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1) {
                    num++;
                }
                if ((notificationValue & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2) {
                    num++;
                }

                if ((notificationValue & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3) {
                    num++;
                }

                if ((notificationValue & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER) {
                    num++;
                }
                if (online && notificationValue != SmokerHelper.ALARM_NOT_CONNECTED && num != 0) {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, true));
                    EventBus.getDefault().post(event);
                } else {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, false));
                    EventBus.getDefault().post(event);
                }
            } else if (map.get(devId).getDeviceBean().getProductId().equals("8nywkxzmyzs68k4t")
                    || map.get(devId).getDeviceBean().getProductId().equals("btap0qdv9pr0ndcd")
                    || map.get(devId).getDeviceBean().getProductId().equals("fsx7n1iydrbb0awa")
                    || map.get(devId).getDeviceBean().getProductId().equals("ngkd4qkexdvvebjp")
                    || map.get(devId).getDeviceBean().getProductId().equals("l1q9zocs0maduga2")
                    || map.get(devId).getDeviceBean().getProductId().equals("B0eP8qYAdpUo4yR9")
                    || map.get(devId).getDeviceBean().getProductId().equals("4z76Qk33lP8y83Cc")
                    || map.get(devId).getDeviceBean().getProductId().equals("bgh5e3njvsvllkz8")
                    || map.get(devId).getDeviceBean().getProductId().equals("aaoptx9aarqxn0xp")
                    || map.get(devId).getDeviceBean().getProductId().equals("wraxjt9tyclarrhu")
                    || map.get(devId).getDeviceBean().getProductId().equals("wynvjn0ztufzrd0p")
                    || map.get(devId).getDeviceBean().getProductId().equals("ghbew6xfr8tt3dfh")) {
                // For this group of products, data point 12 means alarm whenever its text is
                // anything but "0".
                if (!map.get(devId).getDeviceBean().getDps().get("12").toString().equals("0")) {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, true));
                    EventBus.getDefault().post(event);
                } else {
                    event.setMessage(new WifiAlarmEvent(map.get(devId).getHomeId(), devId, false));
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    @Override
    public void onDeviceInfoUpdate(String devId) {

    }


    /**
     * Pairs a device with the home it was loaded from. The home ID is fixed, and the bean is
     * replaced on each data-point update.
     */
    class WifiDataBean {
        private long homeId;
        private DeviceBean deviceBean;

        public WifiDataBean(long homeId, DeviceBean deviceBean) {
            this.homeId = homeId;
            this.deviceBean = deviceBean;
        }

        public long getHomeId() {
            return homeId;
        }

        public DeviceBean getDeviceBean() {
            return deviceBean;
        }

        public void setDeviceBean(DeviceBean deviceBean) {
            this.deviceBean = deviceBean;
        }
    }
}
