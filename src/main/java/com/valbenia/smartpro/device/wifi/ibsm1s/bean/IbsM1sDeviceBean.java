/*
 * A serializable holder for one device: its type, built-in and external temperature and humidity
 * readings, high and low limits, calibration values, and switch and alarm state. Most members are
 * plain getters and setters. Only setType does more, deriving the four have flags from the type
 * code. Those flags can still be overwritten afterwards by their own setters, so whichever call
 * comes last wins.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.bean;

import java.io.Serializable;

public class IbsM1sDeviceBean implements Serializable {
    /**
     * 通道数量
     */
    private int chNum;
    /**
     * Type code; set it through setType so that the have flags follow it.
     */
    private int type;
    /**
     * Starts as null until setName is called.
     */
    private String name;
    //有无温度
    private boolean haveTemp;
    //有无湿度
    private boolean haveHum;
    //有无外置温度探针
    private boolean haveExTemp;
    //有无外置湿度探针
    private boolean haveExHum;

    /**
     * Built-in readings, paired with haveTemp and haveHum.
     */
    private int temp;
    private int hum;

    /**
     * External probe readings, paired with haveExTemp and haveExHum.
     */
    private int exTemp;
    private int exHum;

    /**
     * Upper limits for the built-in readings, kept as plain ints like the readings, with no
     * scaling applied in this class.
     */
    private int highTemp;
    private int highHum;

    /**
     * Upper limits for the external probes.
     */
    private int exHighTemp;
    private int exHighHum;

    /**
     * Lower limits, the counterparts of the built-in high fields.
     */
    private int lowTemp;
    private int lowHum;

    /**
     * Lower limits for the external probes.
     */
    private int exLowTemp;
    private int exLowHum;

    //温度校正
    private int tempCa;
    //湿度校正
    private int humCa;

    //外置温度校正
    private int exTempCa;
    //外置湿度校正
    private int exHumCa;
    //上传间隔
    private int interval;
    //当前功率
    private int power;
    //报警信息
    private int alarm_bit;

    //插座通道开关状态
    private String plugSwitch = "";
    //通道状态（true:工作中 false:停止工作）

    private boolean statusSwitch;
    //解除门磁报警状态（true:正在解除报警状态）
    private boolean isRelieve;
    //门磁是否已打开(多通道门磁)
    private boolean isGateOpen;

    /**
     * Starts as null, unlike plugSwitch, so code reading it before any set must allow for null.
     */
    private String alarmHistory;

    //探头是否开启报警功能
    private boolean alarmSwitch;
    /**
     * Kept separate from alarmSwitch; each has its own getter and setter.
     */
    private boolean gateAlarmSwitch;  //门磁通道是否开启报警功能
    private int verNum;


    /**
     * Channel count exactly as set; nothing here checks it against the type.
     */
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
     * Stores the type and derives the four have flags. 1 gives temp and hum; 2 adds external temp;
     * 3 and 8 give temp only; 4 gives temp, hum and external hum; 5 gives hum only; 6 gives hum
     * and external temp; 7 gives external temp and hum only. Any other value leaves the flags as
     * they were.
     */
    public void setType(int type) {
        this.type = type;

        if (type == 1){
            haveTemp = true;
            haveHum = true;
            haveExTemp = false;
            haveExHum = false;
        }else if (type == 2){
            haveTemp = true;
            haveHum = true;
            haveExTemp = true;
            haveExHum = false;
        }else if (type == 3 || type == 8){
            haveTemp = true;
            haveHum = false;
            haveExTemp = false;
            haveExHum = false;
        }else if (type == 4){
            haveTemp = true;
            haveHum = true;
            haveExTemp = false;
            haveExHum = true;
        }else if (type == 5){
            haveTemp = false;
            haveHum = true;
            haveExTemp = false;
            haveExHum = false;
        }else if (type == 6){
            haveTemp = false;
            haveHum = true;
            haveExTemp = true;
            haveExHum = false;
        }else if (type == 7){
            haveTemp = false;
            haveHum = false;
            haveExTemp = true;
            haveExHum = true;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHaveTemp() {
        return haveTemp;
    }

    /**
     * Overrides the flag derived by setType, and a later setType call with a known code resets it
     * again; the other three have setters behave the same way.
     */
    public void setHaveTemp(boolean haveTemp) {
        this.haveTemp = haveTemp;
    }

    public boolean isHaveHum() {
        return haveHum;
    }

    public void setHaveHum(boolean haveHum) {
        this.haveHum = haveHum;
    }

    public boolean isHaveExTemp() {
        return haveExTemp;
    }

    public void setHaveExTemp(boolean haveExTemp) {
        this.haveExTemp = haveExTemp;
    }

    public boolean isHaveExHum() {
        return haveExHum;
    }

    public void setHaveExHum(boolean haveExHum) {
        this.haveExHum = haveExHum;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getHum() {
        return hum;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public int getExTemp() {
        return exTemp;
    }

    public void setExTemp(int exTemp) {
        this.exTemp = exTemp;
    }

    public int getExHum() {
        return exHum;
    }

    public void setExHum(int exHum) {
        this.exHum = exHum;
    }

    public int getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public int getHighHum() {
        return highHum;
    }

    public void setHighHum(int highHum) {
        this.highHum = highHum;
    }

    public int getExHighTemp() {
        return exHighTemp;
    }

    public void setExHighTemp(int exHighTemp) {
        this.exHighTemp = exHighTemp;
    }

    public int getExHighHum() {
        return exHighHum;
    }

    public void setExHighHum(int exHighHum) {
        this.exHighHum = exHighHum;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getLowHum() {
        return lowHum;
    }

    public void setLowHum(int lowHum) {
        this.lowHum = lowHum;
    }

    public int getExLowTemp() {
        return exLowTemp;
    }

    public void setExLowTemp(int exLowTemp) {
        this.exLowTemp = exLowTemp;
    }

    public int getExLowHum() {
        return exLowHum;
    }

    public void setExLowHum(int exLowHum) {
        this.exLowHum = exLowHum;
    }

    public int getTempCa() {
        return tempCa;
    }

    public void setTempCa(int tempCa) {
        this.tempCa = tempCa;
    }

    public int getHumCa() {
        return humCa;
    }

    public void setHumCa(int humCa) {
        this.humCa = humCa;
    }

    public int getExTempCa() {
        return exTempCa;
    }

    public void setExTempCa(int exTempCa) {
        this.exTempCa = exTempCa;
    }

    public int getExHumCa() {
        return exHumCa;
    }

    public void setExHumCa(int exHumCa) {
        this.exHumCa = exHumCa;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Returns the raw int as stored; this class decodes no bits from it.
     */
    public int getAlarm_bit() {
        return alarm_bit;
    }

    public void setAlarm_bit(int alarm_bit) {
        this.alarm_bit = alarm_bit;
    }

    /**
     * Starts as an empty string rather than null, so it can be read before any set.
     */
    public String getPlugSwitch() {
        return plugSwitch;
    }

    public void setPlugSwitch(String plugSwitch) {
        this.plugSwitch = plugSwitch;
    }

    public boolean isStatusSwitch() {
        return statusSwitch;
    }

    public void setStatusSwitch(boolean statusSwitch) {
        this.statusSwitch = statusSwitch;
    }

    public boolean isRelieve() {
        return isRelieve;
    }

    /**
     * The setter is named setRelieve, to match the getter isRelieve, and it writes the isRelieve
     * field.
     */
    public void setRelieve(boolean relieve) {
        isRelieve = relieve;
    }

    public boolean isGateOpen() {
        return isGateOpen;
    }

    /**
     * Follows the same naming as setRelieve and writes the isGateOpen field.
     */
    public void setGateOpen(boolean gateOpen) {
        isGateOpen = gateOpen;
    }

    public String getAlarmHistory() {
        return alarmHistory;
    }

    public void setAlarmHistory(String alarmHistory) {
        this.alarmHistory = alarmHistory;
    }

    public int getVerNum() {
        return verNum;
    }

    public void setVerNum(int verNum) {
        this.verNum = verNum;
    }

    /**
     * Alarm switch for the probes; the door channel's switch is held separately in
     * gateAlarmSwitch.
     */
    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public boolean isGateAlarmSwitch() {
        return gateAlarmSwitch;
    }

    public void setGateAlarmSwitch(boolean gateAlarmSwitch) {
        this.gateAlarmSwitch = gateAlarmSwitch;
    }
}
