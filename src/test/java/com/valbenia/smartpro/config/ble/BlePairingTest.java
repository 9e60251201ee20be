/*
 * Drives the Bluetooth pairing screens end to end under Robolectric. The tests open the real
 * activities, feed scan records to the LE scan callbacks the adapter shadow holds, simulate the
 * GATT link and its notifications, and run delayed work by advancing the main looper. Results are
 * read back from started Intents, visible views, the latest dialog, and the device list stored as
 * JSON in shared preferences. The thermometer tests call advertise, idle, thermometerConnects and
 * reply in that order, because the GATT that thermometerConnects uses exists only once the search
 * has opened it.
 */
package com.valbenia.smartpro.config.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.config.ble.bbq.BleBBQConfigActivity;
import com.valbenia.smartpro.config.ble.bbq.BleBBQConfigNoticeActivity;
import com.valbenia.smartpro.config.ble.common.activity.BleDeviceTypeActivity;
import com.valbenia.smartpro.config.ble.smoker.SmokerAddConfirmActivity;
import com.valbenia.smartpro.config.ble.smoker.SmokerScannerActivity;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueActivity;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlePairingTest {
    static final String ADDRESS = "C8:FD:19:00:11:22";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The device list and the link live in static fields of SmartApplication, which outlive a
     * single test, so both are reset. Turning on both BLE features and the adapter lets the search
     * run; one test later turns BLE off again.
     */
    @Before
    public void bluetoothOn() {
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Advances the main looper clock by the given time and runs every task that falls due; idle(0)
     * runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each call removes the Intent it returns, and null means nothing more was started.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A device near the phone advertising this record (its first 9 bytes are the flags and header). */
    BluetoothDevice advertise(String address, String name, int rssi, String recordHex) {
        // Only callbacks registered at this moment receive the record, so an advert sent while no
        // scan is registered reaches nothing.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, StringUtils.hexStringToBytes(recordHex));
        }
        return device;
    }

    List<BleDeviceBean> saved() {
        // The list is stored as JSON under this key; an absent key reads as [] and so yields an
        // empty list.
        String json = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("BlueToothDevice", "[]");
        return new Gson().fromJson(json, new TypeToken<List<BleDeviceBean>>() {
        }.getType());
    }

    /** The thermometer accepts the link and offers its pairing service: ff02 to write to, ff03 to notify. */
    BluetoothGatt thermometerConnects(BluetoothDevice device, BluetoothGattCharacteristic notify) {
        // get(0) needs a GATT that the search has already opened, or it throws.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ff02"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // 2902 is the standard client characteristic configuration descriptor, used to switch
        // notifications on. The shadow must also allow notifications for this characteristic.
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // The service is registered before the connection change, since the change starts
        // discovery.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(500);   // notifications on, then the pairing frame
        return gatt;
    }

    static void reply(BluetoothGatt gatt, BluetoothGattCharacteristic notify, String hex) {
        notify.setValue(StringUtils.hexStringToBytes(hex));
        // The value is delivered straight to the GATT callback, and idle(0) then runs any work it
        // posted to the main looper.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(0);
    }

    /**
     * From an empty home, opens the model picker, filters its grid, and picks the second model.
     */
    @Test
    public void emptyHomeLeadsToTheModelPickerWhichOpensTheModelsGuide() {
        BlueToothActivity home = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        home.findViewById(R.id.empty_device_add).performClick();
        assertEquals(BleDeviceTypeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        BleDeviceTypeActivity picker = Robolectric.buildActivity(BleDeviceTypeActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.device_type_list);
        // The grid starts with two models; the humidity filter empties it, and the all filter
        // brings the models back.
        assertEquals(2, grid.getAdapter().getCount());
        View smoker = grid.getAdapter().getView(1, null, grid);
        assertEquals("ISC-007BW", ((TextView) smoker.findViewById(R.id.device_type_name)).getText().toString());
        picker.findViewById(R.id.tv_humidity_type).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        picker.findViewById(R.id.tv_all_type).performClick();

        idle(1000);   // a second start this soon would be dropped as a double tap
        smoker.performClick();
        // The chosen model starts its guide with a probe count of 3, and the picker finishes.
        Intent guide = next(picker);
        assertEquals(SmokerAddConfirmActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(3, guide.getIntExtra("probeSum", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void thermometerIsFoundConnectedPairedAndSaved() {
        BleBBQConfigNoticeActivity notice = Robolectric.buildActivity(BleBBQConfigNoticeActivity.class,
                new Intent().putExtra("probeSum", 1)).setup().get();
        notice.findViewById(R.id.tv_add_bbq_next).performClick();
        // The search screen is built from the Intent the guide started, so it receives the probe
        // count the guide was given.
        BleBBQConfigActivity search = Robolectric.buildActivity(BleBBQConfigActivity.class, next(notice)).setup().get();

        // idle(3000) lets the scan window end and the search open the link to the device it found.
        BluetoothDevice device = advertise(ADDRESS, "BG-BT1X", -50, "0201060302000fff11" + "111111" + "0000");
        idle(3000);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ff03"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGatt gatt = thermometerConnects(device, notify);
        // Once linked, the search writes this frame and shows the pairing text; the device's reply
        // decides the outcome.
        assertEquals("fea1b2c3e4f5f5", StringUtils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_bluetooth_pair).getVisibility());

        // A matching reply saves the device right away, with the scanned name and the chosen probe
        // count, and also adds it to the static list.
        reply(gatt, notify, "fefefefefefefe");
        List<BleDeviceBean> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(ADDRESS, saved.get(0).getAddress());
        assertEquals("BG-BT1X", saved.get(0).getDevName());
        assertEquals(1, saved.get(0).getProbeSum());
        assertEquals(ADDRESS, SmartApplication.bleDeviceBeans.get(0).getAddress());

        // Tapping the success dialog opens the device page at position 0, where the only saved
        // device sits.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pair_success).performClick();
        Intent page = next(search);
        assertEquals(BleBBQDeviceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("position", -1));
    }

    @Test
    public void leavingAndReturningWhileLinkedStillPairs() {
        // Pausing, stopping and resuming the search between the scan and the connection must not
        // break the pending link or the pairing.
        ActivityController<BleBBQConfigActivity> search = Robolectric.buildActivity(BleBBQConfigActivity.class, new Intent().putExtra("probeSum", 1)).setup();
        BluetoothDevice device = advertise(ADDRESS, "BG-BT1X", -50, "0201060302000fff11" + "111111" + "0000");
        idle(3000);
        search.pause().stop().restart().start().resume();
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ff03"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGatt gatt = thermometerConnects(device, notify);
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.tv_bluetooth_pair).getVisibility());
        reply(gatt, notify, "fefefefefefefe");
        assertEquals(ADDRESS, saved().get(0).getAddress());
    }

    @Test
    public void onlyAThermometerWithTheChosenProbeCountIsConnected() {
        // With probeSum 2, the one-probe thermometer is skipped even though it is stronger, -30
        // against -60. getBluetoothGatts counts the links opened to each device.
        Robolectric.buildActivity(BleBBQConfigActivity.class, new Intent().putExtra("probeSum", 2)).setup();
        BluetoothDevice oneProbe = advertise(ADDRESS, "BG-BT1X", -30, "0201060302000fff11" + "111111" + "0000");
        BluetoothDevice twoProbes = advertise("C8:FD:19:00:55:66", "BG-BT2X", -60, "0201060302000fff11" + "222222" + "0000");
        idle(3000);
        assertEquals(0, shadowOf(oneProbe).getBluetoothGatts().size());
        assertEquals(1, shadowOf(twoProbes).getBluetoothGatts().size());
    }

    @Test
    public void cancellingRightAfterAThermometerIsFoundLinksToNothing() {
        // Cancels straight after a find, before the 3 s window ends, then destroys the screen; the
        // window passing afterwards must open no link.
        ActivityController<BleBBQConfigActivity> search = Robolectric.buildActivity(BleBBQConfigActivity.class, new Intent().putExtra("probeSum", 1)).setup();
        BluetoothDevice device = advertise(ADDRESS, "BG-BT1X", -50, "0201060302000fff11" + "111111" + "0000");
        search.get().findViewById(R.id.ll_bluetooth_search_cancel).performClick();
        assertTrue(search.get().isFinishing());
        search.pause().stop().destroy();
        idle(3000);
        assertEquals(0, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void withoutBluetoothLeTheSearchEndsInTheNotFoundDialogAndCanBeCancelled() {
        // Without BLE no device is found, so after 60 s of looper time the not-found dialog shows,
        // and the cancel button still finishes the screen behind it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BleBBQConfigActivity search = Robolectric.buildActivity(BleBBQConfigActivity.class, new Intent().putExtra("probeSum", 1)).setup().get();
        idle(60000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bluetooth_not_found_notice), ((TextView) dialog.findViewById(R.id.tv_bbq_dialog_content)).getText().toString());
        search.findViewById(R.id.ll_bluetooth_search_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aWrongHandshakeReplyDoesNotPairAndTheWindowTimesOut() {
        BleBBQConfigActivity search = Robolectric.buildActivity(BleBBQConfigActivity.class, new Intent().putExtra("probeSum", 1)).setup().get();
        BluetoothDevice device = advertise(ADDRESS, "BG-BT1X", -50, "0201060302000fff11" + "111111" + "0000");
        idle(3000);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ff03"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGatt gatt = thermometerConnects(device, notify);

        // This reply differs from the accepted one only in its last byte, so nothing is saved.
        // After 20 s the counter stands at 20/20 and the timeout dialog shows.
        reply(gatt, notify, "fefefefefefe00");
        idle(20000);
        assertEquals(0, saved().size());
        assertEquals("20/20", ((TextView) search.findViewById(R.id.tv_bluetooth_search_time)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Time out", ((TextView) dialog.findViewById(R.id.tv_bbq_dialog_content)).getText().toString());
    }

    @Test
    public void smokerIsFoundSavedAndOpened() {
        // Smokers are saved straight from the scan, with no GATT link.
        SmokerAddConfirmActivity confirm = Robolectric.buildActivity(SmokerAddConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.tv_add_bbq_next).performClick();
        SmokerScannerActivity scanner = Robolectric.buildActivity(SmokerScannerActivity.class, next(confirm)).setup().get();

        advertise(ADDRESS, "SM", -50, "0201060302000fff11" + "4d31" + "0000");   // "M1"
        idle(3000);
        // The saved name comes from the record bytes, not from the device name SM.
        List<BleDeviceBean> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("Smoker", saved.get(0).getDevType());
        assertEquals("M1", saved.get(0).getDevName());
        // The device page opens at position 0, and the scanner finishes.
        Intent page = next(scanner);
        assertEquals(SmokerBlueActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("position", -1));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aSmokerFoundIsNotSavedOnceTheSearchIsCancelled() {
        SmokerScannerActivity scanner = Robolectric.buildActivity(SmokerScannerActivity.class).setup().get();
        // Cancelling before the scan window ends discards the device found, so nothing is saved or
        // opened.
        advertise(ADDRESS, "SM", -50, "0201060302000fff11" + "4d31" + "0000");
        scanner.findViewById(R.id.ll_bluetooth_search_cancel).performClick();
        idle(3000);
        assertEquals(0, saved().size());
        assertEquals(null, next(scanner));
    }

    @Test
    public void theStrongestUnsavedSmokerIsChosen() {
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("Smoker", 3, "S0", "C8:FD:19:00:00:01"));
        Robolectric.buildActivity(SmokerScannerActivity.class).setup();
        // This device is excluded because its address is already in the static list, even though
        // it has the strongest signal.
        advertise("C8:FD:19:00:00:01", "SM", -20, "0201060302000fff11" + "5330" + "0000");   // already saved
        advertise("C8:FD:19:00:00:02", "XY", -30, "0201060302000fff11" + "5831" + "0000");   // not a smoker
        advertise("C8:FD:19:00:00:03", "ST", -80, "0201060302000fff11" + "5332" + "0000");
        // Of the remaining devices, :02 is excluded, and :04 at -40 beats :03 at -80, so :04 is
        // saved. The trailing space in its device name does not stop it, and its saved name again
        // comes from the record.
        advertise("C8:FD:19:00:00:04", "SM ", -40, "0201060302000fff11" + "5333" + "0000");
        idle(3000);
        List<BleDeviceBean> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("C8:FD:19:00:00:04", saved.get(0).getAddress());
        assertEquals("S3", saved.get(0).getDevName());
    }
}
