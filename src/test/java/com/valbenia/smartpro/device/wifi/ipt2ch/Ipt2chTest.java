/*
 * Tests the two-probe thermometer screens: the probe list on the main page, alarm display and
 * acknowledgement, per-probe settings, and one-day history with CSV export from a StubServer.
 * Before each test, thermometer() resets TuyaStandIn, empties FileProvider's path cache, gives
 * media sources a 1 s duration and registers device ipt. open() starts the main page, and temp()
 * lays out its list to read one row. serve() points smartpro.api.url at a new server, and
 * stopServer() stops it and clears the property after each test.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chActivity;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chAlarmActivity;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chSettingActivity;
import android.app.Dialog;
import com.weigan.loopview.LoopView;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import stubserver.StubServer;
import java.util.Calendar;
import android.Manifest;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.nio.charset.StandardCharsets;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chHistoryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The two-probe IPT-2CH thermometer. */
@RunWith(RobolectricTestRunner.class)
public class Ipt2chTest {
    /**
     * Set in thermometer() and again by the calibration test when it registers the device with a
     * schema.
     */
    long homeId;
    /**
     * Set only by serve(). stopServer() checks it for null because tests that never call serve()
     * leave it unset.
     */
    StubServer server;

    @After
    public void stopServer() {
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
        // The property is set only after start(0), so it carries the url of the running server.
        System.setProperty("smartpro.api.url", server.url());
    }

