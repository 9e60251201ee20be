/*
 * Describes one sensor channel: its readings, battery, limits, reporting interval and probe type.
 * Calling setType is the only way to set the four have* flags, which record which quantities the
 * probe measures, using the probe codes in IthParams. setInterval enforces a minimum of 2. The
 * constructor sets only the seven reading fields, so type, chNum, interval and the limits stay 0
 * and the flags stay false until their setters run.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.bean;

import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.io.Serializable;

public class SensorBean implements Serializable {
    private boolean unit;
    private int battery;
    private int temp;
    private int exTemp;
    private int humidity;
    private String paraRaw;
    private String name;

    /**
     * The constructor does not call setInterval or setType, so after construction interval is 0
     * (below the minimum of 2) and every have* flag is false.
     */
    public SensorBean(boolean unit, int battery, int temp, int exTemp, int humidity, String paraRaw, String name) {
        this.unit = unit;
        this.battery = battery;
        this.temp = temp;
        this.exTemp = exTemp;
        this.humidity = humidity;
        this.paraRaw = paraRaw;
        this.name = name;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public String getParaRaw() {
        return paraRaw;
    }

    public void setParaRaw(String paraRaw) {
        this.paraRaw = paraRaw;
    }

    /**
     * The unit is a boolean rather than a string, and its getter is named getUnit instead of
     * isUnit.
     */
    public boolean getUnit() {
        return unit;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExTemp() {
        return exTemp;
    }

    public void setExTemp(int exTemp) {
        this.exTemp = exTemp;
    }

    public int getChNum() {
        return chNum;
    }

    public void setChNum(int chNum) {
        this.chNum = chNum;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the code and then derives the four have* flags from it. For example, type 2
     * (tx_pt_tth) gives temp, hum and exTemp true and exHum false. A code that matches no branch,
     * such as 9, still updates type but leaves the flags at their previous values.
     */
    public void setType(int type) {
        this.type = type;
        if (type == IthParams.tx_pt_no) {
            haveTemp = false;
            haveHum = false;
            haveExTemp = false;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_th) {
            haveTemp = true;
            haveHum = true;
            haveExTemp = false;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_tth) {
            haveTemp = true;
            haveHum = true;
            haveExTemp = true;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_t || type == IthParams.tx_pt_t_wd) {
            haveTemp = true;
            haveHum = false;
            haveExTemp = false;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_thh) {
            haveTemp = true;
            haveHum = true;
            haveExTemp = false;
            haveExHum = true;
        } else if (type == IthParams.tx_pt_h) {
            haveTemp = false;
            haveHum = true;
            haveExTemp = false;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_exth) {
            haveTemp = false;
            haveHum = true;
            haveExTemp = true;
            haveExHum = false;
        } else if (type == IthParams.tx_pt_ext_exh) {
            haveTemp = false;
            haveHum = false;
            haveExTemp = true;
            haveExHum = true;
        }
    }

    private int chNum;
    private int type;
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {

        // Values below 2 are raised to 2, so 0, 1 or a negative number all store 2, while 5 stays
        // 5.
        this.interval = interval < 2 ? 2 : interval;
    }

    private int interval;
    /**
     * Each H/L pair is stored exactly as given, with no check that H is greater than L.
     */
    private int tempH;
    private int tempL;
    private int exTempH;
    private int exTempL;
    private int humH;
    private int humL;
    private int tempSc;
    private int exTempSc;
    private int humSc;
    /**
     * There are no setters for these flags, so only setType changes them; code that needs them
     * must call setType first.
     */
    private boolean haveTemp = false;
    private boolean haveHum = false;
    private boolean haveExTemp = false;
    private boolean haveExHum = false;

    public int getTempH() {
        return tempH;
    }

    public void setTempH(int tempH) {
        this.tempH = tempH;
    }

    public int getTempL() {
        return tempL;
    }

    public void setTempL(int tempL) {
        this.tempL = tempL;
    }

    public int getExTempH() {
        return exTempH;
    }

    public void setExTempH(int exTempH) {
        this.exTempH = exTempH;
    }

    public int getExTempL() {
        return exTempL;
    }

    public void setExTempL(int exTempL) {
        this.exTempL = exTempL;
    }

    public int getHumH() {
        return humH;
    }

    public void setHumH(int humH) {
        this.humH = humH;
    }

    public int getHumL() {
        return humL;
    }

    public void setHumL(int humL) {
        this.humL = humL;
    }

    public int getTempSc() {
        return tempSc;
    }

    public void setTempSc(int tempSc) {
        this.tempSc = tempSc;
    }

    public int getExTempSc() {
        return exTempSc;
    }

    public void setExTempSc(int exTempSc) {
        this.exTempSc = exTempSc;
    }

    public int getHumSc() {
        return humSc;
    }

    public void setHumSc(int humSc) {
        this.humSc = humSc;
    }

    public boolean isHaveTemp() {
        return haveTemp;
    }

    public boolean isHaveHum() {
        return haveHum;
    }

    public boolean isHaveExTemp() {
        return haveExTemp;
    }

    public boolean isHaveExHum() {
        return haveExHum;
    }

    /**
     * Leaves out the four have* flags and alarm, so two printed beans can look the same while
     * differing in those fields.
     */
    @Override
    public String toString() {
        return "SensorBean{" +
                "  unit=" + unit +
                ", battery=" + battery +
                ", temp=" + temp +
                ", exTemp=" + exTemp +
                ", humidity=" + humidity +
                ", paraRaw='" + paraRaw + '\'' +
                ", name='" + name + '\'' +
                ", chNum=" + chNum +
                ", type=" + type +
                ", version=" + version +
                ", interval=" + interval +
                ", tempH=" + tempH +
                ", tempL=" + tempL +
                ", exTempH=" + exTempH +
                ", exTempL=" + exTempL +
                ", humH=" + humH +
                ", humL=" + humL +
                ", tempSc=" + tempSc +
                ", exTempSc=" + exTempSc +
                ", humSc=" + humSc +
                '}';
    }

    /**
     * Declared apart from the other fields and not included in toString.
     */
    private int alarm;

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }
}
