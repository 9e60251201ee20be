/*
 * Wraps an SDK DeviceBean, written fully qualified because the app has its own DeviceBean class,
 * together with a probe number for display that starts at 1.
 */
package com.valbenia.smartpro.home.wifi.bean;

public class WifiDeviceBean {

    private com.tuya.smart.sdk.bean.DeviceBean deviceBean;
    private int probePos = 1;

    public WifiDeviceBean(com.tuya.smart.sdk.bean.DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public com.tuya.smart.sdk.bean.DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(com.tuya.smart.sdk.bean.DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public int getProbePos() {
        return probePos;
    }

    public void setProbePos(int probePos) {
        this.probePos = probePos;
    }
}
