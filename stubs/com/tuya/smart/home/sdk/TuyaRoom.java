/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.Cloud.Room;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/** One room: its name and the devices in it, in order. A device is in one room at most. Changes need admin. */
public class TuyaRoom {
    private final long roomId;

    TuyaRoom(long roomId) {
        this.roomId = roomId;
    }

    private Room editable(IResultCallback callback) {
        Room r = Cloud.rooms.get(roomId);
        Member m = r == null ? null : Cloud.mine(r.homeId);
        if (m == null || m.role < 1) {
            Cloud.fail(callback, m == null ? Cloud.NOT_FOUND : Cloud.NO_PERMISSION);
            return null;
        }
        return r;
    }

    /** Moves a device of the room's home into this room. */
    public void addDevice(String devId, IResultCallback callback) {
        Room r = editable(callback);
        if (r == null) {
            return;
        }
        Device d = Cloud.devices.get(devId);
        if (d == null || d.homeId != r.homeId) {
            Cloud.fail(callback, Cloud.NO_DEVICE);
            return;
        }
        for (long id : Cloud.homes.get(r.homeId).rooms) {
            Cloud.rooms.get(id).devIds.remove(devId);
        }
        r.devIds.add(devId);
        Cloud.homeChanged(r.homeId);
        Cloud.ok(callback);
    }

    public void removeDevice(String devId, IResultCallback callback) {
        Room r = editable(callback);
        if (r == null) {
            return;
        }
        if (!r.devIds.remove(devId)) {
            Cloud.fail(callback, Cloud.NO_DEVICE);
            return;
        }
        Cloud.homeChanged(r.homeId);
        Cloud.ok(callback);
    }

    public void updateRoom(String name, IResultCallback callback) {
        Room r = editable(callback);
        if (r != null) {
            r.name = name;
            Cloud.homeChanged(r.homeId);
            Cloud.ok(callback);
        }
    }

    /** The room's devices in the given order; devices left out keep their place after them. */
    public void sortDevInRoom(List<DeviceAndGroupInRoomBean> list, IResultCallback callback) {
        Room r = editable(callback);
        if (r == null) {
            return;
        }
        List<String> order = new ArrayList<>();
        for (DeviceAndGroupInRoomBean bean : list) {
            if (r.devIds.contains(bean.getId()) && !order.contains(bean.getId())) {
                order.add(bean.getId());
            }
        }
        for (String id : r.devIds) {
            if (!order.contains(id)) {
                order.add(id);
            }
        }
        r.devIds.clear();
        r.devIds.addAll(order);
        Cloud.ok(callback);
    }
}
