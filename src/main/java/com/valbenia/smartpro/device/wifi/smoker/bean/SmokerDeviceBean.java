/*
 * Holds the values exchanged with a smoker device: temperatures, fan target and actual speed,
 * alarm and correction values, the preset string, timer state and time, grill size and remarks.
 * The constructor takes five readings and turns timing on by default, and everything else is
 * filled through setters afterwards. setPresetValue is the one setter with a rule: it keeps only a
 * 510-character preset string and replaces anything else with the default from PresetHelper.
 */
package com.valbenia.smartpro.device.wifi.smoker.bean;

import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.util.PresetHelper;

import java.io.Serializable;

/**
 * 设备数据上传结构
 */
public class SmokerDeviceBean implements Serializable {
    /**
     * 温度
     */
    private int temperature;
    /**
     * 风扇转速
     * //目标转速
     */
    private int speed;
    /**
     * 风扇转速状态
     * 实际转速
     */
    private int speedStatus;
    /**
     * 当前设定需要触发预警的温度，单位为摄氏度
     * 发送设备时，直接发送华氏度
     */
    private int alarmTemp;
    /**
     * 温度修正
     */
    private int revise;
    /**
     * 当前设置的温度（发送设备时，直接发送华氏度）
     * 目标温度
     */
    private int intentTemp;
    /**
     * 当前设置预设值
     * 每变动一次，就要上传最新的一整个预设值
     */
    private String presetValue;

    /**
     * 设置的定时信息Timer Mode，这部分连同remark不会立即返回，会消耗一定时间，因此返回的为isEable，表示是否正在定时
     */
    private boolean isEnable;

    /**
     * 小时
     */
    private int hour;
    /**
     * 分
     */
    private int min;
    /**
     * 分盘大小
     */
    private int size;

    private long timerTime;
    /**
     * 原始/默认/备注
     */
    private String remarks;

    /**
     * Only these five values and isEnable are set here, so intentTemp, hour, min, size and
     * timerTime start at 0 and presetValue and remarks start at null. getPresetValue returns null
     * until setPresetValue runs.
     */
    public SmokerDeviceBean(int temperature, int speed, int speedStatus, int revise, int alarmTemp) {
        this.temperature = temperature;
        this.speed = speed;
        this.speedStatus = speedStatus;
        this.revise = revise;
        this.alarmTemp = alarmTemp;
        //默认能够开启
        isEnable = true;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeedStatus() {
        return speedStatus;
    }

    public void setSpeedStatus(int speedStatus) {
        this.speedStatus = speedStatus;
    }

    public int getAlarmTemp() {
        return alarmTemp;
    }

    public void setAlarmTemp(int alarmTemp) {
        this.alarmTemp = alarmTemp;
    }

    public int getRevise() {
        return revise;
    }

    public void setRevise(int revise) {
        this.revise = revise;
    }

    public int getIntentTemp() {
        return intentTemp;
    }

    public void setIntentTemp(int intentTemp) {
        this.intentTemp = intentTemp;
    }

    public String getPresetValue() {
        return presetValue;
    }

    /**
     * The incoming value is stored first and then overwritten if it fails the check.
     * StringUtils.isEmpty is tested before length(), so a value it reports empty never reaches the
     * length call. Only length is checked, not content: a 510-character string is kept as given,
     * while a 509- or 511-character one is swapped for PresetHelper.getDefaultPresetValue().
     */
    public void setPresetValue(String presetValue) {
        this.presetValue = presetValue;
        if (StringUtils.isEmpty(presetValue) || presetValue.length() != 510) {
            //重置
            this.presetValue = PresetHelper.getDefaultPresetValue();
        }
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Replaces the true that the constructor sets; no other method in this class touches the flag.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTimerTime() {
        return timerTime;
    }

    public void setTimerTime(long timerTime) {
        this.timerTime = timerTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Leaves out timerTime and remarks, so those two fields do not show up in output from this
     * method.
     */
    @Override
    public String toString() {
        return "SmokerDeviceBean{" +
                "temperature=" + temperature +
                ", speed=" + speed +
                ", speedStatus=" + speedStatus +
                ", alarmTemp=" + alarmTemp +
                ", revise=" + revise +
                ", intentTemp=" + intentTemp +
                ", presetValue='" + presetValue + '\'' +
                ", isEnable=" + isEnable +
                ", hour=" + hour +
                ", min=" + min +
                ", size=" + size +
                '}';
    }
}
