/*
 * Holds the state of one probe: its temperatures, alarm limits, fault and alert flags, mode,
 * display choices and name. Every setter stores its value unchanged. The class is Serializable,
 * and all of its fields are primitives or Strings. A new probe has isFault true and an empty mode.
 * Its other strings are null and its numbers are zero until they are set.
 */
package com.valbenia.smartpro.device.ble.bbq.bean;

import java.io.Serializable;

public class BbqProbeBean implements Serializable {
    private int currentTemp;    //当前温度
    /**
     * Starts true, so isFault() returns true until setFault(false) is called.
     */
    private boolean isFault = true; //是否连接正确
    private int tempCompen;     //温度补偿
    private int highTemp;       //探针上限温度
    private int lowTemp;        //探针下限温度
    private boolean alertState; //探针警报开关
    /**
     * Starts as an empty string, not null, unlike color, unit and name, which stay null until set.
     */
    private String mode = "";         //探针模式
    private String color;
    /**
     * Set by the constructor. BbqDeviceBean passes the list position plus one. setProbeNum can
     * change it later without any uniqueness check.
     */
    private int probeNum;
    private String unit;

    /**
     * iconIndex and degreeIndex start at 0 and isCustom starts false. Nothing here ties the
     * indexes to any list, so callers must keep them in range.
     */
    private int iconIndex;
    private int degreeIndex;
    private boolean isCustom;
    private String name;

    public BbqProbeBean(int probeNum) {
        this.probeNum = probeNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getProbeNum() {
        return probeNum;
    }

    public void setProbeNum(int probeNum) {
        this.probeNum = probeNum;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public int getTempCompen() {
        return tempCompen;
    }

    public void setTempCompen(int tempCompen) {
        this.tempCompen = tempCompen;
    }

    public boolean isFault() {
        return isFault;
    }

    /**
     * Writes the isFault field. The accessor pair is isFault/setFault, not getIsFault.
     */
    public void setFault(boolean fault) {
        isFault = fault;
    }

    public boolean isAlertState() {
        return alertState;
    }

    public void setAlertState(boolean alertState) {
        this.alertState = alertState;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getHighTemp() {
        return highTemp;
    }

    /**
     * No check here keeps highTemp at or above lowTemp. The two limits are set independently.
     */
    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public int getDegreeIndex() {
        return degreeIndex;
    }

    public void setDegreeIndex(int degreeIndex) {
        this.degreeIndex = degreeIndex;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
