package com.valbenia.smartpro.device.ble.bbq.bean;

/** A row of the BLE thermometer's setting dialogs: the same row as the Wi-Fi thermometer's. */
public class LockTimeBean extends com.valbenia.smartpro.device.wifi.bbq.bean.LockTimeBean {

    public LockTimeBean(String content, String unit, boolean check) {
        super(content, unit, check);
    }
}
