package com.valbenia.smartpro.device.wifi.bbq.bean;

import java.io.Serializable;

/**
 * One probe of the Wi-Fi BBQ thermometer, built by BBQActivity from the device's dps and passed to
 * the other screens as a Serializable extra. temp, high and low are in tenths of a degree
 * Fahrenheit as the device reports them; mode is the two-char alarm mode ("00" none, "10" high
 * only, "11" range); compen is the signed calibration offset; preset and presetExtra are the raw
 * dp strings the probe was read from.
 */
public class ProbeBean implements Serializable {
    private int number;
    private int temp;
    private int high;
    private int low;
    private int compen;
    private String mode;
    private String unit;
    private boolean fault;
    private String color;
    private int iconIndex;
    private int degreeIndex;
    private boolean custom;
    private String name;
    private boolean is24Hour;
    private String preset;
    private String presetExtra;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setCompen(int compen) {
        this.compen = compen;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isFault() {
        return fault;
    }

    public void setFault(boolean fault) {
        this.fault = fault;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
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
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getPresetExtra() {
        return presetExtra;
    }

    public void setPresetExtra(String presetExtra) {
        this.presetExtra = presetExtra;
    }
}
