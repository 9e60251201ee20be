/*
 * Drives the heater's panel, settings and trend screens under Robolectric against a device set up
 * by ControllerKit, and checks what the screens show and which data points reach the device. Each
 * test starts from the home that heaterInTheHome builds and opens the panel through panel(). It
 * then acts with clicks, picker turns or reported data points, and reads the results back with
 * text and dp. idle() sits between a report and its check so the screen has taken the report in.
 * Some tests rebuild homeId first, and the last two draw trend views with native graphics.
 */
package com.valbenia.smartpro.device.wifi.itc306a;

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

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.C929Test;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.itc306a.activity.ITC306Activity;
import com.valbenia.smartpro.device.wifi.itc306a.activity.ITC306SettingActivity;
import com.valbenia.smartpro.device.wifi.itc306a.activity.Itc306TrendActivity;
import com.valbenia.smartpro.device.wifi.itc306a.activity.Itc306TrendSecondActivity;
import com.valbenia.smartpro.device.wifi.itc306a.view.Itc306TrendView;
import com.valbenia.smartpro.device.wifi.itc306a.view.TempCircleView;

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
public class Itc306aTest {
    /**
     * Passed to ownerWith. Dps 106, 114, 109 and 110 go through ControllerKit.tenths with 0 and
     * 2120, dp 108 is a whole number from 1 to 24 named Heating time, and the rest are given by id
     * only.
     */
    static final String SCHEMA = ControllerKit.schema(ControllerKit.tenths("106", 0, 2120) + "," + ControllerKit.tenths("114", 0, 2120)
            + "," + ControllerKit.tenths("109", 0, 2120) + "," + ControllerKit.tenths("110", 0, 2120)
            + ",{\"id\":\"108\",\"name\":\"Heating time\",\"property\":{\"type\":\"value\",\"min\":1,\"max\":24,\"scale\":0}}",
            "12", "101", "102", "103", "104", "115", "116");
    /**
     * Set before each test and passed by panel() as the homeId extra, so a test that rebuilds the
     * home must assign it before calling panel().
     */
    long homeId;

    @Before
    public void heaterInTheHome() {
        // Readings are tenths of a degree: dp 104 at 253 shows on the dial as 25.3, and the target
        // dp 106 at 250 shows as 25.0℃.
        homeId = ControllerKit.ownerWith("8nywkxzmyzs68k4t", "Terrarium", dps("12", 0, "101", "C", "103", "on",
                "104", 253, "106", 250, "114", 260, "115", true, "116", 776, "109", 1000, "110", 0, "108", 6, "102", 0), SCHEMA);
    }

