/*
 * Shows a day's temperature history for one channel of a Bluetooth smoker, or for all channels at
 * once, after pulling that history from the device over GATT. onCreate shows a loading dialog and
 * registers mOnDataAvailable on the shared SmartApplication.mBLE. Once the fff6, fff8 and fff2
 * characteristics are found, the handler runs a chain for channels 1 to 3 in turn: switch on
 * notifications, write a length request, parse the header, write a data request, then fill sample
 * slots packet by packet. After channel 3, the handler filters the lists, redraws through setData
 * and starts reading fff2 about every five seconds, adding one live sample per channel each time.
 * Clicks change the day, the selected channel or all-channels mode, each ending in a redraw, and
 * share writes a CSV or a screenshot for another app after a storage permission check.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.CsvUtil;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.view.SmokerBlueTrendView;
import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.smoker.util.SmokerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener itself, so a single onClick switch on view ids serves the two day
 * arrows, the all toggle and the three channel chips.
 */
public class SmokerChartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for the handler. Codes 1 to 4 run the download in that order, with 2 and 3
     * repeated once per channel; 5 only refreshes the loading dialog's text.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_GET_LENGTH = 2;
    private static final int BLUETOOTH_GET_DATA = 3;
    private static final int BLUETOOTH_GET_DATA_DONE = 4;
    private static final int BLUETOOTH_UPDATE_PROGRESS = 5;
    private ImageView iconImage;
    private ImageView emptyImage;
    private ImageView rightImage;
    private ImageView leftImage;
    private TextView nameText;
    private TextView highText;
    private TextView currentText;
    private TextView curUnitText;
    private TextView dateText;
    private TextView allText;
    private ImageView probeImage1;
    private TextView probeText2;
    private TextView probeText3;
    private LinearLayout infoLayout;

    /**
     * One list per channel, in download order, so index dataProbeNum - 1 is the list built for
     * that channel. Each list first holds the history slots, then the live fff2 samples appended
     * to it.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    /**
     * Selected channel, 1-based; setData, initTrend and shareExcel read the probe bean and the
     * history list at index probeNum - 1.
     */
    private int probeNum;
    /**
     * Index of the device in SmartApplication.bleDeviceBeans, taken from the intent; the handler
     * drops every message once the list no longer reaches it.
     */
    private int position;
    private LinearLayout presetLayout;
    private LinearLayout noPresetLayout;
    private LinearLayout noCurrentLayout;
    private RelativeLayout currentLayout;
    private SmokerBlueTrendView trendView;
    private RelativeLayout bgLayout;
    /**
     * Path of the last file written for sharing; only this one file is deleted in onDestroy.
     */
    private String sharePath = null;

    /**
     * True while the chart shows all channels together; the chips then all look checked and the
     * share sheet hides the CSV option.
     */
    private boolean isAll = false;
    private LoadingDialog loadingDialog;

    /**
     * Found in the fff0 service by initBluetoothData: fff6 delivers the history packets, fff8
     * takes the command bytes and fff2 is read for current values.
     */
    private BluetoothGattCharacteristic f6NotifyCharacteristic, f8WriteCharacteristic, f2ReadCharacteristic;

    /**
     * Preset icons and names, both indexed by a probe's icon index and filled in onCreate.
     */
    private int[] images;
    private String[] names;
    /**
     * Day currently shown; the arrows move it by one day, and samples are matched to it through
     * beginSdf.
     */
    private Calendar calendar;
    /**
     * yyyyMMdd key, used to test whether a sample falls on the shown day and to build the day's
     * start string for the trend view.
     */
    private SimpleDateFormat beginSdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Colour strings indexed by probe number minus 1, passed to the trend view.
     */
    private String[] colors;
    /**
     * Slot counts from the current channel's header. While both are zero, the next fff6 packet is
     * parsed as a header; BLUETOOTH_GET_LENGTH sets both back to zero before each channel.
     */
    private int fiveMinDataCount;
    private int fiveSecDataCount;
    /**
     * Channel being downloaded, 1 to 3; it becomes 4 once channel 3 is complete.
     */
    private int dataProbeNum;
    /**
     * Download progress of the current channel in percent. It can go past 100 and is clamped only
     * when shown.
     */
    private double progress;
    /**
     * Taken once, when notifications are switched on. Every channel's slot times are counted
     * backwards from it.
     */
    private long endTime;
    /**
     * Runs the download steps on the looper of the thread that builds the activity, which is the
     * main thread. BLE callbacks hand work over by posting messages, with fixed delays between
     * steps.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If the device list no longer reaches position, every message is dropped. This also
            // ends the chain, because each step is posted by the one before it.
            if (position >= SmartApplication.bleDeviceBeans.size()) {
                return false;
            }
            switch (msg.what) {
                case BLUETOOTH_SET_NOTIFY:
                    // Notifications are switched on locally and by writing the enable value to
                    // every descriptor of fff6. The first length request is posted 400 ms later
                    // whether or not this succeeded.
                    if (SmartApplication.mBLE.setCharacteristicNotification(f6NotifyCharacteristic, true)) {
                        List<BluetoothGattDescriptor> list = f6NotifyCharacteristic.getDescriptors();
                        if (list != null && list.size() > 0) {
                            for (BluetoothGattDescriptor d : list) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(d);
                            }
                        }
                    }
                    dataProbeNum = 1;
                    Message m = new Message();
                    m.what = BLUETOOTH_GET_LENGTH;
                    m.obj = dataProbeNum;
                    handler.sendMessageDelayed(m, 400);

                    // endTime is set once here, before any header arrives, so all three channels
                    // count back from the same end point.
                    endTime = System.currentTimeMillis();
                    break;
                case BLUETOOTH_GET_LENGTH:
                    // Clearing both counts makes the reply to this request parse as a header, and
                    // progress restarts for the new channel.
                    progress = 0.0;
                    fiveMinDataCount = 0;
                    fiveSecDataCount = 0;
                    int number = (int) msg.obj;
                    // The command is one byte equal to twice the channel number, followed by four
                    // zero bytes: channel 1 gives 0200000000 and channel 3 gives 0600000000. The
                    // channel here is only ever 1 to 3, so the string is always ten hex digits.
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (number * 2) + "00000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    break;
                case BLUETOOTH_GET_DATA:
                    int number1 = (int) msg.obj;
                    // The data request uses the odd value one below the length request: channel 1
                    // sends 0100000000 and channel 2 sends 0300000000.
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (number1 * 2 - 1) + "00000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    break;
                case BLUETOOTH_GET_DATA_DONE:
                    // Drops every slot whose value is 6000 or more from each list. j is stepped
                    // back after a removal so that the element shifted into that index is checked
                    // too.
                    for (int i = 0; i < historyBeans.size(); i++) {
                        for (int j = 0; j < historyBeans.get(i).size(); j++) {
                            if (historyBeans.get(i).get(j).getDpValue() >= 6000) {
                                historyBeans.get(i).remove(j);
                                j--;
                            }
                        }
                    }
                    // The first done step closes the loading dialog; later passes through the
                    // five-second loop find it already hidden.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // setData redraws with the filtered lists, then reading fff2 starts the live
                    // loop: its reply adds samples and posts this message again five seconds
                    // later, so the filter and the redraw repeat on every cycle.
                    setData();
                    SmartApplication.mBLE.readCharacteristic(f2ReadCharacteristic);
                    break;
                case BLUETOOTH_UPDATE_PROGRESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        // Both values are clamped only for this text. For example, with 30 slots
                        // each packet adds 30, so the fourth packet would read 120 and is shown as
                        // 100.
                        if (progress > 100.0) {
                            progress = 100.0;
                        }
                        if (dataProbeNum > 3) {
                            dataProbeNum = 3;
                        }
                        // Channel 1 is labelled Stove; channels 2 and 3 are labelled Probe1 and
                        // Probe2.
                        if (dataProbeNum == 1) {
                            loadingDialog.setDialogText("Stove " + (int) progress + "%");
                        } else {
                            loadingDialog.setDialogText("Probe" + (dataProbeNum - 1) + " " + (int) progress + "%");
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Receives GATT values from the shared BLE object. fff6 values drive the history download;
     * fff2 values give the live samples.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Values are handled as a hex string, two characters per byte. Multi-byte numbers are
            // little-endian, so each field swaps its two byte pairs before parsing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String xl_data = StringUtils.bytesToHexString(characteristic.getValue());
                if (xl_data == null) {
                    return;
                }
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName() + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + xl_data);
                if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    // Both counts zero means a header is expected. Bytes 0-1 give fiveMinDataCount
                    // and bytes 2-3 give fiveSecDataCount; for example, 0a001400 gives 000a = 10
                    // and 0014 = 20.
                    if (fiveMinDataCount == 0 && fiveSecDataCount == 0) {
                        // A header shorter than 4 bytes is ignored and the counts stay zero, so
                        // the next packet is again tried as a header.
                        if (xl_data.length() < 8) {
                            return;
                        }
                        String fiveMinString = xl_data.substring(2, 4) + xl_data.substring(0, 2);
                        String fiveSecString = xl_data.substring(6, 8) + xl_data.substring(4, 6);
                        fiveMinDataCount = Integer.valueOf(fiveMinString, 16);
                        fiveSecDataCount = Integer.valueOf(fiveSecString, 16);
                        // Continuing the example: beginTime = endTime - 20 * 5000 - 10 * 150000 =
                        // endTime - 1,600,000 ms. The 10 slots are 150 s apart and the 20 after
                        // them 5 s apart, so the last slot lands 5 s before endTime.
                        long beginTime = endTime - fiveSecDataCount * 5 * 1000 - fiveMinDataCount * 150 * 1000;
                        ArrayList<HistoryBean> list = new ArrayList<>();
                        // Slots are created holding only a time and a channel. Their values arrive
                        // in later packets and are written by index.
                        for (int i = 0; i < fiveMinDataCount; i++) {
                            HistoryBean historyBean = new HistoryBean();
                            historyBean.setDateline(beginTime + 150 * 1000 * i);
                            historyBean.setDpId(dataProbeNum);
                            list.add(historyBean);
                        }
                        for (int i = 0; i < fiveSecDataCount; i++) {
                            HistoryBean historyBean = new HistoryBean();
                            historyBean.setDateline(beginTime + 150 * 1000 * fiveMinDataCount + i * 5 * 1000);
                            historyBean.setDpId(dataProbeNum);
                            list.add(historyBean);
                        }
                        // Lists are appended in download order, which keeps index dataProbeNum - 1
                        // pointing at this list.
                        historyBeans.add(list);
                        Message message = new Message();
                        message.what = BLUETOOTH_GET_DATA;
                        message.obj = dataProbeNum;
                        handler.sendMessageDelayed(message, 200);
                    } else {
                        // Packets that are too short, or arrive before a list exists for
                        // dataProbeNum, are ignored. Right after a channel completes, dataProbeNum
                        // already points one past the lists, so a stray packet before the next
                        // header is discarded here.
                        if (xl_data.length() < 4 || dataProbeNum < 1 || dataProbeNum > historyBeans.size()) {
                            return;
                        }
                        // Each packet is counted as nine slots, so it adds 9 * 100 / total
                        // percent; with 10 + 20 slots, every packet adds 30.
                        progress = progress + 900.0 / (fiveSecDataCount + fiveMinDataCount);
                        handler.sendEmptyMessage(BLUETOOTH_UPDATE_PROGRESS);
                        String number = xl_data.substring(2, 4) + xl_data.substring(0, 2);
                        int bagNumber = Integer.valueOf(number, 16);
                        // Each packet carries up to nine little-endian values after the packet number;
                        // numbers above 0xFF00 address the five-second samples.
                        int indexSize;
                        int tempSize;
                        // Worked with 10 and 20 slots: packet 2 covers indexes 9 to 17, cut down
                        // to 9; packet 0xFF03 gives bagIndex 3 and covers 28 to 36, cut down to
                        // 29, the last index.
                        if (bagNumber > 0xFF00) {
                            int bagIndex = bagNumber - 0xFF00;
                            indexSize = fiveMinDataCount + (bagIndex - 1) * 9;
                            tempSize = fiveMinDataCount + bagIndex * 9 - 1;
                            if (tempSize > fiveMinDataCount + fiveSecDataCount - 1) {
                                tempSize = fiveMinDataCount + fiveSecDataCount - 1;
                            }
                        } else {
                            indexSize = (bagNumber - 1) * 9;
                            tempSize = bagNumber * 9 - 1;
                            if (tempSize > fiveMinDataCount - 1) {
                                tempSize = fiveMinDataCount - 1;
                            }
                        }
                        // Packet number 0 gives a start of -9 and is rejected. The string must
                        // hold the 2-byte number plus 2 bytes per slot: for indexes 28 and 29 that
                        // is (29 - 28 + 2) * 4 = 12 hex digits.
                        if (indexSize < 0 || xl_data.length() < (tempSize - indexSize + 2) * 4) {
                            return;
                        }
                        for (int i = 0; i < tempSize - indexSize + 1; i++) {
                            // Slot i of the packet is hex digits 4 + 4i up to 8 + 4i,
                            // byte-swapped; for example, 2c01 becomes 012c = 300.
                            String numberTemp = xl_data.substring(i * 4 + 4, (i + 1) * 4 + 4);
                            int numberTemp2 = Integer.valueOf(numberTemp.substring(2, 4) + numberTemp.substring(0, 2), 16);
                            historyBeans.get(dataProbeNum - 1).get(i + indexSize).setDpValue(numberTemp2);
                        }
                        // A channel counts as complete when a packet reaches its last slot index;
                        // this check looks only at that packet. Next comes either the following
                        // channel's length request or, after channel 3, the done step, each 200 ms
                        // later.
                        if (tempSize == historyBeans.get(dataProbeNum - 1).size() - 1) {
                            dataProbeNum++;
                            if (dataProbeNum > 3) {
                                handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DATA_DONE, 200);
                            } else {
                                progress = 0.0;
                                Message message = new Message();
                                message.what = BLUETOOTH_GET_LENGTH;
                                message.obj = dataProbeNum;
                                handler.sendMessageDelayed(message, 200);
                            }
                        }
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000fff2")) {
                    // The fff2 value holds one 2-byte little-endian reading per channel, in
                    // channel order. The channel is taken from the dpId of each list's first slot,
                    // so an empty list gets no live sample.
                    for (int i = 0; i < historyBeans.size(); i++) {
                        if (historyBeans.get(i).size() > 0) {
                            int dpNum = historyBeans.get(i).get(0).getDpId();
                            if (dpNum < 1 || xl_data.length() < dpNum * 4) {
                                continue;
                            }
                            HistoryBean historyBean = new HistoryBean();
                            historyBean.setDpId(dpNum);
                            historyBean.setDateline(System.currentTimeMillis());
                            // Channel 2 reads hex digits 4 to 8; for example, 5208 swaps to 0852 =
                            // 2130. A value too short for a channel skips only that channel.
                            String temp222 = xl_data.substring((dpNum - 1) * 4, dpNum * 4);
                            int temp22 = Integer.valueOf(temp222.substring(2, 4) + temp222.substring(0, 2), 16);
                            historyBean.setDpValue(temp22);
                            historyBeans.get(i).add(historyBean);
                        }
                    }
                    // Posting the done step here closes the loop started in
                    // BLUETOOTH_GET_DATA_DONE. fff2 is then read every five seconds plus the read
                    // round trip, until onDestroy removes pending messages.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DATA_DONE, 5000);
                }
            }
        }

        // Write confirmations are not used; each step is paced by fixed delays and by the replies
        // on fff6.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_chart);
        // The twelve icons line up with names at indexes 0 to 10; index 11 is the custom icon,
        // used for any preset above 10.
        images = new int[]{R.mipmap.icon_bbq_bull,
                R.mipmap.icon_bbq_calf,
                R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig,
                R.mipmap.icon_bbq_chicken,
                R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish,
                R.mipmap.icon_bbq_hamburger,
                R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire,
                R.mipmap.icon_bbq_pot,
                R.mipmap.icon_bbq_custom
        };
        names = new String[]{"Beef",
                "Veal",
                "Lamb",
                "Pork",
                "Chicken",
                "Turkey",
                "Fish",
                "Hamburger",
                "BBQ Smoke",
                "Hot Smoke",
                "Cold Smoke",};

        // The dialog stays up until BLUETOOTH_GET_DATA_DONE dismisses it, and shows per-channel
        // progress text meanwhile.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending download steps and the five-second fff2 loop are dropped first, so no step runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        // fff8 is set only if discovery found it.
        if (f8WriteCharacteristic != null) {
            // Writes command 07 followed by four zero bytes, in the same five-byte form as the
            // length and data requests.
            f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0700000000"));
            SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
        }
        // This screen's listener is taken off the shared BLE object; the screen shown next may
        // already have set its own.
        if (SmartApplication.mBLE != null) {
            if (SmartApplication.mBLE.getOnDataAvailableListener() == mOnDataAvailable) {
                SmartApplication.mBLE.setOnDataAvailableListener(null);
            }
        }
        // The last shared file is deleted when the screen goes away, as the share target may read
        // it after the chooser returns.
        if (sharePath != null) {
            File f = new File(sharePath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sharing starts with a storage permission check; the share sheet opens at once if write
     * access is already granted or the platform has no runtime permissions.
     */
    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Binds the views. Only the two arrows, the all toggle and the three chips get this activity
     * as click listener.
     */
    private void initViews() {
        iconImage = findViewById(R.id.iv_smoker_graph_icon);
        emptyImage = findViewById(R.id.iv_smoker_graph_empty);
        rightImage = findViewById(R.id.iv_smoker_graph_arrow_right);
        leftImage = findViewById(R.id.iv_smoker_graph_arrow_left);
        nameText = findViewById(R.id.tv_smoker_graph_name);
        highText = findViewById(R.id.tv_smoker_graph_high);
        currentText = findViewById(R.id.tv_graph_current_temp);
        curUnitText = findViewById(R.id.tv_graph_current_unit);
        dateText = findViewById(R.id.tv_smoker_graph_date);
        allText = findViewById(R.id.tv_graph_probe_all);
        probeImage1 = findViewById(R.id.tv_graph_probe1);
        probeText2 = findViewById(R.id.tv_graph_probe2);
        probeText3 = findViewById(R.id.tv_graph_probe3);
        infoLayout = findViewById(R.id.ll_graph_probe_info);
        noPresetLayout = findViewById(R.id.ll_smoker_graph_no_preset);
        presetLayout = findViewById(R.id.ll_smoker_graph_preset);
        noCurrentLayout = findViewById(R.id.ll_smoker_graph_no_current);
        currentLayout = findViewById(R.id.rl_smoker_graph_current_temp);
        trendView = findViewById(R.id.smoker_graph_trend);
        bgLayout = findViewById(R.id.smoker_background1);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        allText.setOnClickListener(this);
        probeImage1.setOnClickListener(this);
        probeText2.setOnClickListener(this);
        probeText3.setOnClickListener(this);
    }

    private void initData() {
        // Both extras default to 0. probeNum is used as index probeNum - 1 throughout, so callers
        // pass a 1-based channel.
        position = getIntent().getIntExtra("position", 0);
        probeNum = getIntent().getIntExtra("probeNum", 0);
        // colors is filled by each probe's own number, so probe numbers must run from 1 to the
        // probe count; probes numbered 3, 1, 2 in list order fill indexes 2, 0, 1.
        colors = new String[SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size()];
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
            colors[SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() - 1] = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor();
        }
        calendar = Calendar.getInstance();

        // The listener is registered before the chain starts. setData then runs at once with no
        // history yet, so the chart first shows the empty image.
        initBlueTooth();
        setData();
    }

    private void setData() {
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(currentDate.format(calendar.getTime()));
        // The bean is taken by list position probeNum - 1, not by matching its getProbeNum value.
        ProbeBean probeBean = SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1);

        // Channel 1 shows the grill size text and chart image from SmokerHelper; the other
        // channels show their preset.
        if (probeNum == 1) {
            nameText.setText(SmokerHelper.TEXTS[probeBean.getGrillSize()]);
            iconImage.setImageResource(SmokerHelper.CHART_IMAGES[probeBean.getGrillSize()]);
            nameText.setTextColor(this.getResources().getColor(R.color.normalBlack));
        } else {
            if (probeBean.getIconIndex() >= 0) {
                // Presets above 10 are custom: the stored name is decoded and the part before the
                // first #^# separator is shown, with the custom icon.
                if (probeBean.getIconIndex() > 10) {
                    String Tempname = probeBean.getName();
                    String temname = StringUtils.decode(Tempname);
                    String[] names1 = temname.split("#\\^#");
                    nameText.setText(names1[0]);
                    iconImage.setImageResource(images[11]);
                } else {
                    nameText.setText(names[probeBean.getIconIndex()]);
                    iconImage.setImageResource(images[probeBean.getIconIndex()]);
                }
                nameText.setTextColor(this.getResources().getColor(R.color.normalBlack));
            } else {
                // A negative icon index means no preset: a placeholder name in the divider colour
                // and the no-preset icon.
                nameText.setText(getString(R.string.device_bbq_no_settings));
                nameText.setTextColor(this.getResources().getColor(R.color.dividingLineColor));
                iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
            }
        }
        // The code treats current readings as tenths of a degree Fahrenheit and converts only for
        // display. Example currentTemp 2125: ℉ shows (int)(212.5 + 0.5) = 213; ℃ shows
        // (int)((212.5 - 32) / 1.8 + 0.5) = 100.
        if (probeBean.getUnit().equals("℉")) {
            int high = probeBean.getHighTemp();
            highText.setText(high + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);

            // A current reading of 60000 or more is treated as no reading: the value block is
            // hidden and dashes are set.
            if (probeBean.getCurrentTemp() < 60000) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                currentText.setText(((int) (probeBean.getCurrentTemp() / 10.0 + 0.5)) + "");
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        } else if (probeBean.getUnit().equals("℃")) {
            int high = probeBean.getHighTemp();
            // The high target is converted as whole degrees Fahrenheit, without dividing by 10:
            // 225 becomes (int)((225 - 32) / 1.8 + 0.5) = 107.
            highText.setText(((int) ((high - 32) / 1.8 + 0.5)) + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            if (probeBean.getCurrentTemp() < 60000) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                currentText.setText((int) ((probeBean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5) + "");
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }
        // With a unit other than ℉ or ℃, the high and current views keep their earlier content and
        // only the unit label changes.
        curUnitText.setText(probeBean.getUnit());

        initProbeNumber();
        initTrend();
    }

    /**
     * Acts only in single-channel mode. The chosen chip gets its checked background tinted with
     * the probe's colour and is disabled so it cannot be picked again; the other two are enabled.
     */
    private void initProbeNumber() {
        if (!isAll) {
            if (probeNum == 1) {
                probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            // The cast needs the chip background to be a GradientDrawable.
                            // Color.parseColor throws on a colour string it does not accept.
                            GradientDrawable myGrad = (GradientDrawable) probeImage1.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(true);
                probeText2.setTextColor(this.getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(this.getResources().getColor(R.color.grayWordColor1));
                probeImage1.setEnabled(false);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);
            } else if (probeNum == 2) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            GradientDrawable myGrad = (GradientDrawable) probeText2.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(false);
                probeText2.setTextColor(this.getResources().getColor(R.color.normalWhite));
                probeText3.setTextColor(this.getResources().getColor(R.color.grayWordColor1));
                probeImage1.setEnabled(true);
                probeText2.setEnabled(false);
                probeText3.setEnabled(true);
            } else if (probeNum == 3) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            GradientDrawable myGrad = (GradientDrawable) probeText3.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(false);
                probeText2.setTextColor(this.getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(this.getResources().getColor(R.color.normalWhite));
                probeImage1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(false);
            }
        }
    }

    private void initTrend() {
        // No lists yet means the download has not produced anything, so the empty image is shown.
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (isAll) {
                // All mode passes 0 as the channel, together with every list; the unit and the
                // high value still come from the selected probe. The day start goes in as the
                // shown day's yyyyMMdd followed by 000000.
                trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                        StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, 0,
                        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
            } else {
                if (probeNum == 1) {
                    // Channel 1's list exists whenever historyBeans is non-empty. The chart is
                    // drawn only if at least one sample's yyyyMMdd equals the shown day.
                    boolean hasValue = false;
                    for (int i = 0; i < historyBeans.get(probeNum - 1).size(); i++) {
                        if (beginSdf.format(historyBeans.get(probeNum - 1).get(i).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                            hasValue = true;
                            break;
                        }
                    }
                    if (!hasValue) {
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        trendView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                                StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, probeNum,
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
                    }
                } else if (probeNum == 2) {
                    boolean hasValue = false;
                    // A chip click during the download can reach here while only some lists exist,
                    // so channel 2 needs at least two lists before its list is read.
                    if (probeNum <= historyBeans.size()) {
                        for (int i = 0; i < historyBeans.get(probeNum - 1).size(); i++) {
                            if (beginSdf.format(historyBeans.get(probeNum - 1).get(i).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                                hasValue = true;
                                break;
                            }
                        }
                    }
                    if (!hasValue) {
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        trendView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                                StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, probeNum,
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
                    }
                } else if (probeNum == 3) {
                    boolean hasValue = false;
                    if (probeNum <= historyBeans.size()) {
                        for (int i = 0; i < historyBeans.get(probeNum - 1).size(); i++) {
                            if (beginSdf.format(historyBeans.get(probeNum - 1).get(i).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                                hasValue = true;
                                break;
                            }
                        }
                    }
                    if (!hasValue) {
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        trendView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                                StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, probeNum,
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
                    }
                }
            }
        }
    }

    private void initBlueTooth() {
        // The listener is set before any command is written, so replies to the chain reach this
        // screen.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    private void initBluetoothData() {
        // Uses the static service list in StringUtils. If it is null or lacks any of fff6, fff8
        // and fff2, no download starts, and the loading dialog stays shown, since only
        // BLUETOOTH_GET_DATA_DONE dismisses it.
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService bluetoothGattService : StringUtils.gattlist) {
                if (bluetoothGattService.getUuid().toString().startsWith("0000fff0")) {
                    List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                            f6NotifyCharacteristic = characteristic;
                        } else if (characteristic.getUuid().toString().startsWith("0000fff8")) {
                            f8WriteCharacteristic = characteristic;
                        } else if (characteristic.getUuid().toString().startsWith("0000fff2")) {
                            f2ReadCharacteristic = characteristic;
                        }
                    }
                    // The chain is posted only once all three characteristics have been seen.
                    if (f6NotifyCharacteristic != null && f8WriteCharacteristic != null && f2ReadCharacteristic != null) {
                        handler.sendEmptyMessage(BLUETOOTH_SET_NOTIFY);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_smoker_graph_arrow_right:
                // The calendar is lenient, so day plus or minus one rolls over month and year
                // boundaries; for example, 31 January plus one becomes 1 February.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
                setData();
                break;
            case R.id.iv_smoker_graph_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
                setData();
                break;
            case R.id.tv_graph_probe_all:
                // hasValue becomes true if any sample in any list falls on the shown day. The
                // break leaves only the inner loop, which is enough for this flag.
                boolean hasValue = false;
                for (int i = 0; i < historyBeans.size(); i++) {
                    for (int j = 0; j < historyBeans.get(i).size(); j++) {
                        if (beginSdf.format(historyBeans.get(i).get(j).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                            hasValue = true;
                            break;
                        }
                    }
                }
                // Leaving all mode restores the chip states through initProbeNumber and redraws
                // the selected channel. The chart is redrawn only when the day has data; otherwise
                // it keeps its current content.
                if (isAll) {
                    isAll = false;
                    bgLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);

                    initProbeNumber();
                    if (hasValue) {
                        trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                                StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, probeNum,
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
                    }
                } else {
                    // Entering all mode hides the background (INVISIBLE keeps its space) and the
                    // info block, and shows all three chips checked with their probe colours. The
                    // chart is redrawn with channel 0, meaning all channels.
                    isAll = true;
                    bgLayout.setVisibility(View.INVISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);

                    probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
                    probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                    probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);

                    for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 1) {
                            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                                GradientDrawable myGrad = (GradientDrawable) probeImage1.getBackground();
                                myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            }
                        } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 2) {
                            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                                GradientDrawable myGrad = (GradientDrawable) probeText2.getBackground();
                                myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            }
                        } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == 3) {
                            if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                                GradientDrawable myGrad = (GradientDrawable) probeText3.getBackground();
                                myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            }
                        }
                    }

                    probeImage1.setSelected(true);
                    probeText2.setTextColor(this.getResources().getColor(R.color.normalWhite));
                    probeText3.setTextColor(this.getResources().getColor(R.color.normalWhite));

                    if (hasValue) {
                        trendView.setValue(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit(),
                                StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans, 0,
                                SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp() / 10, colors, true);
                    }
                }
                break;
            case R.id.tv_graph_probe1:
                // Sets probeNum, marks this chip checked and tinted, and leaves all mode. setData
                // then redraws the header and chart, and sets the chip states again through
                // initProbeNumber.
                probeNum = 1;
                probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            GradientDrawable myGrad = (GradientDrawable) probeImage1.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(true);
                probeImage1.setEnabled(false);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);

                if (isAll) {
                    isAll = false;
                    bgLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                }
                setData();
                break;
            case R.id.tv_graph_probe2:
                // Same steps as the channel 1 chip, with the check1 background on chip 2.
                probeNum = 2;
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            GradientDrawable myGrad = (GradientDrawable) probeText2.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(false);
                probeImage1.setEnabled(true);
                probeText2.setEnabled(false);
                probeText3.setEnabled(true);

                if (isAll) {
                    isAll = false;
                    bgLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                }
                setData();
                break;
            case R.id.tv_graph_probe3:
                // Same steps as the channel 1 chip, with the check2 background on chip 3.
                probeNum = 3;
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);

                for (int i = 0; i < SmartApplication.bleDeviceBeans.get(position).getProbeBeans().size(); i++) {
                    if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getProbeNum() == probeNum) {
                        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor() != null) {
                            GradientDrawable myGrad = (GradientDrawable) probeText3.getBackground();
                            myGrad.setColor(Color.parseColor(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(i).getColor()));
                            break;
                        }
                    }
                }

                probeImage1.setSelected(false);
                probeImage1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(false);

                if (isAll) {
                    isAll = false;
                    bgLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                }
                setData();
                break;
        }
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission, write access, is checked; having it is enough to open the
            // share sheet.
            if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            } else {
                // Request code 0 is the one matched in onRequestPermissionsResult.
                requestPermissions(permissions, 0);
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read. If it was denied, nothing happens and share must be
        // tapped again.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    private void showShareGraphDialog() {
        // Bottom sheet with three options. The CSV option is hidden in all mode because the CSV
        // covers only the selected channel's list.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View v = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }

        // Each option dismisses the sheet before acting.
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareExcel();
            }
        });

        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });
        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String dateTime = formatter.format(date);
        // The file goes to the root of external storage, named
        // history_probe_<channel>_<yyyyMMddHHmmss>.csv.
        sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "history_probe_" + probeNum + "_" + dateTime + ".csv";
        if (historyBeans.get(probeNum - 1) == null) {
            return;
        }
        // Writes the selected channel's list, live samples included, using the unit of the device
        // bean rather than the probe bean.
        CsvUtil.smokerBleWriteCsvFile(historyBeans.get(probeNum - 1),
                SmartApplication.bleDeviceBeans.get(position).getUnit(), sharePath, true);
        if (sharePath != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri uri1;
            File imageFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                uri1 = FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", imageFile);
            } else {
                uri1 = Uri.fromFile(imageFile);

            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri1);
            sendIntent.setType("*/*");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share history file");
            // The chooser starts only if some app handles the send intent; otherwise nothing
            // visible happens.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(shareIntent, 15);
            }
        }
    }

    private void shareImage() {
        // The decor view's drawing cache gives a bitmap of the whole window, header and chart
        // included.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String dateTime = formatter.format(date);
        // Write errors are caught and ignored; the share below still runs with the new path.
        if (bitmap != null) {
            try {
                sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "graph_" + dateTime + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
        // When the bitmap is null, no file is written and sharePath keeps its earlier value; if
        // that is null, nothing is shared.
        if (sharePath != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri uri1;
            File imageFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                uri1 = FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", imageFile);
            } else {
                uri1 = Uri.fromFile(imageFile);

            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri1);
            sendIntent.setType("image/*");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share screen shot");
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(shareIntent, 15);
            }
        }
    }
}
