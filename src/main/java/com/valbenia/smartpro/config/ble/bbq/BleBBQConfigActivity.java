/*
 * Finds one BBQ probe over Bluetooth LE, pairs with it and adds it to the stored device list. A
 * 60-second search scans for advertisements that match the probe count passed in. It keeps the
 * strongest unknown match and connects to it three seconds after the last better match. After
 * service discovery the handler enables notifications, writes a fixed value and starts a 20-second
 * pair timer, and a fixed reply read back marks success. BLE callbacks only post messages to
 * handler, so connecting, writing and list updates run one at a time on the main thread, sharing
 * SmartApplication.mBLE and SmartApplication.bleDeviceBeans with the rest of the app.
 */
package com.valbenia.smartpro.config.ble.bbq;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.activity.BleBBQDeviceActivity;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.utils.ScanRecordUtil;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.List;

public class BleBBQConfigActivity extends BaseActivity {
    /**
     * Message codes for handler, one per step: connect, enable notifications, write the pairing
     * value, and record a paired device.
     */
    private final static int BLUETOOTH_CONNECT = 0;
    private final static int BLUETOOTH_NOTIFY = 1;
    private final static int BLUETOOTH_WRITE = 2;
    private final static int BLUETOOTH_PAIR_SUCCESS = 3;
    private ObjectAnimator rotateAnim;
    /**
     * Probe count from the intent; a scan match needs this number written six times in the
     * advertisement data.
     */
    private int probeSum;
    private ImageView progressImage;
    private ImageView pairImage;
    private CountDownTimer searchCountDownTimer;
    private CountDownTimer pairCountDownTimer;
    private BluetoothAdapter bluetoothAdapter;
    private LinearLayout cancelLayout;
    private TextView timeText;
    private TextView titleText;
    private TextView noticeText1;
    private TextView noticeText2;
    /**
     * Address of the device the scan chose last; handler connects to it, and the scan skips it so
     * the same device does not restart the connect delay.
     */
    private String address;
    /**
     * Best signal strength among matches so far; starting at the lowest int means the first match
     * always passes the comparison.
     */
    private int mRssi = Integer.MIN_VALUE;
    /**
     * Device chosen by the scan and later saved; once it is set, onResume no longer restarts
     * scanning.
     */
    private BbqDeviceBean deviceBean;
    /**
     * Kept in a field, unlike the other dialogs, so a repeated Bluetooth-off broadcast shows it
     * once and onDestroy can dismiss it.
     */
    private Dialog connectDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config);
        initViews();
        // Defaults to 1 when the extra is missing.
        probeSum = getIntent().getIntExtra("probeSum", 1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // life of the activity.
        registerReceiver(bluetoothListenerReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a device is chosen, its link and pairing go on across a return to the screen.
        if (deviceBean == null) {
            initBlueTooth();
        }
    }

    @Override
    public void onDestroy() {
        // Stops scanning and cancels the search timer and spinner; dropping queued messages keeps
        // a delayed connect, notify or write from running after the screen is destroyed.
        scanLeDevice(false);
        handler.removeCallbacksAndMessages(null);
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        unregisterReceiver(bluetoothListenerReceiver);
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        progressImage = findViewById(R.id.iv_config_progress);
        pairImage = findViewById(R.id.iv_bluetooth_pair);
        cancelLayout = findViewById(R.id.ll_bluetooth_search_cancel);
        timeText = findViewById(R.id.tv_bluetooth_search_time);
        titleText = findViewById(R.id.tv_search_title);
        noticeText1 = findViewById(R.id.tv_search_notice1);
        noticeText2 = findViewById(R.id.tv_bluetooth_pair);

        // The spinner runs until scanLeDevice(false) cancels it, and the Bluetooth receiver reads
        // its running state as the sign that the search is still going.
        rotateAnim = ObjectAnimator.ofFloat(progressImage, "rotation", 0.0F, 360.0F);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnim.start();

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops any link before leaving; onDestroy then stops scanning and the
                // timers.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                BleBBQConfigActivity.this.finish();
            }
        });
        if (searchCountDownTimer != null) {
            searchCountDownTimer.cancel();
        }
        // The search lasts 60 seconds with a tick each second; scanLeDevice(false) cancels it once
        // the pairing write is accepted, so onFinish runs only if no device got that far.
        searchCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows elapsed seconds, not remaining ones: with 54,400 ms left, integer division
                // gives 54, so 60 - 54 = 6 and the text reads "06/60".
                int seconds = (int) (60 - millisUntilFinished / 1000);
                if (seconds < 10) {
                    timeText.setText("0" + seconds + "/60");
                } else {
                    timeText.setText(seconds + "/60");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("60/60");
                // Ends scanning and any link already made to a chosen device before the not-found
                // dialog appears.
                scanLeDevice(false);
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                showNotFoundNotice();
            }
        }.start();
    }

    private void initBlueTooth() {
        // 判断是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // 初始化BleAdapter
        bluetoothAdapter = bluetoothManager.getAdapter();

        // 检查蓝牙
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only asks the adapter to turn on; while it is still off the scan below
            // returns without starting, and the receiver calls this method again on STATE_ON.
            bluetoothAdapter.enable();
        }
        // 初始化蓝牙工具类
        if (SmartApplication.mBLE == null) {
            // Kept in a static field of SmartApplication, so the instance outlives this screen.
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // 初始化蓝牙
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // Drops any connection left from an earlier session before the listeners are set and
        // scanning starts. onResume runs this on each return to the screen until a device is
        // chosen.
        SmartApplication.mBLE.disconnect();
        SmartApplication.mBLE.close();
        //  !!!!添加回调
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        // !!!!添加数据接收监听器
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        scanLeDevice(true);
    }

    /**
     * Starts or stops the LE scan. Starting needs an enabled adapter and otherwise does nothing.
     * Stopping always cancels the search timer and spinner, even when the adapter is off, and a
     * cancelled spinner also stops the receiver from restarting the search.
     */
    private void scanLeDevice(final boolean enable) {
        final boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        if (enable) {
            if (!isEnabled) {
                return;
            }
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (isEnabled) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            searchCountDownTimer.cancel();
            rotateAnim.cancel();
        }
        invalidateOptionsMenu();
    }

    /**
     * Runs for each advertisement seen; it only picks a candidate and schedules the connection, so
     * no GATT work runs inside the scan callback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            boolean isAdded = false;
            // Devices already in the app's list are ignored, so a known probe is never offered for
            // pairing again here.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                if (device.getAddress().equals(SmartApplication.bleDeviceBeans.get(i).getAddress())) {
                    isAdded = true;
                }
            }

            if (isAdded == false) {
                // Matching uses the hex text of the raw advertisement: the text from index 18 on,
                // after the first nine bytes, must start with the probe count written six times.
                // For example, probeSum 2 needs "222222".
                String scanRecordStr = ScanRecordUtil.bytesToHex(scanRecord);
                int nameSize = 6;
                String matchStr = scanRecordStr.substring(18);
                String findStr = "";
                for (int i = 0; i < nameSize; i++) {
                    findStr = findStr + probeSum;
                }
                if (matchStr.startsWith(findStr)) {
                    // A new matching device replaces the chosen one only if its RSSI beats the
                    // best seen so far, so the strongest matching probe wins.
                    if (!device.getAddress().equals(address)) {
                        if (rssi > mRssi) {
                            mRssi = rssi;
                            if (scanRecord != null) {
                                deviceBean = new BbqDeviceBean("BBQ", probeSum, device.getName() + "", device.getAddress() + "");
                                address = deviceBean.getAddress();
                                // Clearing the queue and posting the connect again makes it run 3
                                // s after the last better candidate rather than after the first.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 3000);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs once the GATT services are found. In the service whose UUID starts with 0000ff00, it
     * queues notification setup on 0000ff03 at 250 ms and the pairing write on 0000ff02 at 500 ms,
     * so notifications are set up before the write goes out. Each loop stops at its first match.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Fills StringUtils.gattlist, which the loop below reads.
            StringUtils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());

            if (StringUtils.gattlist != null) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff03")) {
                                //Bluetooth Notify
                                Message msg = new Message();
                                msg.what = BLUETOOTH_NOTIFY;
                                msg.obj = gattCharacteristic;
                                handler.sendMessageDelayed(msg, 250);
                                break;
                            }
                        }

                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                                //Bluetooth Write
                                gattCharacteristic.setValue(StringUtils.hexStringToBytes("fea1b2c3e4f5f5"));
                                Message msg = new Message();
                                msg.what = BLUETOOTH_WRITE;
                                msg.obj = gattCharacteristic;
                                handler.sendMessageDelayed(msg, 500);
                                break;
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * A successful read whose hex text equals the fixed reply counts as pairing confirmation;
     * other values and failed reads are ignored.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String info = StringUtils.bytesToHexString(characteristic.getValue());
                if (info.equals("fefefefefefefe")) {
                    // Posted rather than handled here, so the list and dialog updates run on the
                    // handler's thread.
                    handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };

    /**
     * Sends the pairing value. Only a write the link accepts stops the search and starts the pair
     * timer; if it is refused, the search timer keeps running and ends in the not-found dialog.
     */
    private void writeCharacteristicWrite(BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) {
            return;
        }
        if (SmartApplication.mBLE.writeCharacteristic(gattCharacteristic)) {
            scanLeDevice(false);
            devPair();
        }
    }

    private void devPair() {
        // Swaps the search views for the pairing views and resets the counter for a 20-second
        // wait.
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00/20");
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        // If no confirmation arrives within 20 seconds, the link is closed and the timeout dialog
        // appears; the success path cancels this timer first.
        pairCountDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same elapsed-seconds display as the search timer: 13,200 ms left gives 20 - 13 =
                // 7, shown as "07/20".
                int seconds = (int) (20 - millisUntilFinished / 1000);
                if (seconds < 10) {
                    timeText.setText("0" + seconds + "/20");
                } else {
                    timeText.setText(seconds + "/20");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("20/20");
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showPairTimeOutNotice();
            }
        }.start();
    }

    /**
     * Created on the main thread, so each step posted by the scan, GATT and read callbacks runs
     * there one at a time. Returning false leaves each message marked as not handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_CONNECT:
                    // Reads the address field, so it connects to whichever candidate was chosen
                    // last.
                    SmartApplication.mBLE.connect(address);
                    break;

                case BLUETOOTH_NOTIFY:
                    //Bluetooth Notify
                    BluetoothGattCharacteristic gattCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // Descriptors are written only when notification is turned on locally, and
                    // every descriptor on the characteristic gets the enable value.
                    if (SmartApplication.mBLE.setCharacteristicNotification(gattCharacteristic, true)) {
                        List<BluetoothGattDescriptor> descriptor = gattCharacteristic.getDescriptors();
                        if (descriptor != null && descriptor.size() > 0) {
                            for (BluetoothGattDescriptor bgd : descriptor) {
                                bgd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(bgd);
                            }
                        }
                    }
                    break;

                case BLUETOOTH_WRITE:
                    writeCharacteristicWrite((BluetoothGattCharacteristic) msg.obj);
                    break;

                case BLUETOOTH_PAIR_SUCCESS:
                    // Drops the link and stops the pair timer before saving, so the timeout dialog
                    // cannot follow the success dialog.
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    pairCountDownTimer.cancel();
                    SharedPreferences sharedPreferences = BleBBQConfigActivity.this.getSharedPreferences(BleBBQConfigActivity.this.getPackageName(), MODE_PRIVATE);
                    // The stored list is JSON under "BlueToothDevice", and a missing key reads as
                    // an empty list.
                    String bleDeviceSp = sharedPreferences.getString("BlueToothDevice", "[]");
                    Gson gson = new Gson();
                    List<BleDeviceBean> bleDeviceBeanList = gson.fromJson(bleDeviceSp, new TypeToken<List<BleDeviceBean>>() {
                    }.getType());
                    // An entry with the same address is removed from both the stored list and the
                    // in-memory list at the same index, which relies on the two lists keeping the
                    // same order. The device is then appended to both, so it appears once.
                    for (int i = 0; i < bleDeviceBeanList.size(); i++) {
                        if (bleDeviceBeanList.get(i).getAddress().equals(deviceBean.getAddress())) {
                            bleDeviceBeanList.remove(i);
                            SmartApplication.bleDeviceBeans.remove(i);
                            break;
                        }
                    }
                    bleDeviceBeanList.add(deviceBean);
                    // The status is set after the stored list holds the bean but before it is
                    // serialized, so the saved copy also carries "Disconnect".
                    deviceBean.setStatus("Disconnect");
                    SmartApplication.bleDeviceBeans.add(deviceBean);
                    String str = gson.toJson(bleDeviceBeanList);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BlueToothDevice", str);
                    // commit writes synchronously, so the list is saved before the success dialog
                    // shows.
                    editor.commit();
                    showPairSuccessNotice();
                    break;
            }
            return false;
        }
    });

    BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                //bluetooth on off
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0. STATE_OFF ends the search. STATE_ON starts it only
                    // while the search is still running, so turning Bluetooth back on after it went
                    // off does not restart the search.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        scanLeDevice(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBluetoothDisconnectNotice();
                            }
                        });
                    } else if (state == BluetoothAdapter.STATE_ON && rotateAnim.isRunning()) {
                        initBlueTooth();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the Bluetooth-off dialog only once: if it is already visible, a new broadcast does
     * nothing. Closing it, or key code 4, finishes the screen.
     */
    private void showBluetoothDisconnectNotice() {
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(BleBBQConfigActivity.this, R.style.NormalDialog);
        View inflate = View.inflate(BleBBQConfigActivity.this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = connectDialog.getWindow().getAttributes();
        // The dialog width is 60% of the screen width; for example, 1080 px gives 648 px.
        layoutParams.width = (int) (width * 0.6);
        connectDialog.getWindow().setAttributes(layoutParams);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    BleBBQConfigActivity.this.finish();
                }
                // Returning false lets the dialog handle the key as well.
                return false;
            }
        });
        connectDialog.show();
        ImageView iconImage = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);

        TextView titleText = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        titleText.setText(getString(R.string.device_bbq_disconnect_notice));

        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                BleBBQConfigActivity.this.finish();
            }
        });
    }

    /**
     * Shows the search timeout dialog, or nothing if the activity is already finishing. Closing it
     * or key code 4 finishes the screen.
     */
    private void showNotFoundNotice() {
        if (this.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    BleBBQConfigActivity.this.finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView iconImage = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bluetooth_not_found);

        TextView titleText = dialog.findViewById(R.id.tv_bbq_dialog_content);
        titleText.setText(getString(R.string.bluetooth_not_found_notice));

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleBBQConfigActivity.this.finish();
            }
        });
    }

    /**
     * Shows the pairing timeout dialog with the same layout and sizing as the not-found notice;
     * every way out finishes the screen.
     */
    private void showPairTimeOutNotice() {
        if (this.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    BleBBQConfigActivity.this.finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView iconImage = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bluetooth);

        TextView titleText = dialog.findViewById(R.id.tv_bbq_dialog_content);
        titleText.setText("Time out");

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BleBBQConfigActivity.this.finish();
            }
        });
    }

    /**
     * Shows the success dialog; confirming opens the device screen for the newly saved device and
     * then finishes this one.
     */
    private void showPairSuccessNotice() {
        if (this.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bluetooth_pair_success, null);
        dialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    BleBBQConfigActivity.this.finish();
                }
                return false;
            }
        });
        dialog.show();
        //确认
        dialog.findViewById(R.id.iv_pair_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes the saved device's index in the in-memory list as "position"; if no entry
                // has its address, no screen opens, but this one still finishes.
                for (int i = 0; i < SmartApplication.bleDeviceBeans.size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(i).getAddress().equals(deviceBean.getAddress())) {
                        Intent intent = new Intent(BleBBQConfigActivity.this, BleBBQDeviceActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        break;
                    }
                }
                BleBBQConfigActivity.this.finish();
            }
        });
    }
}
