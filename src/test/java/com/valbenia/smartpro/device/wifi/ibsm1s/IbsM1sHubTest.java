/*
 * Robolectric tests of the IBS-M1S hub screen and the sub-device screens it opens. The hub runs in
 * TuyaStandIn as device m1s, and its long hex dps describe four sub-devices in slot order. The
 * app's actions show up as hub dps it writes: dp 101 carries switch and setting commands led by
 * the sub-device's label, dp 115 a history request, and 103, 112 and 118 the slot, linkage and
 * name tables. A history exchange needs the test to report the hub's answers in order: the record
 * count or records on 116, 117 and 124, then the ff888888 end mark on 116. idle() must run before
 * anything on screen is checked, and hub() registers the hub again before each test.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.AddLinkageActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.IbsM1sActivity;
import android.widget.RadioButton;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.AlarmSettingsActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.DeviceHistoryActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.GateDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.WaterDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.TimingActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rAlarmHistoryActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rSettingsActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rTrendChartActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rTrendHistoryActivity;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.WifiSocketDeviceActivity;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The IBS-M1S hub's sub-device list, deletion, socket switch, alarms and linkages. */
@RunWith(RobolectricTestRunner.class)
public class IbsM1sHubTest {
    /**
     * The home id TuyaStandIn returns in hub(). subDevicesBeforeTheHubReportsAlarms replaces it
     * when it registers the hub again.
     */
    long homeId;

