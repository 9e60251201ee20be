/*
 * Holds the settings of one BLE barbecue device as plain ints and booleans, together with a list
 * of probe objects built when the device is constructed. The constructor gives the name, probe
 * count, uuid and type to the parent class. It then creates one BbqProbeBean per probe. The
 * setters store their values unchanged, with no range checks.
 */
package com.valbenia.smartpro.device.ble.bbq.bean;

import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class BbqDeviceBean extends BleDeviceBean{
    private int battery;//电量
    private int displayTime;//屏幕显示时间
    private int brightness;//屏幕亮度
    private int sleepTime;//休眠时间
    private int roundMethod;//温度取整算法
    private int ringTime;//报警时间
    private boolean soundSwitch;//声音开关
    /**
     * The list is created at declaration so that it exists before the constructor loop fills it.
     * There is no setter, so the list object is never replaced.
     */
    private List<BbqProbeBean> probeBeans = new ArrayList<>();//探针集合
    private String firmwareVersion;

    public BbqDeviceBean(String deviceName, int probeNum, String uuid, String type) {
        super(deviceName, probeNum, uuid, type);
        // Probe numbers are 1-based: a probeNum of 3 creates probes numbered 1, 2 and 3 at list
        // indices 0, 1 and 2. A probeNum of zero or below leaves the list empty.
        for (int i = 0; i < probeNum; i++){
            probeBeans.add(new BbqProbeBean(i+1));
        }
    }

    //region Get,Set
    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getRoundMethod() {
        return roundMethod;
    }

    public void setRoundMethod(int roundMethod) {
        this.roundMethod = roundMethod;
    }

    /**
     * Uses the get prefix rather than is, so callers must use getSoundSwitch().
     */
    public boolean getSoundSwitch() {
        return soundSwitch;
    }

    public void setSoundSwitch(boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getRingTime() {
        return ringTime;
    }

    public void setRingTime(int ringTime) {
        this.ringTime = ringTime;
    }

    /**
     * Returns the internal list itself, so callers that change probes or the list change this
     * device's state.
     */
    public List<BbqProbeBean> getProbeBeans() {
        return probeBeans;
    }

    //endregion
}
