/*
 * Runs the search and pairing flow for a Bluetooth LE grill device of the type passed in the
 * "devType" extra, then saves the device. onCreate starts a 60 s search timer and a spinning
 * image. Each resume until a match is found calls initBlueTooth, which sets this screen's
 * listeners on the app-wide SmartApplication.mBLE and starts an LE scan. A matching advertisement
 * leads to a connect, and service discovery queues two handler messages: one to turn on
 * notifications and one to write the pairing bytes. A successful write swaps the screen to a 20 s
 * pair stage. A read reply equal to the expected hex stores the device in SharedPreferences and in
 * SmartApplication.bleDeviceBeans, then offers to open the device screen.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.bean.DeviceBean;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.utils.ScanRecordUtil;

import java.util.List;

public class BleBBQConfigActivity extends BaseActivity {
    private static String TAG = BleBBQConfigActivity.class.getSimpleName();
    /**
     * Message codes for the handler. NOTIFY carries the characteristic to subscribe to. WRITE
     * carries the characteristic whose value already holds the pairing bytes. PAIR_SUCCESS carries
     * nothing.
     */
    private final static int BLUETOOTH_NOTIFY = 1;
    private final static int BLUETOOTH_WRITE = 2;
    private final static int BLUETOOTH_PAIR_SUCCESS = 3;
    private BluetoothAdapter bluetoothAdapter;
    private Dialog connectDialog;
    private ImageView progressImage;
    private ImageView pairImage;
    private LinearLayout cancelLayout;
    private TextView timeText, titleText, noticeText1, noticeText2;
    /**
     * The search timer is built and started in initViews. The pair timer is created only in
     * devPair, once a pairing write has gone out.
     */
    private CountDownTimer searchCountDownTimer, pairCountDownTimer;
    /**
     * Set by the scan callback on the first matching advertisement. While it is null, onResume
     * keeps restarting the scan.
     */
    private DeviceBean deviceBean;
    private int devType;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears adapter changes only while
     * this screen exists.
     */
    BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches none of the adapter states, so a missing extra does
                    // nothing. STATE_OFF ends the search; STATE_ON starts it again while it still
                    // runs, as a scan begun before the adapter was on finds nothing.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // scanLeDevice(false) clears this animation, so a non-null animation
                            // means the search has not been stopped yet.
                            if (progressImage.getAnimation() != null) {
                                initBlueTooth();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            scanLeDevice(false);
                            showBluetoothDisconnectNotice();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Reports only on successful reads. The match is handed to the handler so that saving, timers
     * and dialogs run on the UI thread, where the handler was created as an activity field.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only this exact hex string counts as paired. Any other value is ignored, and the
                // 20 s pair timer keeps running toward its timeout.
                if (StringUtils.bytesToHexString(characteristic.getValue()).equals("FEFEFEFEFEFEFE")) {
                    handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
                }
            }
        }

        // Left empty because progress does not wait for this callback. writeCharacteristicWrite
        // acts on the return value of writeCharacteristic instead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
        }
    };
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // A drop at any stage ends the search and shows the Bluetooth notice. A notice that is
            // already showing is not shown twice. This callback comes on a Bluetooth thread, so
            // the views, timer and dialog are touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanLeDevice(false);
                    showBluetoothDisconnectNotice();
                }
            });
        }
    };
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // StringUtils.gattlist is read right after this call. If it is null, nothing is queued
            // and the 60 s search timer is left to run out.
            StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            if (StringUtils.gattlist != null) {
                for (BluetoothGattService service : StringUtils.gattlist) {
                    // UUID.toString() gives lowercase hex, so these prefixes must stay lowercase
                    // to match. Services with any other prefix are skipped.
                    if (service.getUuid().toString().startsWith("0000ff00")) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                            if (bluetoothGattCharacteristic.getUuid().toString()
                                    .startsWith("0000ff03")) {
                                // Only the first matching characteristic is used, because of the
                                // break. The notification setup is posted at 200 ms and the write
                                // at 400 ms, so the handler issues them in that order, one after
                                // the other rather than back to back.
                                Message message = new Message();
                                message.what = BLUETOOTH_NOTIFY;
                                message.obj = bluetoothGattCharacteristic;
                                handler.sendMessageDelayed(message, 200);
                                break;
                            }
                        }
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                            if (bluetoothGattCharacteristic.getUuid().toString()
                                    .startsWith("0000ff02")) {
                                String pair = "fea1b2c3e4f5f5";
                                byte[] pairData = StringUtils.hexStringToBytes(pair);
                                // The value is stored in the characteristic now. The handler
                                // writes whatever value the characteristic holds when the delayed
                                // message runs.
                                bluetoothGattCharacteristic.setValue(pairData);
                                Message message = new Message();
                                message.what = BLUETOOTH_WRITE;
                                message.obj = bluetoothGattCharacteristic;
                                handler.sendMessageDelayed(message, 400);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * The scan can report the same device many times. Only the first match goes on, because the
     * scan is stopped as soon as a match is found.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] record) {
            boolean found = false;
            // Devices whose address is already in bleDeviceBeans are ignored, so a device already
            // in the list is not connected to again from here.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(device.getAddress())) {
                    found=true;
                    break;
                }
            }
            if(found==false){
                // Advertisements without manufacturer-specific data are dropped by the null check
                // below.
                ScanRecordUtil scanRecord = ScanRecordUtil.parseFromBytes(record);
                SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
                if (manufacturerData == null) {
                    return;
                }
                for (int i = 0; i < manufacturerData.size(); i++) {
                    int key = manufacturerData.keyAt(i);
                    byte[] array = manufacturerData.valueAt(i);
                    // The key is written in hex with no leading zeros, followed by the payload
                    // hex. For example, key 0x0102 gives "102" followed by the bytes.
                    String hex = Integer.toHexString(key) + StringUtils.bytesToHexString(array);
                    // devType is repeated six times: devType 1 gives "111111", and devType 12
                    // gives "121212121212".
                    String string = devType + "" + devType + "" + devType + "" + devType
                            + "" + devType + "" + devType;
                    if (hex.startsWith(string)) {
                        // A device with no name is stored as "null", because a null name is
                        // concatenated with "".
                        deviceBean=new DeviceBean(devType,device.getName()+"",device.getAddress()+"");
                        // The scan stops right after connect, so later advertisements cannot start
                        // a second connection. Because deviceBean is now set, onResume will no
                        // longer restart the scan.
                        SmartApplication.mBLE.connect(deviceBean.getAddress());
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        break;
                    }
                }
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_NOTIFY:
                    BluetoothGattCharacteristic notify = (BluetoothGattCharacteristic) msg.obj;
                    // Descriptors are written only if notifications were turned on locally. Every
                    // descriptor of the characteristic is given the enable value, not just one.
                    boolean isEnableNotification = SmartApplication.mBLE.setCharacteristicNotification(notify, true);
                    if (isEnableNotification) {
                        List<BluetoothGattDescriptor> list = notify.getDescriptors();
                        if (list != null && list.size() > 0) {
                            for (final BluetoothGattDescriptor descriptor : list) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_WRITE:
                    BluetoothGattCharacteristic write = (BluetoothGattCharacteristic) msg.obj;
                    writeCharacteristicWrite(write);
                    break;
                case BLUETOOTH_PAIR_SUCCESS:
                    // The link is dropped and closed before saving, so the device is stored in the
                    // "Disconnect" state rather than kept connected.
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    pairCountDownTimer.cancel();
                    SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", 0);
                    // The "[]" default makes the first pairing parse to an empty list instead of
                    // null.
                    String string = sharedPreferences.getString("BlueToothDevice", "[]");
                    Gson gson = new Gson();
                    List<DeviceBean> deviceBeans = gson.fromJson(string, new TypeToken<List<DeviceBean>>() {
                    }.getType());
                    // A device with the same address replaces its older entry. The same index is
                    // removed from bleDeviceBeans, which relies on the saved list and the
                    // in-memory list holding devices in the same order.
                    for (int i = 0; i < deviceBeans.size(); i++) {
                        if (deviceBeans.get(i).getAddress().equals(deviceBean.getAddress())) {
                            deviceBeans.remove(i);
                            SmartApplication.bleDeviceBeans.remove(i);
                            break;
                        }
                    }
                    deviceBeans.add(deviceBean);
                    // The status is set before toJson below, so the stored JSON entry carries
                    // "Disconnect" as well.
                    deviceBean.setStatus("Disconnect");
                    SmartApplication.bleDeviceBeans.add(deviceBean);
                    String s = gson.toJson(deviceBeans);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BlueToothDevice", s);
                    // commit writes synchronously, so the list is saved before the success dialog
                    // appears.
                    editor.commit();
                    showPairSuccessNotice();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config);
        initViews();
        // Without the extra, the type defaults to 1, which decides the advertisement prefix the
        // scan looks for.
        devType = getIntent().getIntExtra("devType", 1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothListenerReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume until a device is found, so scanning restarts; once one is
        // found, its connection in progress goes on. The search timer is not restarted.
        if (deviceBean == null) {
            initBlueTooth();
        }
    }

    @Override
    public void onDestroy() {
        // This stops the scan, cancels the search timer and clears the spinner. The dialog field
        // is then dismissed so it does not outlive the window.
        scanLeDevice(false);
        unregisterReceiver(bluetoothListenerReceiver);
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        progressImage = (ImageView) findViewById(R.id.iv_config_progress);
        pairImage = (ImageView) findViewById(R.id.iv_bluetooth_pair);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_bluetooth_search_cancel);
        timeText = (TextView) findViewById(R.id.tv_bluetooth_search_time);
        titleText = (TextView) findViewById(R.id.tv_search_title);
        noticeText1 = (TextView) findViewById(R.id.tv_search_notice1);
        noticeText2 = (TextView) findViewById(R.id.tv_bluetooth_pair);
        // A 1 s turn around its own centre, repeated forever. Besides showing progress, the
        // animation serves as the search-running flag checked by the receiver.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);//不回到起始位置
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        progressImage.startAnimation(rotateAnimation);
        // Cancel closes the shared connection only when one exists, then leaves the screen.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                finish();
            }
        });
        // Started here in onCreate, so the 60 s count runs from when the screen opens, not from
        // when the scan starts. Elapsed seconds are shown: 52 300 ms left gives 52, so the text
        // reads "08/60".
        searchCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (60 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/60");
                } else {
                    timeText.setText(time + "/60");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("60/60");
                scanLeDevice(false);
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                showNotFoundNotice();
            }
        }.start();
    }

    /**
     * 初始化蓝牙
     */
    private void initBlueTooth() {
        // Without LE support, or without an adapter, no scan starts and the timer eventually shows
        // the not-found dialog.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only starts switching the adapter on, so the scan below can begin before
            // the adapter is on; STATE_ON then runs this again.
            bluetoothAdapter.enable();
        }
        // One BluetoothLeClass instance is shared across the app. It is built with this activity
        // only if none exists yet.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // If initialization fails, nothing is scanned and only the timer can end the search.
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // Any earlier connection is dropped and closed before this screen's three listeners are
        // installed and a fresh scan begins.
        SmartApplication.mBLE.disconnect();
        SmartApplication.mBLE.close();
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        scanLeDevice(true);
    }

    /**
     * 扫描
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The enable path is reached only from initBlueTooth after the adapter null check, so
            // no guard is needed here.
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // The stop path can run before initBlueTooth has set the adapter, for example from the
            // receiver, the timer or onDestroy, hence the null check.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            searchCountDownTimer.cancel();
            progressImage.clearAnimation(); //取消动画
        }
        invalidateOptionsMenu();
    }

    /**
     * 蓝牙写入对码
     *
     * @param gattCharacteristic
     */
    private void writeCharacteristicWrite(BluetoothGattCharacteristic gattCharacteristic) {
        // When writeCharacteristic returns false, the search timer keeps running and the screen
        // stays in the search stage.
        if (gattCharacteristic == null) {
            return;
        }
        final boolean result = SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
        if (result) {
            // A started write ends the search stage: the scan stops, the 60 s timer is cancelled
            // and the spinner is cleared, then the 20 s pair stage begins.
            scanLeDevice(false);
            devPair();
        }
    }

    /**
     * 设备配对
     */
    private void devPair() {
        // Hides the search title, spinner and first notice, and shows the pairing image and text
        // in their place.
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00/20");
        // Counts elapsed seconds the same way as the search timer: 14 100 ms left gives 14, so the
        // text reads "06/20". The timer is cancelled in the PAIR_SUCCESS branch.
        pairCountDownTimer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (20 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/20");
                } else {
                    timeText.setText(time + "/20");
                }
            }

            @Override
            public void onFinish() {
                // With no matching reply within 20 s, the connection is closed and the timeout
                // dialog is shown.
                timeText.setText("20/20");
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showPairTimeOutNotice();
            }
        }.start();
    }

    /**
     * Unlike the other notices, this dialog is kept in a field, so a second call while it is
     * showing does nothing and onDestroy can dismiss it. It reuses the low-battery layout with its
     * icon and text replaced.
     */
    private void showBluetoothDisconnectNotice() {
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        connectDialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = connectDialog.getWindow().getAttributes();
        // The dialog is 60% of the screen width: 1080 px gives 648 px.
        lp.width = (int) (width * 0.6);
        connectDialog.getWindow().setAttributes(lp);
        connectDialog.setCanceledOnTouchOutside(false);
        // Back closes the whole screen, not just the dialog. Returning false lets the dialog still
        // handle the key as well.
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        connectDialog.show();
        ImageView imageView = (ImageView) connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bluetooth);
        TextView textView = (TextView) connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.bluetooth_turn_on_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * No dialog is built once the activity is finishing, for example after cancel has been
     * pressed.
     */
    private void showNotFoundNotice() {
        if (isFinishing() == true) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bluetooth_not_found);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.bluetooth_not_found_notice));
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void showPairTimeOutNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bluetooth);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        // This text is a literal string, not a string resource like the other notices use.
        textView.setText("Time out");
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Tapping the success image looks up the device's index in bleDeviceBeans and opens the device
     * screen with it as "position". If the address is not found, the screen only closes.
     */
    private void showPairSuccessNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bluetooth_pair_success, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.iv_pair_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(deviceBean.getAddress())) {
                        Intent intent = new Intent(BleBBQConfigActivity.this, BleBBQDeviceActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        break;
                    }
                }
                finish();
            }
        });
    }
}
