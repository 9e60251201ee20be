/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.Cloud.Room;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's homes. */
public class HomeManager {
    /** Every home the user is a member of, with name, place and role (rooms and devices come with getHomeDetail). */
    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        if (Cloud.me() == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_LOGGED_IN[0], Cloud.NOT_LOGGED_IN[1]));
            return;
        }
        List<HomeBean> list = new ArrayList<>();
        for (Home h : Cloud.homes.values()) {
            if (Cloud.member(h, Cloud.currentUid) != null) {
                HomeBean bean = Cloud.homeBean(h);
                bean.setRooms(new ArrayList<>());
                bean.setDeviceList(new ArrayList<>());
                bean.setSharedDeviceList(new ArrayList<>());
                list.add(bean);
            }
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** A new home owned by the signed-in user (role 2), with a room for each name given. */
    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                           ITuyaHomeResultCallback callback) {
        if (Cloud.me() == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_LOGGED_IN[0], Cloud.NOT_LOGGED_IN[1]));
            return;
        }
        Home h = new Home();
        h.id = Cloud.newId();
        h.name = name;
        h.lon = lon;
        h.lat = lat;
        h.geoName = geoName == null ? "" : geoName;
        Cloud.homes.put(h.id, h);
        Cloud.addMember(h, Cloud.currentUid, 2);
        for (String roomName : rooms == null ? new ArrayList<String>() : rooms) {
            Room r = new Room();
            r.id = Cloud.newId();
            r.homeId = h.id;
            r.name = roomName;
            Cloud.rooms.put(r.id, r);
            h.rooms.add(r.id);
        }
        for (ITuyaHomeChangeListener l : new ArrayList<>(Cloud.changeListeners)) {
            Cloud.post(() -> l.onHomeAdded(h.id));
        }
        HomeBean bean = Cloud.homeBean(h);
        Cloud.post(() -> callback.onSuccess(bean));
    }

    public void registerTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        if (!Cloud.changeListeners.contains(listener)) {
            Cloud.changeListeners.add(listener);
        }
    }

    public void unRegisterTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        Cloud.changeListeners.remove(listener);
    }
}
