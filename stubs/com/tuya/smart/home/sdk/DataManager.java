/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.Cloud.Room;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The data cache, answered at once. Devices the signed-in user can reach are always there (with
 * their latest dps); homes, their rooms and device lists only once ITuyaHome.getHomeDetail has
 * loaded that home since sign-in.
 */
public class DataManager {
    public DeviceBean getDeviceBean(String devId) {
        Device d = Cloud.visible(devId);
        return d == null ? null : Cloud.view(d);
    }

    public HomeBean getHomeBean(long homeId) {
        Home h = loadedHome(homeId);
        return h == null ? null : Cloud.homeBean(h);
    }

    public List<DeviceBean> getHomeDeviceList(long homeId) {
        Home h = loadedHome(homeId);
        return h == null ? new ArrayList<>() : Cloud.homeDevices(h);
    }

    public List<RoomBean> getHomeRoomList(long homeId) {
        Home h = loadedHome(homeId);
        List<RoomBean> list = new ArrayList<>();
        if (h != null) {
            for (long id : h.rooms) {
                list.add(Cloud.roomBean(Cloud.rooms.get(id)));
            }
        }
        return list;
    }

    public List<DeviceBean> getRoomDeviceList(long roomId) {
        Room r = Cloud.rooms.get(roomId);
        return r == null || loadedHome(r.homeId) == null ? new ArrayList<>() : Cloud.roomBean(r).getDeviceList();
    }

    /** The room the device is in, or null. */
    public RoomBean getDeviceRoomBean(String devId) {
        Device d = Cloud.visible(devId);
        Home h = d == null ? null : loadedHome(d.homeId);
        if (h != null) {
            for (long id : h.rooms) {
                Room r = Cloud.rooms.get(id);
                if (r.devIds.contains(devId)) {
                    return Cloud.roomBean(r);
                }
            }
        }
        return null;
    }

    private static Home loadedHome(long homeId) {
        return Cloud.loaded.contains(homeId) && Cloud.mine(homeId) != null ? Cloud.homes.get(homeId) : null;
    }
}
