/*
 * Holds the state of one Bluetooth device as a mutable bean: its type, name and address, a
 * connection status string, display settings, battery, firmware version and a list of ProbeBean
 * entries. The three-argument constructor builds the probe list from the device type. The home
 * fragment keeps instances in a shared list, restores them from JSON with Gson, and rewrites
 * status and probePos as connections change and its timer ticks.
 */
package com.valbenia.smartpro.base.base.bean;

import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceBean {

    private int devType;
    private String devName;
    private String address;
    /**
     * The home fragment compares this against the exact strings "Disconnect" and "Connected".
     */
    private String status;
    private String unit;
    private int battery;
    private int displayTime;
    private int brightness;
    private int sleepTime;
    private int roundMethod;
    private boolean soundSwitch;
    private String firmwareVersion;
    /**
     * Only the three-argument constructor fills this list; the two-argument constructor leaves it
     * null, and the class has no setter for it.
     */
    private List<ProbeBean> probeBeans;
    /**
     * Probe number selected for display, cycled by the home fragment's timer; 0 means no probe is
     * selected, as when the device is disconnected or every probe is faulty.
     */
    private int probePos = 0;
    private int ringTime;

    public DeviceBean(int devType, String devName) {
        this.devType = devType;
        this.devName = devName;

    }

    /**
     * devType doubles as the probe count, with probes numbered from 1: devType 2 yields probes 1
     * and 2, and devType 0 or less yields an empty list.
     */
    public DeviceBean(int devType, String devName, String address) {
        this.devType = devType;
        this.devName = devName;
        this.address = address;
        probeBeans = new ArrayList<>();
        for (int i = 0; i < devType; i++) {
            probeBeans.add(new ProbeBean(i + 1));
        }
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Returns the field itself, so callers that change the list change this device's probes.
     */
    public List<ProbeBean> getProbeBeans() {
        return probeBeans;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public boolean getSoundSwitch() {
        return soundSwitch;
    }

    public void setSoundSwitch(boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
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

    public int getProbePos() {
        return probePos;
    }

    public void setProbePos(int probePos) {
        this.probePos = probePos;
    }

    public int getRingTime() {
        return ringTime;
    }

    public void setRingTime(int ringTime) {
        this.ringTime = ringTime;
    }

    @Override
    public String toString() {
        // Includes every field; probeBeans is rendered through the list's toString, which calls
        // each ProbeBean's toString.
        return "DeviceBean{" +
                "devType=" + devType +
                ", devName='" + devName + '\'' +
                ", address='" + address + '\'' +
                ", status='" + status + '\'' +
                ", unit='" + unit + '\'' +
                ", battery=" + battery +
                ", displayTime=" + displayTime +
                ", brightness=" + brightness +
                ", sleepTime=" + sleepTime +
                ", roundMethod=" + roundMethod +
                ", soundSwitch=" + soundSwitch +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", probeBeans=" + probeBeans +
                ", probePos=" + probePos +
                ", ringTime=" + ringTime +
                '}';
    }
}
