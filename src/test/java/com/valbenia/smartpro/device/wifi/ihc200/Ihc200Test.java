/*
 * Exercises the IHC200 controller screens against a device registered through ControllerKit: the
 * panel dial and target, the settings page, trend history with CSV export, and the drawing of the
 * dial and trend views. humidistatInTheHome() stores the home and its dp values before each test,
 * and panel() opens the main activity for DEV. Several tests register the device again with fewer
 * dps to check that the screens open before those values are reported. Readings and thresholds are
 * tenths: dp 104 at 553 shows 55.3, and dp 106 at 600 shows 60.0%RH.
 */
package com.valbenia.smartpro.device.wifi.ihc200;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.C929Test;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200Activity;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200SettingActivity;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200TrendActivity;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200TrendSecondActivity;
import com.valbenia.smartpro.device.wifi.ihc200.view.Ihc200TrendView;
import com.valbenia.smartpro.device.wifi.ihc200.view.TempCircleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Ihc200Test {
    /**
     * Set by ownerWith in the setup and passed as the homeId extra by panel(). Tests that register
     * the device again overwrite it before calling panel().
     */
    long homeId;

    /**
     * The default device has reading 553, target 600 and dp 12 at 0. Its dp 109 and 110 values of
     * 800 and 300 appear on the settings page as the high and low alarms, 80.0%RH and 30.0%RH.
     */
    @Before
    public void humidistatInTheHome() {
        homeId = ControllerKit.ownerWith("bgh5e3njvsvllkz8", "Cellar", dps("104", 553, "106", 600, "115", "3", "12", 0,
                "119", true, "109", 800, "110", 300, "108", 2, "102", 0, "117", 50, "118", 50), null);
    }

    /**
     * Opens the main panel for DEV with isOnline true and the current homeId. Every flow below
     * that starts on the panel begins with the activity returned here.
     */
    IHC200Activity panel() {
        return start(IHC200Activity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    /**
     * The dial shows dp 104 in tenths. A report of 812 with dp 12 at 1 shows the high-humidity
     * alarm text, and the dial still reads 81.2 after dp 12 returns to 0.
     */
    @Test
    public void dialShowsTheHumidityAndItsAlarm() {
        IHC200Activity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("55.3", dial.getTemp());
        assertEquals("60.0%RH", text(a, R.id.tv_device_sv_temp));
        TuyaStandIn.reportDps(DEV, dps("104", 812, "12", 1));
        idle();
        assertEquals(a.getString(R.string.ihc200_high_humidity_alarm), text(a, R.id.tv_temp_alarm));
        TuyaStandIn.reportDps(DEV, dps("12", 0));
        idle();
        assertEquals("81.2", dial.getTemp());
    }

    /**
     * The whole-number wheel starts at 5, so position 65 - 5 = 60 selects 65. Tenths position 5
     * adds .5, giving 655 in dp 106 and 65.5%RH on the panel.
     */
    @Test
    public void theTargetHumidityGoesToTheDevice() {
        IHC200Activity a = panel();
        a.findViewById(R.id.ll_device_sv_temp).performClick();
        turn(R.id.lv_device_tempc1, 65 - 5);   // 5 .. 99 %RH
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(655, dp("106"));
        assertEquals(false, dp("119"));   // any tap silences the alarm sound
        assertEquals("65.5%RH", text(a, R.id.tv_device_sv_temp));
    }

    /**
     * The dp 104 history goes in as alternating time and value arguments. The expected CSV holds
     * only the two rows on the day of at(-1, 0, 0), with 612 and 618 shown as 61.2 and 61.8 %RH,
     * and nothing from the at(0, 8, 0) reading.
     */
    @Test
    public void trendOfAnEarlierDayIsExported() throws Exception {
        String csv = ControllerKit.trendJob(panel(), R.id.ll_device_trend_chart, IHC200TrendActivity.class,
                IHC200TrendSecondActivity.class, "104", at(-1, 18, 0), 612, at(-1, 18, 15), 618, at(0, 8, 0), 553);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 18:00\t61.2\t%RH\n" + date + " 18:15\t61.8\t%RH\n", csv);
    }

    /**
     * Choosing 85 for the low alarm (position 85 - 5), above the 80.0 high alarm, brings up the
     * ihc200_high_notice dialog and leaves the low alarm at 30.0%RH. The device receives settings
     * only when Back is tapped: delay 7 in dp 108, and dp 110 still 300.
     */
    @Test
    public void settingsAreSentOnLeavingAndHighStaysAboveLow() {
        IHC200Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        IHC200SettingActivity s = follow(a, IHC200SettingActivity.class);
        assertEquals("80.0%RH", text(s, R.id.tv_device_setting_high_alarm));
        s.findViewById(R.id.rl_device_setting_low_alarm).performClick();
        turn(R.id.lv_device_tempc1, 85 - 5);
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals(s.getString(R.string.ihc200_high_notice), ((TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
        s.findViewById(R.id.rl_device_setting_delay).performClick();
        // Delay position 7 shows as 7min and is sent as 7, so this wheel has no offset.
        turn(R.id.lv_device_tempf, 7);
        click(R.id.rl_device_choose_tempf_complete);
        assertEquals("30.0%RH", text(s, R.id.tv_device_setting_low_alarm));
        assertEquals("7min", text(s, R.id.tv_device_setting_delay));
        tap(s, "Back");
        assertEquals(7, dp("108"));
        assertEquals(300, dp("110"));
    }

    /**
     * The device is registered without dp 104. The panel must open showing only the target, then
     * show the first reading once it is reported.
     */
    @Test
    public void opensBeforeTheFirstHumidityReport() {
        homeId = ControllerKit.ownerWith("bgh5e3njvsvllkz8", "Cellar", dps("106", 600, "115", "3", "12", 0, "119", true), null);
        IHC200Activity a = panel();
        assertEquals("60.0%RH", text(a, R.id.tv_device_sv_temp));
        TuyaStandIn.reportDps(DEV, dps("104", 553));
        idle();
        assertEquals("55.3", ((TempCircleView) a.findViewById(R.id.temp_circle)).getTemp());
    }

    /**
     * After the device goes offline and comes back, the settings entry must start
     * IHC200SettingActivity again.
     */
    @Test
    public void entriesWorkAgainWhenTheDeviceIsBackOnline() {
        IHC200Activity a = panel();
        TuyaStandIn.setOnline(DEV, false);
        idle();
        TuyaStandIn.setOnline(DEV, true);
        idle();
        ControllerKit.press(a.findViewById(R.id.ll_device_setting));
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(IHC200SettingActivity.class.getName(), sent.getComponent().getClassName());
    }

    /**
     * History for one earlier day gives one entry in the day list and a visible history section.
     * The finally block stops the server and clears the smartpro.api.url system property, which
     * would otherwise outlive the test in the same JVM.
     */
    @Test
    public void aSingleEarlierDayOfHistoryIsListed() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 18, 0), 612);
        try {
            IHC200TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_device_trend_chart, IHC200TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.ll_temp_history).getVisibility());
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /**
     * Clicking the first listed day opens its detail page, and the CSV is exported from there. The
     * chooser's result, request code 15, is delivered to that page before the file
     * humidity_history.csv is checked under the csvFiles folder.
     */
    @Test
    public void theSharedFileOutlivesTheChoosersReturn() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 18, 0), 612, at(0, 8, 0), 553);
        try {
            IHC200TrendActivity trend = ControllerKit.trend(panel(), R.id.ll_device_trend_chart, IHC200TrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
            IHC200TrendSecondActivity day = follow(trend, IHC200TrendSecondActivity.class);
            ControllerKit.exportCsv(day);
            // the target app reads the file after the chooser has returned
            shadowOf(day).callOnActivityResult(15, Activity.RESULT_OK, null);
            assertTrue(new File(day.getExternalFilesDir("csvFiles"), "humidity_history.csv").exists());
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /**
     * Compared with the default setup, this device lacks dp 102. The calibration field must still
     * open and show 0.0%RH.
     */
    @Test
    public void settingsOpenBeforeTheFirstCalibrationReport() {
        homeId = ControllerKit.ownerWith("bgh5e3njvsvllkz8", "Cellar", dps("104", 553, "106", 600, "115", "3", "12", 0,
                "119", true, "109", 800, "110", 300, "108", 2, "117", 50, "118", 50), null);
        IHC200Activity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        IHC200SettingActivity s = follow(a, IHC200SettingActivity.class);
        assertEquals("0.0%RH", text(s, R.id.tv_device_setting_calibration));
    }

    /**
     * With native graphics the view really rasterises, so pixels can be read. Drawing twice into
     * the same bitmap makes whatever the first draw leaves behind part of the second. The sample
     * point sits three quarters of a radius below four ninths of the height and must not be white.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDialStaysDarkBehindTheReadingOnARedraw() {
        // the output state is not reported yet
        homeId = ControllerKit.ownerWith("bgh5e3njvsvllkz8", "Cellar", dps("104", 553, "106", 600, "12", 0, "119", true), null);
        TempCircleView dial = panel().findViewById(R.id.temp_circle);
        Bitmap picture = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(picture));
        dial.draw(new Canvas(picture));
        int radius = Math.min(dial.getWidth(), dial.getHeight()) / 2;
        // inside the disc, below the reading
        assertNotEquals(Color.WHITE, picture.getPixel(dial.getWidth() / 2, dial.getHeight() * 4 / 9 + radius * 3 / 4));
    }

    /**
     * Renders through the native graphics mode like the dial test. The check itself is done by
     * ControllerKit.leftDotAbove on a fresh trend view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendPointsStandOnTheirOwnColumnsWhateverTheMapsOrder() throws Exception {
        assertTrue(ControllerKit.leftDotAbove(new Ihc200TrendView(RuntimeEnvironment.getApplication())));
    }

    /**
     * TreeMap keeps the two readings sorted by time string. Readings stop at 00:15 while the
     * columns run to 00:45, and the first reading must land at an x from 0 to 199.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfADayWhoseReadingsEndEarlyOpensOnThem() throws Exception {
        int x = C929Test.firstReadingX(new Ihc200TrendView(RuntimeEnvironment.getApplication()),
                new TreeMap<>(Map.of("00:00", 55.0, "00:15", 56.0)), "00:00", "00:15", "00:30", "00:45");
        assertTrue(x >= 0 && x < 200);
    }

    /**
     * With a single 00:00 column holding the only reading, that reading must still get an x of 0
     * or more.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trendOfASingleColumnShowsItsReading() throws Exception {
        assertTrue(C929Test.firstReadingX(new Ihc200TrendView(RuntimeEnvironment.getApplication()), Map.of("00:00", 55.0), "00:00") >= 0);
    }
}
