package com.valbenia.smartpro.personal.home_management.bean;

import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * One item of the room setting list. type 1 is a device in the room, 2 the divider (no device),
 * 3 a home device outside the room. room is the room the device sits in when it is another one,
 * else null.
 */
public class RoomAndHomeDeviceBean {
    private DeviceBean device;
    private int type;
    private RoomBean room;

    public RoomAndHomeDeviceBean(DeviceBean device, int type, RoomBean room) {
        this.device = device;
        this.type = type;
        this.room = room;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RoomBean getRoom() {
        return room;
    }
}
