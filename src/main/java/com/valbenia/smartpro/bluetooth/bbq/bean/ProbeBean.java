/*
 * Holds the state of one numbered probe and its cook settings as plain fields behind getters and
 * setters, with no validation or logic between them. The fields include current temperature,
 * compensation, unit, fault and alert flags, high, low and target temperatures, and icon and
 * degree indexes. They also include fan speed, work mode and status, work time and display data.
 * The class implements Serializable, so an instance can be written and read back with Java
 * serialization. toString prints most of the fields in one line.
 */
package com.valbenia.smartpro.bluetooth.bbq.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and previously serialized instances then fail to read back.
 */
public class ProbeBean implements Serializable {
    private int probeNum;
    private int currentTemp;
    private int tempCompen;
    private String unit;
    /**
     * Starts true, so a newly built bean reports a fault until setFault(false) is called.
     */
    private boolean isFault = true;
    private boolean alertState;
    /**
     * Defaults to the empty string rather than null, unlike unit, name, color and sort, which stay
     * null until set.
     */
    private String mode = "";
    private int highTemp;
    private int lowTemp;
    private int iconIndex;
    private int degreeIndex;
    private boolean isCustom;
    private String name;
    private int fanSpeed;
    private boolean workStatus;
    private int workMode;
    private boolean timerTrigger;
    private int grillSize;
    private int targetTemp;
    /**
     * Hours and minutes are kept as separate ints; nothing here limits minutes to 0 to 59 or
     * combines the two values.
     */
    private int workHour;
    private int workMin;
    private String color;
    private String sort;
    private boolean is24Hour;

    public String getF3Data() {
        return f3Data;
    }

    public void setF3Data(String f3Data) {
        this.f3Data = f3Data;
    }

    /**
     * Backing field for getF3Data and setF3Data above; declaring it after them is legal because
     * Java fields need not come before the methods that use them. It is not included in toString.
     */
    private String f3Data;

    /**
     * The only constructor; every other field keeps its default (0, false, null, or the
     * initializers above) until its setter runs.
     */
    public ProbeBean(int probeNum) {
        this.probeNum = probeNum;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isFault() {
        return isFault;
    }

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

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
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

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public boolean isWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(boolean workStatus) {
        this.workStatus = workStatus;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getGrillSize() {
        return grillSize;
    }

    public void setGrillSize(int grillSize) {
        this.grillSize = grillSize;
    }

    public boolean isTimerTrigger() {
        return timerTrigger;
    }

    public void setTimerTrigger(boolean timerTrigger) {
        this.timerTrigger = timerTrigger;
    }

    public int getTargetTemp() {
        return targetTemp;
    }

    public void setTargetTemp(int targetTemp) {
        this.targetTemp = targetTemp;
    }

    /**
     * Leaves out workHour, workMin, color, sort, is24Hour and f3Data. It also quotes workMode even
     * though it is an int, printing for example workMode='2'.
     */
    @Override
    public String toString() {
        return "ProbeBean{" +
                "unit='" + unit + '\'' +
                ", probeNum=" + probeNum +
                ", currentTemp=" + currentTemp +
                ", tempCompen=" + tempCompen +
                ", isFault=" + isFault +
                ", alertState=" + alertState +
                ", mode='" + mode + '\'' +
                ", highTemp=" + highTemp +
                ", lowTemp=" + lowTemp +
                ", iconIndex=" + iconIndex +
                ", degreeIndex=" + degreeIndex +
                ", isCustom=" + isCustom +
                ", name='" + name + '\'' +
                ", fanSpeed=" + fanSpeed +
                ", workStatus=" + workStatus +
                ", workMode='" + workMode + '\'' +
                ", timerTrigger=" + timerTrigger +
                ", grillSize=" + grillSize +
                ", targetTemp=" + targetTemp +
                '}';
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * The accessor names keep the field's "is" prefix, giving isIs24Hour and setIs24Hour.
     */
    public boolean isIs24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }
}
