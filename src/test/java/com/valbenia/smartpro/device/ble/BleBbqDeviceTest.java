package com.valbenia.smartpro.device.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BleBbqDeviceTest {
    static final String ADDRESS = "C8:FD:19:00:11:22";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGatt gatt;

    @Before
    public void bluetoothOn() {
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        StringUtils.gattlist = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The saved thermometer's page, opened as the BLE home opens it. */
    ActivityController<BleBBQDeviceActivity> open(int probes) {
        SmartApplication.bleDeviceBeans.add(new BleDeviceBean("BBQ", probes, "Grill", ADDRESS));
        return Robolectric.buildActivity(BleBBQDeviceActivity.class, new Intent().putExtra("position", 0)).setup();
    }

    /** The thermometer advertises (probe readings, unit, alert bits), is connected and offers its service. */
    void thermometerConnects(String probesHex) {
        String record = "020106030200ff12" + "00000000" + probesHex;
        while (record.length() < 72) {
            record += "0";
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, StringUtils.hexStringToBytes(record));
        }
        for (String id : new String[]{"ff01", "ff02", "ff03", "ff05", "2a19"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1500);
    }

    void notifies(String id, String hex) {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(id));
        c.setValue(StringUtils.hexStringToBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(0);
    }

    String written() {
        return StringUtils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    View row(BleBBQDeviceActivity page, int i) {
        RecyclerView list = page.findViewById(R.id.rv_bbq_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void probeTemperaturesShowOnceTheThermometerIsConnectedAndVerified() {
        BleBBQDeviceActivity page = open(2).get();
        assertEquals(page.getString(R.string.device_bbq_disconnect), text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        thermometerConnects("");
        assertEquals("fea1b2c3e40000", written());

        notifies("ff03", "fefefefefefefe");
        idle(5000);   // the read chain: temperatures, battery, alerts, alarms, calibration, firmware, settings, name
        assertEquals("fd000000000000", written());
        notifies("ff01", "7506ff7f");        // probe 1: 165.3 F, probe 2: none
        notifies("2a19", "4b");              // 75 %
        notifies("ff03", "12430000000000");  // unit C
        notifies("ff03", "fd477269696c6c");  // name "Grill"

        assertEquals(page.getString(R.string.device_bbq_connect), text(page.getWindow().getDecorView(), R.id.tv_bbq_connect_status));
        assertEquals("75%", text(page.getWindow().getDecorView(), R.id.tv_bbq_battery));
        View probe1 = row(page, 0);
        assertEquals("1", text(probe1, R.id.tv_bbq_number));
        assertEquals("74", text(probe1, R.id.tv_bbq_food_temp));
        assertEquals("℃", text(probe1, R.id.tv_bbq_food_temp_unit));
    }
}
