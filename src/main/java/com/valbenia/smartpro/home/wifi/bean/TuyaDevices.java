package com.valbenia.smartpro.home.wifi.bean;

import java.util.List;

/**
 * Request body of WifiApi.sendDevices: the user's Tuya uid and the ids of the devices of the
 * current home, {"tuya_uid": uid, "devices": [{"dev_id": id}, ...]}.
 */
public class TuyaDevices {

    private String tuya_uid;
    private List<DevicesBean> devices;

    public TuyaDevices(String tuya_uid, List<DevicesBean> devices) {
        this.tuya_uid = tuya_uid;
        this.devices = devices;
    }

    public static class DevicesBean {
        private String dev_id;

        public DevicesBean(String dev_id) {
            this.dev_id = dev_id;
        }
    }
}
