package com.valbenia.smartpro.device.ble.bbq.bean;

/** A day cell of the BLE thermometer's history calendar: the same cell as the Wi-Fi thermometer's. */
public class BbqDateTimeBean extends com.valbenia.smartpro.device.wifi.bbq.bean.BbqDateTimeBean {
}
