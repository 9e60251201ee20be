/*
 * Scans over Bluetooth LE for up to sixty seconds for a new Smoker device, saves the strongest one
 * it finds, and opens its device screen. A one-second Handler tick drives a counter on screen,
 * retries a scan that could not start, and at sixty seconds stops and shows a not-found dialog.
 * Scan results are filtered by name and by address against the devices already saved in
 * SmartApplication.bleDeviceBeans. A second Handler waits three quiet seconds after the strongest
 * candidate before adding it. Saving writes both the shared-preferences JSON list and the
 * in-memory list, which must hold the same devices in the same order.
 */
package com.valbenia.smartpro.config.ble.smoker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.activity.SmokerBlueActivity;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerDataUtils;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.List;
import java.util.Locale;

public class SmokerScannerActivity extends BaseActivity {

    /**
     * Scan window in milliseconds; the tick adds 1000 each second and stops once runTime reaches
     * this value.
     */
    private static final int COUNT_TIME = 60 * 1000;
    private TextView textView;
    private Handler mHandler;
    private ObjectAnimator rotateAnim;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceName, address;
    /**
     * Guards the add step so the delayed message can save and open a device only once.
     */
    private boolean isAdd = true;
    /**
     * Strongest signal seen so far; starting at the lowest int means the first matching device
     * always counts as stronger.
     */
    private int mRssi = Integer.MIN_VALUE;
    private ImageView imageView;
    private int runTime = 0;
    /**
     * True while the scan could not be started yet (e.g. Bluetooth still turning on); retried on
     * each tick.
     */
    private boolean scanPending = false;
    /**
     * One tick per second, posted again by countTime until the window ends. For example, the third
     * tick sets runTime to 3000 and shows 03/60; the sixtieth tick reaches 60000, is no longer
     * below COUNT_TIME, and stops the scan instead of posting again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runTime += 1000;
            textView.setText(String.format(Locale.ENGLISH, "%1$02d/60", runTime / 1000));

            if (runTime < COUNT_TIME) {
                if (scanPending) {
                    scanner();
                }
                countTime();
            } else {
                stopScanner();
                showNotFoundNotice();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_scanner);
        mHandler = new Handler();

        // Without the Bluetooth feature the adapter stays null, and onStart then starts neither
        // the timer nor the scan.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            System.out.println("============hasSystemFeature===========");
        }

        imageView = (ImageView) findViewById(R.id.iv_config_progress);
        // Endless one-second linear spin of the progress image; stopScanner cancels it.
        rotateAnim = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 360.0f);
        rotateAnim.setDuration(1000);//动画旋转一周的时间为1秒
        rotateAnim.setInterpolator(new LinearInterpolator());//匀速
        rotateAnim.setRepeatCount(-1);//-1表示设置动画循环播放。
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);//动画的重复模式
        rotateAnim.start();

        textView = (TextView) findViewById(R.id.tv_bluetooth_search_time);

        findViewById(R.id.ll_bluetooth_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first so it can't fire after finish and show the
                // not-found dialog.
                mHandler.removeCallbacks(runnable);
                stopScanner();
                finish();
            }
        });
    }

    private void countTime() {
        mHandler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bluetoothAdapter != null) {
            // Removing any queued tick before posting a new one keeps a single timer running when
            // onStart runs again. runTime is not reset, so the countdown carries on from where it
            // was.
            mHandler.removeCallbacks(runnable);
            countTime();
            scanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan and the spinner when the screen leaves the foreground; it also clears
        // scanPending, so ticks don't restart the scan until the next onStart.
        stopScanner();
    }

    private void scanner() {
        // Asks the system to switch Bluetooth on. startLeScan returns false if the scan can't
        // start yet, which sets scanPending so the next tick tries again.
        bluetoothAdapter.enable();
        scanPending = !bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void stopScanner() {
        scanPending = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        rotateAnim.cancel();
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            // Devices whose address is already in the saved list are ignored, so only new devices
            // can be added.
            boolean isExist = false;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(bluetoothDevice.getAddress())) {
                    isExist = true;
                    break;
                }
            }
            if (bluetoothDevice.getName() != null) {
                // Only advertisements named SM or ST, after trimming, are taken as Smoker devices.
                if ("SM".equals(bluetoothDevice.getName().trim()) || "ST".equals(bluetoothDevice.getName().trim())){

                    if (!isExist) {
                        // Keeps the strongest device. Each stronger hit resets the three-second
                        // wait, so the add happens three seconds after the last improvement: a hit
                        // at -70 dBm at 0 s and one at -60 dBm at 1 s lead to an add at 4 s, using
                        // the -60 dBm device.
                        if (rssi > mRssi) {//找到更高信号的节点
                            mRssi = rssi;

                            // When the scan record is missing, the stronger RSSI is still
                            // recorded, but the name, address and pending add are left unchanged.
                            if (bytes != null) {
                                String manufactureData = SmokerDataUtils.bytesToHex(bytes);

                                // Hex characters 18 to 21 of the scan record, that is bytes 9 and
                                // 10, decoded by StringUtils.decode, become the device name.
                                deviceName = StringUtils.decode(manufactureData.substring(18, 22));
                                address = bluetoothDevice.getAddress();
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessageDelayed(0, 3000);
                            }
                        }
                    }
                }
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs three seconds after the last stronger hit and stops the scan before saving, so
            // no later result can reset the choice.
            bluetoothAdapter.stopLeScan(leScanCallback);
            if (isAdd && !isFinishing()) {
                mHandler.removeCallbacks(runnable);
                BleDeviceBean bleDeviceBean = new BleDeviceBean("Smoker", 3, deviceName, address);
                addSharePre(bleDeviceBean);
                isAdd = false;

                // The saved device was appended last by addSharePre; its index in the in-memory
                // list is passed to SmokerBlueActivity as position.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(bleDeviceBean.getAddress())) {
                        Intent intent = new Intent(SmokerScannerActivity.this, SmokerBlueActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        break;
                    }
                }
                // Finishes even if the device was not found in the list, so the scanner never
                // stays open after a save.
                finish();
            }
            return false;
        }
    });

    /**
     * Reads the device list from a private SharedPreferences file named after the package, under
     * the key BlueToothDevice; a missing entry parses as an empty list.
     */
    private void addSharePre(BleDeviceBean bleDeviceBean) {
        String fileName = this.getPackageName();
        SharedPreferences sharedPreferences = this.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String jsonStr = sharedPreferences.getString("BlueToothDevice", "[]");
        Gson gson = new Gson();
        List<BleDeviceBean> list = gson.fromJson(jsonStr, new TypeToken<List<BleDeviceBean>>() {
        }.getType());
        // A device with the same address is removed at the same index from both lists, which
        // relies on the two lists holding the same devices in the same order; the new bean is then
        // appended to both.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAddress().equals(bleDeviceBean.getAddress())) {
                list.remove(i);
                SmartApplication.bleDeviceBeans.remove(i);
                break;
            }
        }
        list.add(bleDeviceBean);
        // The status is set after the bean is added to list but before toJson runs, and since list
        // holds the same object, the saved JSON includes Disconnect.
        bleDeviceBean.setStatus("Disconnect");
        SmartApplication.bleDeviceBeans.add(bleDeviceBean);

        String jsonStrNew = gson.toJson(list);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BlueToothDevice", jsonStrNew);
        // apply writes the preferences in the background; the in-memory list is already updated,
        // so the next screen does not depend on the write finishing.
        editor.apply();
    }

    private void showNotFoundNotice() {
        // Skips the dialog when the activity is already finishing, for example after Cancel, since
        // a dialog needs a live window.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(SmokerScannerActivity.this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(contentView);

        WindowManager wm = (WindowManager) SmokerScannerActivity.this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is 60% of the screen width; on a 1080-pixel-wide screen, for example, it is
        // 648 pixels.
        params.width = (int) (screenWidth * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The back key closes the scanner as well as the dialog, because the dialog can't
                // be dismissed by touching outside it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();

        ImageView iconImage = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        // Reuses the battery dialog layout and swaps in the not-found icon and message.
        iconImage.setImageResource(R.mipmap.icon_bluetooth_not_found);

        TextView contentTv = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        contentTv.setText(getString(R.string.bluetooth_not_found_notice));

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
