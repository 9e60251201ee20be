/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.Cloud.Room;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/** One home as the signed-in user may see and change it (changes need admin, dismissing needs the owner). */
class TuyaHome implements ITuyaHome {
    private final long homeId;

    TuyaHome(long homeId) {
        this.homeId = homeId;
    }

    /** The home with its rooms and devices; from now on the data cache answers for it. */
    @Override
    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        if (Cloud.mine(homeId) == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_HOME[0], Cloud.NO_HOME[1]));
            return;
        }
        Cloud.loaded.add(homeId);
        HomeBean bean = Cloud.homeBean(Cloud.homes.get(homeId));
        Cloud.post(() -> callback.onSuccess(bean));
    }

    /** The signed-in user's home if they may change it (role at least minRole), else null after failing cb. */
    private Home editable(int minRole, IResultCallback callback) {
        Member m = Cloud.mine(homeId);
        if (m == null || m.role < minRole) {
            Cloud.fail(callback, m == null ? Cloud.NO_HOME : Cloud.NO_PERMISSION);
            return null;
        }
        return Cloud.homes.get(homeId);
    }

    @Override
    public void updateHome(String name, double lon, double lat, String geoName, IResultCallback callback) {
        Home h = editable(1, callback);
        if (h != null) {
            h.name = name;
            h.lon = lon;
            h.lat = lat;
            h.geoName = geoName;
            Cloud.homeChanged(homeId);
            Cloud.ok(callback);
        }
    }

    @Override
    public void dismissHome(IResultCallback callback) {
        Home h = editable(2, callback);
        if (h != null) {
            Cloud.dropHome(h);
            Cloud.ok(callback);
        }
    }

    @Override
    public void addRoom(String name, ITuyaRoomResultCallback callback) {
        Member m = Cloud.mine(homeId);
        if (m == null || m.role < 1) {
            String[] error = m == null ? Cloud.NO_HOME : Cloud.NO_PERMISSION;
            Cloud.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        Room r = new Room();
        r.id = Cloud.newId();
        r.homeId = homeId;
        r.name = name;
        Cloud.rooms.put(r.id, r);
        Cloud.homes.get(homeId).rooms.add(r.id);
        Cloud.homeChanged(homeId);
        RoomBean bean = Cloud.roomBean(r);
        Cloud.post(() -> callback.onSuccess(bean));
    }

    /** The rooms in the given order; rooms left out keep their place after them. */
    @Override
    public void sortRoom(List<Long> roomIds, IResultCallback callback) {
        Home h = editable(1, callback);
        if (h != null) {
            List<Long> order = new ArrayList<>();
            for (Long id : roomIds) {
                if (h.rooms.contains(id) && !order.contains(id)) {
                    order.add(id);
                }
            }
            for (Long id : h.rooms) {
                if (!order.contains(id)) {
                    order.add(id);
                }
            }
            h.rooms.clear();
            h.rooms.addAll(order);
            Cloud.ok(callback);
        }
    }

    /** Takes the room out of the home; its devices stay in the home, in no room. */
    @Override
    public void removeRoom(long roomId, IResultCallback callback) {
        Home h = editable(1, callback);
        if (h == null) {
            return;
        }
        if (!h.rooms.remove(Long.valueOf(roomId))) {
            Cloud.fail(callback, Cloud.NOT_FOUND);
            return;
        }
        Cloud.rooms.remove(roomId);
        Cloud.homeChanged(homeId);
        Cloud.ok(callback);
    }

    @Override
    public void registerHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
        List<ITuyaHomeDeviceStatusListener> list = Cloud.homeListeners.get(homeId);
        if (list == null) {
            Cloud.homeListeners.put(homeId, list = new ArrayList<>());
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @Override
    public void unRegisterHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
        List<ITuyaHomeDeviceStatusListener> list = Cloud.homeListeners.get(homeId);
        if (list != null) {
            list.remove(listener);
        }
    }
}
