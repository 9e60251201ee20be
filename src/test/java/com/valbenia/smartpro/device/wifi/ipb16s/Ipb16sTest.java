/*
 * Tests the Ipb16s controller screens: the panel dial and its controls, bounded settings, trend
 * export, the dial's blinking alarm, and devices missing from the home. pidControllerInTheHome()
 * registers the device with SCHEMA before each test, and panel() opens the main activity for DEV.
 * dp 118 is in hundredths and the dial drops the last digit, so 2537 shows 25.3. Set values are
 * tenths, so dp 119 at 650 shows 65.0℃. Settings go to the device only on Save.
 */
package com.valbenia.smartpro.device.wifi.ipb16s;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sActivity;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sSettingActivity;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sTrendActivity;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sTrendSecondActivity;
import com.valbenia.smartpro.device.wifi.ipb16s.view.TempCircleView;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Ipb16sTest {
    /**
     * ControllerKit builds the schema from dp 119 passed through tenths with 0 and 2120, from
     * explicit value ranges for dp 120 (0 to 100) and dp 108 (-40 to 300), and from the other
     * listed dp ids. The -40 and 300 bounds are the ones the settings toast reports.
     */
    static final String SCHEMA = ControllerKit.schema(ControllerKit.tenths("119", 0, 2120)
            + ",{\"id\":\"120\",\"name\":\"Output\",\"property\":{\"type\":\"value\",\"min\":0,\"max\":100,\"scale\":0}}"
            + ",{\"id\":\"108\",\"name\":\"High\",\"property\":{\"type\":\"value\",\"min\":-40,\"max\":300,\"scale\":0}}",
            "101", "102", "103", "104", "105", "106", "107", "109", "110", "111", "112", "113", "114", "115", "116", "117", "118", "121");
    /**
     * Set in the setup and passed as the homeId extra wherever the panel is opened.
     */
    long homeId;

    /**
     * Starts with dp 101 true, dp 102 false, dp 105 PID and output dp 120 at 40. The controls test
     * changes each of these and checks every new value.
     */
    @Before
    public void pidControllerInTheHome() {
        homeId = ControllerKit.ownerWith("jchd9jabjcivi1nj", "Mash tun", dps("101", true, "102", false, "105", "PID",
                "106", false, "107", false, "117", false, "118", 2537, "119", 650, "120", 40, "121", 0,
                "103", 0, "108", 120, "109", 0, "104", 3, "110", 5, "111", 5, "112", 5, "113", 2, "114", 30,
                "115", 240, "116", 60), SCHEMA);
    }

    Ipb16sActivity panel() {
        return start(Ipb16sActivity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    /**
     * dp 120 at 40 gives the output label ': 40%'. With dp 117 true, 6012 becomes 60.12 × 1.8 + 32
     * = 140.216 and the dial shows 140.2.
     */
    @Test
    public void dialShowsTheTemperatureAndTheOutput() {
        Ipb16sActivity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("25.3", dial.getTemp());
        assertEquals("65.0℃", text(a, R.id.tv_device_sv_temp));
        assertEquals(a.getString(R.string.ipb16s_setting_output) + ": 40%", text(a, R.id.iv_device_output));
        TuyaStandIn.reportDps(DEV, dps("118", 6012, "117", true));
        idle();
        assertEquals("140.2", dial.getTemp());   // 60.1 ℃ shown in ℉
    }

    /**
     * Each control sends one dp. Target position 66 plus tenths 5 gives 665 in dp 119, with no
     * offset because the range starts at 0. Mode 5 sends MANUAL in dp 105, pump status 1 sets dp
     * 102 true, output position 75 sends 75 in dp 120, and heat status 2 sets dp 101 false.
     */
    @Test
    public void eachControlSendsItsOwnDp() {
        Ipb16sActivity a = panel();
        a.findViewById(R.id.ll_device_sv_temp).performClick();
        turn(R.id.lv_device_tempc1, 66);   // 0 .. 100 ℃
        turn(R.id.lv_device_tempc2, 5);
        click(R.id.rl_device_choose_tempc_complete);
        a.findViewById(R.id.ll_device_mode).performClick();
        click(R.id.rl_device_choose_mode5);
        a.findViewById(R.id.ll_device_pump).performClick();
        click(R.id.rl_device_choose_status1);
        a.findViewById(R.id.iv_device_output).performClick();
        turn(R.id.lv_device_tempf, 75);
        click(R.id.rl_device_choose_tempf_complete);
        a.findViewById(R.id.ll_device_heat).performClick();
        click(R.id.rl_device_choose_status2);
        assertEquals(665, dp("119"));
        assertEquals("MANUAL", dp("105"));
        assertEquals(true, dp("102"));
        assertEquals(75, dp("120"));
        assertEquals(false, dp("101"));
        assertEquals("66.5℃", text(a, R.id.tv_device_sv_temp));
    }

    /**
     * Only the 6549 reading on the earlier day is exported, as 65.4 with unit C. The at(0, 8, 0)
     * reading is left out.
     */
    @Test
    public void trendOfAnEarlierDayIsExported() throws Exception {
        String csv = ControllerKit.trendJob(panel(), R.id.ll_temp_trend_chart, Ipb16sTrendActivity.class,
                Ipb16sTrendSecondActivity.class, "118", at(-1, 7, 45), 6549, at(0, 8, 0), 2537);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 07:45\t65.4\tC\n", csv);
    }

    /**
     * Typing 400, above dp 108's schema maximum of 300, brings a toast that ends with the -40 and
     * 300 bounds, while 150 is accepted. Save then sends dp 108 at 150 together with dp 115 and dp
     * 119 at their loaded values, and closes the page.
     */
    @Test
    public void settingsAreSavedTogetherWithinTheirBounds() {
        Ipb16sActivity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        Ipb16sSettingActivity s = follow(a, Ipb16sSettingActivity.class);
        assertEquals("120℃", text(s, R.id.tv_device_setting_high));
        s.findViewById(R.id.rl_device_setting_high_temp).performClick();
        EditText field = dialog().findViewById(R.id.et_setting_value);
        field.setText("400");
        click(R.id.tv_setting_value_confirm);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":-40 " + s.getString(R.string.device_bbq_temp_highest) + ":300"));
        field.setText("150");
        click(R.id.tv_setting_value_confirm);
        assertEquals("150℃", text(s, R.id.tv_device_setting_high));
        tap(s, "Save");
        assertEquals(150, dp("108"));
        assertEquals(240, dp("115"));
        assertEquals(650, dp("119"));
        assertTrue(s.isFinishing());
    }

    /**
     * Built through its controller so the test can take the page through pause, stop and destroy.
     * After a probe error (dp 121 at 16) the dial reads ---. After destroy, the text captured at
     * that moment must not change across one blink period.
     */
    @Test
    public void theBlinkStopsForAProbeErrorAndWithTheScreen() {
        ActivityController<Ipb16sActivity> page = Robolectric.buildActivity(Ipb16sActivity.class, new Intent()
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", DEV)).setup();
        idle();
        TempCircleView dial = page.get().findViewById(R.id.temp_circle);
        TuyaStandIn.reportDps(DEV, dps("121", 1));   // high temperature: the dial blinks AH
        idle();
        TuyaStandIn.reportDps(DEV, dps("121", 16));   // then the probe fails
        idle();
        assertEquals("---", dial.getTemp());
        TuyaStandIn.reportDps(DEV, dps("121", 1));
        idle();
        page.pause().stop().destroy();
        String shown = dial.getTemp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // one blink period
        assertEquals(shown, dial.getTemp());
    }

    /**
     * The device id not-loaded was never added to the home. Pressing the output entry must show
     * the offline overlay.
     */
    @Test
    public void outputOfAnUncachedDeviceTakesNoTap() {
        Ipb16sActivity a = start(Ipb16sActivity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", "not-loaded"));
        ControllerKit.press(a.findViewById(R.id.iv_device_output));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_device_offline).getVisibility());
    }

    /**
     * The report arrives before the panel opens, so settings load -5 and show -0.5℃. Confirming
     * the calibration wheel without turning it keeps -5. A lone minus typed for the high limit
     * leaves 120℃, and Save sends -5 back in dp 103.
     */
    @Test
    public void settingsKeepASmallNegativeCalibrationAndSurviveALoneMinus() {
        TuyaStandIn.reportDps(DEV, dps("103", -5));   // -0.5 ℃
        Ipb16sActivity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        Ipb16sSettingActivity s = follow(a, Ipb16sSettingActivity.class);
        assertEquals("-0.5℃", text(s, R.id.tv_device_setting_calibration));
        s.findViewById(R.id.rl_device_setting_calibration).performClick();
        click(R.id.rl_device_choose_tempc_complete);
        s.findViewById(R.id.rl_device_setting_high_temp).performClick();
        ((EditText) dialog().findViewById(R.id.et_setting_value)).setText("-");
        click(R.id.tv_setting_value_confirm);
        assertEquals("120℃", text(s, R.id.tv_device_setting_high));
        tap(s, "Save");
        assertEquals(-5, dp("103"));
    }

    /**
     * One earlier day of dp 118 history gives one listed day and a visible history section. The
     * finally block clears the JVM-wide smartpro.api.url property.
     */
    @Test
    public void aSingleEarlierDayOfHistoryIsListed() throws Exception {
        StubServer server = ControllerKit.history("118", at(-1, 7, 45), 6549);
        try {
            Ipb16sTrendActivity trend = ControllerKit.trend(panel(), R.id.ll_temp_trend_chart, Ipb16sTrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.ll_temp_history).getVisibility());
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /**
     * Opens without the isOnline extra for the id gone, which is not in the home. After two draws
     * into one bitmap, the point below the reading must not be white.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDialStaysDarkOnARedrawOfADeviceNoLongerInTheHome() {
        TempCircleView dial = start(Ipb16sActivity.class, new Intent().putExtra("homeId", homeId)
                .putExtra("devId", "gone")).findViewById(R.id.temp_circle);
        Bitmap picture = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(picture));
        dial.draw(new Canvas(picture));
        int radius = Math.min(dial.getWidth(), dial.getHeight()) / 2;
        // inside the disc, below the reading
        assertNotEquals(Color.WHITE, picture.getPixel(dial.getWidth() / 2, dial.getHeight() * 4 / 9 + radius * 3 / 4));
    }
}
