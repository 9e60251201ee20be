/*
 * A serializable holder for one probe's number, status, unit, temperature and heart strings and
 * its on/off flags, exposed only through plain getters and setters with no validation, conversion
 * or derived values.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.bean;

import java.io.Serializable;

public class ProbeBean implements Serializable {
    /**
     * pNum and status are primitives, so they read 0 until a setter is called.
     */
    private int pNum;
    private int status;
    private String unit;
    /**
     * The temperature and both heart values are kept as strings, and unit is stored beside them
     * without being applied, so any parsing or unit conversion happens in the callers.
     */
    private String currentTemp;
    private String startHeart;
    private String stopHeart;
    /**
     * These Boolean wrappers start as null rather than false, so a caller that unboxes them to
     * boolean must set them first or check for null.
     */
    private Boolean workStatus;
    private Boolean isOnline;

    private Boolean HA;
    private Boolean LA;

    /**
     * The accessor pair for isOnline is named getOnline/setOnline, so bean-style property mapping
     * sees a property called "online" rather than "isOnline".
     */
    public Boolean getOnline() {
        return isOnline;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getStartHeart() {
        return startHeart;
    }

    public void setStartHeart(String startHeart) {
        this.startHeart = startHeart;
    }

    public String getStopHeart() {
        return stopHeart;
    }

    public void setStopHeart(String stopHeart) {
        this.stopHeart = stopHeart;
    }

    public Boolean getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(Boolean workStatus) {
        this.workStatus = workStatus;
    }

    public Boolean getHA() {
        return HA;
    }

    public void setHA(Boolean HA) {
        this.HA = HA;
    }

    public Boolean getLA() {
        return LA;
    }

    public void setLA(Boolean LA) {
        this.LA = LA;
    }
}
