/*
 * Shows one four-probe grill thermometer from the device SDK and keeps the screen in step with the
 * device's data points. onCreate reads the ids from the intent, and initData loads the cached
 * device bean, pads the preset strings and calls setData. setData draws the online state and
 * battery, then calls initProbe, which decodes each probe into a ProbeBean, sorts them and may
 * open the alert screen. onDpUpdate, onStatusChanged and onResume later refresh the same fields
 * and rerun that path, while the adapter's callbacks open other screens, write a probe color back
 * or schedule clock alarms through AlarmManager.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.adapter.BbqProbeAdapter;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BBQActivity extends BaseActivity implements IDevListener, BbqProbeAdapter.BbqProbeCallback {

    /**
     * Eight default probe colors from resources. initProbe reads only indexes 0 to 3, one per
     * probe position, when a probe's string carries no color of its own.
     */
    private int[] colors;

    private String devId;

    private long homeId;

    private DeviceBean deviceBean;

    /**
     * Starts from the intent extra, which is true when absent. initData replaces it with the
     * device bean's value and onStatusChanged updates it later; while offline, every probe is
     * marked faulted.
     */
    private boolean isOnline;

    /**
     * Stays null when initData finds no device bean, so no listener is registered and onDestroy
     * skips the device cleanup.
     */
    private ITuyaDevice mDevice;

    private RecyclerView recyclerView;

    private BbqProbeAdapter adapter;

    private TextView nameText;
    private TextView statusText;
    private TextView batteryText;
    private TextView chargingText;
    private ImageView statusImage;
    private ImageView settingImage;

    private LinearLayout batteryLayout;
    private RelativeLayout batteryRlayout;
    private ImageView chargingImage;

    private Dialog noticeDialog;
    private Dialog batteryDialog;
    private Dialog connectDialog;

    private Dialog alarmDialog;

    /**
     * initViews hands this same list object to the adapter, so initProbe clears and refills it in
     * place rather than replacing it. It is also passed as an extra to the setting, alert and
     * graph screens.
     */
    private ArrayList<ProbeBean> list = new ArrayList<>();

    /**
     * Bitmasks: bit i of fault marks probe i+1 as faulted, and bit number-1 of alert enables that
     * probe's temperature alert.
     */
    private int fault;
    private int battery;
    private int alert;
    /**
     * Raw text of the data points. preset holds 10 hex chars per probe and tempCompen holds 2 hex
     * chars per probe.
     */
    private String unit;
    private String preset;
    private String tempCompen;

    private int temp1;
    private int temp2;
    private int temp3;
    private int temp4;

    /**
     * Per-probe strings of 510 hex chars holding the icon, name, color and time-format fields.
     * initProbe reads them at fixed offsets and setColor writes into them.
     */
    private String presetExtra1;
    private String presetExtra2;
    private String presetExtra3;
    private String presetExtra4;

    /**
     * Scratch lists refilled at the start of each initProbe so the four temperatures and strings
     * can be read by probe index.
     */
    private ArrayList<Integer> tempList = new ArrayList<>();
    private ArrayList<String> extraList = new ArrayList<>();

    /**
     * Last percent seen while online. Starting at 100 lets the first reading below 10 raise the
     * low-battery dialog.
     */
    private int oldBattery = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq);
        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5), getResources().getColor(R.color.bbqNumber6), getResources().getColor(R.color.bbqNumber7),
                getResources().getColor(R.color.bbqNumber8),};
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // initViews must run first because initData and setData use the views and the adapter it
        // creates.
        initViews();
        initData();
    }

    /**
     * Set by onResume and onPause. While true, alert launches, the removal notice and plain probe
     * rebuilds in onDpUpdate are skipped.
     */
    private boolean isOnPuase = false;
    @Override
    protected void onResume() {
        super.onResume();
        isOnPuase = false;
        // Rebuilds the probes on every resume, which also applies updates that onDpUpdate only
        // stored while paused.
        initProbe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPuase = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Each dialog still on screen is dismissed here, because a dialog left showing when its
        // activity is destroyed leaks its window.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }

        // Cancels the adapter's countdown timers by list position, one slot per probe, so none
        // keeps running after the screen is gone.
        if (adapter != null) {
            for (int i = 0; i < list.size(); i++) {
                if (adapter.countDownTimers.get(i) != null) {
                    adapter.countDownTimers.get(i).cancel();
                    adapter.countDownTimers.set(i, null);
                }
            }
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_bbq_name);
        statusText = (TextView) findViewById(R.id.tv_bbq_connect_status);
        batteryText = (TextView) findViewById(R.id.tv_bbq_battery);
        chargingText = (TextView) findViewById(R.id.tv_bbq_battery_charging);
        statusImage = (ImageView) findViewById(R.id.iv_bbq_connect_status);
        settingImage = (ImageView) findViewById(R.id.iv_bbq_setting);

        batteryLayout = (LinearLayout) findViewById(R.id.ll_battery_white);
        chargingImage = (ImageView) findViewById(R.id.iv_bbq_charging);
        batteryRlayout = (RelativeLayout) findViewById(R.id.rl_bbq_battery);

        recyclerView = (RecyclerView) findViewById(R.id.rv_bbq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);
        // The adapter receives the list reference and this activity as its callback, so the rows
        // call trendChart, alarmClock, preset, setColor and showAlarm below.
        adapter = new BbqProbeAdapter(this, list, devId, isOnline, this);
        recyclerView.setAdapter(adapter);


        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBQActivity.this, BBQSettingActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("probeBeans", list);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Without a cached bean the screen shows disconnected, disables the settings button and
        // returns before any listener is registered or any data point is read.
        if (deviceBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            showConnectNotice();
            return;
        } else {
            isOnline = deviceBean.getIsOnline();
            adapter.setIsOnline(isOnline);
            nameText.setText(deviceBean.getName() + "");
        }
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        // Each data point is read by its code. The text values use + "", so a missing value
        // becomes the text "null", which fails the length checks below and is replaced by zeros.
        battery = (int) deviceBean.getDps().get("101");
        fault = (int) deviceBean.getDps().get("111");
        unit = deviceBean.getDps().get("19") + "";
        alert = (int) deviceBean.getDps().get("105");
        preset = deviceBean.getDps().get("106") + "";
        temp1 = (int)deviceBean.getDps().get("107");
        temp2 = (int)deviceBean.getDps().get("108");
        temp3 = (int)deviceBean.getDps().get("109");
        temp4 = (int)deviceBean.getDps().get("110");
        tempCompen = deviceBean.getDps().get("103") + "";
        presetExtra1 = deviceBean.getDps().get("112") + "";
        presetExtra2 = deviceBean.getDps().get("113") + "";
        presetExtra3 = deviceBean.getDps().get("114") + "";
        presetExtra4 = deviceBean.getDps().get("115") + "";
        // Pads to fixed widths so the substring offsets in initProbe stay in range: 60 chars for
        // preset, 8 for tempCompen and 510 for each extra string.
        if (preset == null || preset.length() != 60) {
            preset = "";
            for (int i = 0; i < 60; i++) {
                preset += "0";
            }
        }
        if (tempCompen == null || tempCompen.length() != 8) {
            tempCompen = "";
            for (int i = 0; i < 8; i++) {
                tempCompen += "0";
            }
        }
        if (presetExtra1 == null || presetExtra1.length() != 510) {
            presetExtra1 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra1 += "0";
            }
        }
        if (presetExtra2 == null || presetExtra2.length() != 510) {
            presetExtra2 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra2 += "0";
            }
        }
        if (presetExtra3 == null || presetExtra3.length() != 510) {
            presetExtra3 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra3 += "0";
            }
        }
        if (presetExtra4 == null || presetExtra4.length() != 510) {
            presetExtra4 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra4 += "0";
            }
        }
        setData();
    }

    private void setData() {
        // Offline greys the status, disables the settings button and shows the connect dialog,
        // which is not stacked if one is already showing.
        if (isOnline) {
            statusImage.setImageResource(R.mipmap.iconnected);
            statusText.setText(getString(R.string.device_bbq_connect));
            settingImage.setEnabled(true);
        } else {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            showConnectNotice();
        }
        adapter.setIsOnline(isOnline);
        // a battery value of 1000 or more marks the device as charging
        // The field keeps the raw value, so a later call without a new reading still sees the
        // charging mark.
        int percent = battery;
        if (percent >= 1000) {
            // For example, a raw 80000 becomes 80 here and a raw 1500 becomes 1.
            percent = percent / 1000;
            chargingText.setVisibility(View.VISIBLE);
            batteryRlayout.setVisibility(View.GONE);
            chargingImage.setVisibility(View.VISIBLE);
        } else {
            chargingText.setVisibility(View.GONE);
            batteryRlayout.setVisibility(View.VISIBLE);
            chargingImage.setVisibility(View.GONE);
        }
        // The cover bar grows by 0.18 dp per missing percent. At 85% that is 0.18 × 15 = 2.7 dp;
        // at 0% it is 18 dp. percent is expected to be 0 to 100 at this point.
        int width = dpToPx(0.18 * (100 - percent));
        // The height and margins are fixed. The bar is aligned to its parent's right edge, so a
        // lower percent covers more from the right.
        int height = dpToPx(12);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = dpToPx(2.8);
        params.rightMargin = dpToPx(2.8);
        params.topMargin = dpToPx(1.8);
        params.bottomMargin = dpToPx(1.8);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        batteryLayout.setLayoutParams(params);
        batteryText.setText(percent + "%");
        // The low-battery dialog appears only when the reading crosses from 10 or more to below 10
        // while online. For example, 12 then 9 shows it and a later 8 does not; it can show again
        // only after a reading of 10 or more.
        if (isOnline){
            if (percent < 10 && oldBattery >= 10) {
                showBatteryNotice();
            }
            oldBattery = percent;
        }
        // Battery and status changes reach initProbe through this call, so each setData also
        // redraws the probes and may launch alerts.
        initProbe();
    }

    private void initProbe() {
        tempList.clear();
        tempList.add(temp1);
        tempList.add(temp2);
        tempList.add(temp3);
        tempList.add(temp4);
        extraList.clear();
        extraList.add(presetExtra1);
        extraList.add(presetExtra2);
        extraList.add(presetExtra3);
        extraList.add(presetExtra4);
        // Repeats the 510-char padding because onDpUpdate can store strings of any length, or the
        // text "null", after initData has run.
        for (int i = 0; i < extraList.size(); i++) {
            if (extraList.get(i) == null || extraList.get(i).length() != 510) {
                StringBuilder builder = new StringBuilder();
                builder.append("0");
                for (int j = 0; j < 509; j++) {
                    builder.append("0");
                }
                extraList.set(i, builder.toString());
            }
        }
        // Four probes are built on each call, numbered 1 to 4. The list is cleared first so
        // repeated calls do not add duplicates.
        list.clear();
        for (int i = 0; i < 4; i++) {
            ProbeBean probeBean = new ProbeBean();
            probeBean.setNumber(i + 1);
            // Only "f" and "c" set a unit symbol; any other value leaves the bean's unit unset.
            if ("f".equals(unit)) {
                probeBean.setUnit("℉");
            } else if ("c".equals(unit)) {
                probeBean.setUnit("℃");
            }
            // one fault bit per probe
            if (isOnline) {
                // For example, fault 5 (binary 0101) marks probes 1 and 3 as faulted.
                if ((fault >> i) % 2 == 0) {
                    probeBean.setFault(false);
                } else {
                    probeBean.setFault(true);
                }
            } else {
                probeBean.setFault(true);
            }
            // each probe takes 10 hex chars: mode (2), high (4), low (4)
            if (preset != null && preset.length() == 60) {
                // For example, the slice "1100c80032" gives mode "11", high 0x00c8 = 200 and low
                // 0x0032 = 50. Only the first 40 of the 60 chars are read.
                probeBean.setMode(preset.substring(i * 10, i * 10 + 2));
                probeBean.setHigh(Integer.parseInt(preset.substring(i * 10 + 2, i * 10 + 6),16));
                probeBean.setLow(Integer.parseInt(preset.substring(i * 10 + 6, i * 10 + 10),16));
            }
            if (tempCompen != null && tempCompen.length() == 8) {
                // Each pair of hex chars forms a signed byte. A first digit of 8 or more is
                // sign-extended by prefixing ffffff, so "fe" reads as 0xfffffffe and intValue
                // gives -2, while "05" gives 5.
                if (Integer.valueOf(tempCompen.substring(i * 2, i * 2 + 1),16) >= 8) {
                    probeBean.setCompen(new BigInteger("ffffff" + tempCompen.substring(i * 2, i * 2 + 2), 16).intValue());
                } else {
                    probeBean.setCompen(new BigInteger(tempCompen.substring(i * 2, i * 2 + 2),16).intValue());
                }
            }
            probeBean.setTemp(tempList.get(i));
            if (extraList.get(i) != null && extraList.get(i).length() == 510) {
                // Chars 0-2 hold the icon index and chars 2-4 the degree index. In chars 4-6, 00
                // means not custom and any other value means custom.
                int icon = Integer.valueOf(extraList.get(i).substring(0, 2),16);
                probeBean.setIconIndex(icon);
                probeBean.setDegreeIndex(Integer.valueOf(extraList.get(i).substring(2, 4),16));
                if (Integer.valueOf(extraList.get(i).substring(4, 6),16) == 0) {
                    probeBean.setCustom(false);
                } else {
                    probeBean.setCustom(true);
                }
                // Icon indexes above 10 read a 64-char name slot that starts at char 48: index 11
                // reads chars 48-112 and index 12 reads chars 112-176.
                if (icon > 10) {
                    probeBean.setName(extraList.get(i).substring(48 + (icon - 11) * 64, 112 + (icon - 11) * 64));
                }
                // Chars 434-442 hold six color digits followed by a marker. With marker 01,
                // "ff880001" gives "#ff8800"; any other marker falls back to the default color for
                // the probe's position.
                String color = extraList.get(i).substring(434, 442);
                if (color.substring(color.length() - 2).equals("01")) {
                    probeBean.setColor("#" + color.substring(0, color.length() - 2));
                } else {
                    probeBean.setColor(StringUtils.toHexColor(colors[i]));
                }
                // Every probe takes the time-format flag from the first probe's string at chars
                // 432-434. "0c" clears is24Hour and any other value sets it.
                if (extraList.get(0).substring(432, 434).equals("0c")) {
                    probeBean.setIs24Hour(false);
                } else {
                    probeBean.setIs24Hour(true);
                }

            }
            // The full preset and this probe's extra string travel with the bean, so setColor and
            // the preset screen can edit them.
            probeBean.setPreset(preset);
            probeBean.setPresetExtra(extraList.get(i));
            list.add(probeBean);
        }

        // Working probes come first and each group is in number order. For example, with probe 2
        // faulted the order is 1, 3, 4, 2.
        Collections.sort(list, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if (!o1.isFault()) {
                    if (!o2.isFault()) {
                        if (o1.getNumber() < o2.getNumber()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    if (o2.isFault()) {
                        if (o1.getNumber() < o2.getNumber()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }

            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A working probe with its alert bit set is collected when its mode is "11" and temp/10 is
        // at or above high or at or below low, or when its mode is "10" and only the high side is
        // crossed. Other modes never alert. With high 200, a temp of 2010 divides to 201 and
        // alerts.
        if (isOnline) {
            ArrayList<ProbeBean> arrayList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isFault()) {
                    if ((alert >> (list.get(i).getNumber() - 1)) % 2 != 0) {
                        if ("11".equals(list.get(i).getMode())) {
                            if (list.get(i).getHigh() <= (list.get(i).getTemp() / 10)) {
                                arrayList.add(list.get(i));
                            } else if (list.get(i).getLow() >= (list.get(i).getTemp() / 10)) {
                                arrayList.add(list.get(i));
                            }
                        } else if ("10".equals(list.get(i).getMode())) {
                            if (list.get(i).getHigh() <= (list.get(i).getTemp() / 10)) {
                                arrayList.add(list.get(i));
                            }
                        }
                    }
                }
            }
            // goAlert is also called with an empty list; in that case it does nothing.
            goAlert(arrayList);
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    /**
     * Passes the full probe list, the alerting subset, and the raw unit, alert mask, preset and
     * temperatures to the alert screen.
     */
    private void goAlert(ArrayList<ProbeBean> alertList) {
        if (alertList != null && alertList.size() > 0) {
            Intent intent = new Intent(this, BBQAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("probeList", list);
            intent.putExtra("alertList", alertList);
            intent.putExtra("unit", unit);
            intent.putExtra("alert", alert);
            intent.putExtra("preset", preset);
            intent.putExtra("temp1", temp1);
            intent.putExtra("temp2", temp2);
            intent.putExtra("temp3", temp3);
            intent.putExtra("temp4", temp4);
            // Started only while visible and with alerts enabled. A RESULT_OK for request
            // BBQ_AERLT_RESULT sets alert to 0, which stops further launches until dp 105 is
            // reported again.
            if (!isOnPuase && alert != 0) {
                startActivityForResult(intent, RequestCode.BBQ_AERLT_RESULT);
            }
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // An update may carry only some data points, so only keys present in the JSON overwrite
        // the stored fields.
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("105") != null) {
            // The alert mask is parsed from its text form, so both numeric and string values give
            // the same integer.
            alert = Integer.valueOf("" + jsonObject.get("105"));
        }
        // setData runs after the remaining fields in this update are copied, and its probe rebuild
        // takes the place of the initProbe call at the end. setData also rebuilds the probes even
        // while paused.
        boolean batteryUpdated = false;
        if (jsonObject.get("101") != null){
            battery = (int) jsonObject.get("101");
            batteryUpdated = true;
        }
        if (jsonObject.get("111") != null) {
            fault = (int) jsonObject.get("111");
        }
        if (jsonObject.get("19") != null) {
            unit = jsonObject.get("19") + "";
        }
        if (jsonObject.get("106") != null) {
            preset = jsonObject.get("106") + "";
        }
        if (jsonObject.get("107") != null) {
            temp1 = (int)jsonObject.get("107");
        }
        if (jsonObject.get("108") != null) {
            temp2 = (int)jsonObject.get("108");
        }
        if (jsonObject.get("109") != null) {
            temp3 = (int)jsonObject.get("109");
        }
        if (jsonObject.get("110") != null) {
            temp4 = (int)jsonObject.get("110");
        }
        if (jsonObject.get("103") != null) {
            tempCompen = jsonObject.get("103") + "";
        }
        if (jsonObject.get("112") != null) {
            presetExtra1 = jsonObject.get("112") + "";
        }
        if (jsonObject.get("113") != null) {
            presetExtra2 = jsonObject.get("113") + "";
        }
        if (jsonObject.get("114") != null) {
            presetExtra3 = jsonObject.get("114") + "";
        }
        if (jsonObject.get("115") != null) {
            presetExtra4 = jsonObject.get("115") + "";
        }
        if (batteryUpdated) {
            setData();
            return;
        }
        // While paused, an update without a battery value only stores the fields, and onResume
        // rebuilds from them.
        if (isOnPuase) {
            return;
        }
        initProbe();
    }

    @Override
    public void onRemoved(String devId) {
        // Only the removal of this screen's own device matters, and no notice is shown while
        // paused. The notice ignores the back key, and its confirm button finishes the activity.
        if (devId.equals(this.devId)) {
            if (!isOnPuase) {
                showNoticeDialog(getString(R.string.device_remove_notice), true);
            }
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // Reruns setData, so going offline marks all probes faulted, stops alert checks and shows
        // the connect dialog.
        isOnline = online;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        nameText.setText(deviceBean.getName() + "");
    }

    @Override
    public void trendChart(int number) {
        // The graph screen needs the product id, so nothing opens while no device bean is loaded.
        if (deviceBean != null) {
            Intent intent = new Intent(this, BBQGraphActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("number", number);
            intent.putExtra("productId", deviceBean.getProductId());
            intent.putExtra("probeBeans", list);
            startActivity(intent);
        }
    }

    @Override
    public void alarmClock(int number) {
        // The clock screen is started for a result, and onActivityResult schedules or clears the
        // probe's alarm from that result.
        Intent intent = new Intent(this, BBQClockActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", number);
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void preset(ProbeBean probeBean) {
        // The preset screen gets the tapped probe's bean, which carries the full preset and that
        // probe's extra string.
        Intent intent = new Intent(this, BBQPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void setColor(int number, String color) {
        String presetExtra = null;
        String dpCode = null;
        // Looks the probe up by number because the fault sort changes list positions. Numbers 1 to
        // 4 map onto the extra-string data points 112 to 115.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber() == number) {
                presetExtra = list.get(i).getPresetExtra();
            }
        }
        if (number == 1) {
            dpCode = "112";
        } else if (number == 2) {
            dpCode = "113";
        } else if (number == 3) {
            dpCode = "114";
        } else if (number == 4) {
            dpCode = "115";
        }
        // Unknown numbers send nothing. For example, probe 3 with "ff8800" sends dp 114 with
        // "ff880001" at chars 434-442; a six-digit color keeps the string at 510 chars. The stored
        // strings are not changed here, so the new color appears once onDpUpdate receives the new
        // value.
        if (presetExtra != null && dpCode != null) {
            StringBuilder builder = new StringBuilder(presetExtra);
            builder.replace(434, 442, color + "01");
            DeviceUtils.sendCommand(dpCode, builder.toString(), mDevice);
        }
    }

    @Override
    public void showAlarm(int number, String title) {
        // Shows the alarm dialog for the probe with this number, with the given text as its
        // content.
        showClockAlarm(number, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act, so a cancelled clock or alert screen changes nothing.
        if (resultCode == RESULT_OK) {
            // ALARM_CLOCK is the clock screen's request code and BBQ_AERLT_RESULT the alert
            // screen's.
            if (requestCode == RequestCode.ALARM_CLOCK) {
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                // From Android 8, implicit broadcasts do not reach manifest-declared receivers, so
                // the package is set to target this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setPackage(getPackageName());
                }
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content", data.getStringExtra("content"));
                } else {
                    intent.putExtra("content", data.getStringExtra(""));
                }
                // Without a device bean, no alarm is scheduled or cancelled.
                if (deviceBean == null) {
                    return;
                }
                intent.putExtra("title", "Alarm for BBQ");
                intent.putExtra("devId", deviceBean.getDevId());
                intent.putExtra("productId", deviceBean.getProductId());
                intent.putExtra("number", data.getIntExtra("number", 1));
                // The request code comes from the device id and probe number, so each probe of
                // each device has its own alarm. Cancelling first removes that probe's earlier
                // alarm before a new one is set or the probe is cleared. FLAG_UPDATE_CURRENT
                // refreshes the extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                        (deviceBean.getDevId() + data.getIntExtra("number", 1)).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // For example, device id "abc" and probe 2 give the hash of "abc2" as the request
                // code; a missing number extra defaults to 1.
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // Also stops the matching row's countdown timer. The probe is found by number
                // because the adapter's timers are indexed by list position.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getNumber() == data.getIntExtra("number", 1)) {
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // A remove result stops after the cancel, which leaves that probe with no alarm.
                if (data.getBooleanExtra("remove", false)) {
                    return;
                }
                // A missing time defaults to now, so the alarm fires as soon as possible. Android
                // 6 and later use setExactAndAllowWhileIdle so the alarm still fires in Doze;
                // older versions fall back to setAlarmClock, then setExact, then set, which was
                // exact before Android 4.4.
                long triggerAtMillis = data.getLongExtra("time", System.currentTimeMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent);
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                }
            } else if (requestCode == RequestCode.BBQ_AERLT_RESULT) {
                alert = 0;
            }
        }
    }

    /**
     * Built fresh on each call at 80% of the screen width. isRemove decides whether confirming
     * also finishes the activity.
     */
    private void showNoticeDialog(String message, final boolean isRemove) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        noticeDialog.getWindow().setAttributes(params);
        noticeDialog.show();
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, so the dialog closes only through its confirm button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        TextView textView = noticeDialog.findViewById(R.id.tv_notice_content);
        textView.setText(message);
        noticeDialog.findViewById(R.id.tv_notice_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        if (isRemove) {
                            finish();
                        }
                    }
                });
    }

    private void showBatteryNotice() {
        // Returns early while a battery dialog is already showing, so repeated low readings do not
        // stack dialogs.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }
        batteryDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        batteryDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int heigth = metrics.heightPixels;
        WindowManager.LayoutParams params = batteryDialog.getWindow().getAttributes();
        params.width = (int) (width * 0.6);
        params.height = (int) (heigth * 0.4);
        batteryDialog.getWindow().setAttributes(params);
        batteryDialog.show();
        ImageView imageView = batteryDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView textView = batteryDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_low_battery_notice));
        batteryDialog.findViewById(R.id.iv_bbq_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batteryDialog.dismiss();
                    }
                });
    }

    private void showConnectNotice() {
        // Reuses the low-battery layout with the disconnect icon and text, and likewise refuses to
        // open a second copy.
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams params = connectDialog.getWindow().getAttributes();
        params.width = (int) (width * 0.6);
        connectDialog.getWindow().setAttributes(params);
        connectDialog.show();
        ImageView imageView = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView textView = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_disconnect_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectDialog.dismiss();
                    }
                });
    }

    private void showClockAlarm(int number, String content) {
        // Unlike the other dialogs, a new alarm replaces the one showing. Dismissing the old
        // dialog runs its dismiss listener, which stops and releases its player.
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        alarmDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        alarmDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams params = alarmDialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        alarmDialog.getWindow().setAttributes(params);
        alarmDialog.show();
        TextView textView = alarmDialog.findViewById(R.id.tv_bbq_number);
        TextView textView1 = alarmDialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        textView1.setText(content);
        // The number label takes the color of the probe found by number. If no probe has that
        // number, the label keeps its previous text and color.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber() == number) {
                textView.setText(number + "");
                textView.setTextColor(Color.parseColor(list.get(i).getColor()));
            }
        }
        MediaPlayer mediaPlayer = null;
        // The beep plays only when the app is in the foreground and loops until the dialog is
        // dismissed. A failure while creating the player is caught and logged, and the dialog
        // shows without sound.
        if (CommonUtils.isAppForeground(this)) {
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        alarmDialog.findViewById(R.id.iv_bbq_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alarmDialog.dismiss();
                    }
                });
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        // The player is released on every dismissal, whether it comes from the cancel button,
        // onDestroy or a newer alarm.
        alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (finalMediaPlayer != null) {
                        if (finalMediaPlayer.isPlaying()) {
                            finalMediaPlayer.stop();
                        }
                        finalMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private int dpToPx(double dpValue) {
        // For example, 2.8 dp at density 2.0 gives 5.6 + 0.5 = 6.1, which the cast turns into 6
        // px.
        final float scale = getResources().getDisplayMetrics().density;
        // round half away from zero
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

}
