/*
 * Robolectric tests of the ITH-20R hub screen and the screens it opens: the channel list, alarm
 * alert, channel settings, trend and alarm histories, CSV export and channel backgrounds. The hub
 * runs in TuyaStandIn as device ith, with four sensor channels in its dps, and history tests also
 * use a StubServer. hub() runs before each test: it resets TuyaStandIn, clears FileProvider's
 * static folder cache and registers the hub again. open() then shows the hub screen, and
 * TuyaStandIn.reportDps injects readings and alarms, which appear only after idle() or await()
 * runs the main looper. Screens started by a click are read from the shadow's next started intent
 * and built by hand, and serve() must come before open() because it sets the smartpro.api.url
 * property that stopServer() clears after the test.
 */
package com.valbenia.smartpro.device.wifi.ibsm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITH20RActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHAlertActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHSettingsActivity;
import android.app.Dialog;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Collections;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import stubserver.StubServer;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHTrendChartActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHAlarmHistoryActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHDataExportActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITHTrendHistoryActivity;
import android.Manifest;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The IBS-M1 hub with its four ITH-20R sensor channels. */
@RunWith(RobolectricTestRunner.class)
public class Ith20rTest {
    /** Settings record of a channel: ch, type 2 (temp, hum, external temp), version 1.0, interval index 2, limits 30.0/-10.0 °C, 80.0/20.0 %. */
    static final String PARA0 = "00020001" + "02" + "2c01" + "9cff" + "2c01" + "9cff" + "2003" + "c800" + "0000" + "0000" + "0000" + "00000000";

    /**
     * Moves the main looper's clock on by three seconds, one second at a time, and runs every task
     * posted or delayed within that span.
     */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * The hub-wide dps are 101, 102 (the alarm bits) and 126 (the alarm notice). Channel 0 gets
     * real readings and PARA0, and channels 1 to 3 each get four zero readings, an empty settings
     * record and an empty name.
     */
    static Map<String, Object> hubDps() {
        Map<String, Object> dps = new HashMap<>();
        dps.put("101", false);
        dps.put("102", 0);
        dps.put("126", true);
        // channel 0: battery, temperature, humidity (hundredths), external temperature, settings record, name
        dps.put("103", 80);
        // Readings are hundredths and the screen cuts them to one decimal without rounding: 2534
        // shows as 25.3, and 4567 shows as 45.6, not 45.7.
        dps.put("104", 2534);
        dps.put("105", 4567);
        dps.put("128", 1890);
        dps.put("106", PARA0);
        dps.put("122", StringUtils.encode("Cellar"));
        // Channel i takes dps 106+(i-1)*5+1 to +5. That gives 107-111 for channel 1, 112-116 for
        // channel 2 and 117-121 for channel 3, and the names go to 123, 124 and 125.
        for (int i = 1; i < 4; i++) {
            for (int j = 1; j <= 4; j++) {
                dps.put("" + (106 + (i - 1) * 5 + j), 0);
            }
            // The fifth dp of each unused channel is its settings record, left as an empty string.
            dps.put("" + (106 + (i - 1) * 5 + 5), "");
            dps.put("" + (122 + i), "");
        }
        return dps;
    }

