package com.valbenia.smartpro.base.services.bean;

/**
 * Posted by WifiDataService (inside a MessageEvent of type 1) whenever a watched Wi-Fi device
 * reports data points: whether that device of that home is now in alarm.
 */
public class WifiAlarmEvent {

    private long homeId;
    private String devId;
    private boolean alarm;

    public WifiAlarmEvent(long homeId, String devId, boolean alarm) {
        this.homeId = homeId;
        this.devId = devId;
        this.alarm = alarm;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getDevId() {
        return devId;
    }

    public boolean isAlarm() {
        return alarm;
    }
}
