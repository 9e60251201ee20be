package com.valbenia.smartpro.device.wifi.smoker.bean;

/**
 * One row of the smoker alarm list. type is the alarm kind (1 a probe above its target, 3 the
 * timer; the adapter also draws a type 2); probeNum 1 is the stove, whose picture follows workMode
 * and grillSize. target and current are the temperatures shown, in unit.
 */
public class SmokerAlertBean {
    private int type;
    private int probeNum;
    private String color;
    private int grillSize;
    private int workMode;
    private String unit;
    private int target;
    private int current;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProbeNum() {
        return probeNum;
    }

    public void setProbeNum(int probeNum) {
        this.probeNum = probeNum;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getGrillSize() {
        return grillSize;
    }

    public void setGrillSize(int grillSize) {
        this.grillSize = grillSize;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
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
}
