/*
 * Tests the background BLE service against Robolectric's Bluetooth shadows: a device bean goes
 * into SmartApplication's shared list, the shared BluetoothLeClass connects to ADDRESS, and reads
 * are fed straight into the captured GATT callback. The service's reactions are read back as
 * posted notification titles and texts and as the bean's status. The static device list, link and
 * notification counter are reset before each case, since the cases share them.
 */
package com.valbenia.smartpro.base.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.NotificationUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BleDataServiceTest {
    static final String ADDRESS = "C8:FD:19:00:11:22";
    final Application app = RuntimeEnvironment.getApplication();
    BluetoothDevice device;
    BluetoothGatt gatt;

    @Before
    public void clean() {
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = null;
        // The app numbers its notifications from a static counter, and the host lists them by
        // number; starting each case from 1 keeps them listed in the order they were posted.
        ReflectionHelpers.setStaticField(NotificationUtils.class, "NOTIFICATION_ID", 1);
    }

    /** A saved device, connected over the shared link, watched by the background service. */
    void connectedAndWatched(BleDeviceBean bean) {
        // The bean is marked Connected and listed before the service is created, so the service
        // finds it at creation; the second case covers a device added afterwards.
        bean.setStatus("Connected");
        SmartApplication.bleDeviceBeans.add(bean);
        SmartApplication.mBLE = new BluetoothLeClass(app);
        SmartApplication.mBLE.initialize();
        SmartApplication.mBLE.connect(ADDRESS);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Reports a successful connection to the GATT that connect() opened, taken as the first
        // one on the device's shadow.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        Robolectric.buildService(BleDataService.class).create();
    }

    /** The device answers a read of the characteristic with these bytes. */
    void deviceAnswers(String uuid, String hex) {
        // Expands the 16-bit id onto the Bluetooth base UUID, e.g. ff05 becomes
        // 0000ff05-0000-1000-8000-00805f9b34fb.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000" + uuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(StringUtils.hexStringToBytes(hex));
        // Calls the app's own GATT callback directly, as if the device had answered a read with
        // these bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
    }

    List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Prefers the big text, falling back to the plain text, so each entry reads title:
            // text; with the counter reset in clean, entries come out in posting order.
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + (text != null ? text : n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void leavingTheBleHomeHandsProbeAlarmsAndDeviceLossToNotifications() {
        // Closing the Bluetooth home is what starts the background service; its started intent is
        // checked before the service is built by hand.
        Robolectric.buildActivity(BlueToothActivity.class).setup().pause().stop().destroy();
        assertEquals(BleDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        connectedAndWatched(new BbqDeviceBean("BBQ", 2, "Grill", ADDRESS));
        deviceAnswers("ff05", "0202");   // alert bits: probe 2
        // The first notification's tap must open the Bluetooth home for this device's address.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(BlueToothActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ADDRESS, tap.getStringExtra("address"));

        // A disconnect with a non-success status must post a loss notification naming the device
        // and mark the saved bean Disconnect.
        shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);   // out of range
        assertEquals("[BBQ Bluetooth: Probe Temperature Alert, " + app.getString(R.string.device_bbq_notification_disconnect) + ": "
                + app.getString(R.string.device_bbq_notification_loss) + ":Grill]", notifications().toString());
        assertEquals("Disconnect", SmartApplication.bleDeviceBeans.get(0).getStatus());
    }

    @Test
    public void aThermometerSavedWhileTheServiceRunsIsWatchedToo() {
        // Here the service is created before any device is listed or connected, so it must pick up
        // the bean added later.
        SmartApplication.mBLE = new BluetoothLeClass(app);
        SmartApplication.mBLE.initialize();
        Robolectric.buildService(BleDataService.class).create();
        BbqDeviceBean bean = new BbqDeviceBean("BBQ", 2, "Grill", ADDRESS);
        bean.setStatus("Connected");
        SmartApplication.bleDeviceBeans.add(bean);
        SmartApplication.mBLE.connect(ADDRESS);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        gatt = shadowOf(device).getBluetoothGatts().get(0);

        deviceAnswers("ff05", "0202");   // alert bits: probe 2
        assertEquals("[BBQ Bluetooth: Probe Temperature Alert]", notifications().toString());
    }

    @Test
    public void smokerAlarmBitsNotifyEachAlarmOncePerChange() {
        connectedAndWatched(new SmokerDeviceBean("Smoker", 3, "SM", ADDRESS));
        deviceAnswers("fff6", "2c012c012c010000000a");   // alarm byte 0x0a: probes 1 and 3
        // The repeat must add nothing, so the list ends with three entries, one per alarm bit.
        deviceAnswers("fff6", "2c012c012c010000000a");   // unchanged: no new notification
        deviceAnswers("fff6", "2c012c012c0100000080");   // time is up
        assertEquals("[Smoker Bluetooth: Probe 1 Alert, Smoker Bluetooth: Probe 3 Alert, Smoker Bluetooth: Smoker time up]",
                notifications().toString());
    }
}
