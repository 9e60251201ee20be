/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory cloud behind the stand-in: accounts, homes, rooms, members, devices, shares,
 * scenes, timers, messages and feedback. State is static, so every screen sees the same cloud;
 * TuyaStandIn.reset() empties it. Callers change it at once and answer through post().
 */
final class Cloud {
    static final class Account {
        String uid, key, countryCode, phone, email, password, nickName = "", headPic = "", timezoneId;
        int tempUnit = 1;
    }

    static final class Home {
        long id;
        String name, geoName = "";
        double lon, lat;
        final List<Long> rooms = new ArrayList<>();
        final List<Member> members = new ArrayList<>();
        final List<String> devIds = new ArrayList<>();
    }

    static final class Member {
        long id;
        String uid, name;
        int role;
    }

    static final class Room {
        long id, homeId;
        String name;
        final List<String> devIds = new ArrayList<>();
    }

    static final class Device {
        final DeviceBean bean = new DeviceBean();
        long homeId;
        Map<String, Object> firstDps;
        /** Every report: {time ms, dp id, value}. */
        final List<Object[]> log = new ArrayList<>();
    }

    static final class Share {
        long id, homeId;
        String fromUid, toUid, remark;
        final Set<String> devIds = new LinkedHashSet<>();
    }

    static final class Message {
        MessageType type;
        MessageBean bean;
    }

    static final class FeedbackThread {
        String hdId, title;
        int hdType;
        final List<FeedbackMsgBean> msgs = new ArrayList<>();
    }

    static long nextId;
    static String currentUid;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Verification code last sent to an account key. */
    static final Map<String, String> codes = new HashMap<>();
    static final Map<Long, Home> homes = new LinkedHashMap<>();
    static final Map<Long, Room> rooms = new HashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    /** Devices switched on near the phone, waiting to be paired, first come first paired. */
    static final List<Device> waiting = new ArrayList<>();
    static final Map<String, Long> tokens = new HashMap<>();
    /** Homes whose detail was fetched since sign-in: the data cache answers for these. */
    static final Set<Long> loaded = new HashSet<>();
    static final Map<Long, List<ITuyaHomeDeviceStatusListener>> homeListeners = new HashMap<>();
    static final List<ITuyaHomeChangeListener> changeListeners = new ArrayList<>();
    static final Map<String, List<TuyaDevice>> handles = new HashMap<>();
    static final List<Share> shares = new ArrayList<>();
    /** Scenes in the order of their home's list, with the home each belongs to. */
    static final Map<String, SceneBean> scenes = new LinkedHashMap<>();
    static final Map<String, Long> sceneHome = new HashMap<>();
    /** Timers by devId + "/" + task name. */
    static final Map<String, List<Timer>> timers = new HashMap<>();
    static final Map<String, List<Message>> messages = new HashMap<>();
    static final Map<String, Map<String, FeedbackThread>> feedback = new HashMap<>();
    static final List<String> covers = new ArrayList<>();
    static final List<PlaceFacadeBean> cities = new ArrayList<>();
    static final List<ConditionListBean> weather = new ArrayList<>();

    static {
        reset();
    }

    /**
     * Accounts, homes, devices and all other data live only in these static collections inside the
     * app's process, so everything is lost when the process ends. The Tuya SDK keeps this data on
     * Tuya's cloud servers instead.
     */
    static void reset() {
        nextId = 1000;
        currentUid = null;
        for (Map<?, ?> map : new Map<?, ?>[]{accounts, codes, homes, rooms, devices, tokens, homeListeners,
                handles, scenes, sceneHome, timers, messages, feedback}) {
            map.clear();
        }
        for (java.util.Collection<?> list : new java.util.Collection<?>[]{waiting, loaded, changeListeners, shares,
                covers, cities, weather}) {
            list.clear();
        }
    }

    static long newId() {
        return ++nextId;
    }

