package com.valbenia.smartpro.device.wifi.ibsm1s.bean;

/**
 * One cell of an IHT20R row: a reading (value, in tenths), its kind (type: 1 temperature,
 * 2 humidity, 3 the trend/settings cell, 0 an empty cell) and whether it is the external probe.
 */
public class Iht20rValueBean {
    private int value;
    private int type;
    private boolean external;

    public Iht20rValueBean(int value, int type, boolean external) {
        this.value = value;
        this.type = type;
        this.external = external;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public boolean isExternal() {
        return external;
    }
}
