package com.valbenia.smartpro;

import android.app.Application;
import android.content.Context;

import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the process-wide state: the application context, the saved Bluetooth devices and the one
 * GATT link all Bluetooth screens share.
 */
public class SmartApplication extends Application {
    private static Context appContext;

    /**
     * Saved Bluetooth devices, in the order shown on the Bluetooth home screen. Screens swap an
     * entry for a BbqDeviceBean or SmokerDeviceBean once they know the family.
     */
    public static List<BleDeviceBean> bleDeviceBeans = new ArrayList<>();

    /**
     * The shared GATT link. The first Bluetooth screen that needs it creates it.
     */
    public static BluetoothLeClass mBLE;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // A new process starts with no devices loaded and no link.
        bleDeviceBeans.clear();
        mBLE = null;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