    static void post(Runnable r) {
        // Each answer is queued on the main looper, so it arrives after the calling method has
        // returned. Unlike the Tuya SDK, there is no network round trip, and the change being
        // reported has already been made.
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(IResultCallback cb) {
        post(() -> cb.onSuccess());
    }

    static void fail(IResultCallback cb, String[] error) {
        post(() -> cb.onError(error[0], error[1]));
    }

    // Errors: {code, message}.
    static final String[] NOT_LOGGED_IN = {"NOT_LOGGED_IN", "Please log in first"};
    static final String[] NO_ACCOUNT = {"USER_NOT_EXIST", "The account does not exist"};
    static final String[] WRONG_PASSWORD = {"PASSWORD_WRONG", "Wrong password"};
    static final String[] WRONG_CODE = {"CODE_WRONG", "Wrong verification code"};
    static final String[] ACCOUNT_EXISTS = {"USER_EXISTS", "The account is already registered"};
    static final String[] NO_HOME = {"HOME_NOT_FOUND", "The home does not exist"};
    static final String[] NO_PERMISSION = {"NO_PERMISSION", "No permission"};
    static final String[] NO_DEVICE = {"DEVICE_NOT_FOUND", "The device does not exist"};
    static final String[] OFFLINE = {"DEVICE_OFFLINE", "The device is offline"};
    static final String[] NOT_FOUND = {"NOT_FOUND", "Not found"};

    // ---- accounts

    /** An email in lower case, or a phone as "countryCode-phone". */
    static String key(String countryCode, String account) {
        if (account == null) {
            return null;
        }
        account = account.trim();
        return account.contains("@") ? account.toLowerCase() : countryCode + "-" + account;
    }

    static Account byKey(String key) {
        for (Account a : accounts.values()) {
            if (a.key.equals(key)) {
                return a;
            }
        }
        return null;
    }

    static Account me() {
        return currentUid == null ? null : accounts.get(currentUid);
    }

    /** The phone ("countryCode-phone") or the email. */
    static String name(Account a) {
        return a.phone != null ? a.key : a.email;
    }

    static User user(Account a) {
        User u = new User();
        u.setUid(a.uid);
        u.setEmail(a.email == null ? "" : a.email);
        u.setMobile(a.phone == null ? "" : a.key);
        u.setPhoneCode(a.countryCode);
        u.setNickName(a.nickName);
        u.setHeadPic(a.headPic);
        u.setTempUnit(a.tempUnit);
        u.setTimezoneId(a.timezoneId);
        return u;
    }

    /** A new account with one home of its own. */
    static Account register(String countryCode, String account, String password) {
        Account a = new Account();
        a.uid = "u" + newId();
        a.key = key(countryCode, account);
        a.countryCode = countryCode;
        if (account.contains("@")) {
            a.email = account.trim();
        } else {
            a.phone = account.trim();
        }
        a.password = password;
        a.timezoneId = java.util.TimeZone.getDefault().getID();
        accounts.put(a.uid, a);
        Home h = new Home();
        h.id = newId();
        h.name = "My Home";
        homes.put(h.id, h);
        addMember(h, a.uid, 2);
        return a;
    }

    /** Sends a new code to the account key and keeps it. */
    static void sendCode(String key) {
        // Unlike the Tuya SDK, no SMS or email is sent. The code is only stored for takeCode to
        // match, and %06d zero-pads it (for example, 42 becomes "000042").
        codes.put(key, String.format("%06d", new java.util.Random().nextInt(1000000)));
    }

    /** True once for the code last sent to key. */
    static boolean takeCode(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    static void signIn(Account a) {
        currentUid = a.uid;
        loaded.clear();
    }

    // ---- homes and members

    static Member addMember(Home h, String uid, int role) {
        Member m = new Member();
        m.id = newId();
        m.uid = uid;
        m.role = role;
        h.members.add(m);
        return m;
    }

    static Member member(Home h, String uid) {
        if (h != null && uid != null) {
            for (Member m : h.members) {
                if (m.uid.equals(uid)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The signed-in user's membership of the home, or null. */
    static Member mine(long homeId) {
        return member(homes.get(homeId), currentUid);
    }

    static Home homeOfMember(long memberId) {
        for (Home h : homes.values()) {
            for (Member m : h.members) {
                if (m.id == memberId) {
                    return h;
                }
            }
        }
        return null;
    }

    /** The first home of the user. */
    static long firstHome(String uid) {
        for (Home h : homes.values()) {
            if (member(h, uid) != null) {
                return h.id;
            }
        }
        return 0;
    }

    static List<DeviceBean> homeDevices(Home h) {
        List<DeviceBean> list = new ArrayList<>();
        for (String id : h.devIds) {
            list.add(view(devices.get(id)));
        }
        return list;
    }

    /** Devices others shared with the signed-in user; every home of theirs lists them apart. */
    static List<DeviceBean> sharedDevices() {
        List<DeviceBean> list = new ArrayList<>();
        for (Share s : shares) {
            if (s.toUid.equals(currentUid)) {
                for (String id : s.devIds) {
                    list.add(view(devices.get(id)));
                }
            }
        }
        return list;
    }

    static RoomBean roomBean(Room r) {
        RoomBean bean = new RoomBean();
        bean.setRoomId(r.id);
        bean.setName(r.name);
        List<DeviceBean> list = new ArrayList<>();
        for (String id : r.devIds) {
            list.add(view(devices.get(id)));
        }
        bean.setDeviceList(list);
        return bean;
    }

    static HomeBean homeBean(Home h) {
        HomeBean bean = new HomeBean();
        bean.setHomeId(h.id);
        bean.setName(h.name);
        bean.setLon(h.lon);
        bean.setLat(h.lat);
        bean.setGeoName(h.geoName);
        Member m = member(h, currentUid);
        bean.setRole(m == null ? 0 : m.role);
        List<RoomBean> list = new ArrayList<>();
        for (long id : h.rooms) {
            list.add(roomBean(rooms.get(id)));
        }
        bean.setRooms(list);
        bean.setDeviceList(homeDevices(h));
        bean.setSharedDeviceList(sharedDevices());
        return bean;
    }

    /** Forgets a home with its rooms, scenes and devices; the devices wait to be paired again. */
    static void dropHome(Home h) {
        homes.remove(h.id);
        for (long id : h.rooms) {
            rooms.remove(id);
        }
        for (String id : new ArrayList<>(h.devIds)) {
            unbind(devices.get(id), false);
        }
        for (String id : new ArrayList<>(scenes.keySet())) {
            if (sceneHome.get(id) == h.id) {
                scenes.remove(id);
                sceneHome.remove(id);
            }
        }
        for (ITuyaHomeChangeListener l : new ArrayList<>(changeListeners)) {
            post(() -> l.onHomeRemoved(h.id));
        }
    }

    static void homeChanged(long homeId) {
        for (ITuyaHomeChangeListener l : new ArrayList<>(changeListeners)) {
            post(() -> l.onHomeInfoChanged(homeId));
        }
    }

    /** Tells the home change listeners the devices shared with the signed-in user now. */
    static void sharesChanged() {
        List<DeviceBean> list = sharedDevices();
        for (ITuyaHomeChangeListener l : new ArrayList<>(changeListeners)) {
            post(() -> l.onSharedDeviceList(list));
        }
    }

    // ---- devices

    static boolean sharedWith(String uid, String devId) {
        for (Share s : shares) {
            if (s.toUid.equals(uid) && s.devIds.contains(devId)) {
                return true;
            }
        }
        return false;
    }

    /** The device if the signed-in user has it in a home or was given it by a share. */
    static Device visible(String devId) {
        Device d = devId == null ? null : devices.get(devId);
        if (d == null || currentUid == null || (mine(d.homeId) == null && !sharedWith(currentUid, devId))) {
            return null;
        }
        return d;
    }

    static DeviceBean view(Device d) {
        d.bean.setIsShare(mine(d.homeId) == null);
        return d.bean;
    }

    /** True if the signed-in user is admin or owner of the device's home. */
    static boolean admin(Device d) {
        Member m = mine(d.homeId);
        return m != null && m.role >= 1;
    }

    static Device newDevice(String devId, String productId, String name, Map<String, Object> dps, String schema) {
        Device d = new Device();
        d.bean.setDevId(devId);
        d.bean.setProductId(productId);
        d.bean.setName(name);
        d.bean.setIconUrl("");
        d.firstDps = dps == null ? new LinkedHashMap<>() : new LinkedHashMap<>(dps);
        d.bean.getDps().putAll(d.firstDps);
        if (schema != null) {
            com.alibaba.fastjson.JSONArray list = JSON.parseArray(schema);
            for (int i = 0; i < list.size(); i++) {
                com.alibaba.fastjson.JSONObject item = list.getJSONObject(i);
                com.alibaba.fastjson.JSONObject property = item.getJSONObject("property");
                com.tuya.smart.android.device.bean.SchemaBean s = new com.tuya.smart.android.device.bean.SchemaBean();
                s.setId(item.getString("id"));
                s.setName(item.containsKey("name") ? item.getString("name") : item.getString("code"));
                s.setMode(item.containsKey("mode") ? item.getString("mode") : "rw");
                s.setType(item.containsKey("type") ? item.getString("type") : "obj");
                s.setSchemaType(item.containsKey("schemaType") ? item.getString("schemaType")
                        : property == null ? null : property.getString("type"));
                s.setProperty(property == null ? "{}" : property.toJSONString());
                d.bean.getSchemaMap().put(s.getId(), s);
            }
        }
        return d;
    }

    /** Puts a device into a home (no room), in the time zone of the home's owner. */
    static void bind(Device d, Home h) {
        devices.put(d.bean.getDevId(), d);
        waiting.remove(d);
        d.homeId = h.id;
        h.devIds.add(d.bean.getDevId());
        d.bean.setIsOnline(true);
        for (Member m : h.members) {
            if (m.role == 2) {
                d.bean.setTimezoneId(accounts.get(m.uid).timezoneId);
            }
        }
    }

    /** Takes a device out of its home, rooms, shares and scenes' homes; it then waits to be paired again. */
    static void unbind(Device d, boolean factory) {
        String devId = d.bean.getDevId();
        Home h = homes.get(d.homeId);
        if (h != null) {
            h.devIds.remove(devId);
            for (long id : h.rooms) {
                rooms.get(id).devIds.remove(devId);
            }
        }
        for (Share s : shares) {
            s.devIds.remove(devId);
        }
        for (String key : new ArrayList<>(timers.keySet())) {
            if (key.startsWith(devId + "/")) {
                timers.remove(key);
            }
        }
        devices.remove(devId);
        d.homeId = 0;
        if (factory) {
            d.bean.getDps().clear();
            d.bean.getDps().putAll(d.firstDps);
        }
        for (TuyaDevice handle : handles(devId)) {
            post(() -> {
                IDevListener l = handle.listener;
                if (l != null) {
                    l.onRemoved(devId);
                }
            });
        }
        waiting.add(d);
    }

    static List<TuyaDevice> handles(String devId) {
        List<TuyaDevice> list = handles.get(devId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Listeners of the homes that show the device: its own and every home of each user it is shared with. */
    static List<ITuyaHomeDeviceStatusListener> homeListenersOf(Device d) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(d.homeId);
        for (Share s : shares) {
            if (s.devIds.contains(d.bean.getDevId())) {
                for (Home h : homes.values()) {
                    if (member(h, s.toUid) != null) {
                        ids.add(h.id);
                    }
                }
            }
        }
        List<ITuyaHomeDeviceStatusListener> list = new ArrayList<>();
        for (long id : ids) {
            if (homeListeners.containsKey(id)) {
                list.addAll(homeListeners.get(id));
            }
        }
        return list;
    }

    /** The device reports data points: they land in its bean and log, and go to its listeners as JSON. */
    static void report(Device d, Map<String, Object> dps) {
        long now = System.currentTimeMillis();
        String devId = d.bean.getDevId();
        d.bean.getDps().putAll(dps);
        d.bean.setDpMaxTime(now);
        for (Map.Entry<String, Object> e : dps.entrySet()) {
            d.log.add(new Object[]{now, e.getKey(), e.getValue()});
        }
        String json = JSON.toJSONString(dps);
        for (TuyaDevice handle : handles(devId)) {
            post(() -> {
                IDevListener l = handle.listener;
                if (l != null) {
                    l.onDpUpdate(devId, json);
                }
            });
        }
        for (ITuyaHomeDeviceStatusListener l : homeListenersOf(d)) {
            post(() -> l.onDeviceDpUpdate(devId, json));
        }
    }

    static void online(Device d, boolean online) {
        String devId = d.bean.getDevId();
        d.bean.setIsOnline(online);
        for (TuyaDevice handle : handles(devId)) {
            post(() -> {
                IDevListener l = handle.listener;
                if (l != null) {
                    l.onStatusChanged(devId, online);
                }
            });
        }
        for (ITuyaHomeDeviceStatusListener l : homeListenersOf(d)) {
            post(() -> l.onDeviceStatusChanged(devId, online));
        }
    }

    static void infoChanged(Device d) {
        String devId = d.bean.getDevId();
        for (TuyaDevice handle : handles(devId)) {
            post(() -> {
                IDevListener l = handle.listener;
                if (l != null) {
                    l.onDevInfoUpdate(devId);
                }
            });
        }
        for (ITuyaHomeDeviceStatusListener l : homeListenersOf(d)) {
            post(() -> l.onDeviceInfoUpdate(devId));
        }
    }

    // ---- scenes and messages

    /** Runs a scene's tasks: sets device data points, switches automations, runs other scenes, pushes messages. */
    static void run(SceneBean scene, int depth) {
        // Scenes run here inside the app rather than on Tuya's cloud. A depth cap of 8 stops
        // ruleTrigger chains, so two scenes that trigger each other end after a few levels instead
        // of recursing forever.
        if (scene.getActions() == null || depth > 8) {
            return;
        }
        for (SceneTask task : scene.getActions()) {
            String executor = String.valueOf(task.getActionExecutor());
            SceneBean target = task.getEntityId() == null ? null : scenes.get(task.getEntityId());
            if (executor.equals("dpIssue")) {
                Device d = devices.get(task.getEntityId());
                if (d != null && d.bean.getIsOnline() && task.getExecutorProperty() != null) {
                    report(d, new LinkedHashMap<>(task.getExecutorProperty()));
                }
            } else if (target != null && (executor.equals("ruleEnable") || executor.equals("ruleDisable"))) {
                target.setEnabled(executor.equals("ruleEnable"));
            } else if (target != null && executor.equals("ruleTrigger")) {
                run(target, depth + 1);
            } else if (executor.equals("appPushTrigger")) {
                for (Member m : homes.get(sceneHome.get(scene.getId())).members) {
                    message(m.uid, MessageType.MSG_NOTIFY, null, scene.getName(), scene.getName());
                }
            }
        }
    }

    static void message(String uid, MessageType type, String devId, String title, String content) {
        Message m = new Message();
        m.type = type;
        m.bean = new MessageBean();
        m.bean.setId(String.valueOf(newId()));
        m.bean.setMsgSrcId(devId);
        m.bean.setMsgTypeContent(title);
        m.bean.setMsgContent(content);
        Device d = devId == null ? null : devices.get(devId);
        m.bean.setIcon(d == null ? "" : d.bean.getIconUrl());
        m.bean.setTime((int) (System.currentTimeMillis() / 1000));
        m.bean.setHasNotRead(true);
        List<Message> box = messages.get(uid);
        if (box == null) {
            messages.put(uid, box = new ArrayList<>());
        }
        box.add(0, m);
    }

    /** A deep copy, so what the app holds and what the cloud holds stay apart. */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Cloud() {
    }
}
