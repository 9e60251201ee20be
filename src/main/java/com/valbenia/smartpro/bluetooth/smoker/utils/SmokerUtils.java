/*
 * Holds a shared constant, the array position of an information menu entry.
 */
package com.valbenia.smartpro.bluetooth.smoker.utils;

public class SmokerUtils {

    /**
     * 信息菜单对应数组位
     */
    public static final int BLUETOOTH_SETTINGS_INFO = 1;
}
