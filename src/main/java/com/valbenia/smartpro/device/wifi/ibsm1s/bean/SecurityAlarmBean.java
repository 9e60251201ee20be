package com.valbenia.smartpro.device.wifi.ibsm1s.bean;

import java.io.Serializable;

/**
 * One alarm record of a security sub-device (water-leak or gate sensor): when it happened,
 * the alarm state it reported (status) and whether the sensor was online.
 */
public class SecurityAlarmBean implements Serializable {
    private long time;
    private boolean status;
    private boolean online;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
