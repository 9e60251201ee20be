/*
 * Drives the smoker screens end to end under Robolectric, with a shadow Bluetooth adapter and GATT
 * in the smoker's place. Each test scans the smoker in, connects, pushes characteristic
 * notifications and checks what the app wrote back. connect() opens SmokerBlueActivity for a saved
 * device, delivers one scan record, exposes the fff0 service and reports the link as up.
 * connectedPage() then answers the page's reads of fff1, fff2, fff3 and the per-probe fff5
 * presets. Time moves only when idle() advances the main looper, so every delay the app posts must
 * be idled through before its write appears in written(). The static bean list, BLE client and
 * GATT list are reset before each test because the app keeps them in static fields.
 */
package com.valbenia.smartpro.device.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBluePresetActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerChartActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerClockActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerSettingActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueSetActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;
import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BleSmokerTest {
    /**
     * The saved bean and the scanned device share this address, so the page treats the scan result
     * as its own smoker.
     */
    static final String ADDRESS = "C8:FD:19:00:33:44";
    /** Stove off, fan speed 3, grill size 1, unit F (then the device's CRC). */
    static final String F1 = "00000000000003010000004318";
    /** Stove 227.3 F, probe 2 120.0 F, probe 3 absent; fan 2, 01:30 run, no alarm, no password. */
    static final String F2 = "e108b00470170201" + "1e00000000";
    /** No offsets, target 225 F, high limits 300, 160, 160 F. */
    static final String F3 = "000000e1002c01a000a0000000";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * Set by connect() to the GATT the page opened; answers() and written() both work through it.
     */
    BluetoothGatt gatt;
    /**
     * Kept so that tests can pause, stop and destroy the page as leaving it would.
     */
    ActivityController<SmokerBlueActivity> opened;

    @Before
    public void bluetoothOn() {
        // The app holds these in static fields, so state from an earlier test would otherwise
        // carry over.
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        StringUtils.gattlist = null;
        // These make the app see BLE as supported and the adapter as switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));   // the alarm sound
    }

    /**
     * Expands a 16-bit id into the standard Bluetooth base UUID.
     */
    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs each posted task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The saved smoker's page, opened as the BLE home opens it; it starts scanning a second later. */
    SmokerBlueActivity open() {
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("Smoker", 3, "S3", ADDRESS));
        // Position 0 in the intent refers to the bean added just above.
        opened = Robolectric.buildActivity(SmokerBlueActivity.class, new Intent().putExtra("position", 0)).setup();
        idle(1000);
        return opened.get();
    }

    /** The smoker advertises, is connected, and answers the page's reads of fff1, fff2, fff3 and the presets. */
    SmokerBlueActivity connectedPage() {
        SmokerBlueActivity page = connect();
        // The settings, live readings and limits frames are fed in that order, each as a
        // notification.
        answers("fff1", F1);
        answers("fff2", F2);
        answers("fff3", F3);
        // Three probes, each given its preset answer after half a second of idling, so the page
        // has time to ask for each in turn.
        for (int probe = 1; probe <= 3; probe++) {
            idle(500);
            answers("fff5", "0000001800");   // no preset, 24 h, default colour
        }
        return page;
    }

    /** The smoker advertises and is connected; the page's first read waits for an answer. */
    SmokerBlueActivity connect() {
        SmokerBlueActivity page = open();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The payload has the same layout that parseAdvData reads in the frame test: stove and
        // probe readings, fan and run time, target, limits and alarm byte.
        String adv = "e108b0047017" + "02011e000000" + "0001e100" + "2c01a000a000" + "00";
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The record opens with a flags structure (02 01 06) and a 16-bit service UUID list
            // (03 02 f0 ff, which is 0xFFF0 low byte first). Six zero bytes and the smoker payload
            // follow. It goes to every registered scan callback.
            callback.onLeScan(device, -50, StringUtils.hexStringToBytes("0201060302f0ff" + "000000000000" + adv));
        }
        // Each characteristic gets a 0x2902 descriptor so the app can enable notifications on it.
        for (String id : new String[]{"fff1", "fff2", "fff3", "fff5", "fff6", "fff7", "fff8"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        // The page is expected to have called connectGatt on the scanned device; get(0) throws if
        // it did not.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        // Reporting the link up, then idling, lets the app's connection callback and whatever it
        // posts run before the test goes on.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
        return page;
    }

    void answers(String id, String hex) {
        // The value is set and delivered through onCharacteristicChanged, as a notification from
        // the smoker would be, and then the looper is idled so the app's handling completes.
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(id));
        c.setValue(StringUtils.hexStringToBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(0);
    }

    String written() {
        // Only the most recent write is kept here, so a test has to check each write before the
        // next one is made.
        return StringUtils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes());
    }

    View row(Activity page, int i) {
        RecyclerView list = page.findViewById(R.id.rv_smoker_list);
        // Robolectric does not lay the list out by itself; without a measure and layout,
        // findViewByPosition returns null. The 6000 px height is enough for every row to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void theStoveAndProbesShowOnceTheSmokerIsConnected() {
        SmokerBlueActivity page = connectedPage();
        View screen = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.device_bbq_connect), text(screen, R.id.tv_smoker_connect_status));
        assertEquals(View.GONE, page.findViewById(R.id.rl_search_bluetooth).getVisibility());
        View stove = row(page, 0);
        // 0x08E1 = 2273 tenths, so 227.3 F, shown as 227.
        assertEquals("227", text(stove, R.id.tv_smoker_temp));
        assertEquals("℉", text(stove, R.id.tv_smoker_temp_unit));
        assertEquals("01:30", text(stove, R.id.tv_smoker_alarm_clock));
        // b0 04 = 0x04B0 = 1200 tenths, so 120.0 F.
        assertEquals("120", text(row(page, 1), R.id.tv_bbq_food_temp));
    }

    @Test
    public void aCustomProbeNameIsReadOnFromWhereTheFirstChunkEnded() {
        connect();
        answers("fff1", F1);
        answers("fff2", F2);
        answers("fff3", F3);
        // Set with value() rather than answers(), so it becomes the reply to the page's next read
        // and is not sent as a notification.
        value("fff5", "0c000018" + "00000000000000000000000000000000");   // each probe holds custom food 12; 20 bytes a read
        idle(1500);   // the three presets
        assertEquals("011814", written());   // probe 2's name slot starts at byte 24: 20 bytes
        // 0x18 = 24 and 0x14 = 20. The second read starts at 24 + 20 = 44 (0x2C) and asks for 0x0C
        // = 12 bytes, so the name slot is 32 bytes long.
        idle(250);
        assertEquals("012c0c", written());   // then the 12 bytes left, from byte 44
    }

    /** The value the smoker answers the page's next read of this characteristic with. */
    void value(String id, String hex) {
        service.getCharacteristic(uuid(id)).setValue(StringUtils.hexStringToBytes(hex));
    }

    @Test
    public void theStoveIsSwitchedOn() {
        SmokerBlueActivity page = connectedPage();
        row(page, 0).findViewById(R.id.iv_smoker_status).performClick();
        // Compared with F1, only the first byte and the last two bytes change.
        assertEquals("010000000000030100000047e4", written());   // work byte 01, the CRC16 of the first 11 bytes after it
    }

    /** The app goes to the background (its process no longer in the foreground). */
    void appInBackground() {
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // With IMPORTANCE_CACHED as its only listed process, the app no longer counts as running
        // in the foreground.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
    }

    String lastNotification() {
        java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the most recent notification and joins its title and big text so that one
        // contains() call can check both.
        android.app.Notification last = shown.get(shown.size() - 1);
        return last.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + last.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT);
    }

    static Intent next(Activity activity) {
        // Returns the intent the last click started, so a test can build the activity it opens.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stoveSettingsWriteTheWorkModeAndTarget() {
        SmokerBlueActivity page = connectedPage();
        row(page, 0).findViewById(R.id.iv_smoker_setting).performClick();
        SmokerBlueSetActivity set = Robolectric.buildActivity(SmokerBlueSetActivity.class, next(page)).setup().get();
        // The set screen reads fff1 and fff3 for itself, so the smoker answers again.
        answers("fff1", F1);
        answers("fff3", F3);
        RecyclerView rows = set.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        View mode = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("225", text(mode, R.id.objectiveTempValue));

        mode.findViewById(R.id.workModeBBQ).performClick();
        ((TextView) mode.findViewById(R.id.objectiveTempValue)).setText("250");
        // Called directly with no view to save. fff1 is checked on the characteristic because the
        // fff3 write follows 500 ms later and would replace it in written().
        set.setup(null);
        // Byte 1 goes from 00 to 01 for the BBQ work mode, and the last two bytes are a new CRC.
        assertEquals("000100000000030100000012dd", StringUtils.bytesToHexString(service.getCharacteristic(uuid("fff1")).getValue()));
        idle(500);
        // fa 00 sits at bytes 3 and 4, where F3 held e1 00 (225).
        assertEquals("000000fa002c01a000a000" + "e9b3", written());   // target 250 F low byte first
        assertEquals(true, set.isFinishing());
    }

    /** The smoker answers the preset screen's read with an empty preset block; then Beef, Medium (140 F) is picked. */
    void beefMediumPicked(SmokerBluePresetActivity preset) {
        // 12 chunks of 20 bytes, 240 zero bytes in all, fill the whole preset block.
        for (int chunk = 0; chunk < 12; chunk++) {
            answers("fff6", "0000000000000000000000000000000000000000");
        }
        RecyclerView degrees = preset.findViewById(R.id.rv_smoker_degree);
        degrees.measure(0, 0);
        degrees.layout(0, 0, 2000, 200);
        degrees.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_bbq_degree).performClick();   // Beef, Medium: 140 F
    }

    @Test
    public void aProbesCookPresetIsWrittenAsItsHighLimit() {
        SmokerBlueActivity page = connectedPage();
        row(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerBluePresetActivity preset = Robolectric.buildActivity(SmokerBluePresetActivity.class, next(page)).setup().get();
        idle(1000);
        assertEquals("01ffff", written());   // asks for probe 2's preset block
        beefMediumPicked(preset);
        preset.findViewById(R.id.ll_smoker_preset_setup).performClick();
        // Bytes 7 and 8 go from a000 (160) to 8c00 = 0x008C = 140; the last two bytes are a new
        // CRC.
        assertEquals("000000e1002c018c00a000" + "a19c", StringUtils.bytesToHexString(service.getCharacteristic(uuid("fff3")).getValue()));
        idle(10000);   // then the preset block, 20 bytes at a time
        assertEquals(true, preset.isFinishing());
    }

    @Test
    public void aSmokeProgramResetsToTheTopOfItsRange() {
        SmokerBlueActivity page = connectedPage();
        row(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerBluePresetActivity preset = Robolectric.buildActivity(SmokerBluePresetActivity.class, next(page)).setup().get();
        idle(1000);
        for (int chunk = 0; chunk < 12; chunk++) {
            answers("fff6", "0000000000000000000000000000000000000000");
        }
        // DragListView wraps a RecyclerView, which has to be laid out by hand, as in row().
        RecyclerView foods = ((DragListView) preset.findViewById(R.id.rv_smoker_food)).getRecyclerView();
        foods.measure(0, 0);
        foods.layout(0, 0, 1080, 6000);
        // Row 8 has to be bound, hence the tall layout.
        foods.getLayoutManager().findViewByPosition(8).findViewById(R.id.ll_bbq_food).performClick();   // BBQ Smoke, 216 to 230 F
        // Reset moves the preset to the top of its 216 to 230 F range.
        preset.findViewById(R.id.tv_smoker_temp_reset).performClick();
        // Hex characters 14 to 18 are bytes 7 and 8, and e6 00 = 0x00E6 = 230.
        preset.findViewById(R.id.ll_smoker_preset_setup).performClick();
        // probe 2's target, low byte first: 230 F
        assertEquals("e600", StringUtils.bytesToHexString(service.getCharacteristic(uuid("fff3")).getValue()).substring(14, 18));
    }

    @Test
    public void aPressOnTheLowerPartOfThePresetLabelOpensTheEntryAndLeavesTheKnob() {
        SmokerBlueActivity page = connectedPage();
        row(page, 1).findViewById(R.id.iv_bbq_temperature).performClick();
        SmokerBluePresetActivity preset = Robolectric.buildActivity(SmokerBluePresetActivity.class, next(page)).setup().get();
        idle(1000);
        beefMediumPicked(preset);
        preset.findViewById(R.id.tv_smoker_temp_custom).performClick();
        idle(0);
        View knob = preset.findViewById(R.id.tcv_smoker_max);
        // the label sits centred on the dial's top edge; the finger lands on its lower part and
        // slides a little sideways before it lifts
        int label = BitmapFactory.decodeResource(preset.getResources(), R.mipmap.icon_bbq_preset_temp_bg).getHeight();
        // The dial's top edge is half the height minus half the width, when the dial is as wide as
        // the view. Half the label bitmap's height lands on the label's lower edge, and 4 px less
        // puts the finger just inside it.
        float y = knob.getHeight() / 2f - knob.getWidth() / 2f + label / 2f - 4;
        float x = knob.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger slides 20 px sideways in 200 ms, a small movement; the assertions expect it
        // to open the entry dialog without changing the value.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + 10, y, 0));
        assertEquals(true, ShadowDialog.getLatestDialog().findViewById(R.id.et_preset_temp).isShown());
        // the number the knob draws
        assertEquals(140, (int) ReflectionHelpers.getField(knob, "temperature"));
    }

    @Test
    public void theStoveTakesAColourAndAProbeATimer() {
        SmokerBlueActivity page = connectedPage();
        row(page, 0).findViewById(R.id.iv_smoker_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bbq_color3_layout).performClick();
        idle(500);
        // A short 3-byte frame goes first, and 250 ms later the 20-byte colour record follows.
        assertEquals("00d904", written());   // the stove's colour slot
        idle(250);
        // The colour resource becomes hex without '#' and in lower case, to match
        // bytesToHexString.
        String colour = StringUtils.toHexColor(app.getResources().getColor(R.color.bbqNumber2)).substring(1).toLowerCase();
        // Three colour bytes, then 01, then 16 zero bytes make up the 20-byte record.
        assertEquals(colour + "0100000000000000000000000000000000", written());

        idle(1000);
        row(page, 1).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        Intent sent = next(page);
        SmokerClockActivity clock = Robolectric.buildActivity(SmokerClockActivity.class, sent).setup().get();
        ((TextView) clock.findViewById(R.id.et_timer_remarks)).setText("Wrap the brisket");
        clock.findViewById(R.id.ll_smoker_timer_setup).performClick();   // the wheels start at 00:20:15
        // Hands the clock screen's result to the page as the system would when that screen
        // finishes.
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The timer's details travel as extras on the intent inside the alarm's PendingIntent.
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Alarm for Smoker", timer.getStringExtra("title"));
        assertEquals("Wrap the brisket", timer.getStringExtra("content"));
        assertEquals(2, timer.getIntExtra("number", 0));
        // 00:20:15 is 1215 s = 1215000 ms. The lower bound allows up to 5 s to pass between
        // scheduling and this check.
        long due = alarm.triggerAtTime - System.currentTimeMillis();
        assertEquals(true, due > 1210000 && due <= 1215000);
    }

    /** Sets a timer on the page's probe 2 through the clock screen, with its default time. */
    void probe2TimerSet(SmokerBlueActivity page) {
        row(page, 1).findViewById(R.id.iv_bbq_alarm_clock).performClick();
        Intent sent = next(page);
        SmokerClockActivity clock = Robolectric.buildActivity(SmokerClockActivity.class, sent).setup().get();
        clock.findViewById(R.id.ll_smoker_timer_setup).performClick();
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(clock).getResultIntent());
    }

    @Test
    public void timersOnProbe2OfTwoSmokersBothStaySet() {
        probe2TimerSet(connectedPage());
        // The first page is closed before the second smoker's page opens.
        opened.pause().stop().destroy();   // back to the BLE home
        String other = "C8:FD:19:00:55:66";
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("Smoker", 3, "Patio", other));
        // Position 1 selects the second bean, the one added just above.
        SmokerBlueActivity second = Robolectric.buildActivity(SmokerBlueActivity.class, new Intent().putExtra("position", 1)).setup().get();
        idle(1000);
        BluetoothDevice device = adapter.getRemoteDevice(other);
        String adv = "e108b0047017" + "02011e000000" + "0001e100" + "2c01a000a000" + "00";
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, StringUtils.hexStringToBytes("0201060302f0ff" + "000000000000" + adv));
        }
        // The field now points at the second link, so value() and later writes refer to that
        // smoker.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The same service object is reused, so the values set below are what the second smoker's
        // characteristics return.
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        // value() is used instead of answers() because these are replies to the page's reads once
        // it connects.
        value("fff1", F1);   // it answers the page's reads at once
        value("fff2", F2);
        value("fff3", F3);
        value("fff5", "0000001800");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(2000);
        probe2TimerSet(second);

        // Both timers are on probe 2, yet two alarms are scheduled; the second timer did not
        // replace the first.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aClosedPageNoLongerReconnectsWhenTheSmokerDropsTheLink() {
        connectedPage();
        opened.pause().stop().destroy();   // left while connected
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The link drops after the page is gone. Ten seconds later the device still has only its
        // first GATT, so no new connection was started.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(10000);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void theStoveColourIsNotOfferedOnceTheSmokerIsLost() {
        SmokerBlueActivity page = connectedPage();
        row(page, 0);   // the stove row, bound while connected
        // The link drops. A scan record with no smoker payload then comes from another device, and
        // 20 s pass without this smoker being seen.
        shadowOf(adapter.getRemoteDevice(ADDRESS)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        BluetoothDevice other = adapter.getRemoteDevice("C8:FD:19:00:99:99");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(other, -50, StringUtils.hexStringToBytes("0201060302f0ff"));
        }
        idle(20000);   // not seen for 20 s
        assertEquals(page.getString(R.string.device_bbq_disconnect), text(page.getWindow().getDecorView(), R.id.tv_smoker_connect_status));

        row(page, 0).findViewById(R.id.iv_smoker_icon).performClick();
        // No popup window has been shown at all, so the colour choice was not offered.
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void aProbeAlarmShowsTheAlarmDialogUntilCleared() {
        SmokerBlueActivity page = connectedPage();
        answers("fff6", "e108b00470170201" + "1e04000000");   // alarm bit 4: probe 2
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(true, alert.isShowing());
        android.widget.ListView list = alert.findViewById(R.id.smoker_alert_list);
        assertEquals(1, list.getAdapter().getCount());

        // Clearing closes the dialog. The next notification repeats the same alarm bit and must
        // not reopen it.
        alert.findViewById(R.id.tv_alert_clear).performClick();
        assertEquals(false, alert.isShowing());
        answers("fff6", "e108b00470170201" + "1e04000000");   // the same alarm is not shown again
        assertEquals(false, alert.isShowing());

        appInBackground();
        // Byte 0x80 in the alarm position is the timer alarm. With the app in the background it
        // shows as a notification rather than the dialog.
        answers("fff6", "e108b00470170201" + "1e80000000");   // the smoker's timer is up, the app in the background
        assertEquals(true, lastNotification().contains("Smoker time up"));
    }

    /** The chart screen, opened from the stove row. */
    SmokerChartActivity openChart(SmokerBlueActivity page) {
        row(page, 0).findViewById(R.id.iv_smoker_chart).performClick();
        return Robolectric.buildActivity(SmokerChartActivity.class, next(page)).setup().get();
    }

    @Test
    public void theHistoryKeptOnTheSmokerIsDownloadedChartedAndSharedAsCsv() throws Exception {
        SmokerBlueActivity page = connectedPage();
        SmokerChartActivity chart = openChart(page);
        idle(1000);
        // Each request is one command byte followed by four zero bytes.
        assertEquals("0200000000", written());   // how many stove samples are kept?
        // Two 16-bit counts, low byte first: 0x0001 samples at 2.5 minutes and 0x0002 at 5
        // seconds.
        answers("fff6", "01000200");             // one 2.5-minute sample and two 5-second ones
        idle(250);
        assertEquals("0100000000", written());
        // e1 08 = 2273, so 227.3 F.
        answers("fff6", "0100" + "e108");        // chunk 1 of the 2.5-minute series: 227.3 F
        // f0 08 = 0x08F0 = 2288 and 00 09 = 0x0900 = 2304, so 228.8 and 230.4 F.
        answers("fff6", "01ff" + "f0080009");    // chunk 1 of the 5-second series: 228.8, 230.4 F
        idle(250);
        assertEquals("0400000000", written());   // then probe 1
        answers("fff6", "00000100");
        idle(250);
        // b0 04 = 1200, so 120.0 F for probe 1.
        answers("fff6", "01ff" + "b004");
        idle(250);
        answers("fff6", "00000100");             // and probe 2, not plugged in
        idle(250);
        // 70 17 = 6000, the 600.0 F reading the other test treats as a faulted probe.
        answers("fff6", "01ff" + "7017");
        idle(250);
        // The download finishes with this command, and the chart leaves the search view and shows
        // the trend.
        assertEquals("0900000000", written());
        assertEquals(View.GONE, chart.findViewById(R.id.rl_search_bluetooth).getVisibility());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.smoker_graph_trend).getVisibility());

        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Send";
        // The share chooser needs an app that can take ACTION_SEND of any type, so one is
        // registered here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        // FileProvider keeps the folders it resolved in a static cache; each test has its own
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Granted so that the app can write the CSV file to external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // share(null) opens the share dialog, and the file choice starts a chooser whose
        // EXTRA_INTENT carries the send intent.
        chart.share(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout).performClick();
        Intent send = next(chart).getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is read back from the csvFiles folder using the Uri's last path segment and
        // decoded as UTF-16.
        String csv = new String(java.nio.file.Files.readAllBytes(new java.io.File(chart.getExternalFilesDir("csvFiles"),
                file.getLastPathSegment()).toPath()), java.nio.charset.StandardCharsets.UTF_16);
        // Four lines in all, the three stove samples among them, each ending with a tab and F.
        assertEquals(4, csv.split("\n").length);
        assertEquals(true, csv.contains("\t227.3\tF\n") && csv.contains("\t228.8\tF\n") && csv.endsWith("\t230.4\tF\n"));
    }

    @Test
    public void aStoveBelowFreezingShowsItsCelsiusRoundedDownOnTheChart() {
        SmokerBlueActivity page = connect();
        // Byte 5 is 01 here, where F1 has 00; the last two bytes are the frame's CRC.
        answers("fff1", "000000000001030100000042c9");   // unit C
        // Only the stove bytes differ from F2: 2c 01 = 0x012C = 300 tenths.
        answers("fff2", "2c01b00470170201" + "1e00000000");   // stove 0x012C = 30.0 F
        answers("fff3", F3);
        SmokerChartActivity chart = openChart(page);
        assertEquals("-1", text(chart.getWindow().getDecorView(), R.id.tv_graph_current_temp));   // (30.0 - 32) / 1.8 = -1.1
    }

    @Test
    public void probesKeepingNoSamplesDoNotHoldUpTheDownload() {
        SmokerBlueActivity page = connectedPage();
        SmokerChartActivity chart = openChart(page);
        idle(1000);
        // One 2.5-minute sample and no 5-second ones.
        answers("fff6", "01000000");             // one 2.5-minute stove sample
        idle(250);
        answers("fff6", "0100" + "e108");
        idle(250);
        // Zero samples in both series, so the app asks for probe 2 without requesting any chunk.
        answers("fff6", "00000000");             // probe 1 keeps none
        idle(250);
        assertEquals("0600000000", written());   // so probe 2 is asked next
        answers("fff6", "00000000");             // nor does probe 2
        idle(250);
        // With no probe samples at all, the download still reaches its final command and leaves
        // the search view.
        assertEquals("0900000000", written());
        assertEquals(View.GONE, chart.findViewById(R.id.rl_search_bluetooth).getVisibility());
    }

    @Test
    public void aClosedChartNoLongerAnswersTheSmokersPackets() {
        SmokerBlueActivity page = connectedPage();
        row(page, 0).findViewById(R.id.iv_smoker_chart).performClick();
        ActivityController<SmokerChartActivity> chart = Robolectric.buildActivity(SmokerChartActivity.class, next(page)).setup();
        idle(1000);
        assertEquals("0200000000", written());
        chart.pause().stop().destroy();   // closed mid-download, the smoker still connected
        // A count answer that an open chart would follow with a chunk request.
        answers("fff6", "01000200");
        idle(250);
        assertEquals("0200000000", written());   // no request from the closed chart
    }

    @Test
    public void settingsSwitchUnitAndClockOffsetAProbeAndDisconnect() {
        SmokerBlueActivity page = connectedPage();
        page.findViewById(R.id.iv_smoker_setting).performClick();
        Intent sent = next(page);
        assertEquals(SmokerSettingActivity.class.getName(), sent.getComponent().getClassName());
        SmokerSettingActivity settings = Robolectric.buildActivity(SmokerSettingActivity.class, sent).setup().get();
        // The settings screen reads fff1 and fff3 in turn, each after half a second.
        idle(500);
        answers("fff1", F1);
        idle(500);
        answers("fff3", F3);
        View screen = settings.getWindow().getDecorView();
        assertEquals("℉", text(screen, R.id.tv_temp_calibration_unit2));

        settings.findViewById(R.id.smoker_unit_switch).performClick();
        // Only byte 5 and the CRC differ from F1.
        assertEquals("000000000001030100000042c9", written());   // unit byte 01: C
        settings.findViewById(R.id.iv_temp_calibration_sub2).performClick();
        // Byte 1 holds probe 2's offset, ff = -1 as a signed byte, and the last two bytes are the
        // new CRC.
        assertEquals("00ff00e1002c01a000a0009cff", written());   // probe 2 offset -1
        assertEquals("-1", text(screen, R.id.tv_temp_calibration2));
        settings.findViewById(R.id.smoker_time_mode_switch).performClick();
        // A 3-byte frame first, then 250 ms later a 20-byte record beginning 0x0C = 12.
        assertEquals("00d801", written());
        idle(250);
        assertEquals("0c00000000000000000000000000000000000000", written());   // 24 h becomes 12 h

        settings.findViewById(R.id.tv_device_disconnect).performClick();
        // The settings result goes back to the page, which finishes and marks the bean
        // disconnected.
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(true, page.isFinishing());
        assertEquals("Disconnect", SmartApplication.bleDeviceBeans.get(0).getStatus());
    }

    @Test
    public void aSecondProbesOffsetKeepsTheFirstOne() {
        SmokerBlueActivity page = connectedPage();
        page.findViewById(R.id.iv_smoker_setting).performClick();
        SmokerSettingActivity settings = Robolectric.buildActivity(SmokerSettingActivity.class, next(page)).setup().get();
        idle(500);
        answers("fff1", F1);
        idle(500);
        answers("fff3", F3);
        settings.findViewById(R.id.iv_temp_calibration_sub2).performClick();   // probe 2: -1
        settings.findViewById(R.id.iv_temp_calibration_add1).performClick();   // then the stove: +1
        // The frame is built from the offsets as they stand after the first change, so byte 0
        // carries +1 and byte 1 keeps ff.
        assertEquals("01ff00e1002c01a000a000" + "9803", written());   // probe 2 stays at -1
    }
}
