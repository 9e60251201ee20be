/*
 * Robolectric tests that drive the Wi-Fi home screen (WifiActivity) against TuyaHomeSdk data
 * prepared through TuyaStandIn and an in-process StubServer that plays the vendor API. Each test
 * builds its data first, then calls startHome, which creates the activity and waits until the
 * device list has rendered. It then reads or clicks views, and checks the started intents,
 * preferences, dialogs or the server's recorded state. Because SDK callbacks and HTTP replies are
 * delivered through the main looper, every action is followed by idle or idleUntil before anything
 * is asserted.
 */
package com.valbenia.smartpro.home.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.wifi.activity.WeatherActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.base.services.WifiDataService;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.device.wifi.common.activity.CommonDeviceActivity;
import com.valbenia.smartpro.device.wifi.common.activity.HomeReceivedShareActivity;
import com.valbenia.smartpro.retrofit.ApiClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The Robolectric runner gives each test a fresh Application and main looper, so preferences and
 * started intents do not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiHomeTest {
    static final String ME = "cook@example.com";
    /**
     * This is the application that Robolectric builds for the current test, and it is used both to
     * resolve strings and to read the shadow's record of started activities and services.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server = new StubServer();
    /**
     * This stays null until startHome runs, so stop() only tears down an activity that was
     * actually created, and a test that destroys the activity itself resets it to null.
     */
    ActivityController<WifiActivity> controller;
    long homeId;

    @Before
    public void signedInWithTwoDevices() throws Exception {
        // Clearing TuyaStandIn first keeps accounts, devices and shares from an earlier test out
        // of this one.
        TuyaStandIn.reset();
        // Port 0 lets the server pick a free port, and url() then reports the one it chose.
        server.start(0);
        // ApiClient reads this system property for its base URL, so the app's HTTP calls reach the
        // stub server and not a real host.
        System.setProperty(ApiClient.API_URL_SETTING, server.url());
        homeId = TuyaStandIn.addAccount("1", ME, "secret1", true);
        // a BBQ thermometer reading 77 F on probe 1, and an ITC-308 controller that is off line
        TuyaStandIn.addDevice(homeId, "grill", "x6oarivkdgru1upf", "Grill",
                dps("19", "f", "111", 0, "105", 0, "107", 7712, "108", 0, "109", 0, "110", 0), "[]");
        TuyaStandIn.addDevice(homeId, "fridge", "B0eP8qYAdpUo4yR9", "Fridge",
                dps("101", "C", "104", 235, "116", 743, "12", 0), "[]");
        // Marking the fridge offline makes one card show the offline status and its cover view.
        TuyaStandIn.setOnline("fridge", false);
    }

    @After
    public void stop() {
        if (controller != null) {
            // Walking through pause, stop and destroy in that order mirrors a real teardown, so
            // the activity's unregister and cleanup code runs before the server goes away.
            controller.pause().stop().destroy();
        }
        // The property is cleared before the server stops, so no later test inherits a URL that
        // points at a closed port.
        System.clearProperty(ApiClient.API_URL_SETTING);
        server.stop();
    }

    /**
     * Arguments alternate key and value, for example dps("1", true) gives {"1"=true}; an odd count
     * throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    static Map<String, Object> dps(Object... pairs) {
        Map<String, Object> dps = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            dps.put((String) pairs[i], pairs[i + 1]);
        }
        return dps;
    }

    /** Runs the main looper (and lets the stub server answer) until done, at most 20 s. */
    static void idleUntil(BooleanSupplier done) {
        // The loop runs at most 200 rounds, each advancing the looper clock by 100 ms, which adds
        // up to the 20 s budget; the check runs before each round, so a condition that is already
        // true costs nothing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives the server's own threads time to reply, since
                // advancing the looper clock does not move their time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final assert turns a timeout into a test failure instead of letting the test go on
        // with stale views.
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // This advances the main looper by one second without checking any condition, and is
        // enough when the awaited work is already queued or its delay is short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the home screen as the splash screen does after login. */
    WifiActivity startHome(Intent extras) {
        // setup() runs create, start, postCreate, resume and visible; setClass changes the Intent
        // passed in, so the extras and the target travel together.
        controller = Robolectric.buildActivity(WifiActivity.class, extras.setClass(app, WifiActivity.class)).setup();
        // The wait ends on either the Grill card or the empty placeholder, so it also works for a
        // home whose list is empty.
        idleUntil(() -> deviceRow("Grill") != null || emptyRow() != null);
        return controller.get();
    }

    RecyclerView devices() {
        return controller.get().findViewById(R.id.home_recycleview);
    }

    /** The device card showing this name, or null. */
    View deviceRow(String name) {
        // Only attached child views are searched, so a card scrolled out of the RecyclerView's
        // viewport is not found and the method returns null.
        RecyclerView list = devices();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView nameText = list.getChildAt(i).findViewById(R.id.device_name);
            // contentEquals compares against the CharSequence from getText, which may be styled
            // text and not a String, and the first matching card wins.
            if (nameText != null && name.contentEquals(nameText.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    View emptyRow() {
        RecyclerView list = devices();
        // findViewById searches the whole list, so this returns the placeholder wherever it sits
        // among the rows, and null while the list is not yet inflated.
        return list == null ? null : list.findViewById(R.id.empty_device_add);
    }

    /**
     * This throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * row lacks it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text. */
    static View withText(View root, String text) {
        // The search is depth-first, with the root checked before its children, and it returns the
        // first view whose whole text equals the given text; partial matches do not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The callback is handed to the SDK call, the looper is idled once, and whatever onSuccess
     * stored is returned; the result is null if success has not arrived within that second.
     */
    static <T> T answer(Consumer<ITuyaResultCallback<T>> call) {
        // A one-slot array is used because the anonymous callback can only capture effectively
        // final locals, yet it has to hand a value back out.
        Object[] box = new Object[1];
        call.accept(new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                box[0] = result;
            }

            @Override
            public void onError(String code, String error) {
                // Any SDK error fails the test at once, with the SDK's message as the reason.
                throw new AssertionError(error);
            }
        });
        // Callbacks are delivered through the main looper, so the result slot stays empty until
        // the looper runs.
        idle();
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    /**
     * This is a shared callback for SDK calls whose success carries no value; it ignores success
     * and fails the test on error.
     */
    public static final IResultCallback OK = new IResultCallback() {
        @Override
        public void onError(String code, String error) {
            throw new AssertionError(error);
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * The room is created first and the devices are then assigned to the returned room id, with
     * the looper idled after each step so that id[0] holds the new id before any device is added.
     */
    long addRoom(String name, String... devIds) {
        // A one-slot array lets the anonymous callback store the room id that the method returns.
        long[] id = new long[1];
        TuyaHomeSdk.newHomeInstance(homeId).addRoom(name, new ITuyaRoomResultCallback() {
            @Override
            public void onSuccess(RoomBean bean) {
                id[0] = bean.getRoomId();
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        // With no device ids the room is created empty, as Cellar is in roomTabsFilterTheDevices.
        for (String devId : devIds) {
            TuyaHomeSdk.newRoomInstance(id[0]).addDevice(devId, OK);
            idle();
        }
        return id[0];
    }

    /** A scene run by hand, pinned to the home page or not. */
    SceneBean scene(String name, boolean pinned, SceneTask task) {
        // The explicit type witness is needed because T cannot be inferred from the lambda alone;
        // the scene holds the single given task.
        return WifiHomeTest.<SceneBean>answer(cb -> TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, name,
                pinned, "", null, Arrays.asList(task), 1, cb));
    }

    @Test
    public void theHomeListsItsDevicesWithStateAndValues() {
        startHome(new Intent());
        assertEquals("My Home", ((TextView) controller.get().findViewById(R.id.homepage_home_name)).getText().toString());
        View grill = deviceRow("Grill");
        assertEquals(app.getString(R.string.normal_online), text(grill, R.id.device_status));
        assertEquals("77", text(grill, R.id.homepage_device_temp));
        assertEquals("\u2109", text(grill, R.id.homepage_device_temp_unit));
        assertEquals("1", text(grill, R.id.tv_probe_number));
        View fridge = deviceRow("Fridge");
        assertEquals(app.getString(R.string.normal_offline), text(fridge, R.id.device_status));
        assertEquals(View.VISIBLE, fridge.findViewById(R.id.ll_device_offline_cover).getVisibility());
        // the home's devices are also sent to the vendor API for push
        String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
        // The upload runs after the list is shown, so the test waits until the server state has an
        // entry under the user's uid before it compares.
        idleUntil(() -> JSON.parseObject(server.state()).getJSONObject("devices").containsKey(uid));
        // The expected array lists grill before fridge, which is the order the devices were added
        // in the @Before method.
        assertEquals("[{\"dev_id\":\"grill\"},{\"dev_id\":\"fridge\"}]",
                JSON.parseObject(server.state()).getJSONObject("devices").getJSONArray(uid).toJSONString());
    }

    @Test
    public void readingsRefreshWhileTheWeatherServiceDoesNotAnswer() {
        // no weather is stored for the home, so the weather service answers 404
        startHome(new Intent());
        assertEquals("77", text(deviceRow("Grill"), R.id.homepage_device_temp));
        // Reporting dp 107 as 10012 gives 100.1 F, which is shown as 100, so the wait can only end
        // once the pushed value reaches the card.
        TuyaStandIn.reportDps("grill", dps("107", 10012));
        TuyaStandIn.setOnline("fridge", true);
        // probe 1: 10012 / 10 / 10.0 = 100.1 F
        idleUntil(() -> "100".equals(text(deviceRow("Grill"), R.id.homepage_device_temp)));
        assertEquals(app.getString(R.string.normal_online), text(deviceRow("Fridge"), R.id.device_status));
        // and again after the home was left and came back
        controller.pause().resume();
        TuyaStandIn.reportDps("grill", dps("107", 11012));
        idleUntil(() -> "110".equals(text(deviceRow("Grill"), R.id.homepage_device_temp)));
    }

    /**
     * A second account owns a home that ME joins as a member, so the home picker offers two homes.
     */
    @Test
    public void switchingTheHomeReloadsTheList() {
        long beach = TuyaStandIn.addAccount("1", "friend@example.com", "secret2", false);
        TuyaStandIn.addMember(beach, "1", ME, 1);
        // The rename matters because the picker is searched by the text Beach House.
        TuyaHomeSdk.newHomeInstance(beach).updateHome("Beach House", 0, 0, "", OK);
        TuyaStandIn.addDevice(beach, "fan", "unknownProduct1", "Fan", dps("1", true), "[]");
        idle();
        WifiActivity home = startHome(new Intent());
        // Tapping the home name opens the picker dialog, which is then fetched as the latest
        // dialog.
        home.findViewById(R.id.homepage_home_name).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((View) withText(picker.findViewById(R.id.homepage_more_scroll_container), "Beach House").getParent()).performClick();
        // The fan card appears only once the new home's devices have loaded.
        idleUntil(() -> deviceRow("Fan") != null);
        assertEquals("Beach House", ((TextView) home.findViewById(R.id.homepage_home_name)).getText().toString());
        assertNull(deviceRow("Grill"));
        // The chosen home id is stored under homeId in the app's private preferences, and the
        // assertion uses 0 as the missing default.
        assertEquals(beach, app.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE).getLong("homeId", 0));
    }

    @Test
    public void roomTabsFilterTheDevices() {
        // Patio holds the grill and Cellar holds nothing, which covers a filtered list and an
        // empty one.
        addRoom("Patio", "grill");
        addRoom("Cellar");
        WifiActivity home = startHome(new Intent());
        View tabs = home.findViewById(R.id.homepage_slide_tab);
        // Each tab is found by its visible text and clicked, then the looper is idled so the list
        // rebinds.
        withText(tabs, "Patio").performClick();
        idle();
        assertNotNull(deviceRow("Grill"));
        assertNull(deviceRow("Fridge"));
        // an empty room shows the placeholder, which leads to adding a device to this home
        withText(tabs, "Cellar").performClick();
        idle();
        assertNull(deviceRow("Grill"));
        // The placeholder click starts the device type screen, which is checked by class name and
        // by the current home id.
        emptyRow().performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valbenia.smartpro.config.wifi.common.activity.WifiDeviceTypeActivity", add.getComponent().getClassName());
        assertEquals(homeId, add.getLongExtra("homeId", 0));
        // The all-devices tab is found through its string resource and brings the unfiltered list
        // back.
        withText(tabs, app.getString(R.string.normal_all_device)).performClick();
        idle();
        assertNotNull(deviceRow("Fridge"));
    }

    @Test
    public void aTapOnADeviceOpensItsPage() {
        // The lamp's product id is not one of the known ones, so its tap is expected to open the
        // common device page.
        TuyaStandIn.addDevice(homeId, "lamp", "unknownProduct1", "Lamp", dps("1", true), "[]");
        startHome(new Intent());
        idleUntil(() -> deviceRow("Lamp") != null);
        // The click goes to the inner device_item_layout, which is the view carrying the listener,
        // and not to the card root.
        deviceRow("Grill").findViewById(R.id.device_item_layout).performClick();
        idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BBQActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("grill", page.getStringExtra("devId"));
        assertEquals(homeId, page.getLongExtra("homeId", 0));
        // The grill is online in the @Before data, so isOnline must be true; false is only the
        // default when the extra is missing.
        assertTrue(page.getBooleanExtra("isOnline", false));
        deviceRow("Lamp").findViewById(R.id.device_item_layout).performClick();
        idle();
        assertEquals(CommonDeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // once the grill is removed, the rows below it still open their own device
        TuyaHomeSdk.newDeviceInstance("grill").removeDevice(OK);
        // Removing the grill shifts the lamp to a new position, so the next click shows that the
        // tap uses the row's current position.
        idleUntil(() -> deviceRow("Grill") == null);
        deviceRow("Lamp").findViewById(R.id.device_item_layout).performClick();
        idle();
        assertEquals("lamp", shadowOf(app).getNextStartedActivity().getStringExtra("devId"));
    }

    @Test
    public void theWeatherAtTheHomeIsShown() {
        // Longitude 13.4 and latitude 52.5 have to match the lon and lat of the weather entry
        // loaded next, or the server has no weather for this home.
        TuyaHomeSdk.newHomeInstance(homeId).updateHome("My Home", 13.4, 52.5, "Berlin", OK);
        server.load("{\"weather\":[{\"lon\":13.4,\"lat\":52.5,\"data\":{\"main\":{\"temp\":293.25,\"humidity\":40},"
                + "\"wind\":{\"speed\":3.5},\"sys\":{\"sunrise\":1700000000,\"sunset\":1700030000},"
                + "\"weather\":[{\"description\":\"light rain\",\"icon\":\"10d\"}]}}]}");
        WifiActivity home = startHome(new Intent());
        TextView temp = home.findViewById(R.id.homepage_temp);
        // The temperature text is empty until the weather reply has been handled, so the wait ends
        // on any text at all.
        idleUntil(() -> temp.getText().length() > 0);
        // 293.25 K is 20.1 C, shown cut to one decimal in the user's unit (Celsius)
        assertEquals("20.1", temp.getText().toString());
        assertEquals("\u2103", ((TextView) home.findViewById(R.id.homepage_temp_unit)).getText().toString());
        assertEquals("light rain", ((TextView) home.findViewById(R.id.homepage_weather)).getText().toString());
        // The drawable is checked through the resource id it was created from, which shows how the
        // icon code 10d maps to an icon.
        assertEquals(R.mipmap.icon_weather_light_rain,
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.homepage_weather_icon)).getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.ll_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWeatherTemperatureIsConvertedFromKelvin() {
        // This is the same setup as the previous test, but 293.12 K gives 19.97 C, which cutting
        // shows as 19.9 while rounding would show 20.0.
        TuyaHomeSdk.newHomeInstance(homeId).updateHome("My Home", 13.4, 52.5, "Berlin", OK);
        server.load("{\"weather\":[{\"lon\":13.4,\"lat\":52.5,\"data\":{\"main\":{\"temp\":293.12,\"humidity\":40},"
                + "\"wind\":{\"speed\":3.5},\"sys\":{\"sunrise\":1700000000,\"sunset\":1700030000},"
                + "\"weather\":[{\"description\":\"light rain\",\"icon\":\"10d\"}]}}]}");
        WifiActivity home = startHome(new Intent());
        TextView temp = home.findViewById(R.id.homepage_temp);
        idleUntil(() -> temp.getText().length() > 0);
        // 293.12 K is 19.97 C
        assertEquals("19.9", temp.getText().toString());
        home.findViewById(R.id.ll_weather).performClick();
        // The intent started by the weather click is used to build WeatherActivity, so the detail
        // page gets exactly the extras the home page passed.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The detail page must show the same cut value as the home page, followed by the Celsius
        // unit string.
        assertEquals("19.9" + weather.getString(R.string.personal_temperature_celsius), ((TextView) weather.findViewById(R.id.tv_outdoor_temp)).getText().toString());
    }

    @Test
    public void aPinnedSceneRunsFromTheHome() {
        // The task sets dp 105 of the grill to 1, a change that the last assertion can observe.
        SceneTask on = SceneTask.createDpTask("grill", dps("105", 1));
        SceneBean scene = scene("Alarm test", true, on);
        // The unpinned scene exists only to show that the strip holds pinned scenes alone, so its
        // count is 1.
        scene("Not pinned", false, on);
        WifiActivity home = startHome(new Intent());
        RecyclerView strip = home.findViewById(R.id.homepage_scene_list);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(scene.getName(), text(strip.getChildAt(0), R.id.homepage_scene_name));
        // Clicking the scene's background runs it and opens a dialog that names the scene and
        // lists its one action.
        strip.getChildAt(0).findViewById(R.id.homepage_scene_bg).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alarm test", ((TextView) dialog.findViewById(R.id.scene_name)).getText().toString());
        assertEquals(1, ((ListView) dialog.findViewById(R.id.action_list)).getAdapter().getCount());
        // After the scene runs, the device data in the SDK holds 1 for dp 105.
        assertEquals(1, TuyaHomeSdk.getDataInstance().getDeviceBean("grill").getDps().get("105"));
    }

    @Test
    public void devicesSharedWithMeLeadToTheirSharers() {
        // The friend's account owns its own home, from which the smoker is shared to ME.
        long friendHome = TuyaStandIn.addAccount("1", "friend@example.com", "secret2", true);
        TuyaStandIn.addDevice(friendHome, "smoker", "s6xz314im2e1glep", "Friend's smoker",
                dps("108", 0, "109", true, "110", false, "101", 22500), "[]");
        WifiHomeTest.<SharedUserInfoBean>answer(cb -> TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(friendHome,
                "1", ME, Arrays.asList("smoker"), cb));
        // ME is signed in before the home starts, so the list is built for the account that
        // receives the share.
        TuyaStandIn.signIn("1", ME);
        WifiActivity home = startHome(new Intent());
        idleUntil(() -> deviceRow("Friend's smoker") != null);
        // smoker probe 1: 22500 / 10 / 10.0 = 225 F
        assertEquals("225", text(deviceRow("Friend's smoker"), R.id.homepage_device_temp));
        // The share settings icon is looked up anywhere in the list, because only the shared card
        // is expected to carry it.
        devices().findViewById(R.id.iv_share_setting).performClick();
        assertEquals(HomeReceivedShareActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothModeReplacesTheHomeAndWatchesWifiAlarms() {
        // Both location permissions are granted before the mode switch is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiActivity home = startHome(new Intent());
        home.findViewById(R.id.homepage_bluetooth_mode).performClick();
        assertEquals(BlueToothActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bluetooth", app.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE)
                .getString("device_type", null));
        // Switching modes starts BlueToothActivity, stores bluetooth under device_type, and
        // finishes this activity.
        assertTrue(home.isFinishing());
        // The test tears the activity down itself and sets controller to null, so stop() does not
        // destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // the Bluetooth home now hears the Wi-Fi devices' alarms through WifiDataService
        assertEquals(WifiDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Each card is built from a product-specific data point, shown in that device's own unit.
     */
    @Test
    public void deviceCardsShowEachProductsKeyValueInItsUnit() {
        // BBQ in C with probe 1 out (bit 0 of dp 111): probe 2, 21200 is 212 F = 100 C, alarm in dp 105
        TuyaStandIn.addDevice(homeId, "bbq-c", "x6oarivkdgru1upf", "BBQ C",
                dps("19", "c", "111", 1, "105", 3, "107", 0, "108", 21200, "109", 0, "110", 0), "[]");
        // BBQ with all four probes out shows no value
        TuyaStandIn.addDevice(homeId, "bbq-out", "x6oarivkdgru1upf", "BBQ out",
                dps("19", "f", "111", 15, "105", 0, "107", 0, "108", 0, "109", 0, "110", 0), "[]");
        // smoker in C (dp 110 true): probe 1 reads 21200 = 100 C; dp 109 on and 108 not 1 is an alarm
        TuyaStandIn.addDevice(homeId, "smk", "s6xz314im2e1glep", "Smoker C",
                dps("108", 0, "109", true, "110", true, "101", 21200), "[]");
        // controller with sensor fault 128 shows "Er"
        TuyaStandIn.addDevice(homeId, "ctl", "8nywkxzmyzs68k4t", "Controller", dps("101", "F", "116", 743, "104", 235, "12", 128), "[]");
        // The humidor's dp 104 value of 456 is shown as 45.6 with an RH unit.
        TuyaStandIn.addDevice(homeId, "hum", "bgh5e3njvsvllkz8", "Humidor", dps("104", 456, "12", 0), "[]");
        TuyaStandIn.addDevice(homeId, "ipb", "jchd9jabjcivi1nj", "Brew", dps("117", true, "118", 2537, "121", 0), "[]");
        TuyaStandIn.addDevice(homeId, "sv", "iPiqkMPG2lOUtpqB", "Sous vide", dps("108", false, "104", 235), "[]");
        startHome(new Intent());
        idleUntil(() -> deviceRow("Sous vide") != null);
        // Each row is looked up by its display name, and the wait on Sous vide, the last device
        // added, means every card is bound.
        View bbq = deviceRow("BBQ C");
        // Dp 111 equal to 1 has bit 0 set, so probe 1 is skipped and probe 2 is reported.
        assertEquals("2", text(bbq, R.id.tv_probe_number));
        assertEquals("100\u2103", text(bbq, R.id.homepage_device_temp) + text(bbq, R.id.homepage_device_temp_unit));
        assertEquals(View.VISIBLE, bbq.findViewById(R.id.rl_probe_alarm).getVisibility());
        // A value of 15 is binary 1111, so all four probe bits are set; the value view is then
        // made INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, deviceRow("BBQ out").findViewById(R.id.homepage_device_temp).getVisibility());
        View smoker = deviceRow("Smoker C");
        assertEquals("100\u2103", text(smoker, R.id.homepage_device_temp) + text(smoker, R.id.homepage_device_temp_unit));
        assertEquals(View.VISIBLE, smoker.findViewById(R.id.rl_probe_alarm).getVisibility());
        // This local View named controller hides the activity controller field for the rest of the
        // method.
        View controller = deviceRow("Controller");
        assertEquals("Er", text(controller, R.id.homepage_device_temp));
        assertEquals(View.GONE, controller.findViewById(R.id.homepage_device_temp_unit).getVisibility());
        // The value and unit are joined in one string, so a wrong split between the two views
        // still fails.
        assertEquals("45.6%RH", text(deviceRow("Humidor"), R.id.homepage_device_temp) + text(deviceRow("Humidor"), R.id.homepage_device_temp_unit));
        assertEquals("77.5\u2109", text(deviceRow("Brew"), R.id.homepage_device_temp) + text(deviceRow("Brew"), R.id.homepage_device_temp_unit));
        // 23.5 C * 1.8 + 32 = 74.3, rounded to 74 F
        assertEquals("74\u2109", text(deviceRow("Sous vide"), R.id.homepage_device_temp) + text(deviceRow("Sous vide"), R.id.homepage_device_temp_unit));
    }
}
