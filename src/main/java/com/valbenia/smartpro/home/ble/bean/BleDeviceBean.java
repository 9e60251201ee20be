package com.valbenia.smartpro.home.ble.bean;

/**
 * One saved Bluetooth device. The list of these is stored as JSON under "BlueToothDevice", so
 * the field names are the saved format. BbqDeviceBean and SmokerDeviceBean add the family's
 * settings and probes.
 */
public class BleDeviceBean {
    /**
     * "BBQ" or "Smoker".
     */
    private String devType;
    private int probeSum;
    private String devName;
    private String address;
    /**
     * "Connected" or "Disconnect".
     */
    private String status;
    /**
     * "℃" or "℉", null until the device reports it.
     */
    private String unit;
    /**
     * 0 means no probe is shown on the home card; otherwise the 1-based number of the probe shown.
     */
    private int probePos = 0;

    public BleDeviceBean(String devType, int probeSum, String devName) {
        this.devType = devType;
        this.probeSum = probeSum;
        this.devName = devName;
    }

    public BleDeviceBean(String devType, int probeSum, String devName, String address) {
        this(devType, probeSum, devName);
        this.address = address;
    }

    public String getDevType() {
        return devType;
    }

    public int getProbeSum() {
        return probeSum;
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

    public int getProbePos() {
        return probePos;
    }

    public void setProbePos(int probePos) {
        this.probePos = probePos;
    }
}
