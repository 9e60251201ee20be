/*
 * Robolectric tests for the Bluetooth home screen: the device grid, probe temperatures, daily
 * history, the Wi-Fi alarm dot, location permission, the person tab and language restarts. The
 * devices live in static state on SmartApplication (bleDeviceBeans and the shared mBLE link) and
 * in WifiActivity.alarmMap, which is reset before every test. Tests that need a live thermometer
 * call connectedThermometer before startHome, so the home finds the device already connected.
 * deviceNotifies then feeds bytes straight into the link's GATT callback, and row renders a grid
 * cell from the adapter to read what the home shows. The home controller is kept in a field so it
 * can be torn down after each test.
 */
package com.valbenia.smartpro.home.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.services.bean.WifiAlarmEvent;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.database.DbHelper;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueActivity;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.personal.PersonalJobsTest;
import com.valbenia.smartpro.personal.setting.activity.AboutActivity;
import com.valbenia.smartpro.personal.setting.activity.BleLanguageActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BleHomeTest {
    /**
     * One address serves as the saved device, the simulated remote device and, with a probe number
     * added, the history database name.
     */
    static final String ADDRESS = "C8:FD:19:00:11:22";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held so closeHome can tear the activity down; tests that close it themselves set it to null
     * so it is not destroyed twice.
     */
    ActivityController<BlueToothActivity> home;

    @Before
    public void locationOnAndGranted() {
        // These statics outlive a single test in the same JVM, so without clearing them a device,
        // link or alarm from one test would show up in the next.
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        WifiActivity.alarmMap.clear();
        // By default location is granted and switched on so the home opens without its location
        // dialog; the permission test undoes both.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    BlueToothActivity startHome(Intent intent) {
        // setup runs create, start and resume, so views and listeners exist when the test starts.
        home = Robolectric.buildActivity(BlueToothActivity.class, intent).setup();
        return home.get();
    }

    /** The thermometer as its device page leaves it: connected over the shared link. */
    BluetoothGatt connectedThermometer(int probes) {
        BbqDeviceBean bean = new BbqDeviceBean("BBQ", probes, "Grill", ADDRESS);
        bean.setUnit("℃");
        bean.setStatus("Connected");
        SmartApplication.bleDeviceBeans.add(bean);
        // The link is built, initialized and connected first, so the shadow device has a GATT
        // object.
        SmartApplication.mBLE = new BluetoothLeClass(app);
        SmartApplication.mBLE.initialize();
        SmartApplication.mBLE.connect(ADDRESS);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // A successful connected state is reported to that GATT, and get(0) takes the one GATT the
        // single connect call made.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    static void deviceNotifies(BluetoothGatt gatt, String uuid, String hex) {
        // The 16-bit id is placed in the standard Bluetooth base UUID, so "ff01" becomes
        // 0000ff01-0000-1000-8000-00805f9b34fb.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000" + uuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(StringUtils.hexStringToBytes(hex));
        // The app's own callback is called directly, as if the device had sent a notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets time pass, as between two taps (starts closer than that are dropped as double taps). */
    static void later() {
        // Moves the main looper clock forward one second and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View row(int position) {
        GridView grid = home.get().findViewById(R.id.device_list);
        // A new cell is built from the adapter on each call, so it reflects the current data and
        // not an old view.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void connectedThermometerShowsItsLiveProbeTemperature() {
        BluetoothGatt gatt = connectedThermometer(1);
        startHome(new Intent());
        deviceNotifies(gatt, "ff01", "7506");   // 0x0675 = 1653 tenths of a degree F
        // Two seconds of looper time let any posted or delayed refresh run before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View row = row(0);
        assertEquals("Grill", text(row, R.id.device_name));
        assertEquals(app.getString(R.string.device_bbq_connect), text(row, R.id.device_status));
        assertEquals("1", text(row, R.id.tv_probe_number));
        // 133.3 / 1.8 is 74.06, shown as 74.
        assertEquals("74", text(row, R.id.homepage_device_temp));   // (165.3 - 32) / 1.8
        assertEquals("℃", text(row, R.id.homepage_device_temp_unit));
        assertEquals(View.GONE, row.findViewById(R.id.ll_device_offline_cover).getVisibility());
    }

    @Test
    public void aProbeBelowFreezingShowsItsCelsiusRoundedDown() {
        BluetoothGatt gatt = connectedThermometer(1);
        startHome(new Intent());
        deviceNotifies(gatt, "ff01", "2c01");   // 0x012C = 300 tenths of a degree F
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fraction is dropped, so -1.11 shows as -1.
        assertEquals("-1", text(row(0), R.id.homepage_device_temp));   // (30.0 - 32) / 1.8 = -1.1
    }

    @Test
    public void aClosedHomeNoLongerHearsTheDevice() {
        BluetoothGatt gatt = connectedThermometer(1);
        startHome(new Intent());
        // The home is closed by hand and the field cleared, so closeHome does not destroy it
        // again.
        home.pause().stop().destroy();
        home = null;
        // the thermometer is switched off after the home has closed
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x13, BluetoothProfile.STATE_DISCONNECTED);
        // A disconnect that arrives after the home is gone must not post a notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void savedDevicesOpenTheirPageByTypeFromARowOrALaunchAddress() {
        // Both devices are saved as JSON under "BlueToothDevice", the list the home's rows are
        // built from.
        String saved = new Gson().toJson(Arrays.asList(new BleDeviceBean("BBQ", 1, "Grill", ADDRESS),
                new BleDeviceBean("Smoker", 3, "SM", "C8:FD:19:00:33:44")));
        // commit writes the list at once, before the splash starts reading it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("BlueToothDevice", saved).commit();

        // launched with the address: the splash opens this home, which opens the page at once
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("address", ADDRESS)).setup().get();
        // Polls for up to 500 × 10 ms, five seconds of looper time, until the splash starts its
        // next screen.
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The home is built from the intent the splash sent, which still carries the address, so
        // the home opens that device's page itself.
        BlueToothActivity activity = startHome(shadowOf(splash).getNextStartedActivity());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleBBQDeviceActivity.class.getName(), page.getComponent().getClassName());
        // Position 0 is Grill's index in the saved list.
        assertEquals(0, page.getIntExtra("position", -1));

        assertEquals("SM", text(row(1), R.id.device_name));
        // SM has no live connection, so its row shows the disconnected status.
        assertEquals(app.getString(R.string.device_bbq_disconnect), text(row(1), R.id.device_status));
        GridView grid = activity.findViewById(R.id.device_list);
        // The launch already opened a page, so time must pass before this tap or it would be
        // dropped as a double tap.
        later();
        grid.performItemClick(row(1), 1, 1);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmokerBlueActivity.class.getName(), page.getComponent().getClassName());
        // The smoker opens its own page type, with position 1 matching its row.
        assertEquals(1, page.getIntExtra("position", -1));
    }

    @Test
    public void wifiAlarmShowsTheRedDotAndWifiModeSwitchesTheHome() {
        BlueToothActivity activity = startHome(new Intent());
        View dot = activity.findViewById(R.id.rl_wifi_red_point);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        MessageEvent event = new MessageEvent();
        // Type 1 carrying a WifiAlarmEvent is the event this test posts to make the home show the
        // red dot.
        event.setEventType(1);
        event.setMessage(new WifiAlarmEvent(7L, "dev-oven", true));
        EventBus.getDefault().post(event);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Switching to Wi-Fi mode saves "wifi" as device_type, starts the Wi-Fi home and finishes
        // this one.
        activity.findViewById(R.id.homepage_wifi_mode).performClick();
        assertEquals("wifi", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("device_type", null));
        assertEquals(WifiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWifiAlarmReachesTheHomeRebuiltAfterATurn() {
        startHome(new Intent());
        // the phone is turned: the home is built again and its pages come back from the saved state
        home.recreate();
        MessageEvent event = new MessageEvent();
        event.setEventType(1);
        event.setMessage(new WifiAlarmEvent(7L, "dev-oven", true));
        EventBus.getDefault().post(event);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.rl_wifi_red_point).getVisibility());
    }

    @Test
    public void connectedThermometerKeepsTodaysHistoryOfItsWorkingProbes() {
        BluetoothGatt gatt = connectedThermometer(2);
        startHome(new Intent());
        // History goes to one table per day, named bbq plus today's date, e.g. bbq20240102 style.
        String table = "bbq" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Rows already in today's table are counted first, so the check below compares against
        // that count and not against zero.
        int probe2Rows = temps(2, table).size();

        deviceNotifies(gatt, "ff01", "7506ff7f");   // probe 1: 1653, probe 2: 7fff (no probe)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> probe1 = temps(1, table);
        // The newest row holds the raw 1653 tenths of a degree F as sent, not a converted value.
        assertEquals("1653", probe1.get(probe1.size() - 1));
        // A 7fff reading adds no row for probe 2.
        assertEquals(probe2Rows, temps(2, table).size());
    }

    /** The temperatures kept for one probe of the thermometer in one day's table. */
    List<String> temps(int probe, String table) {
        // Each probe has its own database, named by the address followed by the probe number.
        DbHelper db = new DbHelper(app, ADDRESS + probe, null, 1);
        db.inItDb(table);
        List<String> temps = new ArrayList<>();
        try (Cursor rows = db.query(table)) {
            while (rows.moveToNext()) {
                // Each row's temp column is collected in query order, so the last element is the
                // newest row.
                temps.add(rows.getString(rows.getColumnIndex("temp")));
            }
        }
        // The cursor closes with the try block and the helper is closed afterwards, so repeated
        // calls leave nothing open.
        db.close();
        return temps;
    }

    @Test
    public void missingLocationPermissionIsAskedForThenLocationSettingsOpen() {
        // With both permissions denied and location off, the home shows its location notice as
        // soon as it starts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        BlueToothActivity activity = startHome(new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bluetooth_add_device_location), text(dialog.getWindow().getDecorView(), R.id.wifi_location_notice));
        dialog.findViewById(R.id.wifi_location_confirm).performClick();
        // The confirm button asks for the permissions with request code 22, the code the result
        // below must carry.
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is delivered by hand; location is still off, so the home next opens the system
        // location settings.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void personTabOpensAboutLanguageAndShop() {
        BlueToothActivity activity = startHome(new Intent());
        // The about, language and shop rows are tapped only after switching to the person tab.
        activity.findViewById(R.id.blue_tooth_page_person).performClick();

        activity.findViewById(R.id.person_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each tap is a second apart so none is dropped as a double tap.
        later();
        activity.findViewById(R.id.person_language).performClick();
        assertEquals(BleLanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        later();
        activity.findViewById(R.id.person_shop).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // Only the https scheme is checked, not the full link.
        assertEquals("https", shop.getData().getScheme());
    }

    @Test
    public void shopRowOnAPhoneWithoutABrowserLeavesTheAppOpen() {
        BlueToothActivity activity = startHome(new Intent());
        activity.findViewById(R.id.blue_tooth_page_person).performClick();
        // no app on this phone opens web links
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.person_shop).performClick();
        // The shop tap must not take the home down when no browser can open the link.
        assertTrue(!activity.isFinishing());
    }

    /** Each language picked in Bluetooth mode restarts the BLE home in that language. */
    @Test
    public void pickedLanguageShowsOnTheRestartedHome() {
        String english = app.getString(R.string.home_tab_me);
        // Language offered[i] sits at list position i + 1, so the first row is never picked.
        String[] offered = {"fr", "it", "ru", "ja", "es", "de", "zh"};
        for (int i = 0; i < offered.length; i++) {
            BleLanguageActivity lang = Robolectric.buildActivity(BleLanguageActivity.class).setup().get();
            ListView list = lang.findViewById(R.id.language_list);
            list.getAdapter().getView(i + 1, null, list).findViewById(R.id.language_layout).performClick();
            // The language takes effect only after the confirm dialog is accepted.
            ShadowDialog.getLatestDialog().findViewById(R.id.change_language_confirm_layout).performClick();
            later();
            // The language page starts the new home, and its intent is used to build that home.
            BlueToothActivity restarted = startHome(shadowOf(lang).getNextStartedActivity());
            String shown = text(restarted.getWindow().getDecorView(), R.id.blue_tooth_text_person);
            assertEquals(PersonalJobsTest.inLanguage(offered[i], R.string.home_tab_me), shown);
            // This guards against a translation that matches English and would let the first
            // assertion pass with no language change.
            assertTrue(offered[i], !shown.equals(english));
            // Each restarted home is closed before the next round, because startHome overwrites
            // the field.
            home.pause().stop().destroy();
            home = null;
        }
    }
}
