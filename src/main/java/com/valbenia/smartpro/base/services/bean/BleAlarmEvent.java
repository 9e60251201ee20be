package com.valbenia.smartpro.base.services.bean;

/**
 * Posted by BleDataService (inside a MessageEvent) when a Bluetooth device with this address goes
 * into or out of alarm.
 */
public class BleAlarmEvent {

    private String address;
    private boolean alarm;

    public BleAlarmEvent(String address, boolean alarm) {
        this.address = address;
        this.alarm = alarm;
    }

    public String getAddress() {
        return address;
    }

    public boolean isAlarm() {
        return alarm;
    }
}
