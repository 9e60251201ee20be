/*
 * Shows a temperature history chart for one smoker device, picked by the "position" extra. When
 * that device is connected, the screen first downloads the device's stored history over GATT. One
 * Handler drives the download: initBluetoothData finds the fff6, fff8 and fff9 characteristics,
 * BLUETOOTH_SET_NOTIFY turns on fff6 notifications, and each fff6 reply posts the next step
 * (length request, chunk request, retry, done or error). Downloaded series collect in deviceDatas,
 * are saved as JSON in a per-address DbHelper table, and are then reloaded into historyBeans.
 * setData, initProbeNumber and initTrend draw historyBeans for the selected probe or all probes on
 * the chosen day. After the download, further fff6 values are appended as live points, and the
 * screen can share the current series as CSV or the window as PNG.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.HistoryTrendView;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.database.DbHelper;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.SmokerDateTimeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields shared by click handlers, the GATT listener and the handler. The
 * handler is built in a field initializer, so its messages run on the thread that creates the
 * activity.
 */
public class SmokerChartActivity extends BaseActivity implements View.OnClickListener {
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
    private LinearLayout noPresetLayout;
    private LinearLayout presetLayout;
    private LinearLayout noCurrentLayout;
    private RelativeLayout currentLayout;
    private HistoryTrendView trendView;
    private RelativeLayout bgLayout;
    private TextView searchText;
    private RelativeLayout searchLayout;
    /**
     * Index into SmartApplication.bleDeviceBeans. The handler and initData compare it against the
     * list size before using it.
     */
    private int position;
    /**
     * Series shown on the chart, one list per probe. initTrend reads the series for probe n at
     * index n - 1. It is replaced from the database by getHistoryToDB and grows with live points
     * in the fff6 listener.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<ArrayList<HistoryBean>>();
    /**
     * Selected probe, 1 to 3. Probe 1 is labelled from the grill-size tables in setData, the
     * others from their icon settings.
     */
    private int probeNum;
    private SmokerProbeBean probeBean;
    private boolean is24Hour;
    private String unit;
    /**
     * Probe colours indexed by probe number minus one. They are filled in initData and handed to
     * the trend view.
     */
    private String[] colors;
    private int[] images;
    private Calendar calendar;
    /**
     * True while every probe is charted together. This hides the info panel and the CSV share
     * option.
     */
    private boolean isAll = false;
    /**
     * Path of the last file written for sharing. It is null when the last image write failed.
     */
    private String sharePath = null;
    /**
     * Download buffer, one list per probe in the order probes are fetched (1, 2, 3). Timestamps
     * are created when a length reply arrives, and values are filled in as chunks come back.
     */
    private ArrayList<ArrayList<HistoryBean>> deviceDatas = new ArrayList<ArrayList<HistoryBean>>();
    private BluetoothGattCharacteristic f6NotifyCharacteristic, f8WriteCharacteristic, f9WriteCharacteristic;
    private DbHelper dbHelper;
    /**
     * Probe currently being downloaded. Values 1 to 3 take the download branch of the fff6
     * listener. Anything above 3, reached after the last probe or forced to 4 by
     * BLUETOOTH_DATA_ERROR, makes fff6 values count as live readings.
     */
    private int dataProbeNum;
    /**
     * Sample counts from the length reply. -1 means no length request has been sent yet, and the
     * listener ignores fff6 values. 0 and 0 means a length request is outstanding.
     */
    private int fiveMinDataCount = -1;
    private int fiveSecDataCount = -1;
    /**
     * Download percentage for the current probe. It is reset per probe and capped at 100 only when
     * shown.
     */
    private double progress;
    /**
     * Time taken when notifications are enabled. Every downloaded timestamp is counted backwards
     * from it.
     */
    private long endTime;
    /**
     * Day key used to test whether a point falls on the chosen calendar day.
     */
    private SimpleDateFormat beginSdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Handler message codes. The numeric values only need to be distinct.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_GET_LENGTH = 2;
    private static final int BLUETOOTH_GET_DATA = 3;
    private static final int BLUETOOTH_GET_DATA_DONE = 4;
    private static final int BLUETOOTH_UPDATE_PROGRESS = 5;
    private static final int BLUETOOTH_GET_DATA_TIMEOUT = 6;
    private static final int BLUETOOTH_DATA_ERROR = 7;
    private static final int BLUETOOTH_UPDATE_CHART = 8;
    /**
     * False until the first fff6 value after the download. That value is skipped, and later values
     * are appended to the chart.
     */
    private boolean isF8Notify;
    /**
     * Number of chunks expected for the current probe (minute chunks plus second chunks).
     */
    private int dataSize;
    /**
     * Keys of chunks not yet received, in the hex form a chunk reply starts with. A chunk's key is
     * removed when it arrives, and the BLUETOOTH_GET_DATA_TIMEOUT retry re-requests the first key
     * left.
     */
    private ArrayList<String> minLostList = new ArrayList<String>();
    private ArrayList<String> secLostList = new ArrayList<String>();
    /**
     * Chunk counts for the minute and second series. Each chunk holds up to 9 samples.
     */
    private int minLostSize;
    private int secLostSize;
    /**
     * Calendar time saved before the date dialog opens, so Cancel can restore it.
     */
    private Date oldDate;

