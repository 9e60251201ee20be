/*
 * Holds one alert record: an integer type code, a name, a unit, four integer readings (target,
 * current, value, alarmValue), a high/low flag, a release flag and a long time stamp. All fields
 * are plain mutable properties with no checks. Equality and hashing both use all ten fields, so
 * two alerts that differ only in time are distinct in sets and maps.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.bean;

import java.util.Objects;

public class IthAlertBean {
    private int type;
    private String name;
    private boolean isHigh;
    private String unit;
    private int target;
    private int current;
    private int value;
    /**
     * Set through setRelease and read through isRelease; the field itself keeps the "is" prefix
     * while the accessors drop it.
     */
    private boolean isRelease;
    private long time;
    private int alarmValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public boolean isHigh() {
        return isHigh;
    }

    public void setHigh(boolean high) {
        isHigh = high;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getAlarmValue() {
        return alarmValue;
    }

    public void setAlarmValue(int alarmValue) {
        this.alarmValue = alarmValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain IthAlertBean.
        if (o == null || getClass() != o.getClass()) return false;
        IthAlertBean that = (IthAlertBean) o;
        return type == that.type &&
                isHigh == that.isHigh &&
                target == that.target &&
                current == that.current &&
                isRelease == that.isRelease &&
                time == that.time &&
                value == that.value &&
                alarmValue == that.alarmValue &&
                Objects.equals(name, that.name) &&
                Objects.equals(unit, that.unit);
    }

    @Override
    public int hashCode() {
        // Lists the same ten fields as equals, in a different order, which keeps the
        // equals/hashCode contract intact; changing a field in one method requires the same change
        // in the other.
        return Objects.hash(type, name, isHigh, unit, target, current, isRelease, time, value, alarmValue);
    }

}