    /**
     * Moves the main looper on by 1.5 s in three steps and runs every task due within that span.
     */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Pads on the right with '0' up to len characters. A longer string comes back unchanged, so
     * pad("", 500) is 500 zeros.
     */
    static String pad(String s, int len) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < len) {
            b.append('0');
        }
        return b.toString();
    }

    /**
     * The hub's dps: slot records (103), parameter blocks (104-108), alarm bits (109), live data
     * (114+123), names (118-122), alarm history (126+127), alarm channels (110, 125).
     * Sub-devices: 1 an IHT-20R sensor, 2 a water-leak sensor (wet), 3 a WIFI-36 socket that is on,
     * 4 a gate sensor (open, alarms on opening).
     */
    static Map<String, Object> hubDps() {
        Map<String, Object> dps = new HashMap<>();
        // The slot table has one 10-digit record per sub-device, each starting with its label 01
        // to 04. deleteASubDevice expects slot 2's record to become all zeros.
        dps.put("103", pad("0101010000" + "021f010000" + "0365010000" + "0420010000", 500));
        String[] blocks = new String[5];
        // channel 1: high 30.0 °C / 80.0 %, low 10.0 °C / 20.0 %, interval index 2
        String params = pad("2c01" + "2003" + "0000" + "0000" + "6400" + "c800", 48) + "02";
        params += pad("01", 50) + pad("", 50) + pad("0101", 50);
        for (int i = 0; i < 5; i++) {
            // Only block 104 holds parameters, and blocks 105 to 108 are 500 zeros each.
            blocks[i] = pad(i == 0 ? params : "", 500);
            dps.put("" + (104 + i), blocks[i]);
        }
        // channel 2 (the water-leak sensor) is in alarm: water (0x0400)
        dps.put("109", pad("0000000000" + "0200040000", 500));
        dps.put("110", 2);
        dps.put("125", 0);
        // Live data takes 20 digits per slot, in the same slot order.
        dps.put("114", pad("01fd00c8010000000050" + "1f010000006400000000" + "03010000000000000000" + "20000000005a00000000", 500));
        dps.put("123", pad("", 500));
        // Names take 50 digits per slot. Slot 1 is Cellar and the rest are empty, which the list
        // shows as the type's default name, such as WATER DETECTOR or WIFI-36.
        dps.put("118", pad(StringUtils.encode("Cellar"), 500));
        for (int i = 119; i < 123; i++) {
            dps.put("" + i, pad("", 500));
        }
        dps.put("126", pad("", 500));
        dps.put("127", pad("", 500));
        // one linkage, label 1: when channel 1 is too hot (alarm 1), switch socket 3 on
        dps.put("112", pad("01" + "01" + "0100" + "0000" + "03" + "0001" + "01", 480) + "00000000000000000000");
        dps.put("113", "");
        return dps;
    }

    @Before
    public void hub() {
        // A fresh TuyaStandIn for every test, so dps written in one test do not reach another.
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "m1s", "o1u2i06kq4tdu4ld", "Hub", hubDps(), "[]");
    }

    IbsM1sActivity open() {
        Intent intent = new Intent().setClassName("com.valbenia.smartpro", IbsM1sActivity.class.getName())
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", "m1s");
        // The hub's alarm dialog is already open when this returns, because dp 109 puts slot 2 in
        // alarm.
        IbsM1sActivity a = Robolectric.buildActivity(IbsM1sActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * The list is laid out at 1080 by 20000 so every sub-device row exists, and the children come
     * back in list order.
     */
    static List<View> rows(IbsM1sActivity a) {
        RecyclerView rv = a.findViewById(R.id.m1s_home_recycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /**
     * Each sub-device type uses its own label view. The first of the three ids found in the row is
     * read, and a row with none gives "".
     */
    static String label(View row) {
        for (int id : new int[]{R.id.tv_iht_20r_device_label, R.id.tv_water_gate_device_label, R.id.tv_wifi_36_device_label}) {
            TextView t = row.findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return "";
    }

    /**
     * Joins the row labels, so "1234" means rows labelled 1, 2, 3 and 4 in that order.
     */
    static String labels(IbsM1sActivity a) {
        StringBuilder b = new StringBuilder();
        for (View v : rows(a)) {
            b.append(label(v));
        }
        return b.toString();
    }

    @Test
    public void subDevicesByType() {
        IbsM1sActivity a = open();
        List<View> rows = rows(a);
        assertEquals("1234", labels(a));
        assertEquals("Cellar", ((TextView) rows.get(0).findViewById(R.id.iht_20r_tv_deviceName)).getText().toString());
        assertEquals("WATER DETECTOR", ((TextView) rows.get(1).findViewById(R.id.water_gate_deviceName)).getText().toString());
        // Slot 2's alarm record makes the water sensor row show the water-invasion status.
        assertEquals(a.getString(R.string.m1s_water_invasion), ((TextView) rows.get(1).findViewById(R.id.water_gate_device_status)).getText().toString());
        assertEquals("WIFI-36", ((TextView) rows.get(2).findViewById(R.id.wifi_36_device_name)).getText().toString());

        // The type filters show only some rows: control gives socket 3, rs gives sensor 1, and sa
        // gives the water and gate sensors 2 and 4.
        a.findViewById(R.id.m1s_device_type_control).performClick();
        assertEquals("3", labels(a));
        a.findViewById(R.id.m1s_device_type_rs).performClick();
        assertEquals("1", labels(a));
        a.findViewById(R.id.m1s_device_type_sa).performClick();
        assertEquals("24", labels(a));
    }

    /** A hub that has not reported its alarm channels (110, 125) or alarm history (126, 127) yet. */
    @Test
    public void subDevicesBeforeTheHubReportsAlarms() {
        Map<String, Object> dps = hubDps();
        // With the alarm channels and alarm history dps removed, the list must still build all
        // four rows.
        for (String id : new String[]{"110", "125", "126", "127"}) {
            dps.remove(id);
        }
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "m1s", "o1u2i06kq4tdu4ld", "Hub", dps, "[]");
        assertEquals("1234", labels(open()));
    }

    @Test
    public void theHubScreenRebuiltAfterATurnFollowsTheHub() {
        Intent intent = new Intent().setClassName("com.valbenia.smartpro", IbsM1sActivity.class.getName())
                .putExtra("isOnline", true).putExtra("homeId", homeId).putExtra("devId", "m1s");
        // This keeps the ActivityController, unlike open(), so that recreate() can rebuild the
        // same screen.
        org.robolectric.android.controller.ActivityController<IbsM1sActivity> c = Robolectric.buildActivity(IbsM1sActivity.class, intent).setup();
        idle();
        // the phone is turned: the screen is built again and its pages come back from the saved state
        c.recreate();
        idle();
        // the linkage is switched off on the hub itself
        TuyaStandIn.reportDps("m1s", report("112", pad("00" + "01" + "0100" + "0000" + "03" + "0001" + "01", 480) + "00000000000000000000"));
        idle();
        c.get().findViewById(R.id.ibs_m1s_ll_linkage).performClick();
        idle();
        android.widget.ImageView onOff = linkageRows(c.get()).get(0).findViewById(R.id.linkage_switch);
        // The linkage row built by the recreated screen shows the off icon, so the report reached
        // the new instance.
        assertEquals(R.mipmap.icon_ibs_m1s_linkage_off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchASocketFromTheList() {
        IbsM1sActivity a = open();
        // Tapping the socket's switch writes dp 101 as the socket's label 03 followed by 50 zeros,
        // 52 digits in all.
        rows(a).get(2).findViewById(R.id.wifi_36_cb_switch).performClick();
        idle();
        assertEquals(pad("03", 52), TuyaHomeSdk.getDataInstance().getDeviceBean("m1s").getDps().get("101"));
    }

    @Test
    public void deleteASubDevice() {
        IbsM1sActivity a = open();
        // Delete mode shows checkboxes on the rows, and row 1 is the water sensor.
        a.findViewById(R.id.m1s_home_iv_deleteDevice).performClick();
        ((CheckBox) rows(a).get(1).findViewById(R.id.water_gate_cb)).setChecked(true);
        a.findViewById(R.id.m1s_home_iv_trash).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only slot 2's record is zeroed, the other three keep their places, and the list then
        // shows 1, 3 and 4.
        assertEquals(pad("0101010000" + "0000000000" + "0365010000" + "0420010000", 500),
                TuyaHomeSdk.getDataInstance().getDeviceBean("m1s").getDps().get("103"));
        assertEquals("134", labels(a));
    }

    @Test
    public void hubAlarmIsShownAndClosed() {
        IbsM1sActivity a = open();
        // open() already brought up the alarm dialog from slot 2's alarm record in dp 109.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        android.widget.ListView list = d.findViewById(R.id.ibsm1s_alert_list);
        View row = list.getAdapter().getView(0, null, list);
        // The alert row names the alarmed sub-device by its label, 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_alert_num)).getText().toString());
        assertEquals("水侵报警", ((TextView) row.findViewById(R.id.tv_alert_content)).getText().toString());
        d.findViewById(R.id.tv_alert_clear).performClick();
        assertTrue(!d.isShowing());
    }

    /**
     * Lays out the linkage list the same way as rows(), so every linkage row exists before its
     * children are read.
     */
    static List<View> linkageRows(IbsM1sActivity a) {
        RecyclerView rv = a.findViewById(R.id.m1s_linkage_recycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    @Test
    public void switchAndDeleteALinkage() {
        IbsM1sActivity a = open();
        a.findViewById(R.id.ibs_m1s_ll_linkage).performClick();
        idle();
        List<View> rows = linkageRows(a);
        assertEquals(1, rows.size());
        assertEquals("1", ((TextView) rows.get(0).findViewById(R.id.linkage_name)).getText().toString());
        assertEquals("1 " + a.getString(R.string.normal_devices), ((TextView) rows.get(0).findViewById(R.id.linkage_count)).getText().toString());

        rows.get(0).findViewById(R.id.linkage_switch).performClick();
        idle();
        // Tapping the switch turns the record's first two digits to 00 and leaves the rest as they
        // were.
        assertEquals("00010100000003000101", TuyaHomeSdk.getDataInstance().getDeviceBean("m1s").getDps().get("112").toString().substring(0, 20));

        // In edit mode the row is selected and then deleted, which writes dp 112 again.
        a.findViewById(R.id.m1s_linkage_iv_edit).performClick();
        linkageRows(a).get(0).findViewById(R.id.ll_linkage).performClick();
        a.findViewById(R.id.m1s_linkage_iv_delete).performClick();
        idle();
        assertEquals("30", TuyaHomeSdk.getDataInstance().getDeviceBean("m1s").getDps().get("112"));
        // only the empty placeholder row is left
        assertEquals(null, linkageRows(a).get(0).findViewById(R.id.linkage_name));
    }

    /**
     * The hub dp as TuyaStandIn holds it, including values the screens have written.
     */
    static Object dp(String id) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean("m1s").getDps().get(id);
    }

    /**
     * Builds a one-entry map for reportDps.
     */
    static Map<String, Object> report(String id, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(id, value);
        return m;
    }

    @Test
    public void waterLeakSensor() {
        IbsM1sActivity a = open();
        rows(a).get(1).findViewById(R.id.water_gate_device).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        WaterDeviceActivity w = Robolectric.buildActivity(WaterDeviceActivity.class, open).setup().get();
        idle();
        // Tomorrow's date as yyMMdd in the default time zone; the history request ends with it.
        String tomorrow = new SimpleDateFormat("yyMMdd").format(System.currentTimeMillis() + 24 * 3600 * 1000);
        // Opening the water screen writes a history request to dp 115 for label 02.
        assertEquals("02" + "0800010000000000" + tomorrow, dp("115"));
        assertEquals(w.getString(R.string.m1s_water_invasion), ((TextView) w.findViewById(R.id.water_status)).getText().toString());

        // the hub answers with one alarm record (wet), then the end mark
        TuyaStandIn.reportDps("m1s", report("124", "201216083000" + pad("", 16) + "0004"));
        TuyaStandIn.reportDps("m1s", report("116", "ff888888"));
        // The end mark ff888888 closes the exchange, and the single record is listed as a water
        // invasion.
        idle();
        ListView records = w.findViewById(R.id.water_record_list);
        assertEquals(1, records.getAdapter().getCount());
        View record = records.getAdapter().getView(0, null, records);
        assertEquals(w.getString(R.string.m1s_water_invasion), ((TextView) record.findViewById(R.id.item_water_device_tv_status)).getText().toString());

        w.findViewById(R.id.water_nameEdit).performClick();
        ((EditText) w.findViewById(R.id.water_editText)).setText("Basement");
        w.findViewById(R.id.water_ok).performClick();
        idle();
        // The new name fills slot 2's 50-digit field, digits 50 to 100 of dp 118, padded by
        // StringUtils.strToLen.
        assertEquals(StringUtils.strToLen(StringUtils.encode("Basement"), 50), dp("118").toString().substring(50, 100));
        assertEquals("Basement", ((TextView) w.findViewById(R.id.water_deviceName)).getText().toString());

        w.findViewById(R.id.water_more).performClick();
        AlarmSettingsActivity s = Robolectric.buildActivity(AlarmSettingsActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.iv_alarm_switch).performClick();
        idle();
        // Tapping the alarm switch writes dp 101 as label 02 followed by 50 zeros.
        assertEquals("02" + pad("", 50), dp("101"));

        w.findViewById(R.id.water_iv_record).performClick();
        DeviceHistoryActivity h = Robolectric.buildActivity(DeviceHistoryActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ListView) h.findViewById(R.id.alarm_list)).getAdapter().getCount());
        h.findViewById(R.id.device_history_control).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_clear_confirm_layout).performClick();
        idle();
        // Clearing the history rewrites slot 2's record in dp 103 from 021f010000 to f01f010000
        // and ends the history screen with RESULT_OK.
        assertEquals("f01f010000", dp("103").toString().substring(10, 20));
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
    }

    @Test
    public void gateSensorAlarmsOnOpeningOrClosing() {
        IbsM1sActivity a = open();
        // Row 3 is the gate sensor, label 4. The same view id as the water row opens a
        // GateDeviceActivity here.
        rows(a).get(3).findViewById(R.id.water_gate_device).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(GateDeviceActivity.class.getName(), open.getComponent().getClassName());
        GateDeviceActivity g = Robolectric.buildActivity(GateDeviceActivity.class, open).setup().get();
        idle();
        assertEquals(g.getString(R.string.m1s_gate_open), ((TextView) g.findViewById(R.id.gate_status)).getText().toString());

        g.findViewById(R.id.gate_more).performClick();
        AlarmSettingsActivity s = Robolectric.buildActivity(AlarmSettingsActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
        // The settings screen opened from the gate screen shows the gate alarm section.
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_gate_alarm).getVisibility());
        s.findViewById(R.id.cb_gate_close).performClick();
        idle();
        // alarm on, on closing
        assertEquals("04" + "01" + pad("", 48), dp("101"));
    }

    @Test
    public void renameASocketChannel() {
        IbsM1sActivity a = open();
        // The socket row's icon opens the socket's own screen.
        rows(a).get(2).findViewById(R.id.wifi_36_iv_device).performClick();
        WifiSocketDeviceActivity s = Robolectric.buildActivity(WifiSocketDeviceActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("WIFI-36", ((TextView) s.findViewById(R.id.socket_deviceName)).getText().toString());
        s.findViewById(R.id.wifi_socket_nameEdit).performClick();
        ((EditText) s.findViewById(R.id.wifi_socket_editText)).setText("Lamp");
        s.findViewById(R.id.wifi_socket_ok).performClick();
        idle();
        // The socket's name fills slot 3's field, digits 100 to 150 of dp 118.
        assertEquals(StringUtils.strToLen(StringUtils.encode("Lamp"), 50), dp("118").toString().substring(100, 150));
        assertEquals("Lamp", ((TextView) s.findViewById(R.id.socket_deviceName)).getText().toString());

        s.findViewById(R.id.wifi_socket_timing).performClick();
        Intent timing = shadowOf(s).getNextStartedActivity();
        assertEquals(TimingActivity.class.getName(), timing.getComponent().getClassName());
        // The timing screen is opened for channel 3, the socket's label.
        assertEquals(3, timing.getIntExtra("chNum", 0));
    }

    /** The first view showing this text (the XML onClick buttons have no id). */
    static View withText(View root, String text) {
        // Matches views by their text. get(0) throws IndexOutOfBoundsException if no view shows
        // the text.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The IHT-20R's settings, opened from the hub's list. */
    Iht20rSettingsActivity iht20rSettings() {
        IbsM1sActivity a = open();
        // the last cell of the sensor's value grid holds its trend and settings buttons
        RecyclerView cells = rows(a).get(0).findViewById(R.id.iht_20r_value_list);
        // rows() has already laid out the sensor row, so the grid's children exist here.
        cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.iht_20r_iv_setting).performClick();
        Iht20rSettingsActivity s = Robolectric.buildActivity(Iht20rSettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        return s;
    }

    @Test
    public void iht20rSettingsAndAlarmHistory() {
        Iht20rSettingsActivity s = iht20rSettings();
        // The upper limit comes from slot 1's first parameter field, 2c01.
        assertEquals("30.0", ((TextView) s.findViewById(R.id.tv_temp_alarm_upper)).getText().toString());

        // alarm history: the hub answers one "too hot" record, then the end mark
        s.findViewById(R.id.rl_ith_history_layout).performClick();
        Iht20rAlarmHistoryActivity h = Robolectric.buildActivity(Iht20rAlarmHistoryActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        String tomorrow = new SimpleDateFormat("yyMMdd").format(System.currentTimeMillis() + 24 * 3600 * 1000);
        // The alarm history request for the sensor starts with its label 01.
        assertEquals("01" + "0800010000000000" + tomorrow, dp("115"));
        TuyaStandIn.reportDps("m1s", report("124", "201216083000" + pad("", 16) + "0100"));
        TuyaStandIn.reportDps("m1s", report("116", "ff888888"));
        idle();
        // One record followed by the end mark gives one row in the alarm list.
        assertEquals(1, ((ListView) h.findViewById(R.id.alarm_list)).getAdapter().getCount());

        s.findViewById(R.id.rl_temp_alarm_upper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("35.5");
        d.findViewById(R.id.tv_value_confirm).performClick();
        withText(s.getWindow().getDecorView(), "Save").performClick();
        idle();
        // Saving writes slot 1's whole parameter record to dp 101: label 01, then the 48 limit
        // digits with 35.5 as 355 tenths, little-endian 6301, in place of 2c01, and interval index
        // 02 last.
        assertEquals("01" + "6301" + "2003" + "0000" + "0000" + "6400" + "c800" + "0000" + "0000"
                + "0000" + "0000" + "0000" + "0000" + "02", dp("101"));
    }

    @Test
    public void iht20rPartialNumberKeepsTheValueDialogOpen() {
        Iht20rSettingsActivity s = iht20rSettings();
        s.findViewById(R.id.rl_temp_alarm_upper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_value)).setText("-.");
        d.findViewById(R.id.tv_value_confirm).performClick();
        // Confirming "-." leaves the dialog open and the shown limit at 30.0.
        assertTrue(d.isShowing());
        assertEquals("30.0", ((TextView) s.findViewById(R.id.tv_temp_alarm_upper)).getText().toString());
    }

    @Test
    public void iht20rDayTrendReadFromTheHub() {
        Iht20rTrendChartActivity t = dayTrend();
        // The three records from dayTrend() give a maximum of 30.0 and a minimum of 20.0.
        assertEquals("30.0 20.0", ((TextView) t.findViewById(R.id.tv_ith_history_max)).getText() + " "
                + ((TextView) t.findViewById(R.id.tv_ith_history_min)).getText());
    }

    /**
     * The day's trend in °F on a phone set to German, exported: a UTF-16 tab-separated table of the sensor's
     * columns, one row per record, 5 minutes apart, with decimal points.
     */
    @Test
    public void iht20rTrendExportedAsCsv() throws Exception {
        // FileProvider keeps the folders it resolved in a static cache; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Locale locale = Locale.getDefault();
        // German formatting would use decimal commas, but the exported table is expected to use
        // points. finally restores the previous default locale even if an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Iht20rTrendChartActivity t = dayTrend();
            // Setting m1sunit to ℉ makes the export convert by C×9/5+32: 20.0, 26.0 and 30.0 °C
            // become 68.0, 78.8 and 86.0 °F.
            t.getSharedPreferences(t.getPackageName(), Context.MODE_PRIVATE).edit().putString("m1sunit", "℉").commit();
            t.findViewById(R.id.tv_data_export).performClick();
            // The cleared FileProvider cache and a fresh folder leave exactly one exported file.
            File[] files = t.getExternalFilesDir("csvFiles").listFiles();
            assertEquals(1, files.length);
            String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
            // The rows start at the 01:00 time mark and step 5 minutes per record, with humidity
            // before temperature.
            assertEquals("Time\tHumidity(%)\tTemperature(F)\n" + day + " 01:00:00\t45.0\t68.0\n"
                            + day + " 01:05:00\t45.0\t78.8\n" + day + " 01:10:00\t45.0\t86.0\n",
                    new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The exported file is still there when the share chooser returns, for the app it went to. */
    @Test
    public void iht20rExportOutlivesTheShareChooser() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Iht20rTrendChartActivity t = dayTrend();
        // a share target exists on this phone
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "Compose";
        // The share target gives the chooser something to resolve.
        shadowOf(t.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), target);
        t.findViewById(R.id.tv_data_export).performClick();
        // Returns the chooser with RESULT_OK, as if the share had gone through.
        shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The file is still in csvFiles after the chooser's result.
        assertEquals(1, t.getExternalFilesDir("csvFiles").listFiles().length);
    }

    /** The IHT-20R's trend screen for today, opened from the hub, with three records the hub sends. */
    Iht20rTrendChartActivity dayTrend() {
        IbsM1sActivity a = open();
        RecyclerView cells = rows(a).get(0).findViewById(R.id.iht_20r_value_list);
        // The trend button sits in the same last cell as the settings button.
        cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.iht_20r_iv_trend).performClick();
        Iht20rTrendChartActivity t = Robolectric.buildActivity(Iht20rTrendChartActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        String today = new SimpleDateFormat("yyMMdd").format(System.currentTimeMillis());
        // day mode (01), asking for the record count (8) of today (offset 1, one day)
        assertEquals("01" + "01" + "8" + "001" + "0001" + today + new SimpleDateFormat("yyMMdd").format(System.currentTimeMillis() + 86400000L), dp("115"));

        // the hub plays its part: 3 records, then the records (temperature, humidity, external,
        // repeat count; little-endian), the time mark (01:00 at record 0) and the end mark with the CRC
        TuyaStandIn.reportDps("m1s", report("116", "0300"));
        idle();
        // Once the count has arrived, the request's fifth digit changes from 8 to 4, so the screen
        // has sent its next request.
        assertEquals('4', dp("115").toString().charAt(4));
        // Three 16-digit records make 48 digits, and the pad and substring leave them as they are.
        String records = pad("c800c20100000100" + "0401c20100000100" + "2c01c20100000100", 512).substring(0, 48);
        // 29 all-ff records bring the block to 32 records, or 512 digits.
        records = records + "ffffffffffffffff".repeat(29);
        // The time mark is today's date, then 010000 for 01:00:00, then record index 0000.
        String marks = today + "010000" + "0000";
        TuyaStandIn.reportDps("m1s", report("117", records));
        TuyaStandIn.reportDps("m1s", report("124", marks));
        // The CRC16 over the bytes of the records and marks, as four hex digits, goes after the
        // end mark.
        String crc = StringUtils.intToHex2(CRC16.calcCrc16(StringUtils.hexStringToBytes(records + marks)), 4);
        TuyaStandIn.reportDps("m1s", report("116", "ff888888" + crc));
        idle();
        return t;
    }

    /**
     * Lays out the list and returns the row whose device name equals name exactly. If no row
     * matches, it throws AssertionError and the test fails.
     */
    static View rowNamed(RecyclerView rv, String name) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_linkage_device);
            if (t != null && name.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void createALinkage() {
        IbsM1sActivity a = open();
        a.findViewById(R.id.ibs_m1s_ll_linkage).performClick();
        idle();
        a.findViewById(R.id.m1s_linkage_iv_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        // The add screen gets label 2, the one after the existing linkage's label 1.
        assertEquals(2, add.getIntExtra("label", 0));
        AddLinkageActivity l = Robolectric.buildActivity(AddLinkageActivity.class, add).setup().get();
        idle();
        RecyclerView devices = l.findViewById(R.id.m1s_linkage_recycler);

        // condition: sensor 1 hotter than 33.0 °C
        rowNamed(devices, "Cellar").findViewById(R.id.linkage_device_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb_linkage_temp_high)).setChecked(true);
        ((EditText) d.findViewById(R.id.et_linkage_temp_high)).setText("33.0");
        d.findViewById(R.id.tv_linkage_confirm).performClick();
        assertEquals("33.0", ((TextView) l.findViewById(R.id.tv_linkage_condition_value)).getText().toString());

        // action: switch socket 3 on
        l.findViewById(R.id.add_linkage_next).performClick();
        rowNamed(devices, "WIFI-36").findViewById(R.id.linkage_device_layout).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        ((RadioButton) s.findViewById(R.id.rb_linkage_on)).setChecked(true);
        s.findViewById(R.id.tv_linkage_confirm).performClick();
        ((EditText) l.findViewById(R.id.et_linkage_name)).setText("Cool down");
        l.findViewById(R.id.tv_linkage_complete).performClick();
        idle();
        // The new record is added after the old one in dp 112 with label 02 at its end. 33.0 is
        // also sent as the sensor's high limit, as 330 tenths, little-endian 4a01.
        assertEquals("01010100000003000101" + "01010100000003000102", dp("112").toString().substring(0, 40));
        // the sensor alarms at the condition value: its high limit becomes 33.0 °C
        assertEquals("01" + "4a01" + "2003", dp("101").toString().substring(0, 10));
    }

    @Test
    public void iht20rHistoryOfTwoTimeSegments() {
        Iht20rTrendChartActivity t = dayTrend();
        // The history list opens from the trend screen's button found by its text.
        withText(t.getWindow().getDecorView(), t.getString(R.string.ith_trend_history)).performClick();
        Iht20rTrendHistoryActivity h = Robolectric.buildActivity(Iht20rTrendHistoryActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        idle();
        // the day before: 3 records, the hub restarted before the third (an empty time mark, then 01:00
        // at record 0 and 02:00 at record 2)
        h.findViewById(R.id.iv_ith_date_arrow_left).performClick();
        idle();
        TuyaStandIn.reportDps("m1s", report("116", "0300"));
        idle();
        String records = "c800c20100000100" + "0401c20100000100" + "2c01c20100000100" + "ffffffffffffffff".repeat(29);
        String day = new SimpleDateFormat("yyMMdd").format(System.currentTimeMillis() - 86400000L);
        // An all-ff mark is empty. The marks at 01:00 for record 0 and 02:00 for record 2 then
        // split the three records into two time segments.
        String marks = "ffffffffffffffff" + day + "010000" + "0000" + day + "020000" + "0200";
        TuyaStandIn.reportDps("m1s", report("117", records));
        TuyaStandIn.reportDps("m1s", report("124", marks));
        String crc = StringUtils.intToHex2(CRC16.calcCrc16(StringUtils.hexStringToBytes(records + marks)), 4);
        TuyaStandIn.reportDps("m1s", report("116", "ff888888" + crc));
        idle();
        // All three records are listed, across both segments.
        assertEquals(3, ((ListView) h.findViewById(R.id.temp_list)).getAdapter().getCount());
    }

    @Test
    public void iht20rHistoryClosedBeforeItIsLaidOutLeavesNothingRunning() {
        Iht20rTrendChartActivity t = dayTrend();
        withText(t.getWindow().getDecorView(), t.getString(R.string.ith_trend_history)).performClick();
        // The screen is created and destroyed at once, without being started or laid out.
        Robolectric.buildActivity(Iht20rTrendHistoryActivity.class, shadowOf(t).getNextStartedActivity()).create().destroy();
        idle();
        // ZERO means no task is left waiting on the main looper after the destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void completingALinkageWithoutACondition() {
        IbsM1sActivity a = open();
        a.findViewById(R.id.ibs_m1s_ll_linkage).performClick();
        idle();
        a.findViewById(R.id.m1s_linkage_iv_add).performClick();
        AddLinkageActivity l = Robolectric.buildActivity(AddLinkageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        l.findViewById(R.id.add_linkage_next).performClick();
        rowNamed(l.findViewById(R.id.m1s_linkage_recycler), "WIFI-36").findViewById(R.id.linkage_device_layout).performClick();
        Dialog s = ShadowDialog.getLatestDialog();
        ((RadioButton) s.findViewById(R.id.rb_linkage_on)).setChecked(true);
        s.findViewById(R.id.tv_linkage_confirm).performClick();
        // The linkage is completed with an action but without a condition or a name.
        l.findViewById(R.id.tv_linkage_complete).performClick();
        idle();
        // dp 112 still equals the table from hubDps(), so nothing was written.
        assertEquals(hubDps().get("112"), dp("112"));
    }
}
