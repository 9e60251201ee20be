/*
 * Runs a one-minute Bluetooth LE search for a device advertising the name "SM", saves one it finds
 * and opens the control screen for it. onStart starts a one-second ticker and the scan. The ticker
 * updates the seconds counter, retries a scan that failed to start, and stops scanning after sixty
 * ticks. Each accepted advertisement records a name and address and restarts a three-second timer
 * on a second handler. When that timer fires, the scan stops, the device is written to shared
 * preferences and to the application-wide list, SmokerBlueActivity is started with the device's
 * list index, and this screen closes.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.bean.DeviceBean;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.smoker.utils.SmokerDataUtils;

import java.io.IOException;
import java.util.List;

public class SmokerScannerActivity extends BaseActivity {
    private BluetoothAdapter bluetoothAdapter;
    private ImageView imageView;
    private boolean isAdd = true;
    /**
     * Starts at Integer.MAX_VALUE so the first report always passes the rssi test in
     * leScanCallback; after that it holds the last accepted rssi.
     */
    private int mRssi = Integer.MAX_VALUE;
    private TextView textView;
    private Handler mHandler;
    /**
     * Elapsed milliseconds, advanced by 1000 on each tick of runnable.
     */
    private int runTime = 0;
    /**
     * True while the scan could not be started yet (e.g. Bluetooth still turning on); retried on
     * each tick.
     */
    private boolean scanPending = false;
    /**
     * 0 ~ 60 秒
     */
    private static final int COUNT_TIME = 60000;

    /**
     * Set together with deviceName by the scan callback and read when the delayed message is
     * handled.
     */
    private String address;
    private String deviceName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config);
        mHandler = new Handler();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            System.out.println("============hasSystemFeature===========");
        }

        imageView = (ImageView) findViewById(R.id.iv_config_progress);
        // One full turn per second around the view's centre, repeated forever, as a busy
        // indicator.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);// 1秒钟
        rotate.setFillAfter(true);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotate);
        textView = (TextView) findViewById(R.id.tv_bluetooth_search_time);
        findViewById(R.id.ll_bluetooth_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first so it cannot post itself again after the
                // activity finishes.
                mHandler.removeCallbacks(runnable);
                stopScanner();
                finish();
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runTime = runTime + 1000;
            // The display counts whole seconds, for example "05/60" after five ticks.
            textView.setText(String.format("%1$02d/60", (runTime / 1000)));
            // At runTime 60000, the sixtieth tick, the scan is stopped and the ticker is not
            // re-posted, so it ends.
            if (runTime < COUNT_TIME) {
                if (scanPending) {
                    scanner();
                }
                countTime();
            } else {
                stopScanner();
            }
        }
    };

    private void countTime() {
        mHandler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without an adapter, neither the ticker nor the scan starts, and the spinner keeps
        // turning with the counter unchanged.
        if (bluetoothAdapter != null) {
            countTime();
            scanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanner();
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!"SM".equals(device.getName())) {
                return;
            }
            // Only reports with a lower rssi than the last accepted one go on.
            if (rssi < mRssi) {
                boolean eqDevice = false;
                mRssi = rssi;
                // Devices already in the application-wide list are skipped, matched by address.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(device.getAddress())) {
                        eqDevice = true;
                        break;
                    }
                }
                if (!eqDevice && scanRecord != null) {
                    String data = SmokerDataUtils.bytesToHex(scanRecord);
                    // Takes hex characters 18 to 21, which are bytes 9 and 10 of the scan record,
                    // and passes them to StringUtils.decode for the display name.
                    deviceName = StringUtils.decode(data.substring(18, 22));
                    address = device.getAddress();
                    // Clearing earlier messages restarts the three-second wait, so the device is
                    // saved three seconds after the last accepted report.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(0,3000);
                }
            }
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            // isAdd makes sure only one device is saved and only one screen is opened, and none
            // once the search was cancelled.
            if (isAdd && !isFinishing()) {
                mHandler.removeCallbacks(runnable);
                DeviceBean deviceBean = new DeviceBean(3, deviceName, address);
                addSharePre(deviceBean);
                isAdd = false;
                // addSharePre has just appended the bean, so this search finds its index for
                // SmokerBlueActivity.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(deviceBean.getAddress())) {
                        Intent intent = new Intent(SmokerScannerActivity.this, SmokerBlueActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        break;
                    }
                }
                finish();
            }
            return false;
        }
    });

    private class BluetoothDeviceScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            System.out.println("name==>" + device.getName() + " , address==>" + device.getAddress());

            if ("smoker".equals(device.getName())) {
                // 暂停扫描设备
                bluetoothAdapter.cancelDiscovery();
            }
            ParcelUuid[] uuids = device.getUuids();
            if (uuids == null) {
                return;
            }
            for (ParcelUuid parcelUuid : uuids) {
                try {
                    device.createRfcommSocketToServiceRecord(parcelUuid.getUuid());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void scanner() {
        // Asks for Bluetooth to be switched on. If it is still off, startLeScan returns false and
        // the tick retries it through scanPending.
        bluetoothAdapter.enable();
        scanPending = !bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void stopScanner() {
        // Cleared so that later ticks do not restart the scan.
        scanPending = false;
        if (null != bluetoothAdapter) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    private void addSharePre(DeviceBean bean) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        // The list is stored as a JSON array under "BlueToothDevice". When nothing is stored yet,
        // it defaults to an empty array.
        String pre = sharedPreferences.getString("BlueToothDevice"
                , "[]");
        Gson gson = new Gson();
        List<DeviceBean> deviceBeans = gson.fromJson(pre
                , new TypeToken<List<DeviceBean>>() {
                }.getType());
        // When an entry with the same address already exists, it is removed from both lists at the
        // same index, because the in-memory list is expected to follow the stored list's order.
        // The new bean then goes at the end, so no address appears twice.
        for (int i = 0; i < deviceBeans.size(); i++) {
            if (deviceBeans.get(i).getAddress().equals(bean.getAddress())) {
                deviceBeans.remove(i);
                SmartApplication.bleDeviceBeans.remove(i);
                break;
            }
        }
        deviceBeans.add(bean);
        // The status is set after the bean is added to the stored list but before it is
        // serialised, so the saved JSON also carries "Disconnect".
        bean.setStatus("Disconnect");
        SmartApplication.bleDeviceBeans.add(bean);
        String addString = gson.toJson(deviceBeans);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("BlueToothDevice", addString);
        // apply writes in the background, while the in-memory list is already updated for the
        // screen that is opened next.
        edit.apply();
    }

}