    /**
     * The list is measured and laid out at 1080 by 20000 pixels before a child is read, because
     * the RecyclerView creates row views only during layout. The tall height lets the rows of all
     * four channels exist at once, and an index with no row gives null.
     */
    static View row(ITH20RActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_ith_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The home id TuyaStandIn returns in hub(). open() passes it to the hub screen.
     */
    long homeId;
    /**
     * The server of the current test, or null if the test never called serve().
     */
    StubServer server;

    @After
    public void stopServer() {
        // Only a test that called serve() set the property, so tests without a server leave it
        // alone.
        if (server != null) {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /** The vendor API played by the stub server, holding the given history points. */
    void serve(String json) throws Exception {
        server = new StubServer();
        server.load(json);
        server.start(0);
        // Screens opened later in the test reach the stub server's history API at this address.
        System.setProperty("smartpro.api.url", server.url());
    }

    /** Idles the main looper until the condition holds (answers come from the server's threads). */
    static void await(BooleanSupplier done) throws Exception {
        // Gives up without failing after 100 rounds, about 10 s of looper time and at least 3 s of
        // real sleep. The real sleep gives the server's threads time to post answers, and callers
        // assert afterwards, so a timeout shows as a failed assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * Returns today's date at the given hour, with minutes, seconds and milliseconds at zero, in
     * the default time zone, as epoch millis. today(1) and today(2) give history points one hour
     * apart.
     */
    static long today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void hub() {
        // Each test starts with an empty TuyaStandIn, so accounts, devices and written dps from
        // earlier tests do not carry over.
        TuyaStandIn.reset();
        // FileProvider keeps the folders of the first test run in this JVM; each test has its own
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If the private field is not found, the cache stays uncleared, so the test fails here
            // instead of later.
            throw new AssertionError(e);
        }
        // the host plays the alarm sound: any media source is 1 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The returned home id ties the hub below, and every intent built by open(), to this
        // account.
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "ith", "uhfbevmti9jwoymb", "Cellar hub", hubDps(), "[]");
    }

    ActivityController<ITH20RActivity> open() {
        Intent intent = new Intent().setClassName("com.valbenia.smartpro", ITH20RActivity.class.getName())
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", "ith");
        // setup() takes the activity through create, start and resume, and idle() then runs the
        // work it posted.
        ActivityController<ITH20RActivity> c = Robolectric.buildActivity(ITH20RActivity.class, intent).setup();
        idle();
        return c;
    }

    @Test
    public void watchTheSensorChannels() {
        ITH20RActivity a = open().get();
        assertEquals("Cellar hub", ((TextView) a.findViewById(R.id.tv_ith_name)).getText().toString());
        View ch0 = row(a, 0);
        assertEquals("Cellar", text(ch0, R.id.tv_sensor_name));
        assertEquals("25.3", text(ch0, R.id.tv_sensor_temp));
        assertEquals("45.6", text(ch0, R.id.tv_sensor_humidity));
        assertEquals("18.9", text(ch0, R.id.tv_sensor_extra_temp));
        assertEquals("℃", text(ch0, R.id.tv_temp_unit));
        // Channel 1, whose readings are all zero, shows the probe-failed icon.
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.iv_ith_probe_failed).getVisibility());

        Map<String, Object> report = new HashMap<>();
        // A report with a single dp is enough to refresh channel 0's row: 2611 shows as 26.1.
        report.put("104", 2611);
        TuyaStandIn.reportDps("ith", report);
        idle();
        assertEquals("26.1", text(row(a, 0), R.id.tv_sensor_temp));
    }

    /** Channel 0 reads 31.2 ℃, above its 30.0 ℃ limit, and the hub sets its alarm bit. */
    static void reportTooWarm() {
        Map<String, Object> report = new HashMap<>();
        report.put("104", 3120);
        report.put("102", 2);
        TuyaStandIn.reportDps("ith", report);
        idle();
    }

    @Test
    public void alarmIsShownAndDismissed() {
        ITH20RActivity a = open().get();
        reportTooWarm();
        // The hub screen starts the alert itself after the alarm report. The test takes that
        // intent and builds the alert activity from it, because Robolectric records started
        // activities without creating them.
        Intent alert = shadowOf(a).getNextStartedActivity();
        assertEquals(ITHAlertActivity.class.getName(), alert.getComponent().getClassName());

        ITHAlertActivity dialog = Robolectric.buildActivity(ITHAlertActivity.class, alert).setup().get();
        idle();
        ListView list = dialog.findViewById(R.id.ith_alert_list);
        // With a null convertView, getView inflates a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(dialog.getString(R.string.device_ith_max_temp), text(row, R.id.tv_alert_target_notice));
        // The target is PARA0's upper temperature limit, 30.0, and the current value is the
        // reported 31.2.
        assertEquals("30.0 31.2", text(row, R.id.tv_target_temp) + " " + text(row, R.id.tv_current_temp));
        dialog.findViewById(R.id.tv_alert_clear).performClick();
        idle();
        // Clearing ends the alert with RESULT_OK and writes false to the hub's alarm notice dp
        // 126.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(false, TuyaHomeSdk.getDataInstance().getDeviceBean("ith").getDps().get("126"));
    }

