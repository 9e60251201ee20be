package com.valbenia.smartpro.device.wifi.common.bean;

/**
 * One room the device can be placed in, and whether it is the checked one.
 */
public class DeviceLocationBean {
    private long id;
    private String name;
    private boolean check;

    public DeviceLocationBean(long id, String name, boolean check) {
        this.id = id;
        this.name = name;
        this.check = check;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
