/*
 * Drives the thermostat's panel, settings and trend screens under Robolectric against a device set
 * up by ControllerKit, in Fahrenheit unless a test rebuilds the home in Celsius. Each test opens a
 * panel through panel() or panelBeforeTheCalibrationReport. It reads back screen text and device
 * data points with text and dp after clicks, picker turns or reports, calling idle() between a
 * report and its check. The Fahrenheit temperature pickers are turned by index counted from -40,
 * so an index of degree + 40 picks that degree. The last two tests draw trend views with native
 * graphics.
 */
package com.valbenia.smartpro.device.wifi.itc308;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.C929Test;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.itc308.activity.ITC308Activity;
import com.valbenia.smartpro.device.wifi.itc308.activity.ITC308SettingActivity;
import com.valbenia.smartpro.device.wifi.itc308.activity.Itc308TrendActivity;
import com.valbenia.smartpro.device.wifi.itc308.activity.Itc308TrendSecondActivity;
import com.valbenia.smartpro.device.wifi.itc308.view.Itc308TrendView;
import com.valbenia.smartpro.device.wifi.itc308.view.TempCircleView;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Itc308Test {
    /**
     * Set before each test or by panelBeforeTheCalibrationReport, and passed by panel() as the
     * homeId extra.
     */
    long homeId;

    @Before
    public void thermostatInTheHome() {
        // dp 101 at F makes readings show in ℉, in tenths. The set value dp 106 at 680 is 68.0℉,
        // dp 117 at 30 is the 3.0℉ heat difference, and dp 116 at 680 is the 68.0 on the dial.
        homeId = ControllerKit.ownerWith("B0eP8qYAdpUo4yR9", "Brew", dps("101", "F", "106", 680, "104", 200, "116", 680,
                "115", "3", "12", 0, "109", 2120, "110", -400, "108", 3, "102", 0, "117", 30, "118", 30), null);
    }

    ITC308Activity panel() {
        return start(ITC308Activity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    /** The panel of the thermostat of thermostatInTheHome, before it has reported its calibration (no dp 102). */
    ITC308Activity panelBeforeTheCalibrationReport() {
        // Assigned before panel() so the panel opens on this home rather than on the one built
        // before the test.
        homeId = ControllerKit.ownerWith("B0eP8qYAdpUo4yR9", "Brew", dps("101", "F", "106", 680, "104", 200, "116", 680,
                "115", "3", "12", 0, "109", 2120, "110", -400, "108", 3, "117", 30, "118", 30), null);
        return panel();
    }

    @Test
    public void dialShowsTheTemperatureAndTheLowAlarm() {
        ITC308Activity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("68.0", dial.getTemp());
        assertEquals("68.0℉", text(a, R.id.tv_device_sv_temp));
        // A 40.2 reading with dp 12 at 2 raises the low alarm; once dp 12 returns to 0, the dial
        // shows 40.2.
        TuyaStandIn.reportDps(DEV, dps("116", 402, "12", 2));
        idle();
        assertEquals(a.getString(R.string.device_low_temp_alarm), text(a, R.id.tv_temp_alarm));
        TuyaStandIn.reportDps(DEV, dps("12", 0));
        idle();
        assertEquals("40.2", dial.getTemp());
    }

    @Test
    public void theSetValueGoesToTheDevice() {
        ITC308Activity a = panel();
        a.findViewById(R.id.ll_device_sv_temp).performClick();
        // Index 112 counted from -40 is 72, which is sent as 720 on dp 106.
        turn(R.id.lv_device_tempf, 72 + 40);   // -40.0 .. 212.0 ℉
        click(R.id.rl_device_choose_tempf_complete);
        assertEquals(720, dp("106"));
        assertEquals("72.0℉", text(a, R.id.tv_device_sv_temp));
    }

    @Test
    public void trendOfAnEarlierDayIsExported() throws Exception {
        // Records 65.5 (655) yesterday at 12:30 and 68.0 (680) today at 08:00 on dp 116. Only
        // yesterday's row is expected, at 12:30 with unit F.
        String csv = ControllerKit.trendJob(panel(), R.id.ll_device_trend_chart, Itc308TrendActivity.class,
                Itc308TrendSecondActivity.class, "116", at(-1, 12, 30), 655, at(0, 8, 0), 680);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 12:30\t65.5\tF\n", csv);
    }

    @Test
    public void aSingleEarlierDayOfHistoryIsListed() throws Exception {
        StubServer server = ControllerKit.history("116", at(-1, 12, 30), 655);
        try {
            Itc308TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_device_trend_chart, Itc308TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.ll_temp_history).getVisibility());
        } finally {
            server.stop();
            // Cleared in finally so even a failing check leaves no API address behind for later
            // tests in the same JVM.
            System.clearProperty("smartpro.api.url");
        }
    }

    @Test
    public void settingsAreSentOnLeaving() {
        ITC308Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC308SettingActivity s = follow(a, ITC308SettingActivity.class);
        assertEquals("3.0℉", text(s, R.id.tv_device_setting_heat_diff));
        // Delay index 5 shows as 5min, and low-alarm index 32 + 40 shows as 32.0℉.
        s.findViewById(R.id.rl_device_setting_delay).performClick();
        turn(R.id.lv_device_tempf, 5);
        click(R.id.rl_device_choose_tempf_complete);
        s.findViewById(R.id.rl_device_setting_low_alarm).performClick();
        turn(R.id.lv_device_tempf, 32 + 40);
        click(R.id.rl_device_choose_tempf_complete);
        assertEquals("5min", text(s, R.id.tv_device_setting_delay));
        assertEquals("32.0℉", text(s, R.id.tv_device_setting_low_alarm));
        // Checked after Back: dp 108 goes from 3 to 5, dp 110 from -400 to 320, and the unit in dp
        // 101 stays F.
        tap(s, "Back");
        assertEquals(5, dp("108"));
        assertEquals(320, dp("110"));
        assertEquals("F", dp("101"));
    }

    @Test
    public void settingsOpenBeforeTheFirstCalibrationReport() {
        // No dp 102 has been reported, yet the calibration shows as 0.0℉.
        ITC308Activity a = panelBeforeTheCalibrationReport();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC308SettingActivity s = follow(a, ITC308SettingActivity.class);
        assertEquals("0.0℉", text(s, R.id.tv_device_setting_calibration));
    }

    @Test
    public void aRenameJustBeforeARemovalEndsInTheRemovalNotice() {
        ITC308Activity a = panel();
        // A rename followed at once by a removal elsewhere must end with the removal notice on
        // screen.
        ControllerKit.renamedThenRemovedElsewhere("Cellar");
        assertEquals(a.getString(R.string.device_remove_notice),
                ((TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
    }

    @Test
    public void settingsChangedBeforeTheFirstCalibrationReportAreSent() {
        ITC308Activity a = panelBeforeTheCalibrationReport();
        a.findViewById(R.id.ll_device_setting).performClick();
        tap(follow(a, ITC308SettingActivity.class), "Back");
        // nothing was changed, so no calibration is written over the one the device has
        assertNull(dp("102"));
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC308SettingActivity s = follow(a, ITC308SettingActivity.class);
        s.findViewById(R.id.rl_device_setting_calibration).performClick();
        // Index 17 counted from -15 is 2, which is written to dp 102 as 20 in tenths now that the
        // calibration was changed.
        turn(R.id.lv_device_tempc1, 15 + 2);   // -15 .. 15 ℉
        click(R.id.rl_device_choose_tempc_complete);
        tap(s, "Back");
        assertEquals(20, dp("102"));
    }

    @Test
    public void aHeatDifferenceBelowOneDegreeKeepsItsTenth() {
        // The home in Celsius with dp 117 at 5, a heat difference under one degree.
        homeId = ControllerKit.ownerWith("B0eP8qYAdpUo4yR9", "Brew", dps("101", "C", "106", 200, "104", 200, "116", 680,
                "115", "3", "12", 0, "109", 1000, "110", -400, "108", 3, "102", 0, "117", 5, "118", 30), null);
        ITC308Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC308SettingActivity s = follow(a, ITC308SettingActivity.class);
        assertEquals("0.5℃", text(s, R.id.tv_device_setting_heat_diff));
        // Opening the heat-difference picker and confirming it unchanged must leave 0.5℃ in place.
        s.findViewById(R.id.rl_device_setting_heat_diff).performClick();
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("0.5℃", text(s, R.id.tv_device_setting_heat_diff));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendPointsStandOnTheirOwnColumnsWhateverTheMapsOrder() throws Exception {
        // Native graphics mode makes Robolectric really draw the view, so there are drawn
        // positions for leftDotAbove to judge.
        assertTrue(ControllerKit.leftDotAbove(new Itc308TrendView(RuntimeEnvironment.getApplication())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfASingleColumnShowsItsReading() throws Exception {
        // One 00:00 reading of 25.3 must still be drawn at an x of 0 or more.
        assertTrue(C929Test.firstReadingX(new Itc308TrendView(RuntimeEnvironment.getApplication()), Map.of("00:00", 25.3), "00:00") >= 0);
    }
}
