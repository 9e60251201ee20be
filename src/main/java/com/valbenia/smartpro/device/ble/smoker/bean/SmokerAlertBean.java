package com.valbenia.smartpro.device.ble.smoker.bean;

/** A row of the BLE smoker's alarm list: the same row as the Wi-Fi smoker's. */
public class SmokerAlertBean extends com.valbenia.smartpro.device.wifi.smoker.bean.SmokerAlertBean {
}
