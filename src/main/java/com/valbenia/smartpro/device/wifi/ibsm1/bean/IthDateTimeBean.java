package com.valbenia.smartpro.device.wifi.ibsm1.bean;

/** A day cell of the IBS-M1 screens' history date picker: the same cell as the thermometer's. */
public class IthDateTimeBean extends com.valbenia.smartpro.device.wifi.bbq.bean.BbqDateTimeBean {
}