    /**
     * Epoch milliseconds for today at the given hour, with minutes, seconds and milliseconds
     * zeroed in the default time zone. today(1) and today(2) place the two history points an hour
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

    /**
     * Three 300 ms steps of the main looper, 900 ms in all, shorter than the socket tests' three
     * seconds. Anything posted further out stays pending.
     */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /**
     * Pairs alternating keys and values, so dps("101", "F") maps 101 to F. Keys must be Strings or
     * the cast throws, and an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    static Map<String, Object> dps(Object... pairs) {
        Map<String, Object> dps = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            dps.put((String) pairs[i], pairs[i + 1]);
        }
        return dps;
    }

    @Before
    public void thermometer() {
        TuyaStandIn.reset();
        // FileProvider keeps the folders of the first test run in this JVM; each test has its own
        try {
            // Any failure to reach the private sCache field fails setup with an AssertionError,
            // instead of letting the test run on the cache left by an earlier one.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the host plays the alarm sound: any media source is 1 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        // Probe 1 reads dp 104 = 253 in ℃ and dp 119 = 775 in ℉ (25.3 and 77.5 on screen). dp 124
        // = 301 shows as probe 2's 30.1, and dp 101 C selects Celsius.
        TuyaStandIn.addDevice(homeId, "ipt", "0gyicdxymuf1syts", "Kettle", dps("12", "0", "101", "C",
                "102", 200, "103", 300, "104", 253, "119", 775, "105", 450, "106", 50, "107", 0, "111", 50, "112", 0, "122", true, "124", 301, "125", 862,
                "108", 210, "109", 310, "110", 950, "113", 1, "114", 1, "120", 1, "123", true), "[]");
    }

    /**
     * The explicit component name and the idle() after setup make sure the first dp load has
     * reached the list before any test reads it.
     */
    Ipt2chActivity open() {
        Intent intent = new Intent().setClassName("com.valbenia.smartpro", Ipt2chActivity.class.getName())
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", "ipt");
        Ipt2chActivity a = Robolectric.buildActivity(Ipt2chActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * A 20000 px tall exact size lets layout create every row, which is why other tests call
     * temp() only to make row views exist before clicking. The result joins the temperature, unit
     * and item_2ch_start_hearting texts with spaces: 25.3, the normal_unit_C text, 20.0.
     */
    static String temp(Activity a, int row) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        View v = rv.getChildAt(row);
        return ((TextView) v.findViewById(R.id.item_2ch_temp)).getText() + " " + ((TextView) v.findViewById(R.id.item_2ch_unit)).getText()
                + " " + ((TextView) v.findViewById(R.id.item_2ch_start_hearting)).getText();
    }

    /**
     * Switching dp 101 to F redraws row 0 from its ℉ value 77.5 with the normal_unit_F text. The
     * third text stays 20.0.
     */
    @Test
    public void watchTheTwoProbes() {
        Ipt2chActivity a = open();
        assertEquals("Kettle", ((TextView) a.findViewById(R.id.ipt_main_deviceName)).getText().toString());
        String c = a.getString(R.string.normal_unit_C);
        assertEquals("25.3 " + c + " 20.0", temp(a, 0));
        assertEquals("30.1 " + c + " 21.0", temp(a, 1));

        TuyaStandIn.reportDps("ipt", dps("101", "F"));
        idle();
        assertEquals("77.5 " + a.getString(R.string.normal_unit_F) + " 20.0", temp(a, 0));
    }

    /**
     * dp 12 going to 1 starts the alarm activity with alarmList [115], shown as the
     * maximum-temperature message. Robolectric does not hand the clear button's RESULT_OK back by
     * itself, so receiveResult delivers it, and the main page must then store dp 123 as false.
     */
    @Test
    public void probeAlarmIsShownAndAcknowledged() {
        Ipt2chActivity a = open();
        TuyaStandIn.reportDps("ipt", dps("12", "1"));
        idle();
        Intent alarm = shadowOf(a).getNextStartedActivity();
        assertEquals(Ipt2chAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(115)), alarm.getIntegerArrayListExtra("alarmList"));

        Ipt2chAlarmActivity dialog = Robolectric.buildActivity(Ipt2chAlarmActivity.class, alarm).setup().get();
        ListView list = dialog.findViewById(R.id.ipt_alarm_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(dialog.getString(R.string.ipt2ch_maximum_temperature),
                ((TextView) row.findViewById(R.id.dialog_2ch_alarm_message)).getText().toString());
        dialog.findViewById(R.id.ipt_alarm_clear).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(a).receiveResult(alarm, Activity.RESULT_OK, null);
        idle();
        assertEquals(false, TuyaHomeSdk.getDataInstance().getDeviceBean("ipt").getDps().get("123"));
    }

    /**
     * Row 0 opens settings with probeNum 1. Position 52 on a wheel starting at -5 selects 47, and
     * tenths 5 makes 475. Nothing is sent until Back, which then carries 475 in dp 105 while dp
     * 110 stays at 950.
     */
    @Test
    public void probeSettingsAreSentOnLeaving() {
        Ipt2chActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        temp(a, 0);
        rv.getChildAt(0).findViewById(R.id.item_2ch_setting).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(1, settings.getIntExtra("probeNum", 0));
        Ipt2chSettingActivity s = Robolectric.buildActivity(Ipt2chSettingActivity.class, settings).setup().get();
        s.findViewById(R.id.ipt_set_rl_htav).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // 47 of -5..50, then .5
        ((LoopView) d.findViewById(R.id.lv_device_tempc1)).setCurrentPosition(52);
        ((LoopView) d.findViewById(R.id.lv_device_tempc2)).setCurrentPosition(5);
        d.findViewById(R.id.rl_device_choose_tempc_complete).performClick();
        // The Back control is found by its visible text in the window's views, and the first match
        // is clicked.
        java.util.ArrayList<View> back = new java.util.ArrayList<>();
        s.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        idle();
        Map<String, Object> now = TuyaHomeSdk.getDataInstance().getDeviceBean("ipt").getDps();
        assertEquals(475, now.get("105"));
        assertEquals(950, now.get("110"));
    }

    @Test
    public void oneDayHistoryOfAProbeExportedAsCsv() throws Exception {
        // probe 1 in ℉ keeps its history in dp 119
        serve("{\"history\": [{\"dev_id\": \"ipt\", \"dp_id\": 119, \"dp_value\": 775, \"dateline\": " + today(1) + "},"
                + "{\"dev_id\": \"ipt\", \"dp_id\": 119, \"dp_value\": 802, \"dateline\": " + today(2) + "}]}");
        Ipt2chActivity a = open();
        TuyaStandIn.reportDps("ipt", dps("101", "F"));
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        temp(a, 0);
        idle();
        rv.getChildAt(0).findViewById(R.id.item_2ch_history).performClick();
        Ipt2chHistoryActivity h = Robolectric.buildActivity(Ipt2chHistoryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View chart = h.findViewById(R.id.htv_2ch_history_trend);
        ControllerKit.waitFor(() -> chart.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.iv_2ch_history_empty).getVisibility());

        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "Compose";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, target);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        idle();
        h.findViewById(R.id.ipt_history_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();
        Intent shared = shadowOf(h).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri csv = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        java.io.File file = new java.io.File(h.getExternalFilesDir("csvFiles"), csv.getLastPathSegment());
        // The export is decoded as UTF-16LE. Columns are tab-separated and each row ends with a
        // newline.
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16LE);
        assertEquals(true, text.contains("\t77.5\tF\n"));
        assertEquals(true, text.contains("\t80.2\tF\n"));
    }