    @Test
    public void anOpenAlertTakesANewAlarmReportedWithTheAlarmNotice() {
        ITH20RActivity a = open().get();
        reportTooWarm();
        ITHAlertActivity dialog = Robolectric.buildActivity(ITHAlertActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // the air gets too humid as well: the hub raises its alarm notice with both alarm bits in one report
        Map<String, Object> report = new HashMap<>();
        // 2 | 8 is 10: the too-hot bit already shown plus the humidity bit. The open alert's list
        // grows from one row to two.
        report.put("102", 2 | 8);
        report.put("126", true);
        TuyaStandIn.reportDps("ith", report);
        idle();
        assertEquals(2, ((ListView) dialog.findViewById(R.id.ith_alert_list)).getAdapter().getCount());
    }

    @Test
    public void aClearedAlarmStaysClosedUntilTheHubAlarmsAgain() {
        ITH20RActivity a = open().get();
        // Only the alarm bit is reported, while dp 126 is still true as hubDps() set it, and the
        // alert opens.
        TuyaStandIn.reportDps("ith", Collections.singletonMap("102", 2));
        idle();
        Intent alert = shadowOf(a).getNextStartedActivity();
        assertEquals(ITHAlertActivity.class.getName(), alert.getComponent().getClassName());
        // the user clears the alert; a reading comes in before the hub has taken the clear
        shadowOf(a).receiveResult(alert, Activity.RESULT_OK, null);
        TuyaStandIn.reportDps("ith", Collections.singletonMap("104", 3150));
        idle();
        // A plain reading after the clear does not start a second alert.
        assertNull(shadowOf(a).getNextStartedActivity());
        // the hub raises its alarm notice again
        TuyaStandIn.reportDps("ith", Collections.singletonMap("126", true));
        idle();
        assertEquals(ITHAlertActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A reading comes in while the hub's screen and its alert are open, with channels 1 and 2 unused and channel 3 never reported. */
    @Test
    public void openAlertTakesAReadingWhileChannelsAreUnusedOrNeverReported() {
        Map<String, Object> dps = hubDps();
        // Removing 117 to 121, channel 3's four readings and settings record, leaves channel 3
        // with no dps at all.
        for (int dp = 117; dp <= 121; dp++) {
            dps.remove("" + dp);
        }
        TuyaStandIn.addDevice(homeId, "ith3", "uhfbevmti9jwoymb", "Attic hub", dps, "[]");
        // The hub screen is opened with only devId, without the homeId and isOnline extras that
        // open() passes.
        ITH20RActivity a = Robolectric.buildActivity(ITH20RActivity.class, new Intent().putExtra("devId", "ith3")).setup().get();
        // The alert is built directly with alarm bit 2 and an empty sensor list, not from the hub
        // screen's intent. Its first row still shows the newly reported 31.2.
        Intent alert = new Intent().putExtra("devId", "ith3").putExtra("alarm", 2).putExtra("sensorList", new ArrayList<>());
        ITHAlertActivity dialog = Robolectric.buildActivity(ITHAlertActivity.class, alert).setup().get();
        TuyaStandIn.reportDps("ith3", Collections.singletonMap("104", 3120));
        idle();
        // Channel 3, with no dps at all, shows the probe-failed icon just as the zero-valued
        // channels do.
        assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.iv_ith_probe_failed).getVisibility());
        ListView list = dialog.findViewById(R.id.ith_alert_list);
        assertEquals("31.2", text(list.getAdapter().getView(0, null, list), R.id.tv_current_temp));
    }

    /** The first view showing this text (the XML onClick buttons have no id). */
    static View withText(View root, String text) {
        // Matches views by their text. get(0) throws IndexOutOfBoundsException if no view shows
        // the text.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void sensorSettingsAreSentOnSave() {
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_settings).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        ITHSettingsActivity s = Robolectric.buildActivity(ITHSettingsActivity.class, settings).setup().get();
        // PARA0's upper temperature field 2c01 is 300 tenths, little-endian, and shows as 30.0.
        assertEquals("30.0", ((TextView) s.findViewById(R.id.tv_temp_alarm_upper)).getText().toString());
        s.findViewById(R.id.rl_temp_alarm_upper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("35.5");
        d.findViewById(R.id.tv_value_confirm).performClick();
        assertEquals("35.5", ((TextView) s.findViewById(R.id.tv_temp_alarm_upper)).getText().toString());
        withText(s.getWindow().getDecorView(), "Save").performClick();
        idle();
        // Saving writes the whole record back to dp 106, with 35.5 stored as 355 tenths,
        // little-endian 6301, in place of 2c01. The written record is PARA0 without its final
        // eight zero digits.
        assertEquals("00020001" + "02" + "6301" + "9cff" + "2c01" + "9cff" + "2003" + "c800" + "0000" + "0000" + "0000",
                TuyaHomeSdk.getDataInstance().getDeviceBean("ith").getDps().get("106"));
    }

    @Test
    public void aPartNumberIsNotTakenAsASetting() {
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_settings).performClick();
        ITHSettingsActivity s = Robolectric.buildActivity(ITHSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.rl_temp_alarm_upper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("-.");
        d.findViewById(R.id.tv_value_confirm).performClick();
        // Confirming "-." leaves the value dialog open and the shown limit unchanged at 30.0.
        assertTrue(d.isShowing());
        assertEquals("30.0", ((TextView) s.findViewById(R.id.tv_temp_alarm_upper)).getText().toString());
    }

    @Test
    public void dayTrendWithStatisticsThenClear() throws Exception {
        // Three temperature points at 1:00, 2:00 and 3:00 today. The maximum, 3000, is 30.0 and
        // the minimum, 2000, is 20.0. The mean, 7600/3 or about 2533, is 25.3.
        serve("{\"history\": ["
                + "{\"dev_id\": \"ith\", \"dp_id\": 104, \"dp_value\": 2000, \"dateline\": " + today(1) + "},"
                + "{\"dev_id\": \"ith\", \"dp_id\": 104, \"dp_value\": 2600, \"dateline\": " + today(2) + "},"
                + "{\"dev_id\": \"ith\", \"dp_id\": 104, \"dp_value\": 3000, \"dateline\": " + today(3) + "}]}");
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_history).performClick();
        ITHTrendChartActivity t = Robolectric.buildActivity(ITHTrendChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView max = t.findViewById(R.id.tv_ith_history_max);
        // The statistics are read only after the server's answer has reached the screen, which the
        // 30.0 maximum shows.
        await(() -> "30.0".equals(max.getText().toString()));
        assertEquals("30.0 20.0 25.3", max.getText() + " " + text(t.getWindow().getDecorView(), R.id.tv_ith_history_min)
                + " " + text(t.getWindow().getDecorView(), R.id.tv_ith_history_ave));

        t.findViewById(R.id.tv_clear_histroty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_clear_confirm_layout).performClick();
        // Clearing removes every dp 104 point from the server's state, and the screen then shows
        // the dash placeholder for max, min and average.
        await(() -> !server.state().contains("\"dp_id\":104"));
        assertEquals(false, server.state().contains("\"dp_id\":104"));
        await(() -> "——".equals(max.getText().toString()));
        assertEquals("—— —— ——", max.getText() + " " + text(t.getWindow().getDecorView(), R.id.tv_ith_history_min)
                + " " + text(t.getWindow().getDecorView(), R.id.tv_ith_history_ave));
    }

    /**
     * Builds one history point for device ith in the JSON format the stub server loads.
     */
    static String point(int dp, int value, long dateline) {
        return "{\"dev_id\": \"ith\", \"dp_id\": " + dp + ", \"dp_value\": " + value + ", \"dateline\": " + dateline + "}";
    }

    @Test
    public void aFailedReloadShowsNoOldReadings() throws Exception {
        serve("{\"history\": [" + point(104, 3000, today(1)) + "]}");
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_history).performClick();
        ITHTrendChartActivity t = Robolectric.buildActivity(ITHTrendChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView max = t.findViewById(R.id.tv_ith_history_max);
        await(() -> "30.0".equals(max.getText().toString()));
        // the phone loses its connection, then the user steps to the day before
        server.stop();
        t.findViewById(R.id.iv_ith_date_arrow_left).performClick();
        // The test waits until the old 30.0 is gone. The failed load for the earlier day must show
        // the dash, not the last day's figure.
        await(() -> !"30.0".equals(max.getText().toString()));
        assertEquals("——", max.getText().toString());
    }

    @Test
    public void historiesThatCannotBeReadSaySo() throws Exception {
        // The history is empty and the server stops before any screen opens, so every history
        // request in this test fails.
        serve("{\"history\": []}");
        // the phone has lost its connection
        server.stop();
        ITH20RActivity a = open().get();
        String failed = a.getString(R.string.m1s_device_history_error);
        row(a, 0).findViewById(R.id.iv_sensor_history).performClick();
        ITHTrendChartActivity t = Robolectric.buildActivity(ITHTrendChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // Resetting the toasts makes the next await wait for a new toast instead of finding this
        // one.
        ShadowToast.reset();
        withText(t.getWindow().getDecorView(), "History").performClick();
        Robolectric.buildActivity(ITHTrendHistoryActivity.class, shadowOf(t).getNextStartedActivity()).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        idle();
        row(a, 0).findViewById(R.id.iv_sensor_settings).performClick();
        ITHSettingsActivity s = Robolectric.buildActivity(ITHSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // The alarm history is reached through the channel's settings screen, and it shows the
        // same error toast as the two trend screens.
        s.findViewById(R.id.rl_ith_history_layout).performClick();
        Robolectric.buildActivity(ITHAlarmHistoryActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** The first sensor's alarm history, opened from its settings, once the server's records have come. */
    ListView alarmHistory() throws Exception {
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_settings).performClick();
        ITHSettingsActivity s = Robolectric.buildActivity(ITHSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        s.findViewById(R.id.rl_ith_history_layout).performClick();
        ITHAlarmHistoryActivity h = Robolectric.buildActivity(ITHAlarmHistoryActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ListView list = h.findViewById(R.id.alarm_list);
        // Returns as soon as any row exists, and callers then check the full count.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void alarmHistoryOfASensor() throws Exception {
        // too hot at 1:00 (bit 1 of dp 102), back to normal at 2:00
        serve("{\"history\": [" + point(102, 2, today(1)) + "," + point(102, 0, today(2)) + "]}");
        ListView list = alarmHistory();
        // One alarm row for the bit set at 1:00 and one release row for the clearing record at
        // 2:00.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void twoAlarmsClearedByOneRecordAreBothReleased() throws Exception {
        // too hot and too humid at 1:00 (bits 1 and 3 of dp 102), both back to normal at 2:00
        serve("{\"history\": [" + point(102, 2 | 8, today(1)) + "," + point(102, 0, today(2)) + "]}");
        ListView list = alarmHistory();
        // two alarms and two releases
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void browseHistoryAndExportCsv() throws Exception {
        // Temperature 20.0 and humidity 45.0 at 1:00, and temperature 26.0 at 2:00, so the day's
        // maximum is 26.0.
        serve("{\"history\": [" + point(104, 2000, today(1)) + "," + point(105, 4500, today(1)) + "," + point(104, 2600, today(2)) + "]}");
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_sensor_history).performClick();
        ITHTrendChartActivity t = Robolectric.buildActivity(ITHTrendChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView max = t.findViewById(R.id.tv_ith_history_max);
        await(() -> "26.0".equals(max.getText().toString()));

        idle();
        withText(t.getWindow().getDecorView(), "History").performClick();
        ITHTrendHistoryActivity h = Robolectric.buildActivity(ITHTrendHistoryActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        ListView list = h.findViewById(R.id.temp_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(true, list.getAdapter().getCount() > 0);

        // a share target exists on this phone
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "Compose";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, target);
        // The export runs with both storage permissions already granted.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        idle();
        t.findViewById(R.id.tv_data_export).performClick();
        ITHDataExportActivity e = Robolectric.buildActivity(ITHDataExportActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        idle();
        e.findViewById(R.id.tv_data_export).performClick();
        // The chooser may start only after a delay, so the test polls the export screen for it.
        await(() -> shadowOf(e).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(e).getNextStartedActivity();
        // The chooser wraps the send intent, and that intent's stream extra is the file's content
        // URI under the app's FileProvider authority.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri csv = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valbenia.smartpro.fileprovider", csv.getAuthority());
        // The URI's last path segment is the file's name in the export screen's external csvFiles
        // folder.
        java.io.File file = new java.io.File(e.getExternalFilesDir("csvFiles"), csv.getLastPathSegment());
        // The file is read as UTF-16LE. The string "\t45.0\t20.0" is the 1:00 row, with humidity
        // before temperature and tabs between them.
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16LE);
        assertEquals(true, text.contains("Temperature(C)"));
        assertEquals(true, text.contains("\t45.0\t20.0"));
        assertEquals(true, text.contains("26.0"));
    }

    @Test
    public void channelBackgroundOnAPhoneWithoutAPictureFolder() {
        // Camera and storage permissions are granted, but no Pictures folder is created in this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_camera_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_bg_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        idle();
        // Even without a picture folder, the picked gallery image is passed on to the crop action.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void channelBackgroundFromTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's picture folder
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        ITH20RActivity a = open().get();
        row(a, 0).findViewById(R.id.iv_camera_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_bg_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery returns a photo, the crop screen writes the cut picture where it was told to
        idle();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The crop screen is told to write its result to a file named ith0.png.
        assertEquals("ith0.png", out.getLastPathSegment());
        // The test acts as the crop screen: it writes a 50 by 10 PNG to the output URI's path,
        // used as a plain file path.
        try (java.io.FileOutputStream png = new java.io.FileOutputStream(out.getPath())) {
            android.graphics.Bitmap.createBitmap(50, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        android.widget.ImageView bg = row(a, 0).findViewById(R.id.iv_sensor_background);
        // -1 means the drawable was not created from a resource id.
        assertEquals(-1, shadowOf(bg.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, bg.getVisibility());
    }
}
