/*
 * Holds integer type codes that tell Wi-Fi alarm, BLE alarm and unit-change events apart.
 */
package com.valbenia.smartpro.base.utils;

public class EventBusUtils {

    public static final int TYPE_WIFI_ALARM = 1;
    public static final int TYPE_BLE_ALARM = 2;
    public static final int TYPE_WIFI_CHANGE_UNIT = 3;
}
