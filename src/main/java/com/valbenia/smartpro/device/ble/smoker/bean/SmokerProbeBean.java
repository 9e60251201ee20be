/*
 * Holds the state of one smoker probe: readings such as the current, target and high temperatures,
 * a work timer kept as hours and minutes, fan and mode settings, and display data such as name,
 * unit, icon and doneness selection. It implements Serializable so Java serialization can write
 * the whole record. Only the probe number is fixed at construction, and every other field is set
 * afterwards through its accessor.
 */
package com.valbenia.smartpro.device.ble.smoker.bean;

import java.io.Serializable;

public class SmokerProbeBean implements Serializable {
    /**
     * Temperatures here are whole ints, unlike the double bounds in PresetBean.DegreeBean, so any
     * copy between them drops the fraction.
     */
    private int currentTemp;
    private int iconIndex, degreeIndex;
    private int targetTemp;
    private int highTemp;
    /**
     * Hours and minutes are separate fields, and nothing here carries minutes above 59 into hours.
     */
    private int workHour;
    private int workMin;

    private int workMode;
    private int grillSize;
    private boolean is24Hour;
    /**
     * Starts true, so a new probe reads as faulted until setFault(false) is called.
     */
    private boolean isFault = true;
    /**
     * Independent of setFanSpeed below, so writing one never changes the other.
     */
    private int fanSpeed;
    private int probeNum;
    private int tempCompen;
    /**
     * The name and unit start as empty strings, while color, sort and f3Data start as null, so
     * only the first two are safe to call String methods on before they are set.
     */
    private String name = "";
    private boolean timerTrigger;

    private boolean alertState;
    private boolean isCustom;
    private String unit = "";
    private boolean workStatus;
    private String f3Data;
    private int setFanSpeed;

    private String color;
    private String sort;

    /**
     * Sets only the probe number; every other field keeps its declared default, so numbers, timers
     * and flags are 0 or false except isFault.
     */
    public SmokerProbeBean(int probeNum) {
        this.probeNum = probeNum;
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
     * The doubled "Is" comes from the is24Hour field name and the boolean getter prefix.
     */
    public boolean isIs24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public String getF3Data() {
        return f3Data;
    }

    public void setF3Data(String f3Data) {
        this.f3Data = f3Data;
    }

    public int getProbeNum() {
        return probeNum;
    }

    /**
     * Allows renumbering after construction; nothing here checks the number against the device's
     * other probes.
     */
    public void setProbeNum(int probeNum) {
        this.probeNum = probeNum;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public boolean isAlertState() {
        return alertState;
    }

    public void setAlertState(boolean alertState) {
        this.alertState = alertState;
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

    public int getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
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

    public int getTempCompen() {
        return tempCompen;
    }

    public void setTempCompen(int tempCompen) {
        this.tempCompen = tempCompen;
    }

    public int getSetFanSpeed() {
        return setFanSpeed;
    }

    /**
     * The doubled "Set" comes from prefixing the setFanSpeed field name with "set".
     */
    public void setSetFanSpeed(int setFanSpeed) {
        this.setFanSpeed = setFanSpeed;
    }
}
