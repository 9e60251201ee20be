/*
 * Robolectric tests for the Bluetooth LE barbecue thermometer page and the screens it opens:
 * connection and its check, probe readings, presets, colours, timers, alerts, the history chart
 * with CSV sharing, settings and removal. The page reads its device from the static list
 * SmartApplication.bleDeviceBeans, so bluetoothOn clears that list and the other static BLE state
 * before every test. A test first opens the page, which adds a device and builds the activity;
 * thermometerConnects then feeds an advertisement to the page's scan callbacks, picks up the GATT
 * the page opened, offers the service and reports it connected. After that, notifies pushes
 * characteristic values into the page's GATT callback, and written reads the last bytes the page
 * wrote. connectedPage runs this sequence into a page that is connected, checked and read.
 */
package com.valbenia.smartpro.device.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQClockActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQGraphActivity;
import com.valbenia.smartpro.device.ble.bbq.database.DbHelper;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQPresetActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQRemoveSettingActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQSettingActivity;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BleBbqDeviceTest {
    /**
     * The thermometer's address; it is also part of per-device keys, such as the colour preference
     * key and the history database name in kept.
     */
    static final String ADDRESS = "C8:FD:19:00:11:22";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * One service per test instance; thermometerConnects fills it with characteristics and
     * notifies looks them up in it.
     */
    final BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * Set by thermometerConnects; notifies and written need it, so they can be used only after a
     * connection.
     */
    BluetoothGatt gatt;

    @Before
    public void bluetoothOn() {
        // These static fields outlive a test in the same process, so they are cleared to keep one
        // test's device and connection out of the next.
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        StringUtils.gattlist = null;
        // Declares LE support and turns the adapter on, so the page's Bluetooth checks pass and it
        // starts scanning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    static UUID uuid(String shortId) {
        // Expands a 16-bit id onto the Bluetooth base UUID: "ff01" becomes
        // 0000ff01-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    static void idle(long millis) {
        // A single step of the given length; idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The controller from the latest open, kept so a test can take the page through pause, stop
     * and destroy.
     */
    ActivityController<BleBBQDeviceActivity> opened;

    /** The saved thermometer's page, opened as the BLE home opens it. */
    ActivityController<BleBBQDeviceActivity> open(int probes) {
        // The bean's probe count decides how many probes the page and its screens show; position 0
        // points at it because the list was cleared before the test.
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("BBQ", probes, "Grill", ADDRESS));
        return opened = Robolectric.buildActivity(BleBBQDeviceActivity.class, new Intent().putExtra("position", 0)).setup();
    }

    /** The thermometer advertises (probe readings, unit, alert bits), is connected and offers its service. */
    void thermometerConnects(String probesHex) {
        // A 24-hex-digit head, then the probe field, padded with '0' to 72 hex digits (36 bytes).
        // With an empty probe field, 48 zeros follow the head.
        String record = "020106030200ff12" + "00000000" + probesHex;
        while (record.length() < 72) {
            record += "0";
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Every registered scan callback gets the record at -50 dBm, strong enough for the page to
        // open a GATT connection.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, StringUtils.hexStringToBytes(record));
        }
        // Five characteristics, each writable and notifying with a 2902 client configuration
        // descriptor, so the page can enable notifications and write commands on them.
        for (String id : new String[]{"ff01", "ff02", "ff03", "ff05", "2a19"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        // The first GATT the page opened to this device; this throws if the scan did not make the
        // page connect.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service has to be discoverable and notification allowed per characteristic, or the
        // page's discovery and notification setup would find nothing.
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Reports the link as up, then allows 1.5 s for discovery and the first write the tests
        // check.
        idle(1500);
    }

    void notifies(String id, String hex) {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(id));
        c.setValue(StringUtils.hexStringToBytes(hex));
        // The value goes straight into the callback the page registered, as if the thermometer
        // sent it, and idle(0) then runs anything the page posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(0);
    }

    String written() {
        // Only the most recent write is visible, so tests check it right after the action that
        // causes it.
        return StringUtils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    View row(BleBBQDeviceActivity page, int i) {
        RecyclerView list = page.findViewById(R.id.rv_bbq_list);
        // A RecyclerView creates its rows only after measure and layout; a 1080 by 4000 area is
        // tall enough for the tests' rows. Positions with no row give null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void probeTemperaturesShowOnceTheThermometerIsConnectedAndVerified() {
        BleBBQDeviceActivity page = open(2).get();
        // Before any advertisement, the page reports the thermometer as disconnected.
        assertEquals(page.getString(R.string.device_bbq_disconnect), text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        thermometerConnects("");
        // Connecting alone makes the page write this command, which the thermometer then answers
        // on ff03.
        assertEquals("fea1b2c3e40000", written());

        notifies("ff03", "fefefefefefefe");
        idle(5000);   // the read chain: temperatures, battery, alerts, alarms, calibration, firmware, settings, name
        assertEquals("fd000000000000", written());
        notifies("ff01", "7506ff7f");        // probe 1: 165.3 F, probe 2: none
        notifies("2a19", "4b");              // 75 %
        notifies("ff03", "12430000000000");  // unit C
        notifies("ff03", "fd477269696c6c");  // name "Grill"

        // The connected status appears only once the check reply and the read chain have come
        // through.
        assertEquals(page.getString(R.string.device_bbq_connect), text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        assertEquals("75%", text(page.getWindow().getDecorView(), R.id.tv_bbq_battery));
        View probe1 = row(page, 0);
        assertEquals("1", text(probe1, R.id.tv_bbq_number));
        // 165.3 F is (165.3 - 32) / 1.8 = 74.06 C, shown without decimals as 74 since the unit
        // reply chose C.
        assertEquals("74", text(probe1, R.id.tv_bbq_food_temp));
        assertEquals("℃", text(probe1, R.id.tv_bbq_food_temp_unit));
    }

    @Test
    public void leavingThePageWhileItLoadsStillFinishesTheLoad() {
        ActivityController<BleBBQDeviceActivity> controller = open(1);
        thermometerConnects("");
        notifies("ff03", "fefefefefefefe");
        // The lifecycle runs through stop and back to resume during the read chain, which still
        // reaches its last write.
        controller.pause().stop();   // e.g. the screen is turned off while the values are read
        controller.start().resume();
        idle(5000);
        assertEquals("fd000000000000", written());
    }

    @Test
    public void aClosedPageNoLongerReconnectsWhenTheThermometerDropsTheLink() {
        connectedPage(1);
        opened.pause().stop().destroy();   // left while connected
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The page is already destroyed when the thermometer drops the link.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(10000);
        // The device still has only the one GATT from the first connection, so no new connection
        // was opened after the drop.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void aPageRestoredBeforeTheDevicesAreLoadedCloses() {
        // Only create runs, with no bean in the list, so position 0 names no device and the page
        // finishes itself.
        BleBBQDeviceActivity page = Robolectric.buildActivity(BleBBQDeviceActivity.class, new Intent().putExtra("position", 0)).create().get();
        assertEquals(true, page.isFinishing());
    }

    /** The page with its thermometer connected, verified and read (unit C, probe 1 at 165.3 F). */
    BleBBQDeviceActivity connectedPage(int probes) {
        BleBBQDeviceActivity page = open(probes).get();
        thermometerConnects("");
        notifies("ff03", "fefefefefefefe");
        idle(5000);
        // Four hex digits per probe: probes 1 gives "7506", probes 2 gives "7506ff7f"; the
        // 16-digit string covers up to four probes.
        notifies("ff01", "7506ff7fff7fff7f".substring(0, 4 * probes));
        notifies("2a19", "4b");
        notifies("ff03", "12430000000000");
        notifies("ff03", "fd477269696c6c");
        return page;
    }

    /** The app goes to the background (its process no longer in the foreground). */
    void appInBackground() {
        // The process list holds only this app, marked cached, so code that reads running
        // processes finds it not in the foreground.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
    }

    String lastNotification() {
        java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Throws if no notification was posted. The title and big text are joined with " / " so
        // one contains check covers both.
        android.app.Notification last = shown.get(shown.size() - 1);
        return last.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + last.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT);
    }

    static Intent next(Activity activity) {
        // Removes the launched intent from the queue, as started does in the Wi-Fi tests.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aProbeBelowFreezingShowsItsCelsiusRoundedDown() {
        BleBBQDeviceActivity page = connectedPage(1);
        notifies("ff01", "2c01");   // 0x012C = 300 tenths of a degree F
        assertEquals("-1", text(row(page, 0), R.id.tv_bbq_food_temp));   // (30.0 - 32) / 1.8 = -1.1
        // The graph's current reading gives the same -1 as the list row.
        assertEquals("-1", text(openGraph(page).getWindow().getDecorView(), R.id.tv_graph_current_temp));
    }

    @Test
    public void presetDonenessIsWrittenAsTheProbesHighAlarm() {
        BleBBQDeviceActivity page = connectedPage(1);
        row(page, 0).findViewById(R.id.iv_bbq_temperature).performClick();
        BleBBQPresetActivity preset = Robolectric.buildActivity(BleBBQPresetActivity.class, next(page)).setup().get();

        RecyclerView degrees = preset.findViewById(R.id.rv_bbq_degree);
        degrees.measure(0, 0);
        degrees.layout(0, 0, 2000, 200);
        // The degree list is laid out first so its third tile exists.
        degrees.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_bbq_degree).performClick();   // Beef, Medium: 140 F
        preset.findViewById(R.id.ll_bbq_preset_setup).performClick();
        assertEquals("01011078050000", written());   // probe 1, high alarm only, 1400 tenths low byte first
        assertEquals(true, preset.isFinishing());

        notifies("ff03", "01011078050000");   // the thermometer reports the alarm it now holds
        // 140 F is (140 - 32) / 1.8 = 60 C, shown once the thermometer reports the alarm it holds.
        assertEquals("60", text(row(page, 0), R.id.iv_bbq_food_highest_temp));   // 140 F in C
    }

    @Test
    public void aProbeTakesTheColourPicked() {
        BleBBQDeviceActivity page = connectedPage(1);
        row(page, 0).findViewById(R.id.tv_bbq_number).performClick();
        // Tapping the probe number opens a popup window, not a dialog.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.bbq_color3_layout).performClick();

        int third = page.getResources().getColor(R.color.bbqNumber3);
        assertEquals(third, ((TextView) row(page, 0).findViewById(R.id.tv_bbq_number)).getCurrentTextColor());
        // The colour is stored per device and probe number as a parseable colour string; for probe
        // 1 the key is "colorC8:FD:19:00:11:221".
        assertEquals(third, Color.parseColor(page.getSharedPreferences(page.getPackageName(), Context.MODE_PRIVATE)
                .getString("color" + ADDRESS + 1, null)));
    }

    @Test
    public void aProbeTimerIsSetCountsDownAndIsRemoved() {
        BleBBQDeviceActivity page = connectedPage(1);
        row(page, 0).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        Intent sent = next(page);
        assertEquals(BleBBQClockActivity.class.getName(), sent.getComponent().getClassName());
        BleBBQClockActivity clock = Robolectric.buildActivity(BleBBQClockActivity.class, sent).setup().get();
        ((TextView) clock.findViewById(R.id.et_timer_remarks)).setText("Flip the ribs");
        clock.findViewById(R.id.ll_bbq_timer_setup).performClick();   // the wheels start at 00:20:15
        Intent result = shadowOf(clock).getResultIntent();
        // The default 00:20:15 is 1215 s, or 1,215,000 ms. The window above 1,210,000 ms allows up
        // to 5 s between setting the timer and this check.
        long due = result.getLongExtra("time", 0) - System.currentTimeMillis();
        assertEquals(true, due > 1210000 && due <= 1215000);

        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, result);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent holds the broadcast that carries the remarks and the
        // device address.
        Intent timer = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("TIMER_ACTION", timer.getAction());
        assertEquals("Flip the ribs", timer.getStringExtra("content"));
        assertEquals(ADDRESS, timer.getStringExtra("address"));
        idle(1000);
        // After one simulated second the row is counting down from 00:20:15.
        assertEquals(true, text(row(page, 0), R.id.tv_bbq_alarm_clock).startsWith("00:20:1"));

        // Reopening the clock with the same intent shows the saved remarks, which proves the timer
        // was kept.
        BleBBQClockActivity again = Robolectric.buildActivity(BleBBQClockActivity.class, sent).setup().get();
        assertEquals("Flip the ribs", ((TextView) again.findViewById(R.id.et_timer_remarks)).getText().toString());
        again.findViewById(R.id.ll_bbq_timer_remove).performClick();
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // Removing the timer cancels its alarm and resets the row to zero.
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("00:00:00", text(row(page, 0), R.id.tv_bbq_alarm_clock));
    }

    /** Sets a timer on the page's first probe through the clock screen, with its default time. */
    void timerSet(BleBBQDeviceActivity page) {
        // Same steps as the timer test, with no remarks and the clock's default time.
        row(page, 0).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        Intent sent = next(page);
        BleBBQClockActivity clock = Robolectric.buildActivity(BleBBQClockActivity.class, sent).setup().get();
        clock.findViewById(R.id.ll_bbq_timer_setup).performClick();
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
    }

    @Test
    public void timersOnProbe1OfTwoThermometersBothStaySet() {
        timerSet(connectedPage(1));
        String oven = "C8:FD:19:00:33:44";
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("BBQ", 1, "Oven", oven));
        // The second thermometer is opened at position 1, after the first bean in the list.
        BleBBQDeviceActivity second = Robolectric.buildActivity(BleBBQDeviceActivity.class, new Intent().putExtra("position", 1)).setup().get();
        String record = "020106030200ff12" + "00000000" + "0672" + "0000000000000000000000000000";
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(oven), -90, StringUtils.hexStringToBytes(record));   // seen, too far to link
        }
        idle(1000);   // a second start this soon would be dropped as a double tap
        timerSet(second);

        // Two alarms remain, so probe 1's timer on one thermometer does not replace probe 1's
        // timer on the other.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aProbeAlertShowsTheAlertDialogInTheApp() {
        BleBBQDeviceActivity page = connectedPage(2);
        notifies("ff05", "01");   // probe 1 alerting
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(true, alert.isShowing());
        android.widget.ListView list = alert.findViewById(R.id.bbq_alert_list);
        // One row for the one probe alerting.
        assertEquals(1, list.getAdapter().getCount());
        alert.findViewById(R.id.tv_alert_clear).performClick();   // the alert is cleared on the thermometer too
        assertEquals("0200", written());
        // Clearing writes to the thermometer and closes the dialog.
        assertEquals(false, alert.isShowing());

        appInBackground();
        notifies("ff05", "02");   // probe 2 alerting while the app is in the background
        // In the background the alert is posted as a notification instead of a dialog.
        assertEquals(true, lastNotification().contains("Probe Temperature Alert"));
    }

    @Test
    public void oneOfTwoAlertsIsSwipedAway() {
        connectedPage(2);
        notifies("ff05", "03");   // probes 1 and 2 alerting
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        android.widget.ListView list = alert.findViewById(R.id.bbq_alert_list);
        // The exact width gives rows their real width; the swipe below runs from x 900 to x 100 on
        // the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 900, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, 500, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_MOVE, 100, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("0202", written());   // probe 1's alert is cleared on the thermometer, probe 2's stays

        // Measured and laid out again so the list drops the removed row before it is counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getChildCount());
        assertEquals("2", text(list.getChildAt(0), R.id.tv_alert_probe));
    }

    /** Today's history of one probe, as the BLE home keeps it: readings in tenths of a degree F. */
    void kept(int probe, String... temps) {
        // The database is named after the address plus the probe number, with one table per day.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        DbHelper db = new DbHelper(app, ADDRESS + probe, null, 1);
        db.inItDb("bbq" + day);
        for (int i = 0; i < temps.length; i++) {
            ContentValues row = new ContentValues();
            // Readings are one minute apart from 08:00: i = 0 is stored as 080000 and i = 1 as
            // 080100 after the day.
            row.put("time", day + String.format("08%02d00", i));
            row.put("temp", temps[i]);
            db.insert(row, "bbq" + day);
        }
        db.close();
    }

    BleBBQGraphActivity openGraph(BleBBQDeviceActivity page) {
        row(page, 0).findViewById(R.id.iv_bbq_trend_chart).performClick();
        Intent sent = next(page);
        // The chart is opened for probe 1, the row clicked.
        assertEquals(1, sent.getIntExtra("number", 0));
        return Robolectric.buildActivity(BleBBQGraphActivity.class, sent).setup().get();
    }

    @Test
    public void aProbesHistoryChartShowsTheDayChosenAndAllProbes() {
        kept(1, "1500", "1600");
        BleBBQGraphActivity graph = openGraph(connectedPage(2));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(graph.getWindow().getDecorView(), R.id.tv_bbq_graph_date));
        // The current reading is the live probe 1 value of 165.3 F, shown as 74 C.
        assertEquals("74", text(graph.getWindow().getDecorView(), R.id.tv_graph_current_temp));
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());
        assertEquals(View.VISIBLE, graph.findViewById(R.id.tv_graph_probe2).getVisibility());
        // Probe tabs follow the probe count: with 2 probes, the tab for probe 3 is hidden.
        assertEquals(View.GONE, graph.findViewById(R.id.tv_graph_probe3).getVisibility());

        graph.findViewById(R.id.tv_graph_probe2).performClick();   // probe 2 kept nothing today
        graph.findViewById(R.id.iv_bbq_graph_arrow_left).performClick();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_bbq_graph_empty).getVisibility());
        graph.findViewById(R.id.iv_bbq_graph_arrow_right).performClick();
        graph.findViewById(R.id.tv_graph_probe_all).performClick();   // all probes: probe 1's line is there
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());
    }

    @Test
    public void theHistoryIsSharedAsACsvFile() throws Exception {
        kept(1, "1500", "1653");
        BleBBQGraphActivity graph = openGraph(connectedPage(1));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Send";
        // A single handler for ACTION_SEND is registered so the share chooser has something to
        // offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        // FileProvider keeps the folders it resolved in a static cache; each test has its own
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // share is called directly with a null view.
        graph.share(null);
        idle(1000);   // a second start this soon after the graph opened would be dropped as a double tap
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();

        Intent chooser = next(graph);
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is read from the app's csvFiles folder under the URI's last segment and decoded
        // as UTF-16.
        String csv = new String(java.nio.file.Files.readAllBytes(new java.io.File(graph.getExternalFilesDir("csvFiles"),
                file.getLastPathSegment()).toPath()), StandardCharsets.UTF_16);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 1500 tenths is 150.0 F, or 65.56 C, written as 65.6; 1653 is 165.3 F, or 74.06 C,
        // written as 74.1. Fields are tab-separated under a header line.
        assertEquals("Time\tTemperature\tUnit\n" + day + " 08:00:00\t65.6\tC\n" + day + " 08:01:00\t74.1\tC\n", csv);
    }

    @Test
    public void settingsRenameSwitchUnitCalibrateAndRemoveTheThermometer() {
        BleBBQDeviceActivity page = connectedPage(1);
        page.findViewById(R.id.iv_bbq_setting).performClick();
        Intent sent = next(page);
        assertEquals(BleBBQSettingActivity.class.getName(), sent.getComponent().getClassName());
        BleBBQSettingActivity settings = Robolectric.buildActivity(BleBBQSettingActivity.class, sent).setup().get();
        View screen = settings.getWindow().getDecorView();

        settings.findViewById(R.id.bbq_name_layout).performClick();
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.room_rename_edittext)).setText("Patio");
        rename.findViewById(R.id.room_rename_confirm).performClick();
        // The rename is written to the thermometer, and the settings screen shows the new name.
        assertEquals("fc506174696f20", written());
        assertEquals("Patio", text(screen, R.id.tv_bbq_name));

        settings.findViewById(R.id.bbq_unit_switch).performClick();
        assertEquals("03460000000000", written());

        settings.findViewById(R.id.tv_temp_calibration1).performClick();   // -1.0 C is -1.8 F, in tenths
        android.app.Dialog calibration = ShadowDialog.getLatestDialog();
        ((TextView) calibration.findViewById(R.id.et_compensation_value)).setText("-1.0");
        calibration.findViewById(R.id.tv_compensation_confirm).performClick();
        assertEquals("0901eeff000000", written());

        settings.findViewById(R.id.tv_device_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_device_confirm).performClick();
        // Removing clears the saved device list to an empty JSON array.
        assertEquals("[]", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("BlueToothDevice", null));
        // Handing the settings result back makes the device page close itself.
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(true, page.isFinishing());
    }

    /** Taps the row of the latest settings list dialog showing the text; gives the row. */
    static View pick(String shown) {
        // Lays the list out so its rows exist, then taps the row containing the text with its
        // index as both position and id.
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_bbq_setting);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        int i = shadowOf(list).findIndexOfItemContainingText(shown);
        list.performItemClick(list.getChildAt(i), i, i);
        return list.getChildAt(i);
    }

    @Test
    public void settingsPickTheAlarmRingTimeAndTheScreenLockTime() {
        BleBBQDeviceActivity page = connectedPage(2);   // a single probe's thermometer has no screen lock
        page.findViewById(R.id.iv_bbq_setting).performClick();
        BleBBQSettingActivity settings = Robolectric.buildActivity(BleBBQSettingActivity.class, next(page)).setup().get();

        settings.findViewById(R.id.bbq_ring_layout).performClick();
        pick("90 min");
        assertEquals("135a0000000000", written());
        settings.findViewById(R.id.bbq_ring_layout).performClick();   // the dialog shows the choice on the checked background
        View chosen = pick("90 min").findViewById(R.id.tv_bbq_setting_content);
        // Reopening the dialog draws the current choice on the checked background.
        assertEquals(R.drawable.bg_bbq_settings_check, shadowOf(((View) chosen.getParent()).getBackground()).getCreatedFromResId());

        settings.findViewById(R.id.bbq_lock_layout).performClick();
        pick("2 Minutes");
        assertEquals("07780000000000", written());   // 120 s, low byte first
        // The lock label shows the chosen time in short form.
        assertEquals("2min", text(settings.getWindow().getDecorView(), R.id.tv_bbq_lock_time));
    }

    @Test
    public void aThermometerOutOfReachCanStillBeRemoved() {
        // The page is opened with no connection, so its settings icon opens the remove-only
        // screen.
        BleBBQDeviceActivity page = open(1).get();
        page.findViewById(R.id.iv_bbq_setting).performClick();
        Intent sent = next(page);
        assertEquals(BleBBQRemoveSettingActivity.class.getName(), sent.getComponent().getClassName());
        BleBBQRemoveSettingActivity remove = Robolectric.buildActivity(BleBBQRemoveSettingActivity.class, sent).setup().get();
        remove.findViewById(R.id.tv_device_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_device_confirm).performClick();
        assertEquals(0, SmartApplication.bleDeviceBeans.size());
        // Removal empties the device list and reports it back with isRemove set.
        assertEquals(true, shadowOf(remove).getResultIntent().getBooleanExtra("isRemove", false));
    }

    @Test
    public void aThermometerTooFarToLinkShowsWhatItAdvertises() {
        BleBBQDeviceActivity page = open(2).get();
        // The head, then the probe and alert fields, padded with '0' to 72 hex digits: 52 digits
        // given plus 20 zeros.
        String record = "020106030200ff12" + "00000000" + "0672" + "7fff" + "0000000000000000" + "4601";
        while (record.length() < 72) {
            record += "0";
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -90, StringUtils.hexStringToBytes(record));   // too weak to connect
        }
        // At -90 dBm no GATT is opened; the page shows what the advertisement carries.
        assertEquals(0, shadowOf(device).getBluetoothGatts().size());
        assertEquals("One-way Connected", text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        assertEquals("165", text(row(page, 0), R.id.tv_bbq_food_temp));   // 0x0672 = 165.0 F
        assertEquals("℉", text(row(page, 0), R.id.tv_bbq_food_temp_unit));
        // Probe index 1, the second probe, is marked as faulty from its advertised value.
        assertEquals(true, ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(0)).getProbeBeans().get(1).isFault());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());   // probe 1's alert bit
    }
}
