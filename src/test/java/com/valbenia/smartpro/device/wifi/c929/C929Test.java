/*
 * Robolectric tests that open the C929 panel, its settings page and its temperature trend pages,
 * work their views, and check either the texts shown or the data-point values read back with dp.
 * Each test starts from a home registered in the @Before method whose device holds a fixed set of
 * data points, and passes the home and device ids as intent extras. Device reports are pushed
 * through TuyaStandIn.reportDps and each one is followed by idle, so the posted updates run before
 * the asserts. Trend tests that start a StubServer stop it and clear the smartpro.api.url property
 * in a finally block, so later tests do not reach a stopped server.
 */
package com.valbenia.smartpro.device.wifi.c929;

import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.DEV;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.at;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.click;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dialog;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dp;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dps;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.follow;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.idle;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.start;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.tap;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.text;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.activity.C929Activity;
import com.valbenia.smartpro.device.wifi.c929.activity.C929SettingActivity;
import com.valbenia.smartpro.device.wifi.c929.activity.C929TrendActivity;
import com.valbenia.smartpro.device.wifi.c929.activity.C929TrendSecondActivity;
import com.valbenia.smartpro.device.wifi.c929.view.C929TrendView;
import com.valbenia.smartpro.device.wifi.c929.view.TempCircleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class C929Test {
    /**
     * Set again before every test by c929InTheHome; panel() and the settings tests pass it on as
     * the "homeId" extra.
     */
    long homeId;

    @Before
    public void c929InTheHome() {
        // Temperatures are integer tenths of a degree: "106" 250 shows as 25.0℃, "114" 260 as
        // 26.0℃, "104" 253 as the dial's 25.3, "109" 1000 as the 100.0℃ high alarm and "110" -400
        // as the -40.0℃ low alarm. "108" 3 shows as "3min", "102" 0 is the calibration and "12" 0
        // means no alarm.
        homeId = ControllerKit.ownerWith("4z76Qk33lP8y83Cc", "Fridge", dps("103", "on", "4", "hot", "101", "C",
                "106", 250, "114", 260, "104", 253, "116", 776, "115", true, "12", 0, "102", 0, "108", 3,
                "109", 1000, "110", -400), null);
    }

    /** As DeviceUtils opens the page from the device list. */
    C929Activity panel() {
        return start(C929Activity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    @Test
    public void dialShowsTheTemperatureAndFollowsReports() {
        C929Activity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("25.3", dial.getTemp());
        assertEquals("Fridge", text(a, R.id.tv_device_name));
        assertEquals("25.0℃", text(a, R.id.tv_device_temp1));
        assertEquals("26.0℃", text(a, R.id.tv_device_temp2));
        // Code 1 on "12" brings up the high-temperature alarm text, and the same report moves the
        // reading to 26.1.
        TuyaStandIn.reportDps(DEV, dps("104", 261, "12", 1));
        idle();
        assertEquals(a.getString(R.string.device_high_temp_alarm), text(a, R.id.tv_temp_alarm));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_temp_alarm).getVisibility());
        // This report carries no "104", so the dial keeps 26.1 from the previous report while the
        // alarm text goes away.
        TuyaStandIn.reportDps(DEV, dps("12", 0));
        idle();
        assertEquals("26.1", dial.getTemp());
        assertEquals(View.GONE, a.findViewById(R.id.tv_temp_alarm).getVisibility());
    }

    @Test
    public void targetsAreSetInTenthsAndKeptHalfADegreeApart() {
        C929Activity a = panel();
        a.findViewById(R.id.ll_device_temp1).performClick();
        // This whole-degree wheel is indexed from -40, so index 68 picks 28, and index 5 on the
        // tenths wheel adds .5. The 28.5 goes out as 285 on "106".
        turn(R.id.lv_device_tempc1, 28 + 40);
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(285, dp("106"));
        assertEquals("28.5℃", text(a, R.id.tv_device_temp1));
        // T2 28.7 is closer than 0.5 to T1 28.5: a notice, nothing sent
        a.findViewById(R.id.ll_device_temp2).performClick();
        // T2 of 28.7 is only 0.2 above T1's 28.5, so the notice dialog appears and "114" keeps
        // 260.
        turn(R.id.lv_device_tempc1, 28 + 40);
        turn(R.id.lv_device_tempc2, 7);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(a.getString(R.string.device_tempc_notice), ((android.widget.TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
        assertEquals(260, dp("114"));
    }

    @Test
    public void powerAndModeGoToTheDevice() {
        C929Activity a = panel();
        a.findViewById(R.id.ll_device_mode).performClick();
        // In the mode chooser the second row is "cold". In the power chooser the third row is
        // "off".
        click(R.id.rl_device_choose_status2);
        assertEquals("cold", dp("4"));
        a.findViewById(R.id.ll_device_power).performClick();
        click(R.id.rl_device_choose_status3);
        assertEquals("off", dp("103"));
        // off: only the power row still answers
        assertFalse(a.findViewById(R.id.ll_device_mode).isClickable());
        assertFalse(a.findViewById(R.id.ll_device_temp1).isClickable());
        assertTrue(a.findViewById(R.id.ll_device_power).isClickable());
    }

    @Test
    public void trendShowsTodayListsEarlierDaysAndExportsOne() throws Exception {
        // Two readings from yesterday and one from today are served for "104". The exported CSV
        // holds only yesterday's two, with tenths turned into degrees, so 240 becomes 24.0.
        String csv = ControllerKit.trendJob(panel(), R.id.ll_temp_trend_chart, C929TrendActivity.class,
                C929TrendSecondActivity.class, "104", at(-1, 9, 0), 240, at(-1, 9, 15), 242, at(0, 10, 0), 253);
        // The expected date uses the default locale and time zone, so it matches the rows
        // whichever zone the test runs in.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 09:00\t24.0\tC\n" + date + " 09:15\t24.2\tC\n", csv);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendPointsStandOnTheirOwnColumnsWhateverTheMapsOrder() throws Exception {
        // NATIVE graphics mode makes Canvas drawing produce real pixels, which the chart checks
        // need.
        assertTrue(ControllerKit.leftDotAbove(new C929TrendView(RuntimeEnvironment.getApplication())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfADayWhoseReadingsEndEarlyOpensOnThem() throws Exception {
        // Four columns but readings only for the first two. The first pixel of the line must lie
        // in the left half of the 400-pixel chart.
        int x = firstReadingX(new C929TrendView(RuntimeEnvironment.getApplication()),
                new TreeMap<>(Map.of("00:00", 24.0, "00:15", 25.0)), "00:00", "00:15", "00:30", "00:45");
        assertTrue(x >= 0 && x < 200);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfASingleColumnShowsItsReading() throws Exception {
        // A single column with a single reading must still draw at least one pixel in the line
        // colour.
        assertTrue(firstReadingX(new C929TrendView(RuntimeEnvironment.getApplication()), Map.of("00:00", 24.0), "00:00") >= 0);
    }

    /** The chart given the columns and readings (y 0..100), laid out at 400 x 300 and drawn: the left-most x in its line colour, or -1. */
    public static int firstReadingX(View chart, Map<String, Double> value, String... xValue) throws Exception {
        // setValue is called by reflection so the helper takes any View. The lookup needs the
        // exact parameter types List, List, Map and String, and fails with an exception otherwise.
        // The y labels are 0, 25, 50, 75 and 100.
        chart.getClass().getMethod("setValue", List.class, List.class, Map.class, String.class).invoke(chart,
                Arrays.asList(xValue), Arrays.asList(0, 25, 50, 75, 100), value, "℃");
        // The layout is fixed at 400 x 300 without a measure pass, so the bitmap is the same size
        // as the view.
        chart.layout(0, 0, 400, 300);
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(picture));
        // The scan goes column by column from the left, so the first matching pixel gives the
        // left-most x.
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                if (picture.getPixel(x, y) == 0xffed780e) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void settingsAreSentOnLeaving() {
        C929Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        C929SettingActivity s = follow(a, C929SettingActivity.class);
        assertEquals("100.0℃", text(s, R.id.tv_device_setting_high_alarm));
        assertEquals("3min", text(s, R.id.tv_device_setting_delay));
        s.findViewById(R.id.rl_device_setting_high_alarm).performClick();
        // Forty negative entries, then "-0", put 90 at index 131. With .5 from the tenths wheel
        // the high alarm becomes 90.5, which is sent as 905.
        turn(R.id.lv_device_tempc1, 90 + 40 + 1);   // -40 .. -1, "-0", 0 .. 90
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("90.5℃", text(s, R.id.tv_device_setting_high_alarm));
        assertEquals(1000, dp("109"));   // nothing sent before leaving
        tap(s, "Back");
        assertEquals(905, dp("109"));
        // The low alarm was not touched, so it goes out with the value it was read with.
        assertEquals(-400, dp("110"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void c929SettingsKeepHighAboveLowTakeNegativeTenthsAndResetOnAUnitSwitch() {
        C929SettingActivity s = start(C929SettingActivity.class, new Intent().putExtra("homeId", homeId)
                .putExtra("devId", DEV).putExtra("mode", "hot"));
        s.findViewById(R.id.rl_device_setting_low_alarm).performClick();
        // Index 141 is 100 on this wheel. A low alarm of 100 is not below the 100 high alarm, so
        // the notice shows and the low alarm stays at -40.0℃.
        turn(R.id.lv_device_tempc1, 100 + 40 + 1);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(s.getString(R.string.device_high_notice), ((android.widget.TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
        assertEquals("-40.0℃", text(s, R.id.tv_device_setting_low_alarm));
        s.findViewById(R.id.rl_device_setting_calibration).performClick();
        // On the calibration wheel, -9 to -1 come before "-0", so index 9 is "-0". With .5 added
        // it gives -0.5℃.
        turn(R.id.lv_device_tempc1, 9);   // -9 .. -1, "-0"
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-0.5℃", text(s, R.id.tv_device_setting_calibration));
        // Switching to Fahrenheit converts the high alarm from 100℃ to 212℉ and resets the
        // calibration to zero. On Back, target T1 is sent converted: 25.0℃ × 9/5 + 32 = 77.0℉,
        // which goes out as 770.
        s.findViewById(R.id.rl_device_setting_unit_switch).performClick();
        click(R.id.rl_device_choose_status2);
        assertEquals("212.0℉", text(s, R.id.tv_device_setting_high_alarm));
        assertEquals("0.0℉", text(s, R.id.tv_device_setting_calibration));
        tap(s, "Back");
        assertEquals("F", dp("101"));
        assertEquals(770, dp("106"));
    }

    @Test
    public void theAlarmBlinkStopsOnAProbeFaultAndWhenThePanelCloses() {
        // Built with ActivityController rather than start, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<C929Activity> panel = Robolectric.buildActivity(C929Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), C929Activity.class).putExtra("isOnline", true)
                        .putExtra("homeId", homeId).putExtra("devId", DEV)).setup();
        idle();
        TempCircleView dial = panel.get().findViewById(R.id.temp_circle);
        TuyaStandIn.reportDps(DEV, dps("12", 1));
        idle();
        // Code 4 on "12" replaces the dial reading with "---".
        TuyaStandIn.reportDps(DEV, dps("12", 4));
        idle();
        assertEquals("---", dial.getTemp());
        TuyaStandIn.reportDps(DEV, dps("12", 2));
        idle();
        // After destroy, further idle rounds must leave the dial text unchanged. If the blink kept
        // running, the text would keep changing.
        panel.pause().stop().destroy();
        String shown = dial.getTemp();
        for (int i = 0; i < 5; i++) {
            idle();
            assertEquals(shown, dial.getTemp());
        }
    }

    @Test
    public void settingsOpenWithoutACalibrationAndHoldItToItsLowest() {
        C929SettingActivity s = start(C929SettingActivity.class, new Intent().putExtra("homeId", homeId)
                .putExtra("devId", DEV).putExtra("mode", "hot"));
        s.findViewById(R.id.rl_device_setting_calibration).performClick();
        // Index 0 is -9. The .5 chosen on the tenths wheel is dropped at this lowest end, so the
        // page shows -9.0℃ and sends -90 on "102".
        turn(R.id.lv_device_tempc1, 0);   // -9
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-9.0℃", text(s, R.id.tv_device_setting_calibration));
        tap(s, "Back");
        assertEquals(-90, dp("102"));

        // a device that has not reported its calibration yet
        ControllerKit.ownerWith("4z76Qk33lP8y83Cc", "Fridge", dps("103", "on", "4", "hot", "101", "C",
                "106", 250, "114", 260, "104", 253, "116", 776, "115", true, "12", 0, "108", 3,
                "109", 1000, "110", -400), null);
        // The device is registered again without "102", and the page is opened without a homeId.
        // The calibration then starts at 0.0℃.
        s = start(C929SettingActivity.class, new Intent().putExtra("devId", DEV).putExtra("mode", "hot"));
        assertEquals("0.0℃", text(s, R.id.tv_device_setting_calibration));
    }

    @Test
    public void trendListsTheOnlyDayWithReadings() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 9, 0), 240, at(-1, 9, 15), 242);
        try {
            C929TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_temp_trend_chart, C929TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            // The date list holds the single day that has readings, and the no-history text stays
            // visible next to it.
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.tv_no_history).getVisibility());
        } finally {
            server.stop();
            // Cleared here as well as stopping the server, so later tests do not send requests to
            // a stopped server.
            System.clearProperty("smartpro.api.url");
        }
    }

    @Test
    public void theSharedFileOutlivesTheChoosersReturn() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 9, 0), 240, at(0, 10, 0), 253);
        try {
            C929TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_temp_trend_chart, C929TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            // Both trend pages export to this same file name under the app's external "csvFiles"
            // directory.
            File csv = new File(trend.getExternalFilesDir("csvFiles"), "temperature_history.csv");
            // the target app reads the file after the chooser has returned
            ControllerKit.exportCsv(trend);
            // Request code 15 with RESULT_OK stands for the share chooser returning. The file must
            // still exist afterwards.
            shadowOf(trend).callOnActivityResult(15, Activity.RESULT_OK, null);
            assertTrue(csv.exists());
            // Clicking the first day opens the day page, and its export must also leave the file
            // in place after the chooser returns.
            days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
            C929TrendSecondActivity day = follow(trend, C929TrendSecondActivity.class);
            ControllerKit.exportCsv(day);
            shadowOf(day).callOnActivityResult(15, Activity.RESULT_OK, null);
            assertTrue(csv.exists());
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }
}
