/*
 * Carries a snapshot of a smoker's settings and readings as a plain mutable bean, grouped into
 * temperatures, mode and unit, fan values, timer values, fault state, the chosen preset and
 * display options. No setter checks or converts its input, so ranges and units are whatever the
 * caller writes. Because it is Serializable and declares no transient fields, every field is
 * written when an instance is serialized, including those left out of toString.
 */
package com.valbenia.smartpro.device.wifi.smoker.bean;

import java.io.Serializable;

public class SmokerBean implements Serializable {
    /**
     * New instances start with every int at 0, every boolean false and every String null until the
     * setters fill them, so an unset workMode reads as 0.
     */
    private int probeNum;
    private int currentTemp;
    private int workMode;//工作模式  0为闷烧模式，1为加热模式
    private int highTemp;//高温范围
    private String unit;//摄氏度：Cs ，华氏度：Fs
    /**
     * fanSpeed and setFanSpeed are two independent fields; writing one never changes the other.
     */
    private int fanSpeed;
    private int grillSize;
    private int targetTemp;
    /**
     * workHour/workMin and curWorkHour/curWorkMin are separate pairs with no link in this class.
     * Minutes are stored as given, so a value such as 75 is kept rather than carried into the
     * hour.
     */
    private int workHour;
    private int workMin;
    private int curWorkHour;
    private int curWorkMin;
    private boolean timerTrigger;
    private boolean workStatus;//是否正在执行定时
    private int tempCompen;
    private boolean isFault;
    /**
     * iconIndex and degreeIndex are plain ints with no bounds check against any preset list.
     */
    private int iconIndex;
    private int degreeIndex;
    private boolean isCustom;
    private String presetName;
    private String presetExtra;
    private boolean is24Hour;//true为24小时制，false为12小时制
    private String color;
    private int setFanSpeed;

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

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Stores any string; nothing here checks it against the two unit codes named in the field
     * comment.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getGrillSize() {
        return grillSize;
    }

    public void setGrillSize(int grillSize) {
        this.grillSize = grillSize;
    }

    public int getTargetTemp() {
        return targetTemp;
    }

    public void setTargetTemp(int targetTemp) {
        this.targetTemp = targetTemp;
    }

    public boolean isTimerTrigger() {
        return timerTrigger;
    }

    /**
     * timerTrigger and workStatus are set independently; this class does not keep them in step.
     */
    public void setTimerTrigger(boolean timerTrigger) {
        this.timerTrigger = timerTrigger;
    }

    public boolean isWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(boolean workStatus) {
        this.workStatus = workStatus;
    }

    public int getTempCompen() {
        return tempCompen;
    }

    public void setTempCompen(int tempCompen) {
        this.tempCompen = tempCompen;
    }

    /**
     * Because the accessors are isFault/setFault, JavaBeans introspection names this property
     * fault, not isFault; the same holds for isCustom/setCustom.
     */
    public boolean isFault() {
        return isFault;
    }

    public void setFault(boolean fault) {
        isFault = fault;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public int getWorkHour() {
        return workHour;
    }

    public void setWorkHour(int workHour) {
        this.workHour = workHour;
    }

    public int getWorkMin() {
        return workMin;
    }

    public void setWorkMin(int workMin) {
        this.workMin = workMin;
    }

    public int getCurWorkHour() {
        return curWorkHour;
    }

    public void setCurWorkHour(int curWorkHour) {
        this.curWorkHour = curWorkHour;
    }

    public int getCurWorkMin() {
        return curWorkMin;
    }

    public void setCurWorkMin(int curWorkMin) {
        this.curWorkMin = curWorkMin;
    }

    public String getPresetExtra() {
        return presetExtra;
    }

    public void setPresetExtra(String presetExtra) {
        this.presetExtra = presetExtra;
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

    /**
     * Prints every field except is24Hour, color and setFanSpeed, so those three never appear in
     * output from this method.
     */
    @Override
    public String toString() {
        return "SmokerBean{" +
                "probeNum=" + probeNum +
                ", currentTemp=" + currentTemp +
                ", workMode=" + workMode +
                ", highTemp=" + highTemp +
                ", unit='" + unit + '\'' +
                ", fanSpeed=" + fanSpeed +
                ", grillSize=" + grillSize +
                ", targetTemp=" + targetTemp +
                ", workHour=" + workHour +
                ", workMin=" + workMin +
                ", curWorkHour=" + curWorkHour +
                ", curWorkMin=" + curWorkMin +
                ", timerTrigger=" + timerTrigger +
                ", workStatus=" + workStatus +
                ", tempCompen=" + tempCompen +
                ", isFault=" + isFault +
                ", iconIndex=" + iconIndex +
                ", degreeIndex=" + degreeIndex +
                ", isCustom=" + isCustom +
                ", presetName='" + presetName + '\'' +
                ", presetExtra='" + presetExtra + '\'' +
                '}';
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Named isIs24Hour because the boolean field already starts with is and the accessor adds
     * another; JavaBeans introspection reports the property as is24Hour.
     */
    public boolean isIs24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public int getSetFanSpeed() {
        return setFanSpeed;
    }

    public void setSetFanSpeed(int setFanSpeed) {
        this.setFanSpeed = setFanSpeed;
    }
}
