/*
 * Drives the timed heater's panel, settings and trend screens under Robolectric against a device
 * set up by ControllerKit, and checks the screen text and the data points the device ends up with.
 * Each test opens the panel built by panel() over the home of timedHeaterInTheHome. One test first
 * rebuilds the home without the clock-time data points. Results are read with text and dp after
 * clicks, picker turns or reports, with idle() between a report and its check. No schema is passed
 * for this device.
 */
package com.valbenia.smartpro.device.wifi.itc306t;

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
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.itc306t.activity.ITC306tActivity;
import com.valbenia.smartpro.device.wifi.itc306t.activity.ITC306tSettingActivity;
import com.valbenia.smartpro.device.wifi.itc306t.activity.Itc306tTrendActivity;
import com.valbenia.smartpro.device.wifi.itc306t.activity.Itc306tTrendSecondActivity;
import com.valbenia.smartpro.device.wifi.itc306t.view.TempCircleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Itc306tTest {
    /**
     * Set by timedHeaterInTheHome and passed as the homeId extra by panel(), so a test that
     * rebuilds the home must assign it before calling panel().
     */
    long homeId;

    @Before
    public void timedHeaterInTheHome() {
        // Temperatures are tenths: dp 104 at 253 shows as 25.3 on the dial and dp 108 at 270 as
        // 27.0℃ in settings. Dps 120 and 121 show as 08:00, and dps 122 and 123 as 20:30.
        homeId = ControllerKit.ownerWith("l1q9zocs0maduga2", "Seedlings", dps("12", 0, "101", "C", "104", 253,
                "106", 250, "108", 270, "115", "1", "116", 776, "119", "1", "120", 8, "121", 0, "122", 20, "123", 30,
                "124", 10, "125", 15, "126", true, "127", false, "102", 0, "109", 1000, "110", 0, "114", true,
                "117", 20, "118", 20), null);
    }

    ITC306tActivity panel() {
        return start(ITC306tActivity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    @Test
    public void anAlarmIsShownAndSilenced() {
        ITC306tActivity a = panel();
        TempCircleView dial = a.findViewById(R.id.temp_circle);
        assertEquals("25.3", dial.getTemp());
        assertEquals("08:00", text(a, R.id.tv_device_time1));
        // dp 12 at 1 with a 40.0 reading raises the high alarm and its icon, and tapping the icon
        // sends dp 126 from true to false.
        TuyaStandIn.reportDps(DEV, dps("12", 1, "104", 400));
        idle();
        assertEquals(a.getString(R.string.device_high_temp_alarm), text(a, R.id.tv_temp_alarm));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_temp_alarm_icon).getVisibility());
        a.findViewById(R.id.iv_temp_alarm_icon).performClick();
        idle();
        assertEquals(false, dp("126"));
        // With dp 12 back at 0, the dial shows the 40.0 held in dp 104.
        TuyaStandIn.reportDps(DEV, dps("12", 0));
        idle();
        assertEquals("40.0", dial.getTemp());
    }

    @Test
    public void theDeviceClockTakesThePhoneTime() {
        ITC306tActivity a = panel();
        // Taken before the click, so the device time, which is set at the click, is at or after
        // this moment.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.rl_device_sync_time).performClick();
        idle();
        assertEquals(true, dp("127"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(before);
        int minutes = (Integer) dp("124") * 60 + (Integer) dp("125");
        int phone = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // The device may be one minute ahead if a minute boundary passed after before was taken.
        // The modulo wraps 23:59 (phone minute 1439) onto 00:00 (minute 0).
        assertTrue(minutes == phone || minutes == (phone + 1) % 1440);
        assertEquals(String.format("%02d:%02d", dp("124"), dp("125")), text(a, R.id.tv_device_current_time));
    }

    @Test
    public void trendOfAnEarlierDayIsExported() throws Exception {
        // Records 18.8 (188) yesterday at 06:53 and 25.3 (253) today at 08:00. Only yesterday's
        // row is expected, with the 06:53 reading under 07:00.
        String csv = ControllerKit.trendJob(panel(), R.id.ll_device_trend_chart, Itc306tTrendActivity.class,
                Itc306tTrendSecondActivity.class, "104", at(-1, 6, 53), 188, at(0, 8, 0), 253);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0));
        assertEquals("Time\tTemperature\tUnit\n" + date + " 07:00\t18.8\tC\n", csv);
    }

    @Test
    public void aSingleEarlierDayOfHistoryIsListed() throws Exception {
        StubServer server = ControllerKit.history("104", at(-1, 6, 53), 188);
        try {
            Itc306tTrendActivity trend = ControllerKit.trend(panel(), R.id.ll_device_trend_chart, Itc306tTrendActivity.class);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(1, days.getAdapter().getCount());
            assertEquals(View.VISIBLE, trend.findViewById(R.id.ll_temp_history).getVisibility());
        } finally {
            server.stop();
            // Cleared in finally so a failed assertion still leaves no API address behind for
            // later tests in the same JVM.
            System.clearProperty("smartpro.api.url");
        }
    }

    @Test
    public void settingsGoOutInOneCommandOnLeaving() {
        ITC306tActivity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC306tSettingActivity s = follow(a, ITC306tSettingActivity.class);
        assertEquals("27.0℃", text(s, R.id.tv_device_setting_temp2));
        assertEquals("20:30", text(s, R.id.tv_device_setting_time2));
        // Switching the alarm off sends dp 114 as false. Switching the mode sends dp 119 as the
        // string 0 and hides the second temperature row. dp 108 keeps 270 because no temperature
        // was touched.
        s.findViewById(R.id.tb_device_setting_alm_switch).performClick();
        s.findViewById(R.id.tb_device_setting_mode_switch).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.rl_device_setting_temp2).getVisibility());
        tap(s, "Back");
        assertEquals(false, dp("114"));
        assertEquals("0", dp("119"));
        assertEquals(270, dp("108"));
    }

    @Test
    public void aRenameJustBeforeARemovalEndsInTheRemovalNotice() {
        ITC306tActivity a = panel();
        ControllerKit.renamedThenRemovedElsewhere("Greenhouse");
        assertEquals(a.getString(R.string.device_remove_notice),
                ((TextView) dialog().findViewById(R.id.tv_notice_content)).getText().toString());
    }

    @Test
    public void opensAndSendsSettingsBeforeTheClockTimesAndCalibrationAreReported() {
        // The home without dps 120 to 125, so the panel shows 00:00 until a clock time is
        // reported.
        homeId = ControllerKit.ownerWith("l1q9zocs0maduga2", "Seedlings", dps("12", 0, "101", "C", "104", 253,
                "106", 250, "108", 270, "115", "1", "116", 776, "119", "1", "126", true, "127", false,
                "109", 1000, "110", 0, "114", true, "117", 20, "118", 20), null);
        ITC306tActivity a = panel();
        assertEquals("00:00", text(a, R.id.tv_device_time1));
        a.findViewById(R.id.ll_device_setting).performClick();
        tap(follow(a, ITC306tSettingActivity.class), "Back");
        // nothing was changed, so no clock time is written
        assertNull(dp("120"));
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC306tSettingActivity s = follow(a, ITC306tSettingActivity.class);
        s.findViewById(R.id.rl_device_setting_time1).performClick();
        // Hour index 8 is written to dp 120 on Back, now that the time was changed.
        turn(R.id.lv_device_tempc1, 8);   // 08 of 00 .. 23
        click(R.id.rl_device_choose_tempc_complete);
        tap(s, "Back");
        assertEquals(8, dp("120"));
    }

    @Test
    public void aLowAlarmJustBelowZeroReopensAtItself() {
        ITC306tActivity a = panel();
        a.findViewById(R.id.ll_device_setting).performClick();
        ITC306tSettingActivity s = follow(a, ITC306tSettingActivity.class);
        s.findViewById(R.id.rl_device_setting_low_temp).performClick();
        // Whole degree 0 with tenth -5 is the case where only the tenth carries the sign. It must
        // show as -0.5℃, and confirming the reopened picker unchanged must keep -0.5℃. It must
        // reach dp 110 as -5.
        turn(R.id.lv_device_tempc1, 50);   // 0 of -50 .. 99 ℃
        turn(R.id.lv_device_tempc2, 4);    // -5 of -9 .. 9
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-0.5℃", text(s, R.id.tv_device_setting_low));
        s.findViewById(R.id.rl_device_setting_low_temp).performClick();
        click(R.id.rl_device_choose_tempc_complete);
        assertEquals("-0.5℃", text(s, R.id.tv_device_setting_low));
        tap(s, "Back");
        assertEquals(-5, dp("110"));
    }
}
