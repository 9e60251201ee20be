/*
 * Drives the smoker's screens under Robolectric against a device registered with TuyaStandIn,
 * checking both what each screen shows and the dp values it writes back. Each test starts from the
 * dp set in smokerInHome and opens SmokerActivity through openDevice. It then reaches the set,
 * preset, clock, alert, graph and settings screens by taking the intent the previous screen
 * started and building that activity with follow. Data flows two ways: report pushes a dp change
 * to the open pages, and dps reads back what the pages wrote through the SDK's device data. Most
 * steps end with idle so posted work and countdowns move on before the assertions. Tests that need
 * history start a StubServer and put its address in the smartpro.api.url property, which
 * stopServer clears.
 */
package com.valbenia.smartpro.device.wifi.smoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerAlertActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerClockActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerGraphActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerPresetActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerSetActivity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerSettingsActivity;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmokerJobsTest {
    /**
     * Device id used for the page extras, for dp reads and in the SharedPreferences keys of the
     * probe timers.
     */
    static final String DEV = "smoker-1";
    /**
     * Home created in smokerInHome before each test; openDevice passes it as the homeId extra.
     */
    long homeId;
    /**
     * Set only by the tests that need HTTP and null otherwise, which is what stopServer checks.
     */
    StubServer server;

    /** An ISC-007BW in ℉: the stove (probe 1) at 225 ℉ in fan mode, probe 2 at 77 ℉, probe 3 unplugged. */
    @Before
    public void smokerInHome() {
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "pit@example.com", "secret1", true);
        Map<String, Object> dps = new HashMap<>();
        // Temperatures in dps 101 and 102 are hundredths of a degree: 22500 shows as 225 and 7700
        // as 77 on the cards.
        dps.put("101", 22500);
        dps.put("102", 7700);
        dps.put("103", 0);
        dps.put("105", 40);
        dps.put("106", 0);
        // Dp 107 is 18 hex digits in the layout assertCrc checks: 14 digits of data, then four of
        // CRC.
        dps.put("107", "000000000000000000");
        dps.put("108", 0x40);
        dps.put("109", true);
        dps.put("110", false);
        dps.put("111", 50);
        dps.put("112", 225);
        dps.put("113", 250);
        dps.put("114", 160);
        dps.put("115", 160);
        // Dps 116 to 118 are 510-digit hex strings; the preset and settings tests read fields at
        // fixed offsets in them (117 at 6, 48, 112 and 434; 116 at 432).
        for (int dp = 116; dp <= 118; dp++) {
            dps.put("" + dp, zeros(510));
        }
        dps.put("119", 1);
        dps.put("120", 30);
        dps.put("121", 0);
        // The name "Smoker" is what the page title shows and what the probe timer's alarm title is
        // built from.
        TuyaStandIn.addDevice(homeId, DEV, "s6xz314im2e1glep", "Smoker", dps, null);
        // the alarm sounds are short clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // FileProvider keeps the folders it resolved in a static cache; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            // Cleared so that a later test without a server does not inherit the address of a
            // stopped one.
            System.clearProperty("smartpro.api.url");
        }
    }

    /**
     * All-zero hex digits, used to fill dp strings and to pad encoded preset names out to their
     * slot width.
     */
    static String zeros(int n) {
        return String.join("", Collections.nCopies(n, "0"));
    }

    /**
     * Advances the main looper five seconds in one-second steps, running the tasks that fall due
     * in that span; any countdown the page shows has moved on by about five seconds afterwards,
     * which the timer checks allow for.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The device page as the home list opens it (DeviceUtils.startDeviceActivity's extras). */
    SmokerActivity openDevice() {
        return openDevice(DEV);
    }

    /** The page of another device of the home, opened the same way. */
    SmokerActivity openDevice(String devId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmokerActivity.class)
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", devId);
        // setup() takes the activity through create, start, resume and its first layout; idle then
        // lets the page's posted dp handling run before the caller looks at it.
        SmokerActivity activity = Robolectric.buildActivity(SmokerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Probe 2's chart once today's history has come from the vendor's server: one reading, 77 ℉ at 10:00. */
    SmokerGraphActivity openGraph() throws Exception {
        // Today at 10:00, so the reading falls inside the day the chart opens on; seconds and
        // milliseconds stay as they are now.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        server = new StubServer();
        // One history record: dp 102 (probe 2) at 7700, which is 77 ℉, stamped at that time.
        server.load("{\"history\":[{\"dev_id\":\"" + DEV + "\",\"dp_id\":102,\"dp_value\":7700,\"dateline\":"
                + day.getTimeInMillis() + "}]}");
        // The address is only known after start, so it goes into the property only then.
        server.start(0);
        System.setProperty("smartpro.api.url", server.url());
        SmokerActivity page = openDevice();
        // Card 1's trend icon opens the chart for probe 2.
        card(page, 1).findViewById(R.id.iv_bbq_trend_chart).performClick();
        SmokerGraphActivity graph = follow(page, SmokerGraphActivity.class);
        // The newest dialog at this point is the loading dialog the chart shows while the history
        // is fetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The HTTP round trip takes real time, so the loop sleeps 50 ms and drains the main
        // looper, up to 100 times (about five seconds), until the dialog closes; after that it
        // returns either way.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return graph;
    }

    /** Card 0 is the stove, 1 probe 2, 2 the unplugged probe 3. */
    static View card(Activity a, int position) {
        return item(a.findViewById(R.id.rv_smoker_list), position);
    }

    static View item(RecyclerView list, int position) {
        // An UNSPECIFIED spec in both directions lets the list measure to its full content size
        // rather than to a screen, so rows far down the list get laid out too.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        list.measure(any, any);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // Without the measure and layout pass the list has no holders, and
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric records startActivity calls without launching anything, so the recorded
        // intent is taken, checked for the expected class, and used to build that activity with
        // the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Map<String, Object> dps() {
        // The pages' writes show up here, so the tests read the device's dp map rather than any
        // view state.
        return TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps();
    }

    static void report(String dp, Object value) {
        // One dp per report; alarmShownAndCleared builds its own map so that two dps arrive in a
        // single report.
        TuyaStandIn.reportDps(DEV, Collections.singletonMap(dp, value));
        idle();
    }

    /** dp 107 ends in the CRC16 of its first seven bytes, low byte first. */
    static void assertCrc(String dp107) {
        // Digits 0 to 13 are the seven data bytes; intToHex pads the CRC to four digits, and the
        // swap puts its low byte first. For example, CRC16Test's frame 01 03 00 00 00 01 has CRC
        // 0x0a84, which is written as "840a".
        String crc = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(dp107.substring(0, 14))), 4);
        assertEquals(crc.substring(2, 4) + crc.substring(0, 2), dp107.substring(14, 18));
    }

    @Test
    public void watchProbesAndStove() {
        SmokerActivity page = openDevice();
        // Cards show dp hundredths as whole degrees (22500 as 225, 7700 as 77); card 2, probe 3,
        // shows its no-probe panel.
        assertEquals("Smoker", text(page.getWindow().getDecorView(), R.id.tv_smoker_name));
        assertEquals("225", text(card(page, 0), R.id.tv_smoker_temp));
        assertEquals("01:30", text(card(page, 0), R.id.tv_smoker_alarm_clock));
        assertEquals("77", text(card(page, 1), R.id.tv_bbq_food_temp));
        assertEquals(View.VISIBLE, card(page, 2).findViewById(R.id.ll_bbq_noprobe).getVisibility());
        // A report arriving while the page is open updates the card: 9500 hundredths show as 95.
        report("102", 9500);
        assertEquals("95", text(card(page, 1), R.id.tv_bbq_food_temp));
    }

    @Test
    public void stoveOnAndOff() {
        SmokerActivity page = openDevice();
        // The status icon toggles dp 106 between 0 and 1, and the icon follows the written value.
        card(page, 0).findViewById(R.id.iv_smoker_status).performClick();
        idle();
        assertEquals(1, dps().get("106"));
        ImageView status = card(page, 0).findViewById(R.id.iv_smoker_status);
        // getCreatedFromResId tells which resource the drawable was built from, so the on icon is
        // checked without comparing bitmaps.
        assertEquals(R.mipmap.icon_smoker_on, shadowOf(status.getDrawable()).getCreatedFromResId());
        card(page, 0).findViewById(R.id.iv_smoker_status).performClick();
        idle();
        assertEquals(0, dps().get("106"));
    }

    @Test
    public void workModeAndTarget() {
        SmokerActivity page = openDevice();
        // The stove card's settings icon opens SmokerSetActivity; row 0 holds the work mode and
        // target, and row 1 holds the upper limit.
        card(page, 0).findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSetActivity set = follow(page, SmokerSetActivity.class);
        RecyclerView rows = set.findViewById(R.id.recycler_view);
        item(rows, 0).findViewById(R.id.workModeBBQ).performClick();
        ((EditText) item(rows, 0).findViewById(R.id.objectiveTempValue)).setText("250");
        ((EditText) item(rows, 1).findViewById(R.id.limit_temp_value)).setText("275");
        // The Set button is located by its text.
        withText(set.getWindow().getDecorView(), "Set").performClick();
        idle();
        // Saving closes the screen and writes the target to dp 112 and the limit to dp 113 (225
        // and 250 before). It also rewrites dp 107 with leading byte 01 and a CRC computed over
        // the new data.
        assertTrue(set.isFinishing());
        String dp107 = (String) dps().get("107");
        assertEquals("01", dp107.substring(0, 2));
        assertCrc(dp107);
        assertEquals(250, dps().get("112"));
        assertEquals(275, dps().get("113"));
        assertEquals("250", text(card(page, 0), R.id.tv_smoker_target));
    }

    @Test
    public void probePreset() {
        SmokerActivity page = openDevice();
        // The thermometer icon on card 1 opens the preset picker for probe 2.
        card(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerPresetActivity preset = follow(page, SmokerPresetActivity.class);
        // beef, medium: 140 ℉
        item(preset.findViewById(R.id.rv_smoker_degree), 2).findViewById(R.id.tv_bbq_degree).performClick();
        preset.findViewById(R.id.ll_smoker_preset_setup).performClick();
        idle();
        // Saving writes the chosen temperature to dp 114 (160 before) and changes the head of dp
        // 117, the string that also holds probe 2's custom slots; the picker then closes and card
        // 1 shows the food's name.
        assertEquals(140, dps().get("114"));
        assertEquals("010200", dps().get("117").toString().substring(0, 6));
        assertTrue(preset.isFinishing());
        assertEquals(page.getString(R.string.device_bbq_type_beef), text(card(page, 1), R.id.tv_bbq_food_name));
    }

    @Test
    public void presetRule_aSmokeProgramResetsToTheTopOfItsRange() {
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerPresetActivity preset = follow(page, SmokerPresetActivity.class);
        // BBQ Smoke, 216 to 230 ℉
        RecyclerView foods = ((DragListView) preset.findViewById(R.id.rv_smoker_food)).getRecyclerView();
        // The drag list wraps its own RecyclerView. Position 8 is the smoke program, and reset
        // then save writes 230, the top of its 216 to 230 range, not the bottom.
        item(foods, 8).findViewById(R.id.ll_bbq_food).performClick();
        preset.findViewById(R.id.tv_smoker_temp_reset).performClick();
        preset.findViewById(R.id.ll_smoker_preset_setup).performClick();
        idle();
        assertEquals(230, dps().get("114"));
    }

    @Test
    public void presetRule_aPressOnTheLabelsLowerPartOpensTheEntryAndLeavesTheKnob() {
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerPresetActivity preset = follow(page, SmokerPresetActivity.class);
        // beef, medium: 140 ℉, made custom
        item(preset.findViewById(R.id.rv_smoker_degree), 2).findViewById(R.id.tv_bbq_degree).performClick();
        // Making the preset custom brings up the dial knob tcv_smoker_max that the label image
        // sits on.
        preset.findViewById(R.id.tv_smoker_temp_custom).performClick();
        idle();
        View knob = preset.findViewById(R.id.tcv_smoker_max);
        // the label sits centred on the dial's top edge; the finger lands on its lower part and
        // slides a little sideways before it lifts
        int label = BitmapFactory.decodeResource(preset.getResources(), R.mipmap.icon_bbq_preset_temp_bg).getHeight();
        // The formula takes the dial as a circle as wide as the view and centred vertically, so
        // its top edge is at height/2 - width/2. Half the label's height reaches the label's
        // bottom, and -4 puts the finger just above that. Example: a 600 × 800 view with an 80 px
        // label gives 400 - 300 + 40 - 4 = 136.
        float y = knob.getHeight() / 2f - knob.getWidth() / 2f + label / 2f - 4;
        float x = knob.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up, with the finger ending 20 px to the side, so the knob sees a short
        // slide rather than a plain tap.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + 10, y, 0));
        // The entry dialog has opened; the knob check below shows that the slide did not turn it.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_preset_temp).isShown());
        // the number the knob draws
        assertEquals(140, (int) ReflectionHelpers.getField(knob, "temperature"));
    }

    @Test
    public void presetRule_customPresetsKeepTheirSlotsPastAnEmptyOne() {
        // probe 2's custom slots: Ribs, an empty one (a later preset was saved while an earlier
        // one was not), Wings; Ribs chosen; the order: Wings, the built-ins, the unsaved one, Ribs
        String ribs = StringUtils.encode("Ribs#^#"), wings = StringUtils.encode("Wings#^#");
        // The string is 510 digits in all. A 48-digit header comes first, followed by 64-digit
        // name slots at 48 (Ribs) and 112 (empty, filled by padding Ribs out to 128 digits). Wings
        // starts at 176 and is padded to the end: 48 + 128 + 334 = 510. It is reported before the
        // page opens, so the page starts from these slots.
        report("117", "0c00000d000102030405060708090a0c0b" + zeros(14) + ribs + zeros(128 - ribs.length())
                + wings + zeros(334 - wings.length()));
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerPresetActivity preset = follow(page, SmokerPresetActivity.class);
        RecyclerView foods = ((DragListView) preset.findViewById(R.id.rv_smoker_food)).getRecyclerView();
        // Wings heads the list; remove then acts on the chosen preset, Ribs.
        assertEquals("Wings", text(item(foods, 0), R.id.tv_bbq_food_name));
        preset.findViewById(R.id.ll_smoker_preset_remove).performClick();
        idle();
        // Ribs' slot is cut, so Wings moves down to slot 1, id 12
        assertEquals("0c", dps().get("117").toString().substring(6, 8));
        // Wings' encoded name now starts at 112, the second slot.
        assertEquals(wings, dps().get("117").toString().substring(112, 112 + wings.length()));
        card(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        preset = follow(page, SmokerPresetActivity.class);
        foods = ((DragListView) preset.findViewById(R.id.rv_smoker_food)).getRecyclerView();
        // The last row of the food list opens the add-custom dialog; saving from the picker then
        // writes the new preset.
        item(foods, foods.getAdapter().getItemCount() - 1).findViewById(R.id.ll_bbq_food).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_custom_name)).setText("Brisket");
        dialog.findViewById(R.id.tv_add_custom_confirm).performClick();
        preset.findViewById(R.id.ll_smoker_preset_setup).performClick();
        idle();
        // the new preset takes the free slot 0
        assertEquals("Brisket", StringUtils.decode(dps().get("117").toString().substring(48, 112)).split("#\\^#")[0]);
        // Wings keeps slot 1 through the add.
        assertEquals(wings, dps().get("117").toString().substring(112, 112 + wings.length()));
    }

    @Test
    public void probeColour() {
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.tv_bbq_number).performClick();
        // The probe number opens a PopupWindow of colours, and the shadow application keeps the
        // latest one shown.
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        colours.getContentView().findViewById(R.id.bbq_color3_layout).performClick();
        idle();
        // Dp 117 digits 434 to 441 take the choice, and their first six digits are the colour the
        // probe number is now drawn in.
        assertEquals("f2bc1801", dps().get("117").toString().substring(434, 442));
        assertEquals(Color.parseColor("#f2bc18"), ((TextView) card(page, 1).findViewById(R.id.tv_bbq_number)).getCurrentTextColor());
    }

    @Test
    public void probeTimer() {
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        // The timer screen is started for a result with request code 16. Robolectric does not run
        // it, so the test builds it from the same intent and hands its result back through
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(16, request.requestCode);
        SmokerClockActivity clock = Robolectric.buildActivity(SmokerClockActivity.class, request.intent).setup().get();
        ((EditText) clock.findViewById(R.id.et_timer_remarks)).setText("Wrap the brisket");
        clock.findViewById(R.id.ll_smoker_timer_setup).performClick();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
        idle();
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        // The alarm holds its broadcast intent in a PendingIntent; getSavedIntent exposes that
        // intent and its extras.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("TIMER_ACTION", fired.getAction());
        assertEquals("Alarm for Smoker", fired.getStringExtra("title"));
        assertEquals("Wrap the brisket", fired.getStringExtra("content"));
        // number carries the probe, 2 here.
        assertEquals(2, fired.getIntExtra("number", 0));
        // The card now counts down: below an hour and not at zero, without depending on the exact
        // seconds that idle let pass.
        assertTrue(text(card(page, 1), R.id.tv_bbq_alarm_clock).startsWith("00:"));
        assertFalse(text(card(page, 1), R.id.tv_bbq_alarm_clock).equals("00:00:00"));
    }

    @Test
    public void timerRule_aTimerKeptWithoutItsIntervalStillCountsDown() {
        // The timer's end time is kept in the app's SharedPreferences under the device id plus
        // probe number 2. Here it ends one hour ahead, with a zero interval.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().putLong(DEV + "2clock_time", System.currentTimeMillis() + 3600000).putLong(DEV + "2clock_interval_time", 0).commit();
        SmokerActivity page = openDevice();
        // 3600000 ms is one hour; less the time that passes before the card is drawn, that leaves
        // 00:59 and some seconds, so only the prefix is checked.
        assertTrue(text(card(page, 1), R.id.tv_bbq_alarm_clock).startsWith("00:59:"));
    }

    @Test
    public void timerRule_probe2TimersOfTwoSmokersBothStaySet() {
        // A second smoker with a copy of the first one's dps, so both pages have the same probe 2.
        TuyaStandIn.addDevice(homeId, "smoker-2", "s6xz314im2e1glep", "Smoker 2", new HashMap<>(dps()), null);
        SmokerActivity first = openDevice();
        SmokerActivity second = openDevice("smoker-2");
        // The same flow as probeTimer, run once on each page with the timer screen's defaults.
        for (SmokerActivity page : new SmokerActivity[]{first, second}) {
            card(page, 1).findViewById(R.id.iv_bbq_alarm_clock).performClick();
            ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            SmokerClockActivity clock = Robolectric.buildActivity(SmokerClockActivity.class, request.intent).setup().get();
            clock.findViewById(R.id.ll_smoker_timer_setup).performClick();
            shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
            idle();
        }
        AlarmManager alarms = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
        // Two scheduled alarms means that setting probe 2 on the second smoker did not replace the
        // first smoker's alarm.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void alarmShownAndCleared() {
        SmokerActivity page = openDevice();
        // probe 2 above its 160 ℉ alarm
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("102", 17000);
        // 0x04 is ORed onto the 0x40 already set; both dps go in one report so that the page sees
        // the reading and the flag together.
        alarm.put("108", 0x40 | 0x04);
        TuyaStandIn.reportDps(DEV, alarm);
        idle();
        // The page opens SmokerAlertActivity by itself once these dps arrive.
        SmokerAlertActivity alert = follow(page, SmokerAlertActivity.class);
        ListView rows = alert.findViewById(R.id.smoker_alert_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2", text(row, R.id.tv_alert_probe));
        // The row shows the probe number and its 160 ℉ alarm target.
        assertEquals("160", text(row, R.id.tv_target_temp));
        // Clear writes false to dp 109 (true at setup) and closes the alert screen.
        alert.findViewById(R.id.tv_alert_clear).performClick();
        idle();
        assertEquals(false, dps().get("109"));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void historyChartAndCsv() throws Exception {
        SmokerGraphActivity graph = openGraph();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.smoker_graph_trend).getVisibility());
        assertEquals("77", text(graph.getWindow().getDecorView(), R.id.tv_graph_current_temp));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Send";
        shadowOf(graph.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        withText(graph.getWindow().getDecorView(), "Share").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();
        // Exactly one file lands in the app's csvFiles folder. It is read as UTF-16LE:
        // tab-separated rows holding the reading to one decimal and the unit letter, so 77 ℉
        // appears as tab, 77.0, tab, F.
        File[] files = graph.getExternalFilesDir("csvFiles").listFiles();
        assertEquals(1, files.length);
        String table = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16LE);
        assertTrue(table, table.contains("\t77.0\tF\n"));
    }

    @Test
    public void chartRule_probe1ImageKeepsTheStoveSizeWhenOpenedFromProbe2() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty("smartpro.api.url", server.url());
        // Dp 121 is set to 4 before the page opens; nothing is loaded on the stub, so the chart
        // gets no history.
        report("121", 4);
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_trend_chart).performClick();
        SmokerGraphActivity graph = follow(page, SmokerGraphActivity.class);
        ImageView probe1 = graph.findViewById(R.id.tv_graph_probe1);
        // The probe 1 marker is still the _wsm_18 drawable, even though the chart was opened from
        // probe 2's card.
        assertEquals(R.drawable.draw_smoker_chart_point_wsm_18, shadowOf(probe1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chartRule_aFailedDayShowsNoDataAndKeepsTheScreen() throws Exception {
        SmokerGraphActivity graph = openGraph();
        // The loading dialog from openGraph is kept, and the wait below watches that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.smoker_graph_trend).getVisibility());
        // the network drops, then the user steps back a day
        server.stop();
        // Nulled so that stopServer does not stop it a second time.
        server = null;
        // The left arrow asks for the previous day, which can no longer reach the server.
        graph.findViewById(R.id.iv_smoker_graph_arrow_left).performClick();
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failed day keeps the graph screen open, hides the trend chart and shows the
        // empty-state image.
        assertFalse(graph.isFinishing());
        assertEquals(View.GONE, graph.findViewById(R.id.smoker_graph_trend).getVisibility());
        assertEquals(View.VISIBLE, graph.findViewById(R.id.iv_smoker_graph_empty).getVisibility());
    }

    @Test
    public void setRule_switchingTheTimerOnShowsTheStoredTime() {
        // timer off, 1 h 30 min kept
        report("107", "0000011e0000000000");
        SmokerActivity page = openDevice();
        card(page, 0).findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSetActivity set = follow(page, SmokerSetActivity.class);
        RecyclerView rows = set.findViewById(R.id.recycler_view);
        // Switching the timer on shows the kept duration from the reported dp 107, not zero.
        item(rows, 1).findViewById(R.id.timer_switch).performClick();
        assertEquals("01:30", text(item(rows, 1), R.id.timer_value));
    }

    @Test
    public void settingsRule_timeModeSwitchesBack() {
        SmokerActivity page = openDevice();
        page.findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSettingsActivity settings = follow(page, SmokerSettingsActivity.class);
        // One press writes 0c into dp 116 at digits 432 and 433 (see settings); a second press has
        // to write 18, neither keeping 0c nor returning to the 00 of setup.
        settings.findViewById(R.id.smoker_time_mode_switch).performClick();
        idle();
        settings.findViewById(R.id.smoker_time_mode_switch).performClick();
        idle();
        assertEquals("18", dps().get("116").toString().substring(432, 434));
    }

    @Test
    public void settingsRule_opensBeforeTheAlarmDpIsReported() {
        // A copy of the dps without dp 108, for a smoker that has not reported it yet; its
        // settings page still has to open and show the unit.
        Map<String, Object> fresh = new HashMap<>(dps());
        fresh.remove("108");
        TuyaStandIn.addDevice(homeId, "smoker-2", "s6xz314im2e1glep", "Smoker 2", fresh, null);
        SmokerActivity page = openDevice("smoker-2");
        page.findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSettingsActivity settings = follow(page, SmokerSettingsActivity.class);
        assertEquals("℉", text(settings.getWindow().getDecorView(), R.id.tv_temp_calibration_unit1));
    }

    @Test
    public void settings() {
        SmokerActivity page = openDevice();
        page.findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSettingsActivity settings = follow(page, SmokerSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        assertEquals("℉", text(screen, R.id.tv_temp_calibration_unit1));

        // The unit switch writes true to dp 110, and the labels turn to ℃.
        settings.findViewById(R.id.smoker_unit_switch).performClick();
        idle();
        assertEquals(true, dps().get("110"));
        assertEquals("℃", text(screen, R.id.tv_temp_calibration_unit1));

        settings.findViewById(R.id.smoker_time_mode_switch).performClick();
        idle();
        assertEquals("0c", dps().get("116").toString().substring(432, 434));

        // Lowering calibration 2 by one from 0 writes ff, which is -1 as a signed byte, into dp
        // 107 digits 10 and 11, with a new CRC.
        settings.findViewById(R.id.iv_temp_calibration_sub2).performClick();
        idle();
        String dp107 = (String) dps().get("107");
        assertEquals("ff", dp107.substring(10, 12));
        assertCrc(dp107);
        assertEquals("-1", text(screen, R.id.tv_temp_calibration2));
    }

    @Test
    public void unitRule_celsiusCardsConvertAndTruncate() {
        SmokerActivity page = openDevice();
        report("110", true);
        // 225 ℉ is 107.2 ℃ and 77 ℉ is 25 ℃
        assertEquals("107", text(card(page, 0), R.id.tv_smoker_temp));
        assertEquals("℃", text(card(page, 0), R.id.tv_smoker_temp_unit));
        assertEquals("25", text(card(page, 1), R.id.tv_bbq_food_temp));
    }

    @Test
    public void unitRule_belowFreezingChartRoundsToTheNearestDegree() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty("smartpro.api.url", server.url());
        report("110", true);
        // 20 ℉ is -6.7 ℃
        report("102", 2000);
        SmokerActivity page = openDevice();
        card(page, 1).findViewById(R.id.iv_bbq_trend_chart).performClick();
        SmokerGraphActivity graph = follow(page, SmokerGraphActivity.class);
        // (20 - 32) × 5 / 9 = -6.67; the chart rounds this to -7, where truncating as the cards do
        // would give -6.
        assertEquals("-7", text(graph.getWindow().getDecorView(), R.id.tv_graph_current_temp));
    }

    @Test
    public void calibrationRule_signedByteWithinTwelve() {
        // Digits 8 and 9 (0a) and 10 and 11 (f4) are the two calibration bytes, read as signed:
        // 0x0a = 10 and 0xf4 = 244 - 256 = -12.
        report("107", "000000000af4000000");
        SmokerActivity page = openDevice();
        page.findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSettingsActivity settings = follow(page, SmokerSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        assertEquals("10", text(screen, R.id.tv_temp_calibration1));
        assertEquals("-12", text(screen, R.id.tv_temp_calibration2));

        // At -12, the lowest value, a further decrease writes nothing: dp 107 stays the same byte
        // for byte, CRC digits included.
        settings.findViewById(R.id.iv_temp_calibration_sub2).performClick();
        idle();
        assertEquals("000000000af4000000", dps().get("107"));
        // Raising calibration 1 from 10 writes 0b; only the data digits are compared, because the
        // CRC changes with them.
        settings.findViewById(R.id.iv_temp_calibration_add1).performClick();
        idle();
        assertEquals("000000000bf400", dps().get("107").toString().substring(0, 14));
        assertEquals("11", text(screen, R.id.tv_temp_calibration1));
    }

    static View withText(View root, String text) {
        // Depth-first search for the first TextView whose text equals the string; it returns null
        // when none does, and a click on that result would throw.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