    @Test
    public void aDayThatFailsToLoadShowsNoEarlierReadings() throws Exception {
        // Only one day of history exists. Once the chart shows it, the server is stopped and the
        // left arrow asks for the previous day. That request cannot succeed, and the page must
        // finish rather than keep showing the loaded day's readings.
        serve("{\"history\": [{\"dev_id\": \"ipt\", \"dp_id\": 104, \"dp_value\": 253, \"dateline\": " + today(1) + "}]}");
        Ipt2chActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        temp(a, 0);
        rv.getChildAt(0).findViewById(R.id.item_2ch_history).performClick();
        Ipt2chHistoryActivity h = Robolectric.buildActivity(Ipt2chHistoryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View chart = h.findViewById(R.id.htv_2ch_history_trend);
        ControllerKit.waitFor(() -> chart.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chart.getVisibility());
        server.stop();   // the phone loses the connection
        h.findViewById(R.id.iv_2ch_history_arrow_left).performClick();
        ControllerKit.waitFor(() -> h.isFinishing());
        // today's readings are not shown as yesterday's: the page closes as on any failed load
        assertEquals(true, h.isFinishing());
    }

    /** The settings of probe 1, opened from its row on the device page. */
    Ipt2chSettingActivity probe1Settings() {
        Ipt2chActivity a = open();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Lays out the list so row 0 exists for the settings click.
        temp(a, 0);
        rv.getChildAt(0).findViewById(R.id.item_2ch_setting).performClick();
        return ControllerKit.follow(a, Ipt2chSettingActivity.class);
    }

    /**
     * Whole position 5 of -5 .. 50 is 0 and tenths position 4 of -9 .. 9 is -5, together -0.5.
     * Reopening and confirming without a turn must keep -0.5, and Back sends -5 in dp 106.
     */
    @Test
    public void aLowAlarmJustBelowZeroReopensAtItself() {
        Ipt2chSettingActivity s = probe1Settings();
        String c = s.getString(R.string.normal_unit_C);
        s.findViewById(R.id.ipt_set_rl_ltav).performClick();
        ControllerKit.turn(R.id.lv_device_tempc1, 5);   // 0 of -5 .. 50
        ControllerKit.turn(R.id.lv_device_tempc2, 4);   // -5 of -9 .. 9
        ControllerKit.click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-0.5" + c, ControllerKit.text(s, R.id.ipt_set_ltav));
        s.findViewById(R.id.ipt_set_rl_ltav).performClick();
        ControllerKit.click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-0.5" + c, ControllerKit.text(s, R.id.ipt_set_ltav));
        ControllerKit.tap(s, "Back");
        assertEquals(-5, TuyaHomeSdk.getDataInstance().getDeviceBean("ipt").getDps().get("106"));
    }

    @Test
    public void theCalibrationPickerReachesTheSchemasEndsInCelsius() {
        // Registers the device again with a schema that passes dp 107 and dp 112 through tenths
        // with -100 and 100. Probe 1's calibration wheel then spans -10 .. 10, and position 20,
        // its last step, must show 10.0℃.
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "ipt", "0gyicdxymuf1syts", "Kettle", dps("12", "0", "101", "C",
                "102", 200, "103", 300, "104", 253, "119", 775, "105", 450, "106", 50, "107", 0, "111", 50, "112", 0, "122", true, "124", 301, "125", 862,
                "108", 210, "109", 310, "110", 950, "113", 1, "114", 1, "120", 1, "123", true),
                ControllerKit.schema(ControllerKit.tenths("107", -100, 100) + "," + ControllerKit.tenths("112", -100, 100),
                        "12", "101", "102", "103", "104", "105", "106", "108", "109", "110", "111", "113", "114", "119", "120",
                        "122", "123", "124", "125"));
        Ipt2chSettingActivity s = probe1Settings();
        s.findViewById(R.id.ipt_set_rl_tc).performClick();
        ControllerKit.turn(R.id.lv_device_tempc1, 20);   // 10 of -10 .. 10
        ControllerKit.click(R.id.rl_device_choose_tempc_complete);
        assertEquals("10.0" + s.getString(R.string.normal_unit_C), ControllerKit.text(s, R.id.ipt_set_tc));
    }
}
