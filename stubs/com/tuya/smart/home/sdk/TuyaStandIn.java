/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Account;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.home.sdk.bean.scene.condition.property.EnumProperty;
import com.tuya.smart.home.sdk.bean.scene.condition.property.ValueProperty;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's own controls for runs and tests; the app never calls these. The cloud is
 * in-memory and static: call reset() before each test. Call on the main thread; answers to the
 * app come through the main looper.
 *
 * Accounts are a phone number (with its country code) or, when the text holds '@', an email.
 * A device's schema is a JSON array, one object a data point:
 * {"id": "101", "name": "Temperature", "mode": "ro"|"rw"|"wr" (default rw), "type": "obj"|"raw"
 * (default obj), "property": {"type": "value", "min": 0, "max": 3000, "scale": 1, "step": 1,
 * "unit": "℃"}} - or property {"type": "bool"}, {"type": "enum", "range": ["low", "high"]},
 * {"type": "string"}. Its dps map holds Integer, Boolean or String values by dp id.
 */
public final class TuyaStandIn {
    /** Forgets all accounts, homes, devices, scenes, timers, messages, shares, covers, cities and listeners. */
    public static void reset() {
        Cloud.reset();
    }

    /**
     * A registered account with one home of its own ("My Home", the account its owner), signed in
     * if signIn. Returns the home's id.
     */
    public static long addAccount(String countryCode, String account, String password, boolean signIn) {
        Account a = Cloud.register(countryCode, account, password);
        if (signIn) {
            Cloud.signIn(a);
        }
        return Cloud.firstHome(a.uid);
    }

    /** Signs the existing account in, as a login would. */
    public static void signIn(String countryCode, String account) {
        Cloud.signIn(Cloud.byKey(Cloud.key(countryCode, account)));
    }

    /** Makes an existing account a member of the home: role 0 member, 1 admin. */
    public static void addMember(long homeId, String countryCode, String account, int role) {
        String uid = Cloud.byKey(Cloud.key(countryCode, account)).uid;
        Cloud.addMember(Cloud.homes.get(homeId), uid, role);
        if (uid.equals(Cloud.currentUid)) {
            for (ITuyaHomeChangeListener l : new ArrayList<>(Cloud.changeListeners)) {
                Cloud.post(() -> l.onHomeAdded(homeId));
            }
        }
    }

    /** The code last "sent" to the account by a getValidateCode-style call, or null. */
    public static String sentCode(String countryCode, String account) {
        return Cloud.codes.get(Cloud.key(countryCode, account));
    }

    /** A device switched on near the phone, waiting for the app to pair it (first come, first paired). */
    public static void switchOnNearPhone(String devId, String productId, String name, Map<String, Object> dps, String schema) {
        Cloud.waiting.add(Cloud.newDevice(devId, productId, name, dps, schema));
    }

    /** A device paired straight into the home (in no room), online. Returns its bean. */
    public static DeviceBean addDevice(long homeId, String devId, String productId, String name, Map<String, Object> dps,
                                       String schema) {
        Device d = Cloud.newDevice(devId, productId, name, dps, schema);
        Home h = Cloud.homes.get(homeId);
        if (h == null) {
            throw new IllegalArgumentException("no home " + homeId);
        }
        Cloud.bind(d, h);
        return d.bean;
    }

    /** The device reports data points by itself (a probe's temperature, an alarm): as after publishDps. */
    public static void reportDps(String devId, Map<String, Object> dps) {
        Cloud.report(device(devId), dps);
    }

    /** The device goes on or off line; its listeners hear onStatusChanged / onDeviceStatusChanged. */
    public static void setOnline(String devId, boolean online) {
        Cloud.online(device(devId), online);
    }

    /** A paired device or one waiting near the phone. */
    private static Device device(String devId) {
        if (Cloud.devices.containsKey(devId)) {
            return Cloud.devices.get(devId);
        }
        for (Device d : Cloud.waiting) {
            if (d.bean.getDevId().equals(devId)) {
                return d;
            }
        }
        throw new IllegalArgumentException("no device " + devId);
    }

    /** A message to the account's message center (MSG_REPORT for device alarms), about device devId (may be null). */
    public static void postMessage(String countryCode, String account, MessageType type, String devId, String title,
                                   String content) {
        Cloud.message(Cloud.byKey(Cloud.key(countryCode, account)).uid, type, devId, title, content);
    }

    /** A cover picture URL new scenes can use ("tuya.m.linkage.res.cover.list"). */
    public static void addSceneCover(String url) {
        Cloud.covers.add(url);
    }

    /** A city weather conditions can watch; countryCode as the app passes it to getCityListByCountryCode. */
    public static void addCity(long cityId, String countryCode, String city, double lon, double lat) {
        PlaceFacadeBean bean = new PlaceFacadeBean();
        bean.setCityId(cityId);
        bean.setCountryCode(countryCode);
        bean.setCity(city);
        bean.setLon(lon);
        bean.setLat(lat);
        Cloud.cities.add(bean);
    }

    /** A weather kind measured in numbers, compared with "<", "==" or ">". */
    public static void addWeatherCondition(String type, String name, String icon, int min, int max, int step, String unit) {
        ValueProperty property = new ValueProperty();
        property.setMin(min);
        property.setMax(max);
        property.setStep(step);
        property.setUnit(unit);
        weather(type, name, icon, property, "<", "==", ">");
    }

    /** A weather kind with named values (key to display name). */
    public static void addWeatherCondition(String type, String name, String icon, Map<String, String> values) {
        EnumProperty property = new EnumProperty();
        property.setEnums(new HashMap<>(values));
        weather(type, name, icon, property, "==");
    }

    private static void weather(String type, String name, String icon, Object property, String... operators) {
        ConditionListBean bean = new ConditionListBean();
        bean.setType(type);
        bean.setEntityName(name);
        bean.setNewIcon(icon);
        bean.setOperators(Arrays.asList(operators));
        bean.setProperty(property);
        Cloud.weather.add(bean);
    }

    private TuyaStandIn() {
    }
}
