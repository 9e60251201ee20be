/*
 * Static helpers for the Wi-Fi setup flows. They hold the integer codes for setup mode, device
 * category and device type; screens pass these codes between each other as intent extras, such as
 * "mode" and "device_type". Two methods check the phone's current Wi-Fi link: whether it is
 * connected, and whether it sits on the 2.4 GHz band. A third method builds the fixed catalog of
 * selectable device types.
 */
package com.valbenia.smartpro.config.wifi.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.config.wifi.common.bean.DevTypeBean;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigUtils {

    // 配网方式
    public static final int CONFIG_EZ = 0;
    /**
     * Each setup-mode code is passed as the "mode" extra. CONFIG_HELP is only compared on the
     * select screen to open the help dialog and is never forwarded.
     */
    public static final int CONFIG_AP = 1;
    public static final int CONFIG_HELP = 2;

    //配网设备分类
    public static final int DEVICE_NORMAL = 0;
    /**
     * Device category codes travel as the "device_type" extra. The ibsm1 select screen always
     * sends DEVICE_C929.
     */
    public static final int DEVICE_C929 = 1;
    public static final int DEVICE_BBQ = 2;
    public static final int DEVICE_SOVIDER = 3;

    // 设备类型
    public static final int DEV_TYPE_TEMP_CONTROL = 1;
    /**
     * Values stored by setType on catalog entries. Eight entries use temperature control, two use
     * BBQ, and one each uses humidity and temperature-humidity.
     */
    public static final int DEV_TYPE_HUM_CONTROL = 2;
    public static final int DEV_TYPE_TEMP_HUM_CONTROL = 3;
    public static final int DEV_TYPE_BBQ_CONTROL = 4;

    /**
     * Returns true only when the radio state is exactly WIFI_STATE_ENABLED and the Wi-Fi network
     * also reports connected. An enabled radio that has not joined a network gives false, and so
     * do the enabling and disabling states.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取是否连接2.4G wifi
     */
    public static boolean isWifi24G(Context context) {
        // Reports whether the current connection's frequency falls strictly between 2400 and 2500
        // MHz. For example, 2437 gives true, while 5180 or an unresolved 0 gives false.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int wifiFrequency = 0; //wifi频段
        // A strict greater-than means API 21 itself also takes the scan-list branch below.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            wifiFrequency = wifiInfo.getFrequency(); //wifi频段
        } else {
            String wifiSsid = wifiInfo.getSSID();  // wifi名称
            // getSSID wraps a UTF-8 name in double quotes, so the substring drops the first and
            // last character, turning "\"Home\"" into "Home". A null name skips the lookup and
            // leaves the frequency at 0, which reads as not 2.4G. So does a name of two characters
            // or fewer.
            if (wifiSsid != null && wifiSsid.length() > 2) {
                wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
                // The first scan entry whose SSID matches wins. If no entry matches, the frequency
                // stays 0 and the method returns false.
                List<ScanResult> scanResults = wifiMgr.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(wifiSsid)) {
                        wifiFrequency = scanResult.frequency;
                        break;
                    }
                }
            }
        }
        //2.4G
        if (wifiFrequency > 2400 && wifiFrequency < 2500) {
            return true;
        }

        return false;
    }

    /**
     * Builds a new mutable list on every call, holding twelve entries in a fixed display order.
     * Each entry carries a product id, display name, image resource and one of the DEV_TYPE_
     * codes.
     */
    public static List<DevTypeBean> getAllDevTypeList() {
        List<DevTypeBean> list = new ArrayList<>();
        DevTypeBean bean = new DevTypeBean();
        bean.setProductId("B0eP8qYAdpUo4yR9");
        bean.setName("ITC-308-WIFI");
        bean.setImage(R.mipmap.icon_itc308);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        // A fresh bean is needed before each entry because the list stores references. Reusing one
        // object would make every element show the last values set.
        bean = new DevTypeBean();
        bean.setProductId("4z76Qk33lP8y83Cc");
        bean.setName("C929");
        bean.setImage(R.mipmap.icon_c929);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("8nywkxzmyzs68k4t");
        bean.setName("ITC-306A");
        bean.setImage(R.mipmap.icon_itc306);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("fsx7n1iydrbb0awa");
        bean.setName("C929-A");
        bean.setImage(R.mipmap.icon_c929a);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("bgh5e3njvsvllkz8");
        bean.setName("IHC-200-WIFI");
        bean.setImage(R.mipmap.icon_ihc200);
        // The only entry typed as humidity control.
        bean.setType(DEV_TYPE_HUM_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("l1q9zocs0maduga2");
        bean.setName("ITC-306T-WIFI");
        bean.setImage(R.mipmap.icon_itc306t);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        //BBQ 4通道
        bean = new DevTypeBean();
        bean.setProductId("x6oarivkdgru1upf");
        bean.setName("IBBQ-4T");
        bean.setImage(R.mipmap.icon_bbq);
        // Typed as BBQ control, which it shares with the entry further down.
        bean.setType(DEV_TYPE_BBQ_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("uhfbevmti9jwoymb");
        bean.setName("IBS-M1");
        bean.setImage(R.mipmap.icon_ith);
        // The only entry typed as combined temperature and humidity control.
        bean.setType(DEV_TYPE_TEMP_HUM_CONTROL);
        list.add(bean);

        //烟熏机
        bean = new DevTypeBean();
        bean.setProductId("s6xz314im2e1glep");
        bean.setName("ISC-007BW");
        bean.setImage(R.mipmap.icon_smoker);
        // Also BBQ control, so code keyed on type cannot tell these two entries apart.
        bean.setType(DEV_TYPE_BBQ_CONTROL);
        list.add(bean);

        //低温慢炖
        bean = new DevTypeBean();
        bean.setProductId("iPiqkMPG2lOUtpqB");
        bean.setName("ISV-100W");
        bean.setImage(R.mipmap.icon_isv100w);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("jchd9jabjcivi1nj");
        bean.setName("ipb-16sw");
        bean.setImage(R.mipmap.icon_ipb16sw);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        bean = new DevTypeBean();
        bean.setProductId("0gyicdxymuf1syts");
        bean.setName("IPT-2CH");
        bean.setImage(R.mipmap.icon_ipt2ch);
        bean.setType(DEV_TYPE_TEMP_CONTROL);
        list.add(bean);

        // Callers receive their own list and can reorder or filter it without affecting later
        // calls.
        return list;
    }
}
