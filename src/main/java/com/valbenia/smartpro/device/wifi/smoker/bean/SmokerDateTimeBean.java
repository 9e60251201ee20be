package com.valbenia.smartpro.device.wifi.smoker.bean;

/** A day cell of the smoker's (and ipt2ch's) history date picker: the same cell as the thermometer's. */
public class SmokerDateTimeBean extends com.valbenia.smartpro.device.wifi.bbq.bean.BbqDateTimeBean {
}
