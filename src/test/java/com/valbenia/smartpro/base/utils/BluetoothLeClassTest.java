/*
 * Exercises the BLE link wrapper against Robolectric's Bluetooth shadows. connect opens a GATT
 * client on the device shadow, a simulated connection change drives service discovery, and GATT
 * callbacks fired on the shadow reach the wrapper's listeners. Each test's listeners append short
 * strings to one list, so a single assertion checks both the order and the content of the
 * callbacks. initialize is called and must succeed before connect in every test.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeClassTest {
    /**
     * The tests look up the device at this address from the default adapter to reach the GATT that
     * connect opened.
     */
    private static final String ADDRESS = "C8:FD:19:00:11:22";

    /**
     * Expands a 16-bit id into the Bluetooth base UUID; for example, ff00 gives
     * 0000ff00-0000-1000-8000-00805f9b34fb. The id must be four hex digits to land in the right
     * field.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    @Test
    public void linkReportsServicesNotificationsWritesAndDisconnect() {
        final List<String> events = new ArrayList<>();
        BluetoothLeClass ble = new BluetoothLeClass(RuntimeEnvironment.getApplication());
        assertTrue(ble.initialize());
        ble.setOnServiceDiscoverListener(gatt -> events.add("services " + gatt.getServices().size()));
        ble.setOnDataAvailableListener(new BluetoothLeClass.OnDataAvailableListener() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                events.add("read " + StringUtils.bytesToHexString(c.getValue()) + " " + status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                events.add("write " + StringUtils.bytesToHexString(c.getValue()));
            }
        });
        // The disconnect entry records the device address to show that the listener receives the
        // link's own GATT.
        ble.setOnDisconnectListener((gatt, status) -> events.add("disconnect " + gatt.getDevice().getAddress()));

        // connect returns true before any link is up; the connected state is only reached below,
        // by simulating it on the device shadow.
        assertTrue(ble.connect(ADDRESS));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        BluetoothGatt gatt = shadowDevice.getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // The service is registered as discoverable before the connection change, because the
        // change is what starts discovery and it finds only services already registered.
        BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("ff02"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ff03"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);

        // connecting discovers the services
        shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The supported services are the discovered set: the one ff00 service.
        assertEquals(1, ble.getSupportedGattServices().size());

        write.setValue(StringUtils.hexStringToBytes("fea1b2c3e4f5f5"));
        // The written bytes reach the shadow as its latest write. The expected event list also
        // holds a write entry with this value, even though the test never fires
        // onCharacteristicWrite itself.
        assertTrue(ble.writeCharacteristic(write));
        assertEquals("fea1b2c3e4f5f5", StringUtils.bytesToHexString(shadowGatt.getLatestWrittenBytes()));

        // a notification arrives as a successful read
        notify.setValue(StringUtils.hexStringToBytes("fefefefefefefe"));
        // Invoking onCharacteristicChanged on the GATT callback simulates an incoming
        // notification. It is delivered to onCharacteristicRead with status 0, the value of
        // GATT_SUCCESS.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify);

        shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Entries appear in callback order: discovery, the write, the notification reported as a
        // read, then the disconnect.
        assertEquals("[services 1, write fea1b2c3e4f5f5, read fefefefefefefe 0, disconnect " + ADDRESS + "]",
                events.toString());
    }

    /**
     * A write callback with GATT_FAILURE must not reach onCharacteristicWrite, so the list stays
     * empty. The characteristic belongs to no service because the callback is driven directly,
     * without discovery.
     */
    @Test
    public void aFailedWriteIsNotReportedAsAcknowledged() {
        final List<String> events = new ArrayList<>();
        BluetoothLeClass ble = new BluetoothLeClass(RuntimeEnvironment.getApplication());
        assertTrue(ble.initialize());
        ble.setOnDataAvailableListener(new BluetoothLeClass.OnDataAvailableListener() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                events.add("write " + StringUtils.bytesToHexString(c.getValue()));
            }
        });
        assertTrue(ble.connect(ADDRESS));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("fff1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        write.setValue(StringUtils.hexStringToBytes("01"));

        // the device refuses the write
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_FAILURE);
        assertEquals("[]", events.toString());
    }

    /**
     * Opening a link to a second address closes the first GATT, checked through the first device's
     * shadow. No connection change is simulated, so the close does not depend on the first link
     * being up.
     */
    @Test
    public void connectingAnotherDeviceReleasesTheFirstLink() {
        BluetoothLeClass ble = new BluetoothLeClass(RuntimeEnvironment.getApplication());
        assertTrue(ble.initialize());
        assertTrue(ble.connect(ADDRESS));
        BluetoothGatt first = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);

        assertTrue(ble.connect("C8:FD:19:00:33:44"));
        assertTrue(shadowOf(first).isClosed());
    }
}