    /**
     * Runs each step of the download and the chart refreshes as a message. The fff6 listener only
     * posts messages here, so each request to the device is written from this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The device list can shrink while messages are queued. If this screen's index is
            // gone, the message is dropped.
            if (position >= SmartApplication.bleDeviceBeans.size())
                return false;
            switch (message.what) {
                // Enables fff6 notifications locally and writes ENABLE_NOTIFICATION_VALUE to each
                // of its descriptors. Whether or not that succeeds, the download is scheduled to
                // start.
                case BLUETOOTH_SET_NOTIFY:
                    if (SmartApplication.mBLE.setCharacteristicNotification(f6NotifyCharacteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = f6NotifyCharacteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    // The download starts at probe 1. endTime is captured now, so the first length
                    // reply can date its samples from this moment.
                    dataProbeNum = 1;
                    isF8Notify = false;
                    Message message1 = new Message();
                    message1.what = BLUETOOTH_GET_LENGTH;
                    message1.obj = dataProbeNum;
                    handler.sendMessageDelayed(message1, 500);
                    endTime = System.currentTimeMillis();
                    break;
                // Resetting both counters to 0 makes the next fff6 reply be parsed as a length
                // header. The request is "0", then twice the probe, then eight zeros: probe 1
                // gives "0200000000" and probe 3 gives "0600000000".
                case BLUETOOTH_GET_LENGTH:
                    progress = 0.00;
                    fiveMinDataCount = 0;
                    fiveSecDataCount = 0;
                    // The probe arrives boxed in message.obj as an Integer.
                    int probe = (int) message.obj;
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + probe * 2 + "00000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    break;
                // Asks for the probe's data. The code is twice the probe minus one, so probe 1
                // sends "0100000000" and probe 2 sends "0300000000".
                case BLUETOOTH_GET_DATA:
                    int probe2 = (int) message.obj;
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (probe2 * 2 - 1) + "00000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    break;
                // Drops samples with a value of 6000 or more from every downloaded series. The k--
                // keeps the index on the element that shifted into the removed slot.
                case BLUETOOTH_GET_DATA_DONE:
                    for (int j = 0; j < deviceDatas.size(); j++) {
                        for (int k = 0; k < deviceDatas.get(j).size(); k++) {
                            if (deviceDatas.get(j).get(k).getDpValue() >= 6000) {
                                deviceDatas.get(j).remove(k);
                                k--;
                            }
                        }
                    }

                    // The order matters: deviceDatas is saved, historyBeans is reloaded from the
                    // saved row, and then the chart is redrawn from it. Only after that is
                    // "0900000000" written to fff8.
                    saveHistoryTpDB();
                    searchLayout.setVisibility(View.GONE);
                    getHistoryToDB();
                    setData(false);
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0900000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    break;
                case BLUETOOTH_UPDATE_PROGRESS:
                    // Progress can pass 100 because each chunk adds a fixed share. It is clamped
                    // only for display.
                    if (progress > 100) {
                        progress = 100;
                    }
                    // Labels follow dataProbeNum: 1 shows "Stove", 2 shows "Probe1", 3 shows
                    // "Probe2". After the last probe it has become 4, which still shows "Probe2".
                    if (dataProbeNum == 1) {
                        searchText.setText("Stove " + (int) progress + "%");
                    } else if (dataProbeNum > 3) {
                        searchText.setText("Probe2 " + (int) progress + "%");
                    } else {
                        searchText.setText("Probe" + (dataProbeNum - 1) + " " + (int) progress + "%");
                    }
                    break;
                // Posted 500 ms after each valid chunk and cancelled by the next fff6 value. If it
                // fires, the first missing chunk is requested again, minute chunks before second
                // chunks. For probe 1, minute key "0100" gives "0201000000" and second key "01"
                // gives "0200000100".
                case BLUETOOTH_GET_DATA_TIMEOUT:
                    int probe3 = (int) message.obj;
                    if (probe3 <= 3) {
                        // If the outstanding count has not dropped below the chunk total, the
                        // download is abandoned as an error.
                        if (minLostList.size() + secLostList.size() >= dataSize) {
                            handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                            return false;
                        }
                        if (minLostList.size() != 0) {
                            f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + probe3 * 2 + minLostList.get(0) + "0000"));
                            SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                        } else if (secLostList.size() != 0) {
                            f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + probe3 * 2 + "0000" + secLostList.get(0) + "00"));
                            SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                        }
                    }
                    break;
                // Stops the download without saving deviceDatas. It hides the overlay, sends the
                // same "0900000000" as the finished path, and sets dataProbeNum to 4 so later fff6
                // values take the live branch.
                case BLUETOOTH_DATA_ERROR:
                    searchLayout.setVisibility(View.GONE);
                    f8WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0900000000"));
                    SmartApplication.mBLE.writeCharacteristic(f8WriteCharacteristic);
                    dataProbeNum = 4;
                    Toast.makeText(SmokerChartActivity.this, "Data Error", Toast.LENGTH_SHORT).show();
                    break;
                // Live update: removes values of 6000 or more from historyBeans, then redraws with
                // isBluetoothUpdate true so initTrend calls refreshLine rather than setValue.
                case BLUETOOTH_UPDATE_CHART:
                    for (int j = 0; j < historyBeans.size(); j++) {
                        for (int k = 0; k < historyBeans.get(j).size(); k++) {
                            if (historyBeans.get(j).get(k).getDpValue() >= 6000) {
                                historyBeans.get(j).remove(k);
                                k--;
                            }
                        }
                    }
                    setData(true);
                    break;
            }
            // Returning false reports the message as not consumed, so Handler falls through to its
            // own handleMessage.
            return false;
        }
    });

    /**
     * Receives GATT reads from the shared BluetoothLeClass. Only fff6 values are used, and each
     * one advances the download or adds a live point.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String data = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName() + " read "
                        + characteristic.getUuid().toString() + " -> " + data);
                if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    // Any fff6 value cancels the pending chunk retry, including one that is then
                    // rejected below.
                    handler.removeMessages(BLUETOOTH_GET_DATA_TIMEOUT);
                    // Values that arrive before the first length request, while the counters are
                    // still -1, are ignored.
                    if (fiveMinDataCount == -1 || fiveSecDataCount == -1) {
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    if (dataProbeNum <= 3) {
                        // Length reply: the first two bytes are the minute-series count and the
                        // next two the second-series count, each little-endian. For "0a000300",
                        // "0a00" becomes "000a" = 10 and "0300" becomes "0003" = 3.
                        if (fiveMinDataCount == 0 && fiveSecDataCount == 0) {
                            if (data.length() < 8) {
                                handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                                return;
                            }
                            String data1 = data.substring(2, 4) + data.substring(0, 2);
                            String data2 = data.substring(6, 8) + data.substring(4, 6);
                            fiveMinDataCount = Integer.valueOf(data1, 16);
                            fiveSecDataCount = Integer.valueOf(data2, 16);
                            // Minute samples are 150000 ms apart and second samples 5000 ms apart,
                            // and the series ends one step before endTime. With 10 and 3 samples,
                            // the start is endTime - 1515000, and the last point is at endTime -
                            // 5000.
                            long beginTie = endTime - fiveSecDataCount * 5000 - fiveMinDataCount * 150000;
                            // This local list shadows the historyBeans field. It becomes the new
                            // entry in deviceDatas.
                            ArrayList<HistoryBean> historyBeans = new ArrayList<HistoryBean>();
                            for (int k = 0; k < fiveMinDataCount; k++) {
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.setDateline(beginTie + k * 5 * 30000);
                                historyBean.setDpId(dataProbeNum);
                                historyBeans.add(historyBean);
                            }
                            for (int k = 0; k < fiveSecDataCount; k++) {
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.setDateline(beginTie + fiveMinDataCount * 5 * 30000 + k * 5 * 1000);
                                historyBean.setDpId(dataProbeNum);
                                historyBeans.add(historyBean);
                            }
                            // Appended in probe order, so this probe's list sits at dataProbeNum -
                            // 1, which the chunk branch relies on.
                            deviceDatas.add(historyBeans);

                            minLostList.clear();
                            secLostList.clear();
                            // Chunk counts are the sample counts divided by 9, rounded up. 10
                            // minute samples need 2 chunks, and 3 second samples need 1.
                            if (fiveMinDataCount % 9 > 0) {
                                minLostSize = fiveMinDataCount / 9 + 1;
                            } else {
                                minLostSize = fiveMinDataCount / 9;
                            }
                            if (fiveSecDataCount % 9 > 0) {
                                secLostSize = fiveSecDataCount / 9 + 1;
                            } else {
                                secLostSize = fiveSecDataCount / 9;
                            }
                            for (int k = 0; k < minLostSize; k++) {
                                // Minute chunk keys are four hex digits stored byte-swapped, so
                                // they match the first four characters of a chunk reply. For chunk
                                // 1, "0001" is stored as "0100".
                                String hexData = StringUtils.intToHex2(k + 1, 4);
                                minLostList.add(hexData.substring(2, 4) + hexData.substring(0, 2));
                            }
                            for (int k = 0; k < secLostSize; k++) {
                                // Second chunk keys are two hex digits. They are matched against
                                // the first byte of replies whose second byte is "ff".
                                secLostList.add(StringUtils.intToHex2(k + 1, 2));
                            }
                            dataSize = minLostSize + secLostSize;
                            // With no chunks to fetch, this probe is finished at once, and the
                            // next probe's length request (or the done step) follows after 250 ms.
                            if (dataSize == 0) {
                                dataProbeNum++;
                                if (dataProbeNum > 3) {
                                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DATA_DONE, 250);
                                } else {
                                    progress = 0;
                                    Message message1 = new Message();
                                    message1.what = BLUETOOTH_GET_LENGTH;
                                    message1.obj = dataProbeNum;
                                    handler.sendMessageDelayed(message1, 250);
                                }
                                return;
                            }
                            Message message = new Message();
                            message.what = BLUETOOTH_GET_DATA;
                            message.obj = dataProbeNum;
                            handler.sendMessageDelayed(message, 250);
                        } else {
                            // Chunk reply: a two-byte header, then four hex digits per sample. A
                            // second byte of "ff" marks a second-series chunk numbered by the
                            // first byte. Otherwise the header is a little-endian minute-chunk
                            // number.
                            if (data.length() < 4) {
                                handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                                return;
                            }
                            if (data.substring(2, 4).equals("ff")) {
                                int secIndex = Integer.valueOf(data.substring(0, 2), 16);
                                // A chunk number outside 1 to the expected count ends the download
                                // with DATA_ERROR.
                                if (secIndex < 1 || secIndex > secLostSize) {
                                    handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                                    return;
                                }
                            } else {
                                int minIndex = Integer.valueOf(data.substring(2, 4) + data.substring(0, 2), 16);
                                if (minIndex < 1 || minIndex > minLostSize) {
                                    handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                                    return;
                                }
                            }
                            // The retry timer is armed before the chunk is stored. The next fff6
                            // value cancels it, so it fires only if the device goes quiet for 500
                            // ms.
                            Message message = new Message();
                            message.what = BLUETOOTH_GET_DATA_TIMEOUT;
                            message.obj = dataProbeNum;
                            handler.sendMessageDelayed(message, 500);
                            // Each chunk adds 900 / total samples percent, which is the share of 9
                            // samples. With 13 samples each chunk adds about 69%, and the second
                            // chunk reaches 138, which is shown as 100.
                            progress = progress + 900.0 / (fiveSecDataCount + fiveMinDataCount);
                            handler.sendEmptyMessage(BLUETOOTH_UPDATE_PROGRESS);

                            int beginLost = 0;
                            int endLost = 0;
                            // The same header read as one 16-bit number. A second chunk n reads as
                            // 0xff00 + n, for example "02ff" gives 0xff02, so anything above
                            // 0xff00 is a second chunk.
                            int length = Integer.valueOf(data.substring(2, 4) + data.substring(0, 2), 16);
                            if (length > 0xff00) {
                                secLostList.remove(data.substring(0, 2));
                                // Second chunk n covers indices fiveMinDataCount + (n - 1) * 9
                                // onward for 9 samples, clipped to the last sample. With 10 minute
                                // and 3 second samples, chunk 1 covers 10 to 18, clipped to 12.
                                beginLost = fiveMinDataCount + (length - 0xff00 - 1) * 9;
                                endLost = (length - 0xff00 - 1) * 9 + 9 + fiveMinDataCount - 1;
                                if (endLost > fiveMinDataCount + fiveSecDataCount - 1) {
                                    endLost = fiveMinDataCount + fiveSecDataCount - 1;
                                }
                            } else {
                                minLostList.remove(data.substring(0, 4));
                                // Minute chunk n covers (n - 1) * 9 to (n - 1) * 9 + 8, clipped to
                                // fiveMinDataCount - 1. With 10 minute samples, chunk 2 covers 9
                                // to 17, clipped to 9.
                                beginLost = (length - 1) * 9;
                                endLost = (length - 1) * 9 + 9 - 1;
                                if (endLost > fiveMinDataCount - 1) {
                                    endLost = fiveMinDataCount - 1;
                                }
                            }
                            // The reply must hold four hex digits per sample after the header.
                            // Three samples need 4 + 12 = 16 characters, and a shorter reply is
                            // treated as an error.
                            if (beginLost < 0 || data.length() < 4 + (endLost - beginLost + 1) * 4) {
                                handler.removeMessages(BLUETOOTH_GET_DATA_TIMEOUT);
                                handler.sendEmptyMessage(BLUETOOTH_DATA_ERROR);
                                return;
                            }
                            for (int k = 0; k < endLost - beginLost + 1; k++) {
                                // Each sample is a little-endian 16-bit value written into the
                                // timestamp slot made by the length reply.
                                String value = data.substring(4 + k * 4, 4 + (k + 1) * 4);
                                deviceDatas.get(dataProbeNum - 1).get(beginLost + k).setDpValue(Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16));
                            }

                            // When no chunk keys remain, this probe is complete. The next probe's
                            // length request, or the done step after probe 3, follows after 250
                            // ms.
                            if (minLostList.size() == 0 && secLostList.size() == 0) {
                                dataProbeNum++;
                                if (dataProbeNum > 3) {
                                    handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DATA_DONE, 250);
                                } else {
                                    progress = 0;
                                    Message message1 = new Message();
                                    message1.what = BLUETOOTH_GET_LENGTH;
                                    message1.obj = dataProbeNum;
                                    handler.sendMessageDelayed(message1, 250);
                                }
                            }
                        }
                    } else {
                        // Live branch. For each stored series, the probe id of its first point
                        // chooses a four-digit slot in the value: probe 1 reads characters 0 to 4,
                        // probe 2 reads 4 to 8. The decoded value is appended with the current
                        // time. Empty series and values too short for the slot are skipped.
                        if (isF8Notify) {
                            for (int k = 0; k < historyBeans.size(); k++) {
                                if (historyBeans.get(k).size() > 0) {
                                    int probe = historyBeans.get(k).get(0).getDpId();
                                    if (probe < 1 || data.length() < probe * 4) {
                                        continue;
                                    }
                                    HistoryBean bean = new HistoryBean();
                                    bean.setDpId(probe);
                                    bean.setDateline(System.currentTimeMillis());
                                    String value = data.substring((probe - 1) * 4, probe * 4);
                                    bean.setDpValue(Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16));
                                    historyBeans.get(k).add(bean);
                                }
                            }
                            handler.sendEmptyMessage(BLUETOOTH_UPDATE_CHART);
                        } else {
                            isF8Notify = true;
                        }
                    }
                }
            }
        }

        // Write completions need no handling, because each next request is timed by replies and
        // delays rather than by write callbacks.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_chart);
        // Icon table indexed by a probe's icon index minus one. Index 11 is also used for every
        // custom icon index above 11.
        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};
        // Views must be bound before initData, which can show the loading overlay and draw the
        // chart.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued download steps are cancelled first, so no handler step writes to the device after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // If an fff9 characteristic was found, "02" is written to it on the way out.
        if (f9WriteCharacteristic != null) {
            f9WriteCharacteristic.setValue(StringUtils.hexStringToBytes("02"));
            SmartApplication.mBLE.writeCharacteristic(f9WriteCharacteristic);
        }
        if (dbHelper != null) {
            dbHelper.close();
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
            File deleteFile = new File(sharePath);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sharing waits on storage permission. The share dialog opens here when permission is already
     * held, or later from onRequestPermissionsResult.
     */
    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Binds the views and routes the arrows, the date, the "all" button and the three probe
     * buttons to onClick.
     */
    private void initViews() {
        iconImage = (ImageView) findViewById(R.id.iv_smoker_graph_icon);
        emptyImage = (ImageView) findViewById(R.id.iv_smoker_graph_empty);
        rightImage = (ImageView) findViewById(R.id.iv_smoker_graph_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_smoker_graph_arrow_left);
        nameText = (TextView) findViewById(R.id.tv_smoker_graph_name);
        highText = (TextView) findViewById(R.id.tv_smoker_graph_high);
        currentText = (TextView) findViewById(R.id.tv_graph_current_temp);
        curUnitText = (TextView) findViewById(R.id.tv_graph_current_unit);
        dateText = (TextView) findViewById(R.id.tv_smoker_graph_date);
        allText = (TextView) findViewById(R.id.tv_graph_probe_all);
        probeImage1 = (ImageView) findViewById(R.id.tv_graph_probe1);
        probeText2 = (TextView) findViewById(R.id.tv_graph_probe2);
        probeText3 = (TextView) findViewById(R.id.tv_graph_probe3);
        infoLayout = (LinearLayout) findViewById(R.id.ll_graph_probe_info);
        noPresetLayout = (LinearLayout) findViewById(R.id.ll_smoker_graph_no_preset);
        presetLayout = (LinearLayout) findViewById(R.id.ll_smoker_graph_preset);
        noCurrentLayout = (LinearLayout) findViewById(R.id.ll_smoker_graph_no_current);
        currentLayout = (RelativeLayout) findViewById(R.id.rl_smoker_graph_current_temp);
        trendView = (HistoryTrendView) findViewById(R.id.smoker_graph_trend);
        bgLayout = (RelativeLayout) findViewById(R.id.smoker_background1);
        searchText = (TextView) findViewById(R.id.tv_search_bluetooth);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bluetooth);

        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        probeImage1.setOnClickListener(this);
        probeText2.setOnClickListener(this);
        probeText3.setOnClickListener(this);
    }

    /**
     * Reads the device index and the selected probe from the intent extras. For a connected device
     * it starts the download, and it draws any history already saved for this address.
     */
    private void initData() {
        position = getIntent().getIntExtra("position", 0);
        probeNum = getIntent().getIntExtra("probeNum", 0);
        if (position > SmartApplication.bleDeviceBeans.size() - 1)
            return;
        // The 12/24-hour setting is taken from the first probe bean.
        is24Hour = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(0).isIs24Hour();
        unit = SmartApplication.bleDeviceBeans.get(position).getUnit();
        // colors is sized by the probe count and filled at probe number minus one, so probe
        // numbers have to run from 1 to the count.
        colors = new String[((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size()];
        for (int k = 0; k < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); k++) {
            colors[((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(k).getProbeNum() - 1]
                    = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(k).getColor();
        }
        calendar = Calendar.getInstance();
        // Only a device with status "Connected" gets the loading overlay and the download. Either
        // way, the saved history is shown right away.
        if ("Connected".equals(SmartApplication.bleDeviceBeans.get(position).getStatus())) {
            searchText.setText(getString(R.string.loading));
            searchLayout.setVisibility(View.VISIBLE);
            initBlueTooth();
        }
        getHistoryToDB();
        setData(false);
    }

    /**
     * Redraws the header, the probe buttons and the trend for probeNum and the calendar day.
     * isBluetoothUpdate selects refreshLine over a full setValue in initTrend.
     */
    private void setData(boolean isBluetoothUpdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(sdf.format(calendar.getTime()));
        // Finds the bean for probeNum. If none matches, probeBean keeps its earlier value.
        for (int k = 0; k < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); k++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(k).getProbeNum() == probeNum) {
                probeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(k);
                break;
            }
        }
        // Probe 1 is named and pictured by grill size. Other probes use their icon index: 0 means
        // no preset, 1 to 11 are built-in entries at index minus one, and above 11 is a custom
        // name decoded and cut at the first "#^#".
        if (probeNum == 1) {
            nameText.setText(SmokerHelper.TEXTS[probeBean.getGrillSize()]);
            iconImage.setImageResource(SmokerHelper.CHART_IMAGES[probeBean.getGrillSize()]);
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            if (probeBean.getIconIndex() > 0) {
                if (probeBean.getIconIndex() > 11) {
                    String name = StringUtils.decode(probeBean.getName());
                    String names[] = name.split("#\\^#");
                    nameText.setText(names[0]);
                    iconImage.setImageResource(images[11]);
                } else {
                    nameText.setText(SmokerHelper.names[probeBean.getIconIndex() - 1]);
                    iconImage.setImageResource(images[probeBean.getIconIndex() - 1]);
                }
                nameText.setTextColor(getResources().getColor(R.color.normalBlack));
            } else {
                nameText.setText(getString(R.string.device_bbq_no_settings));
                nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
                iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
            }
        }
        // The stored temperature is handled as tenths of a degree Fahrenheit, and the display
        // follows the probe's unit. Only "℉" and "℃" set the texts. With 2125, ℉ shows (int)(212.5
        // + 0.5) = 213.
        if (probeBean.getUnit().equals("℉")) {
            int alarm = probeBean.getHighTemp();
            highText.setText(alarm + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            // Readings of 6000 or more hide the current-temperature block and show a dash instead.
            if (probeBean.getCurrentTemp() < 6000) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                currentText.setText("" + (int) (probeBean.getCurrentTemp() / 10.0 + 0.5));
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        } else if (probeBean.getUnit().equals("℃")) {
            int alarm = probeBean.getHighTemp();
            highText.setText(alarm + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            if (probeBean.getCurrentTemp() < 6000) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                // The Celsius display converts from Fahrenheit and rounds half up. 2125 gives
                // floor((212.5 - 32) / 1.8 + 0.5) = floor(100.78) = 100.
                currentText.setText("" + (int) Math.floor((probeBean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5));
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }
        curUnitText.setText(probeBean.getUnit());
        // Button states are set before the trend, because both depend on isAll and probeNum.
        initProbeNumber();
        initTrend(isBluetoothUpdate);
    }

    /**
     * Replaces historyBeans with the JSON list in the first row for this device's address. Without
     * a row the list stays empty, and initTrend shows the empty image. Any open DbHelper is closed
     * before a new one is made.
     */
    private void getHistoryToDB() {
        String jsonData = null;
        historyBeans.clear();
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DbHelper(SmokerChartActivity.this, SmartApplication.bleDeviceBeans.get(position).getAddress(), null, 1);
        dbHelper.inItDb("history_data");
        Cursor cursor = dbHelper.query(SmartApplication.bleDeviceBeans.get(position).getAddress(), "history_data");
        if (cursor.moveToNext()) {
            jsonData = cursor.getString(cursor.getColumnIndex("history"));
        }
        cursor.close();
        if (jsonData != null) {
            Gson gson = new Gson();
            // Gson needs the TypeToken to rebuild the nested generic list of HistoryBean.
            historyBeans.addAll((ArrayList<ArrayList<HistoryBean>>) gson.fromJson(jsonData, new TypeToken<ArrayList<ArrayList<HistoryBean>>>() {
            }.getType()));
        }
    }

    /**
     * Deletes this address's row and inserts a new one, so each device keeps one row holding the
     * series in deviceDatas. The list is stored as JSON in the "history" column.
     */
    private void saveHistoryTpDB() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DbHelper(SmokerChartActivity.this, SmartApplication.bleDeviceBeans.get(position).getAddress(), null, 1);
        dbHelper.inItDb("history_data");
        dbHelper.delete(SmartApplication.bleDeviceBeans.get(position).getAddress(), "history_data");
        ContentValues values = new ContentValues();
        values.put("address", SmartApplication.bleDeviceBeans.get(position).getAddress());
        values.put("history", new Gson().toJson(deviceDatas));
        dbHelper.insert(values, "history_data");
    }

    /**
     * Sets the look and enabled state of the "all" button and the three probe buttons. In all mode
     * every button takes its probe's colour. In single mode only the selected probe's button is
     * tinted and disabled, so it cannot be clicked again.
     */
    private void initProbeNumber() {
        if (isAll) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
            probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
            probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check3);

            for (int m = 0; m < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); m++) {
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == 1) {
                    // The cast needs the background set just above to be a GradientDrawable.
                    // Probes with no colour keep the drawable's own fill.
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeImage1.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                    }
                } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == 2) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeText2.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                    }
                } else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == 3) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeText3.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                    }
                }
            }
            probeImage1.setSelected(true);
            probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText3.setTextColor(getResources().getColor(R.color.normalWhite));

            probeImage1.setEnabled(false);
            probeText2.setEnabled(true);
            probeText3.setEnabled(true);
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            if (probeNum == 1) {
                probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int m = 0; m < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); m++) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == probeNum
                            && ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeImage1.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(true);
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));

                probeImage1.setEnabled(false);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);
            } else if (probeNum == 2) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);

                for (int m = 0; m < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); m++) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == probeNum
                            && ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeText2.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(false);
                probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));

                probeImage1.setEnabled(true);
                probeText2.setEnabled(false);
                probeText3.setEnabled(true);
            } else if (probeNum == 3) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);

                for (int m = 0; m < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); m++) {
                    if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getProbeNum() == probeNum
                            && ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor() != null) {
                        ((GradientDrawable) probeText3.getBackground()).setColor(Color.parseColor(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(m).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(false);
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.normalWhite));

                probeImage1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(false);
            }
        }
    }

    /**
     * Chooses between the chart and the empty image. The chart is shown only if some point, or in
     * single mode some point of the selected series, has a date equal to the calendar day as a
     * yyyyMMdd string.
     */
    private void initTrend(boolean isBluetoothUpdate) {
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (isAll) {
                boolean isHave = false;
                for (int m = 0; m < historyBeans.size(); m++) {
                    for (int n = 0; n < historyBeans.get(m).size(); n++) {
                        // Each break leaves only the inner loop, so the outer loop goes on after a
                        // match.
                        if (beginSdf.format(historyBeans.get(m).get(n).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                            isHave = true;
                            break;
                        }
                    }
                }
                if (!isHave) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    if (isBluetoothUpdate) {
                        trendView.refreshLine(historyBeans);
                    } else {
                        // A full redraw passes the start of the chosen day, built from its
                        // yyyyMMdd key plus "000000", all series, and 0 as the probe argument for
                        // all mode. It also passes the probe's high temperature, the colours and
                        // the clock format.
                        trendView.setValue(unit, StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans,
                                0, "10", probeBean.getHighTemp(), 0, 5, colors, is24Hour);
                    }
                }
            } else {
                boolean isHave = false;
                // The selected probe may have no stored series yet, so its index is checked
                // against the list size.
                if (probeNum <= historyBeans.size()) {
                    for (int m = 0; m < historyBeans.get(probeNum - 1).size(); m++) {
                        if (beginSdf.format(historyBeans.get(probeNum - 1).get(m).getDateline()).equals(beginSdf.format(calendar.getTime()))) {
                            isHave = true;
                            break;
                        }
                    }
                }
                if (!isHave) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    if (isBluetoothUpdate) {
                        trendView.refreshLine(historyBeans);
                    } else {
                        // In single mode the same call passes probeNum instead of 0.
                        trendView.setValue(unit, StringUtils.dateToStamp(beginSdf.format(calendar.getTime()) + "000000"), historyBeans,
                                probeNum, "10", probeBean.getHighTemp(), 0, 5, colors, is24Hour);
                    }
                }
            }
        }
    }

    /**
     * The listener is set before characteristics are searched, so replies to the first requests
     * reach this screen.
     */
    private void initBlueTooth() {
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
    }

    /**
     * Looks through the cached StringUtils.gattlist for the fff0 service and takes its fff6, fff8
     * and fff9 characteristics. The download starts only when both fff6 and fff8 are found. fff9
     * is used only in onDestroy.
     */
    private void initBluetoothData() {
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                            f6NotifyCharacteristic = characteristic;
                        } else if (characteristic.getUuid().toString().startsWith("0000fff8")) {
                            f8WriteCharacteristic = characteristic;
                        } else if (characteristic.getUuid().toString().startsWith("0000fff9")) {
                            f9WriteCharacteristic = characteristic;
                        }
                    }
                    if (f6NotifyCharacteristic != null && f8WriteCharacteristic != null) {
                        handler.sendEmptyMessage(BLUETOOTH_SET_NOTIFY);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_smoker_graph_arrow_right:
                // Calendar is lenient by default, so day plus or minus one rolls over months.
                // March 1 minus one becomes the last day of February.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                setData(false);
                break;
            case R.id.iv_smoker_graph_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                setData(false);
                break;
            // Toggling all mode redraws only the buttons and the trend. setData is not run, so the
            // header keeps the current probe.
            case R.id.tv_graph_probe_all:
                if (isAll) {
                    isAll = false;
                    initProbeNumber();
                    initTrend(false);
                } else {
                    isAll = true;
                    initProbeNumber();
                    initTrend(false);
                }
                break;
            // Picking a probe leaves all mode and redraws everything for that probe.
            case R.id.tv_graph_probe1:
                probeNum = 1;
                isAll = false;
                setData(false);
                break;
            case R.id.tv_graph_probe2:
                probeNum = 2;
                isAll = false;
                setData(false);
                break;
            case R.id.tv_graph_probe3:
                probeNum = 3;
                isAll = false;
                setData(false);
                break;
            case R.id.tv_smoker_graph_date:
                // The current date is saved so Cancel in the date dialog can put it back.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
        }
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is checked. The request code RQEUEST_STORAGE_PERMISSION
            // must match onRequestPermissionsResult.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    /**
     * The share dialog opens only when the storage request comes back with its first result
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showShareGraphDialog();
        }
    }

    /**
     * Bottom sheet with file, image and cancel options. The file option is hidden in all mode
     * because the CSV holds one probe's series.
     */
    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(SmokerChartActivity.this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(SmokerChartActivity.this, R.layout.dialog_bbq_graph_share, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }

        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareExcel();
            }
        });

        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage();
            }
        });

        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the selected probe's series to a timestamped CSV in the app's "csvFiles" folder,
     * using the device's unit and clock format, then offers it through a chooser.
     */
    private void shareExcel() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        // The name combines the probe number with a yyyyMMddHHmmss stamp, for example
        // history_probe_2_20240101120000.csv.
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_"
                + probeNum + "_" + timeStamp + ".csv";
        // no stored history for this probe yet
        if (probeNum < 1 || probeNum > historyBeans.size() || historyBeans.get(probeNum - 1) == null)
            return;
        CsvUtil.smokerBleWriteCsvFile(historyBeans.get(probeNum - 1),
                SmartApplication.bleDeviceBeans.get(position).getUnit(), sharePath, is24Hour);
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File csvFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", csvFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
            }
            // The chooser opens only if some activity can handle the send intent.
            shareIntent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the shared file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Captures the window's drawing cache as a PNG in the app's "images" folder and shares it.
     * sharePath is set back to null when the bitmap is missing, compression fails or writing
     * throws, and then nothing is shared.
     */
    private void shareImage() {
        Bitmap bitmap;
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "graph_" + timeStamp + ".png";
                File imageFile = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality argument of 100 has no effect.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    sharePath = null;
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File imageFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", imageFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            }
            shareIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
        // The cache is destroyed and disabled after use, so later draws of the window don't keep
        // building it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    /**
     * The dialog is given the screen's own calendar. Confirm redraws for whatever date it then
     * holds.
     */
    private void showDateTimeDialog() {
        final SmokerDateTimeDialog dateTimeDialog = new SmokerDateTimeDialog(SmokerChartActivity.this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();

        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTimeDialog.dismiss();
                setData(false);
            }
        });
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel puts the calendar back to the date saved in onClick, undoing any change
                // made to the shared calendar while the dialog was open.
                calendar.setTime(oldDate);
                dateTimeDialog.dismiss();
            }
        });
    }
}
