/*
 * Robolectric tests that drive the barbecue thermometer's screens: the device page, presets,
 * clock, alert, settings and history graph. Each test starts from the one device that
 * thermometerInHome registers with TuyaStandIn. The test changes the device by pushing data-point
 * reports through TuyaStandIn.reportDps and reads the app's writes back from the SDK's device
 * bean. The helpers open activities from the intents the app starts and run the main looper so
 * posted work lands before each assertion. Graph tests also start a StubServer whose URL goes into
 * the "smartpro.api.url" system property, and stopServer takes both down after the test.
 */
package com.valbenia.smartpro.device.wifi.bbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQAlertActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQClockActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQGraphActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQPresetActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQSettingActivity;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BbqJobsTest {
    /**
     * Device id that the setup registers; every helper that takes no id reads and reports on this
     * device.
     */
    static final String DEV = "bbq-1";
    /**
     * Home returned by addAccount in the setup; openDevice passes it as the "homeId" extra.
     */
    long homeId;

    /** An IBBQ-4T in the home: probes 1 and 2 plugged in (fault bits of 3 and 4 set), unit ℃. */
    @Before
    public void thermometerInHome() {
        // Clears the devices and accounts earlier tests left behind, so each test starts from this
        // one thermometer.
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        Map<String, Object> dps = new HashMap<>();
        // Going by the test comments, 107 and 108 are probe readings in hundredths of ℉ (7700 is
        // 77.00 ℉, which the page shows as 25 ℃), 111 holds one unplug bit per probe, 19 is the
        // unit and 102 the lock time in seconds.
        dps.put("101", 80);
        dps.put("111", 12);
        dps.put("19", "c");
        dps.put("105", 0);
        dps.put("106", zeros(60));
        dps.put("107", 7700);
        dps.put("108", 21200);
        dps.put("109", 0);
        dps.put("110", 0);
        dps.put("103", "00000000");
        dps.put("102", 30);
        dps.put("104", false);
        // Data points 112 to 115 each get 510 zero characters; the preset and colour tests read
        // fixed offsets inside 112 and 113, so the length matters.
        for (int dp = 112; dp <= 115; dp++) {
            dps.put("" + dp, zeros(510));
        }
        // Registers the thermometer under the product key that the page's card layout depends on,
        // with the data points above as its starting state.
        TuyaStandIn.addDevice(homeId, DEV, "x6oarivkdgru1upf", "Grill", dps, null);
        // FileProvider keeps the folders it resolved in a static cache; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Set only by openGraph, so tests that never open the graph leave it null and stopServer does
     * nothing.
     */
    StubServer server;

    @After
    public void stopServer() {
        // The property is cleared together with the stop so a later test cannot reach a server
        // that is already down.
        if (server != null) {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /** Today's history of probe 1 on the vendor's server: 77 ℉ at 10:00 and 80 ℉ at 10:05. */
    BBQGraphActivity openGraph() throws Exception {
        // Only hour and minute are set, so seconds and milliseconds come from the current time;
        // both points still fall on today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        long ten = day.getTimeInMillis();
        server = new StubServer();
        // Two probe-1 readings 300000 ms (5 minutes) apart, in the same hundredths of ℉ as data
        // point 107.
        server.load("{\"history\":[{\"dev_id\":\"" + DEV + "\",\"dp_id\":107,\"dp_value\":7700,\"dateline\":" + ten
                + "},{\"dev_id\":\"" + DEV + "\",\"dp_id\":107,\"dp_value\":8000,\"dateline\":" + (ten + 300000) + "}]}");
        server.start(0);
        // Set before the page opens so the graph's history request goes to this server.
        System.setProperty("smartpro.api.url", server.url());
        BBQActivity page = openDevice();
        // The trend icon on the first card (probe 1) opens the graph, which then requests its
        // history.
        card(page, 0).findViewById(R.id.iv_bbq_trend_chart).performClick();
        BBQGraphActivity graph = follow(page, BBQGraphActivity.class);
        untilLoaded(graph);
        return graph;
    }

    /** Waits for the history answer (an HTTP call on another thread): the loading dialog closes. */
    static void untilLoaded(Activity graph) throws InterruptedException {
        // The loading dialog is taken as the latest dialog, so this must run right after the
        // action that shows it.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls for at most 100 × 50 ms, about 5 s; on timeout it returns quietly and the caller's
        // assertions fail instead.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a run of n '0' characters, used to pad the hex data points to their fixed lengths.
     */
    static String zeros(int n) {
        return String.join("", Collections.nCopies(n, "0"));
    }

    static void idle() {
        // Advances the main looper by five simulated seconds in 1-second steps, so delayed posts
        // and refreshes due within that time run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The device page as the home list opens it (DeviceUtils.startDeviceActivity's extras). */
    BBQActivity openDevice() {
        return openDevice(DEV);
    }

    /** The page of another device of the home, opened the same way. */
    BBQActivity openDevice(String devId) {
        // Same three extras that the device list passes; "isOnline" true lets the page start in
        // the connected state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBQActivity.class)
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", devId);
        // setup() runs create, start and resume; idle() then lets the device data reach the views.
        BBQActivity activity = Robolectric.buildActivity(BBQActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The card at this list position. */
    static View card(Activity a, int position) {
        return item(a.findViewById(R.id.rv_bbq_list), position);
    }

    /** A list row, after laying the whole list out. */
    static View item(RecyclerView list, int position) {
        // An UNSPECIFIED height lets the RecyclerView measure and bind every row, not just those
        // that fit on a screen.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        list.measure(any, any);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // Throws a NullPointerException if no holder exists for the position, for instance when it
        // is past the adapter's count.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the last click started, opened with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off the shadow's queue, so a second call sees the next started
        // activity, not the same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen gets the exact intent the app built, extras included, as if the system
        // had started it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Map<String, Object> dps() {
        // The SDK's cached bean, which holds the values the app sent as well as those reported, so
        // tests read the app's writes here.
        return TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps();
    }

    /**
     * Sends one data point as if the device reported it, then idles so the screens show it.
     */
    static void report(String dp, Object value) {
        TuyaStandIn.reportDps(DEV, Collections.singletonMap(dp, value));
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void watchProbesBatteryAndConnection() {
        BBQActivity page = openDevice();
        // 80 in data point 101 is shown as 80%.
        assertEquals("Grill", text(page.getWindow().getDecorView(), R.id.tv_bbq_name));
        assertEquals("80%", text(page.getWindow().getDecorView(), R.id.tv_bbq_battery));
        // 77.00 ℉ and 212.00 ℉ shown in ℃
        assertEquals("1", text(card(page, 0), R.id.tv_bbq_number));
        // 77.00 ℉ converts to exactly 25 ℃ and 212.00 ℉ to 100 ℃.
        assertEquals("25", text(card(page, 0), R.id.tv_bbq_food_temp));
        assertEquals("100", text(card(page, 1), R.id.tv_bbq_food_temp));
        // Probe 3's unplug bit is set in 111 = 12, so its card shows the no-probe view.
        assertEquals(View.VISIBLE, card(page, 2).findViewById(R.id.ll_bbq_noprobe).getVisibility());

        Map<String, Object> report = new HashMap<>();
        report.put("107", 9500);
        TuyaStandIn.reportDps(DEV, report);
        idle();
        // 95 ℉ is 35 ℃.
        assertEquals("35", text(card(page, 0), R.id.tv_bbq_food_temp));

        TuyaStandIn.setOnline(DEV, false);
        idle();
        assertEquals(page.getString(R.string.device_bbq_disconnect), text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        // When offline, the card's trend icon is disabled along with the connection text changing.
        assertTrue(!card(page, 0).findViewById(R.id.iv_bbq_trend_chart).isEnabled());
    }

    @Test
    public void batteryRule_chargingStaysShownWhenTheConnectionComesBack() {
        // 85000 in data point 101 is taken by the page as charging at 85 %; the test checks that a
        // disconnect and reconnect keep that state.
        BBQActivity page = openDevice();
        // charging at 85 %
        report("101", 85000);
        View screen = page.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_bbq_battery_charging).getVisibility());
        TuyaStandIn.setOnline(DEV, false);
        idle();
        TuyaStandIn.setOnline(DEV, true);
        idle();
        // Both the charging mark and the percentage survive the offline and online round.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_bbq_battery_charging).getVisibility());
        assertEquals("85%", text(screen, R.id.tv_bbq_battery));
    }

    @Test
    public void unitRule_belowFreezingCelsiusRoundsToTheNearestDegree() throws Exception {
        // 20 ℉ is -6.7 ℃
        report("107", 2000);
        // The report is sent before the page opens, so the card's first draw uses the new value.
        assertEquals("-7", text(card(openDevice(), 0), R.id.tv_bbq_food_temp));
        BBQGraphActivity graph = openGraph();
        assertEquals("-7", text(graph.getWindow().getDecorView(), R.id.tv_graph_current_temp));
        // 21 ℉, -6.1 ℃, read again at the chart's 20-second refresh
        report("107", 2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Only the 20-second refresh picks up the new value; -6.1 rounds to -6, while -6.7 above
        // rounds to -7.
        assertEquals("-6", text(graph.getWindow().getDecorView(), R.id.tv_graph_current_temp));
    }

    @Test
    public void presetACustomFood() {
        BBQActivity page = openDevice();
        card(page, 0).findViewById(R.id.iv_bbq_temperature).performClick();
        BBQPresetActivity preset = follow(page, BBQPresetActivity.class);
        RecyclerView foods = ((DragListView) preset.findViewById(R.id.rv_bbq_food)).getRecyclerView();
        // The last row of the food list is the entry that adds a custom food.
        int add = foods.getAdapter().getItemCount() - 1;
        // Clicking the add entry opens a naming dialog, which getLatestDialog then finds.
        item(foods, add).findViewById(R.id.ll_bbq_food).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_custom_name)).setText("Brisket");
        dialog.findViewById(R.id.tv_add_custom_confirm).performClick();
        idle();
        // After confirming, the position that held the add entry now shows the new food.
        assertEquals("Brisket", text(item(foods, add), R.id.tv_bbq_food_name));

        preset.findViewById(R.id.ll_bbq_preset_setup).performClick();
        idle();
        // a custom food alarms on the range 38 to 258 ℉, in tenths: 0x0a14 and 0x017c
        assertEquals("110a14017c", dps().get("106").toString().substring(0, 10));
        String extra = (String) dps().get("112");
        // The first byte of data point 112 is 0b once the custom food is set up.
        assertEquals("0b", extra.substring(0, 2));
        // Hex characters 48 to 112 carry the food name; after decoding, "#^#" separates the name
        // from what follows.
        assertEquals("Brisket", StringUtils.decode(extra.substring(48, 112)).split("#\\^#")[0]);
        assertTrue(preset.isFinishing());
        assertEquals("Brisket", text(card(page, 0), R.id.tv_bbq_food_name));
        // 258 ℉ is 125.6 ℃, shown as 126; 38 ℉ is 3.3 ℃, shown as 3.
        assertEquals("126", text(card(page, 0), R.id.iv_bbq_food_highest_temp));
        assertEquals("3", text(card(page, 0), R.id.iv_bbq_food_lowest_temp));
    }

    @Test
    public void probeColour() {
        BBQActivity page = openDevice();
        card(page, 1).findViewById(R.id.tv_bbq_number).performClick();
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        colours.getContentView().findViewById(R.id.bbq_color3_layout).performClick();
        idle();
        // Characters 434 to 442 of data point 113 hold probe 2's chosen colour, with the third
        // swatch giving 7f cc 14 followed by 01.
        assertEquals("7fcc1401", dps().get("113").toString().substring(434, 442));
        assertEquals(Color.parseColor("#7fcc14"), ((TextView) card(page, 1).findViewById(R.id.tv_bbq_number)).getCurrentTextColor());
    }

    @Test
    public void probeTimerIsScheduled() {
        BBQActivity page = openDevice();
        card(page, 0).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The clock screen is started for a result with request code 16; receiveResult below must
        // use this same request.
        assertEquals(16, request.requestCode);
        BBQClockActivity clock = Robolectric.buildActivity(BBQClockActivity.class, request.intent).setup().get();
        ((EditText) clock.findViewById(R.id.et_timer_remarks)).setText("Flip the ribs");
        // Taken before the click, so the alarm's trigger time minus this is at least the 1215000
        // ms (20 min 15 s) of the default wheels.
        long before = System.currentTimeMillis();
        clock.findViewById(R.id.ll_bbq_timer_setup).performClick();
        assertTrue(clock.isFinishing());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
        idle();

        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // the wheels start at 0 h 20 min 15 s
        long due = alarm.getTriggerAtMs() - before;
        // The window ends 5 s above 1215000 ms to allow for the time between "before" and the
        // scheduling.
        assertTrue(due >= 1215000 && due < 1220000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("TIMER_ACTION", fired.getAction());
        assertEquals("Alarm for BBQ", fired.getStringExtra("title"));
        assertEquals("Flip the ribs", fired.getStringExtra("content"));
        assertEquals(1, fired.getIntExtra("number", 0));
        // The card's countdown shows the remaining time, which starts with 00:2 for about 20
        // minutes.
        assertTrue(text(card(page, 0), R.id.tv_bbq_alarm_clock).startsWith("00:2"));
    }

    @Test
    public void timerRule_probe1TimersOfTwoThermometersBothStaySet() {
        // A second thermometer with the same product key and a copy of the first one's data
        // points.
        TuyaStandIn.addDevice(homeId, "bbq-2", "x6oarivkdgru1upf", "Oven", new HashMap<>(dps()), null);
        BBQActivity grill = openDevice();
        BBQActivity oven = openDevice("bbq-2");
        for (BBQActivity page : new BBQActivity[]{grill, oven}) {
            card(page, 0).findViewById(R.id.iv_bbq_alarm_clock).performClick();
            ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            BBQClockActivity clock = Robolectric.buildActivity(BBQClockActivity.class, request.intent).setup().get();
            clock.findViewById(R.id.ll_bbq_timer_setup).performClick();
            shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
            idle();
        }
        AlarmManager alarms = (AlarmManager) grill.getSystemService(Context.ALARM_SERVICE);
        // Both probe-1 timers, one per thermometer, are still scheduled after setting the second;
        // two alarms, not one.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void probeAlarmIsShownAndSilenced() {
        BBQActivity page = openDevice();
        // probe 1 alarms above 100.0 ℉ and reads 150 ℉
        report("106", "1003e803e8" + zeros(50));
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("105", 1);
        alarm.put("107", 15000);
        TuyaStandIn.reportDps(DEV, alarm);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The alert screen is started for a result with request code 18.
        assertEquals(18, request.requestCode);
        BBQAlertActivity alert = Robolectric.buildActivity(BBQAlertActivity.class, request.intent).setup().get();
        idle();
        ListView rows = alert.findViewById(R.id.bbq_alert_list);
        View row = rows.getAdapter().getView(0, null, rows);
        // The target is 100.0 ℉, shown as 38 ℃ (37.8 rounded); the reading is 150 ℉, shown as 66 ℃
        // (65.6 rounded).
        assertEquals("38", text(row, R.id.tv_target_temp));
        assertEquals("66", text(row, R.id.tv_current_temp));

        alert.findViewById(R.id.tv_alert_clear).performClick();
        idle();
        // Clearing writes 0 to data point 105, the alert bits, and closes the screen.
        assertEquals(0, dps().get("105"));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void settings() {
        BBQActivity page = openDevice();
        page.findViewById(R.id.iv_bbq_setting).performClick();
        BBQSettingActivity settings = follow(page, BBQSettingActivity.class);
        assertEquals("30s", text(settings.getWindow().getDecorView(), R.id.tv_bbq_lock_time));

        // Switching the unit writes "f" to data point 19; later values on this screen are then
        // shown in ℉.
        settings.findViewById(R.id.bbq_unit_switch).performClick();
        idle();
        assertEquals("f", dps().get("19"));
        assertEquals("℉", text(settings.getWindow().getDecorView(), R.id.tv_temp_calibration_unit1));

        settings.findViewById(R.id.bbq_lock_layout).performClick();
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_bbq_setting);
        // Row 5 of the lock-time list writes 300 s to data point 102, shown as 5min.
        shadowOf(times).performItemClick(5);
        idle();
        assertEquals(300, dps().get("102"));
        assertEquals("5min", text(settings.getWindow().getDecorView(), R.id.tv_bbq_lock_time));

        settings.findViewById(R.id.iv_temp_calibration_add2).performClick();
        idle();
        // Each probe has one byte in data point 103; probe 2's byte goes from 00 to 01, one tenth,
        // shown as 0.1 because the unit is now ℉.
        assertEquals("00010000", dps().get("103"));
        assertEquals("0.1", text(settings.getWindow().getDecorView(), R.id.tv_temp_calibration2));

        settings.findViewById(R.id.bbq_mute_switch).performClick();
        idle();
        // The mute switch writes true to data point 104.
        assertEquals(true, dps().get("104"));
    }

    @Test
    public void historyChartDayByDayAndFromTuya() throws Exception {
        BBQGraphActivity graph = openGraph();
        View screen = graph.getWindow().getDecorView();
        // Today's history from the server is drawn as a trend.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());
        assertEquals("25", text(screen, R.id.tv_graph_current_temp));

        // The previous day has no readings on the server's answer, so the empty view shows.
        graph.findViewById(R.id.iv_bbq_graph_arrow_left).performClick();
        untilLoaded(graph);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_bbq_graph_empty).getVisibility());

        graph.findViewById(R.id.iv_bbq_graph_arrow_right).performClick();
        untilLoaded(graph);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());

        // the day picked in the calendar dialog
        graph.findViewById(R.id.tv_bbq_graph_date).performClick();
        // Confirming the calendar dialog without changing it picks today again, so the trend
        // returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_graph_date_confirm).performClick();
        untilLoaded(graph);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());

        // the other source: the device's own log in the Tuya cloud, which has no report of probe 1 yet
        graph.findViewById(R.id.tv_trend_graph_replace).performClick();
        idle();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_bbq_graph_empty).getVisibility());
        // The cloud log now has a report of probe 1; switching away and back reloads the cloud
        // source with it.
        report("107", 9000);
        graph.findViewById(R.id.tv_trend_graph_replace).performClick();
        untilLoaded(graph);
        // The second switch of this pair returns to the cloud source, which now has probe 1's
        // report to draw.
        graph.findViewById(R.id.tv_trend_graph_replace).performClick();
        idle();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.bbq_graph_trend).getVisibility());
    }

    @Test
    public void exportCsvAndShareChart() throws Exception {
        BBQGraphActivity graph = openGraph();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A made-up receiver for ACTION_SEND, registered for both MIME types the share actions
        // use, gives each share sheet a target to list.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Send";
        shadowOf(graph.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        shadowOf(graph.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);

        withText(graph.getWindow().getDecorView(), "Share").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();
        // The sheet wraps the real ACTION_SEND intent in its EXTRA_INTENT, with the file in
        // EXTRA_STREAM.
        Intent sheet = chooser(graph);
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valbenia.smartpro.fileprovider", csv.getAuthority());
        File[] files = graph.getExternalFilesDir("csvFiles").listFiles();
        assertEquals(1, files.length);
        // The table is written in UTF-16LE; each reading row ends with a tab, the value in ℃ with
        // one decimal, a tab and "C".
        String table = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16LE);
        assertTrue(table, table.contains("\t25.0\tC\n"));
        // 77 ℉ becomes 25.0 and 80 ℉ becomes 26.7.
        assertTrue(table, table.contains("\t26.7\tC\n"));
        // back from the share sheet, the exported file stays for the receiving app to read
        shadowOf(graph).receiveResult(sheet, Activity.RESULT_OK, null);
        assertEquals(1, graph.getExternalFilesDir("csvFiles").listFiles().length);

        // the chart picture (Robolectric logs only the first share sheet an activity opens)
        withText(graph.getWindow().getDecorView(), "Share").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_image_layout).performClick();
        File[] pictures = graph.getExternalFilesDir("images").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().startsWith("graph_") && pictures[0].length() > 0);
    }

    /** The alert screen the page opened last. */
    static BBQAlertActivity alertOf(BBQActivity page) {
        // Takes the newest for-result intent off the queue; throws if the page started none.
        return Robolectric.buildActivity(BBQAlertActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The share sheet the screen opened last. */
    static Intent chooser(Activity activity) {
        // Drains for-result intents until one is a chooser; the intents it passes over are removed
        // from the queue.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        // Null when no share sheet was started.
        return null;
    }

    @Test
    public void alarmRule_rangeAlarmsBelowItsLowAndSkipsUnpluggedProbes() {
        BBQActivity page = openDevice();
        // probe 1 alarms outside 100..200 ℉ and probe 3 (unplugged) above 0 ℉; both alert bits set
        Map<String, Object> set = new HashMap<>();
        // Probe 1's slot "1107d003e8" carries 0x07d0 = 2000 and 0x03e8 = 1000, the 200.0 and 100.0
        // ℉ of the comment above; probe 3's slot "10" has a limit of 0.
        set.put("106", "1107d003e8" + zeros(10) + "1000000000" + zeros(30));
        // 5 sets the alert bits of probes 1 and 3.
        set.put("105", 5);
        set.put("107", 15000);
        TuyaStandIn.reportDps(DEV, set);
        idle();
        // 150 ℉ lies inside 100..200, and probe 3 is unplugged, so no alert screen opens.
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());

        // 90 ℉ is below the 100 ℉ low, which opens the alert.
        report("107", 9000);
        BBQAlertActivity alert = alertOf(page);
        ListView rows = alert.findViewById(R.id.bbq_alert_list);
        // Only probe 1 is listed; probe 3's set bit is skipped because its unplug bit is set in
        // 111.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("1", text(row, R.id.tv_alert_probe));
        assertEquals(page.getString(R.string.device_bbq_mini_temp), text(row, R.id.tv_alert_target_notice));
        // The row names the low limit, 100 ℉ shown as 38 ℃.
        assertEquals("38", text(row, R.id.tv_target_temp));
    }

    @Test
    public void alarmRule_anAlertOpenedByAReportWithTheBatteryShowsThatReportsReading() {
        BBQActivity page = openDevice();
        // probe 1 alarms above 100.0 ℉ and reads 150 ℉, its alert bit still off
        Map<String, Object> set = new HashMap<>();
        set.put("106", "1003e803e8" + zeros(50));
        set.put("107", 15000);
        TuyaStandIn.reportDps(DEV, set);
        idle();
        Map<String, Object> on = new HashMap<>();
        // The battery, the alert bit and the new reading arrive in one report.
        on.put("101", 79);
        on.put("105", 1);
        on.put("107", 16000);
        TuyaStandIn.reportDps(DEV, on);
        idle();
        BBQAlertActivity alert = alertOf(page);
        ListView rows = alert.findViewById(R.id.bbq_alert_list);
        // 160 ℉
        assertEquals("71", text(rows.getAdapter().getView(0, null, rows), R.id.tv_current_temp));
    }

    @Test
    public void alarmRule_swipingOneOfTwoAlertsLeavesTheOther() {
        BBQAlertActivity alert = openTwoAlerts();
        ListView rows = alert.findViewById(R.id.bbq_alert_list);
        swipeAway(rows);
        // the next frame, before the device answers
        assertEquals(1, rows.getAdapter().getCount());
        // Row 0 now belongs to probe 2, moved up from row 1.
        assertEquals("2", text(row(rows, 0), R.id.tv_alert_probe));
        idle();
        // Only probe 2's bit is left in data point 105, so it reads 2.
        assertEquals(2, dps().get("105"));
    }

    @Test
    public void alarmRule_swipingTwoAlertsBeforeTheDeviceAnswersClearsBoth() {
        BBQAlertActivity alert = openTwoAlerts();
        ListView rows = alert.findViewById(R.id.bbq_alert_list);
        swipeAway(rows);
        swipeAway(rows);
        idle();
        // Both swipes happen before the idle, and the combined write clears every bit.
        assertEquals(0, dps().get("105"));
        assertTrue(alert.isFinishing());
    }

    /** Probes 1 and 2 alarm above 100.0 ℉ and read 150 ℉: the alert screen the device page opens. */
    BBQAlertActivity openTwoAlerts() {
        BBQActivity page = openDevice();
        Map<String, Object> set = new HashMap<>();
        set.put("106", "1003e803e8" + "1003e803e8" + zeros(40));
        set.put("107", 15000);
        set.put("108", 15000);
        // 3 sets the alert bits of probes 1 and 2, both of which read 150 ℉, over their 100 ℉
        // limit.
        set.put("105", 3);
        TuyaStandIn.reportDps(DEV, set);
        idle();
        BBQAlertActivity alert = alertOf(page);
        idle();
        return alert;
    }

    /** Swipes the first row of the list off to the left. */
    static void swipeAway(ListView rows) {
        View first = row(rows, 0);
        // The touch runs through the vertical middle of the row, so the list routes it to that
        // row.
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Presses 10 px from the right edge, moves to x = 10 over 400 ms and lifts at 800 ms: a
        // leftward swipe across nearly the whole width.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getWidth() - 10, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 10, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** A row of the list, after laying the list out. */
    static View row(ListView list, int position) {
        // Exactly 1080 wide and at most 1920 tall gives the rows real sizes, which swipeAway needs
        // for its coordinates.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // getChildAt counts from the first visible row, so the adapter position is shifted by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void settings_calibrationFollowsTheProbesPluggedIn() {
        BBQActivity page = openDevice();
        page.findViewById(R.id.iv_bbq_setting).performClick();
        BBQSettingActivity settings = follow(page, BBQSettingActivity.class);
        // With 111 = 12, probes 1 and 2 are plugged in, so calibration 1 is enabled and
        // calibration 3 is not.
        assertTrue(settings.findViewById(R.id.tv_temp_calibration1).isEnabled());
        assertTrue(!settings.findViewById(R.id.tv_temp_calibration3).isEnabled());
        // probe 1 unplugged, probe 3 plugged in
        report("111", 9);
        assertTrue(!settings.findViewById(R.id.tv_temp_calibration1).isEnabled());
        assertTrue(settings.findViewById(R.id.tv_temp_calibration3).isEnabled());
    }

    @Test
    public void calibrationRule_signedTenthsOfFahrenheitClampedToSevenCelsius() {
        // Probe 2's byte fe is -2 as a signed byte, -0.2 ℉, which the ℃ screen shows as -0.1.
        report("103", "00fe0000");
        BBQActivity page = openDevice();
        page.findViewById(R.id.iv_bbq_setting).performClick();
        BBQSettingActivity settings = follow(page, BBQSettingActivity.class);
        View screen = settings.getWindow().getDecorView();
        assertEquals("-0.1", text(screen, R.id.tv_temp_calibration2));

        settings.findViewById(R.id.tv_temp_calibration1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_compensation_value)).setText("-9");
        dialog.findViewById(R.id.tv_compensation_confirm).performClick();
        idle();
        // -9 ℃ is clamped to -7 ℃, which is -12.6 ℉ or -126 tenths; as a signed byte that is 0x82.
        assertEquals("82fe0000", dps().get("103"));
        assertEquals("-7.0", text(screen, R.id.tv_temp_calibration1));
    }

    @Test
    public void historyRule_onePointAMinuteAndNoReadingsDropped() throws Exception {
        BBQGraphActivity graph = openGraph();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 11);
        day.set(Calendar.MINUTE, 0);
        long eleven = day.getTimeInMillis();
        // New answer for today: 79 ℉ at 11:00, 99 ℉ 30 s later and 3000000 two minutes after
        // 11:00.
        server.load("{\"history\":[{\"dev_id\":\"" + DEV + "\",\"dp_id\":107,\"dp_value\":7900,\"dateline\":" + eleven
                + "},{\"dev_id\":\"" + DEV + "\",\"dp_id\":107,\"dp_value\":9900,\"dateline\":" + (eleven + 30000)
                + "},{\"dev_id\":\"" + DEV + "\",\"dp_id\":107,\"dp_value\":3000000,\"dateline\":" + (eleven + 120000) + "}]}");
        // Going back a day and forward again makes the graph request today's history a second
        // time, from the new answer.
        graph.findViewById(R.id.iv_bbq_graph_arrow_left).performClick();
        untilLoaded(graph);
        graph.findViewById(R.id.iv_bbq_graph_arrow_right).performClick();
        untilLoaded(graph);
        String table = exportedTable(graph);
        // 77, 80 and 79 ℉; the reading 30 s after 11:00 and the no-probe value are left out
        assertEquals(table, 4, table.split("\n").length);
        // The last row is 79 ℉, which is 26.1 ℃.
        assertTrue(table, table.endsWith("\t26.1\tC\n"));
    }

    /** Shares the graph's history as a table and returns the table's text. */
    static String exportedTable(BBQGraphActivity graph) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        withText(graph.getWindow().getDecorView(), "Share").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();
        // Reads the first file in csvFiles, so it expects only one export in the folder.
        return new String(Files.readAllBytes(graph.getExternalFilesDir("csvFiles").listFiles()[0].toPath()),
                StandardCharsets.UTF_16LE);
    }

    @Test
    public void historyRule_liveReadingsJoinOnlyTodaysChartOnce() throws Exception {
        BBQGraphActivity graph = openGraph();
        // Live readings from the 20-second refresh are not added while a past day is shown, so it
        // stays empty.
        graph.findViewById(R.id.iv_bbq_graph_arrow_left).performClick();
        untilLoaded(graph);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_bbq_graph_empty).getVisibility());
        graph.findViewById(R.id.iv_bbq_graph_arrow_right).performClick();
        untilLoaded(graph);
        // Back on today, the refresh adds the device's current reading to the server's two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        String table = exportedTable(graph);
        // 77 and 80 ℉ from the server, then one reading of the device
        assertEquals(table, 4, table.split("\n").length);
    }

    @Test
    public void historyRule_aFailedRequestShowsNoHistoryForItsDay() throws Exception {
        BBQGraphActivity graph = openGraph();
        // With the server down, the next day's request fails.
        server.stop();
        graph.findViewById(R.id.iv_bbq_graph_arrow_left).performClick();
        untilLoaded(graph);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_bbq_graph_empty).getVisibility());
    }

    static View withText(View root, String text) {
        // contentEquals compares the TextView's CharSequence directly, so styled text matches on
        // its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first search through child views; the first match in that order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when no view in the tree shows exactly this text.
        return null;
    }
}