    ITC306Activity panel() {
        return start(ITC306Activity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    @Test
    public void dialShowsTheTemperatureAndTheProbeFault() {
        ITC306Activity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("25.3", dial.getTemp());
        assertEquals("25.0℃", text(a, R.id.tv_device_temp1));
        TuyaStandIn.reportDps(DEV, dps("104", 247));
        idle();
        assertEquals("24.7", dial.getTemp());
        // dp 12 at 4 turns the dial to E1 and raises the probe-1 alarm text, although dp 104 still
        // holds 247.
        TuyaStandIn.reportDps(DEV, dps("12", 4));
        idle();
        assertEquals("E1", dial.getTemp());
        assertEquals(a.getString(R.string.device_probe1_alarm), text(a, R.id.tv_temp_alarm));
    }

    @Test
    public void targetAndPowerGoToTheDevice() {
        ITC306Activity a = panel();
        a.findViewById(R.id.ll_device_temp1).performClick();
        // Whole degree 30 and tenth 5 give 30.5, which is sent as 305 on dp 106 and shown back as
        // 30.5℃.
        turn(R.id.lv_device_tempc1, 30);   // 0 .. 100 ℃
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(305, dp("106"));
        assertEquals("30.5℃", text(a, R.id.tv_device_temp1));
        // The second status choice sets dp 103 from on to pause. While paused, the target row
        // takes no clicks but the settings row still does.
        a.findViewById(R.id.ll_device_power).performClick();
        click(R.id.rl_device_choose_status2);
        assertEquals("pause", dp("103"));
        assertFalse(a.findViewById(R.id.ll_device_temp1).isClickable());
        assertTrue(a.findViewById(R.id.ll_device_setting).isClickable());
    }

    @Test
    public void trendOfAnEarlierDayIsExported() throws Exception {
        // Records 30.1 (301) yesterday at 20:07 and 25.3 (253) today at 08:00. The export of the
        // earlier day must hold just yesterday's row, with the 20:07 reading under 20:00.
        String csv = ControllerKit.trendJob(panel(), R.id.ll_temp_trend_chart, Itc306TrendActivity.class,
                Itc306TrendSecondActivity.class, "104", at(-1, 20, 7), 301, at(0, 8, 0), 253);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 20:00\t30.1\tC\n", csv);
    }

    @Test
    public void aSingleEarlierDayOfHistoryIsListed() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 20, 7), 301);
        try {
            Itc306TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_temp_trend_chart, Itc306TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.ll_temp_history).getVisibility());
        } finally {
            server.stop();
            // Cleared in finally so even a failed assertion leaves no API address behind for later
            // tests in the same JVM.
            System.clearProperty("smartpro.api.url");
        }
    }

    @Test
    public void settingsAreSentOnLeaving() {
        ITC306Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC306SettingActivity s = follow(a, ITC306SettingActivity.class);
        assertEquals("6hour", text(s, R.id.tv_device_setting_heating_time));
        s.findViewById(R.id.rl_device_setting_high_temp).performClick();
        // High alarm 90 with tenth 5 shows as 90.5℃, and heating-time index 11 of 1 .. 24 is 12,
        // which shows as 12hour.
        turn(R.id.lv_device_tempc1, 90);
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        s.findViewById(R.id.rl_device_setting_heating_time).performClick();
        turn(R.id.lv_device_tempf, 11);   // 1 .. 24 h
        click(R.id.rl_device_choose_tempf_complete);
        assertEquals("90.5℃", text(s, R.id.tv_device_setting_high));
        assertEquals("12hour", text(s, R.id.tv_device_setting_heating_time));
        // Checked on the device after Back: dp 109 goes from 1000 to 905 and dp 108 from 6 to 12.
        tap(s, "Back");
        assertEquals(905, dp("109"));
        assertEquals(12, dp("108"));
    }

    @Test
    public void settingsOpenBeforeTheFirstCalibrationReport() {
        // The home of heaterInTheHome without dp 102; settings must still open and show a 0.0℃
        // calibration.
        homeId = ControllerKit.ownerWith("8nywkxzmyzs68k4t", "Terrarium", dps("12", 0, "101", "C", "103", "on",
                "104", 253, "106", 250, "114", 260, "115", true, "116", 776, "109", 1000, "110", 0, "108", 6), SCHEMA);
        ITC306Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC306SettingActivity s = follow(a, ITC306SettingActivity.class);
        assertEquals("0.0℃", text(s, R.id.tv_device_setting_calibration));
    }

    @Test
    public void aRenameJustBeforeARemovalEndsInTheRemovalNotice() {
        ITC306Activity a = panel();
        ControllerKit.renamedThenRemovedElsewhere("Vivarium");
        assertEquals(a.getString(R.string.device_remove_notice),
                ((TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendPointsStandOnTheirOwnColumnsWhateverTheMapsOrder() throws Exception {
        // Native graphics mode makes Robolectric really draw the view, so there are drawn
        // positions for leftDotAbove to judge.
        assertTrue(ControllerKit.leftDotAbove(new Itc306TrendView(RuntimeEnvironment.getApplication())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfASingleColumnShowsItsReading() throws Exception {
        // A single 00:00 reading of 25.3 must still be drawn at an x of 0 or more.
        assertTrue(C929Test.firstReadingX(new Itc306TrendView(RuntimeEnvironment.getApplication()), Map.of("00:00", 25.3), "00:00") >= 0);
    }
}
