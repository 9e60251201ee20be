/*
 * Shows the live state of a four-probe thermometer device and turns its raw data points into a
 * sorted list of ProbeBean rows for a RecyclerView. initData reads the SDK's cached DeviceBean
 * into fields and calls setData to draw connection and battery state; onDpUpdate merges only the
 * keys present in each update into those same fields. initProbe runs on every resume and after
 * unpaused updates, parsing hex strings for mode, limits, compensation, icon, name and colour,
 * then may open the alert screen. Adapter callbacks open graph, clock and preset screens or send a
 * colour command, and clock results schedule per-probe AlarmManager broadcasts.
 */
package com.valbenia.smartpro.wifi.bbq.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.DeviceMoreActivity;
import com.valbenia.smartpro.base.base.utils.BaseParams;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqProbeAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.ProbeBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the device listener, registered in initData and unregistered in onDestroy, and as the
 * adapter's callback for per-probe actions.
 */
public class BBQActivity extends BaseActivity implements IDevListener, BbqProbeAdapter.BbqProbeCallback {
    private String devId;
    /**
     * Eight default colours loaded in onCreate; initProbe indexes only the first four, by loop
     * position, when a probe's stored colour lacks the "01" flag.
     */
    private int[] colors;
    private DeviceBean deviceBean;
    private boolean isOnline;
    private ITuyaDevice mDevice;
    private TextView nameText;
    private TextView statusText;
    private TextView batteryText, chargingText;
    private ImageView statusImage;
    private ImageView settingImage;
    private long homeId;
    private LinearLayout batteryLayout;
    /**
     * battery holds the raw reading, with values of 1000 or more meaning charging. In fault, bit i
     * set marks probe i+1 faulted. In alert, bit number-1 enables alerting for that probe.
     */
    private int battery, fault, alert;
    private ImageView chargingImage;
    private RelativeLayout batteryRlayout;
    private String unit;
    /**
     * Hex string with ten characters per probe: 2 mode characters, 4 for the high limit and 4 for
     * the low limit. Only the first 40 characters are read.
     */
    private String preset;
    /**
     * Raw probe readings; initProbe compares them to the limits after integer division by 10, so
     * 1855 compares as 185.
     */
    private int temp1, temp2, temp3, temp4;
    /**
     * Two hex characters per probe, read in initProbe as a signed byte.
     */
    private String tempCompen;
    /**
     * One extra string per probe, from keys 112 to 115. Each is read by fixed character offsets,
     * so it must be at least 442 characters long; the defaults are 510.
     */
    private String presetExtra1, presetExtra2, presetExtra3, presetExtra4;
    private ArrayList<Integer> tempList = new ArrayList<Integer>();
    private RecyclerView recyclerView;
    private BbqProbeAdapter adapter;
    /**
     * The same list instance is given to the adapter, and initProbe clears and refills it in place
     * so the adapter sees new rows without being re-created. Other screens receive it as an extra.
     */
    private ArrayList<ProbeBean> list = new ArrayList<ProbeBean>();
    private ArrayList<String> extraList = new ArrayList<String>();
    /**
     * Last percent seen while online. It starts at 100, so a first reading below 10 still triggers
     * the low-battery notice.
     */
    private int oldBattery = 100;
    private Dialog batteryDialog;
    private Dialog connectDialog;
    /**
     * True between onPause and onResume. It stops onDpUpdate from rebuilding rows and stops
     * goAlert from launching while the screen is not visible.
     */
    private boolean isOnPuase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq);
        // Must run before onResume, because initProbe reads colors on the first resume.
        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5), getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7), getResources().getColor(R.color.bbqNumber8)};
        // Views must be bound first because initData sets the adapter and status views.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPuase = false;
        // Rebuilds rows from the current fields, which picks up updates that arrived while paused,
        // since onDpUpdate skipped initProbe then.
        initProbe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPuase = true;
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Only keys present in this update change their fields; all others keep earlier values.
        // Keys 1 and 101 redraw status and battery at once, even while paused.
        JSONObject json = JSONObject.parseObject(dpStr);
        if (json.get("1") != null) {
            isOnline = Boolean.valueOf("" + json.get("1"));
            setData();
        }
        if (json.get("105") != null) {
            alert = Integer.valueOf("" + json.get("105"));
        }

        if (json.get("101") != null) {
            battery = (int) json.get("101");
            setData();
        }
        if (json.get("111") != null) {
            fault = (int) json.get("111");
        }
        if (json.get("19") != null) {
            unit = "" + json.get("19");
        }
        if (json.get("106") != null) {
            preset = "" + json.get("106");
        }
        if (json.get("107") != null) {
            temp1 = (int) json.get("107");
        }
        if (json.get("108") != null) {
            temp2 = (int) json.get("108");
        }
        if (json.get("109") != null) {
            temp3 = (int) json.get("109");
        }
        if (json.get("110") != null) {
            temp4 = (int) json.get("110");
        }
        if (json.get("103") != null) {
            tempCompen = "" + json.get("103");
        }
        if (json.get("112") != null) {
            presetExtra1 = "" + json.get("112");
        }
        if (json.get("113") != null) {
            presetExtra2 = "" + json.get("113");
        }
        if (json.get("114") != null) {
            presetExtra3 = "" + json.get("114");
        }
        if (json.get("115") != null) {
            presetExtra4 = "" + json.get("115");
        }
        // Fields are still updated while paused, so the initProbe call in onResume shows them
        // later.
        if (isOnPuase) {
            return;
        }
        initProbe();
    }

    @Override
    public void onRemoved(String removedDevId) {
        if (removedDevId.equals(devId)) {
            // Passing true makes the confirm button also finish this screen.
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        isOnline = online;
        // Rebinds the existing rows without rebuilding them; fault flags that depend on online
        // state only change at the next initProbe.
        adapter.notifyDataSetChanged();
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
    protected void onDestroy() {
        super.onDestroy();
        // mDevice stays null when initData found no cached device, so the listener is only
        // unregistered when one was registered.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Dismisses any dialog still showing, so it does not outlive this activity's window.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_bbq_name);
        statusText = findViewById(R.id.tv_bbq_connect_status);
        batteryText = findViewById(R.id.tv_bbq_battery);
        chargingText = findViewById(R.id.tv_bbq_battery_charging);
        statusImage = findViewById(R.id.iv_bbq_connect_status);
        settingImage = findViewById(R.id.iv_bbq_setting);
        batteryLayout = findViewById(R.id.ll_battery_white);
        chargingImage = findViewById(R.id.iv_bbq_charging);
        batteryRlayout = findViewById(R.id.rl_bbq_battery);
        recyclerView = findViewById(R.id.rv_bbq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBQActivity.this, BBQSettingActivity.class);
                intent.putExtra("devId", devId);
                // Passes the current probe rows as they stand at click time.
                intent.putExtra("probeBeans", list);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        // The intent's online flag is only a default; below, cached data point 1 replaces it when
        // that data is recent.
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        // The adapter is created once and holds the list reference; its rows are filled later by
        // initProbe.
        if (adapter == null) {
            adapter = new BbqProbeAdapter(BBQActivity.this, list, devId, isOnline, this);
            recyclerView.setAdapter(adapter);
        }
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // With no cached device the screen shows as disconnected, disables settings and returns
        // before listener registration and parsing. String fields stay null and ints stay 0, which
        // initProbe's null checks handle.
        if (deviceBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            showConnectNotice();
            return;
        }

        nameText.setText(deviceBean.getName() + "");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        // Cached online state is trusted only if the newest data point is under 5 minutes old
        // (300000 ms); otherwise the intent value is kept.
        if (System.currentTimeMillis() - deviceBean.getDpMaxTime()<5*60*1000){
            isOnline = Boolean.valueOf(deviceBean.getDps().get("1")+"");
        }
        battery = (int) deviceBean.getDps().get("101");
        fault = (int) deviceBean.getDps().get("111");
        unit = deviceBean.getDps().get("19") + "";
        alert = (int) deviceBean.getDps().get("105");
        preset = deviceBean.getDps().get("106") + "";
        temp1 = (int) deviceBean.getDps().get("107");
        temp2 = (int) deviceBean.getDps().get("108");
        temp3 = (int) deviceBean.getDps().get("109");
        temp4 = (int) deviceBean.getDps().get("110");

        // Concatenating with "" turns a missing key into the text "null", which the checks below
        // replace with all-zero strings of fixed length: 60 for preset, 8 for compensation and 510
        // for each extra.
        tempCompen = deviceBean.getDps().get("103") + "";
        presetExtra1 = deviceBean.getDps().get("112") + "";
        presetExtra2 = deviceBean.getDps().get("113") + "";
        presetExtra3 = deviceBean.getDps().get("114") + "";
        presetExtra4 = deviceBean.getDps().get("115") + "";
        if (preset == null || preset.equals("null")) {
            preset = "";
            for (int i = 0; i < 60; i++) {
                preset += "0";
            }
        }
        if (tempCompen == null || tempCompen.equals("null")) {
            tempCompen = "";
            for (int i = 0; i < 8; i++) {
                tempCompen += "0";
            }
        }
        if (presetExtra1 == null || presetExtra1.equals("null")) {
            presetExtra1 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra1 += "0";
            }
        }
        if (presetExtra2 == null || presetExtra2.equals("null")) {
            presetExtra2 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra2 += "0";
            }
        }
        if (presetExtra3 == null || presetExtra3.equals("null")) {
            presetExtra3 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra3 += "0";
            }
        }
        if (presetExtra4 == null || presetExtra4.equals("null")) {
            presetExtra4 = "";
            for (int i = 0; i < 510; i++) {
                presetExtra4 += "0";
            }
        }

        // Runs only on the path with a cached device; initProbe follows in onResume.
        setData();
    }

    private void setData() {
        // The offline branch also opens the connect dialog, and showConnectNotice returns early if
        // one is already showing.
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
        // A value of 1000 or more is treated as charging and divided down to a percentage, e.g.
        // 80000 shows as 80%. The divided value is kept in a local, and the field keeps the raw value.
        int percent = battery;
        if (percent >= 1000) {
            percent = percent / 1000;
            chargingText.setVisibility(View.VISIBLE);
            batteryRlayout.setVisibility(View.GONE);
            chargingImage.setVisibility(View.VISIBLE);
        } else {
            chargingText.setVisibility(View.GONE);
            batteryRlayout.setVisibility(View.VISIBLE);
            chargingImage.setVisibility(View.GONE);
        }
        // The white bar covers the empty part of the battery icon and is right-aligned inside its
        // margins; its width is (100 - percent) * 0.18 dp, so 80% gives 3.6 dp and 0% gives 18 dp.
        int width = dpToPx((100 - percent) * 0.18d);
        int height = dpToPx(12);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = dpToPx(2.8);
        params.rightMargin = dpToPx(2.8);
        params.topMargin = dpToPx(1.8);
        params.bottomMargin = dpToPx(1.8);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        batteryLayout.setLayoutParams(params);
        batteryText.setText(percent + "%");

        // The notice fires only when the value drops from 10 or more to below 10 while online: 12
        // then 9 shows it, 9 then 8 does not. Offline readings leave oldBattery unchanged.
        if (isOnline) {
            if (percent < 10 && oldBattery >= 10) {
                showBatteryNotice();
            }
            oldBattery = percent;
        }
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
        // Null or "null" extras are replaced in this list by 510 zeros (1 plus 509), matching
        // initData's default; the fields themselves stay as they were.
        for (int j = 0; j < extraList.size(); j++) {
            if (extraList.get(j) == null || extraList.get(j).equals("null")) {
                String str = "0";
                for (int i = 0; i < 509; i++) {
                    str += "0";
                }
                extraList.set(j, str);
            }
        }
        list.clear();
        // Probe numbers 1 to 4 come from the loop position and are fixed before sorting reorders
        // the list.
        for (int i = 0; i < 4; i++) {
            ProbeBean probeBean = new ProbeBean();
            probeBean.setNumber(i + 1);

            // A unit other than "f" or "c" leaves the bean's unit unset.
            if ("f".equals(unit)) {
                probeBean.setUnit("℉");
            } else if ("c".equals(unit)) {
                probeBean.setUnit("℃");
            }
            // Offline, every probe is marked faulted, so all probes sort as faulted and none can
            // alert. Online, bit i of fault decides: fault 5 (binary 0101) faults probes 1 and 3.
            if (isOnline) {
                if ((fault >> i) % 2 == 0) {
                    probeBean.setFault(false);
                } else {
                    probeBean.setFault(true);
                }
            } else {
                probeBean.setFault(true);
            }
            // Probe i reads characters i*10 to i*10+10: for example "10", "00c8", "0000" gives
            // mode "10", high 200 and low 0.
            if (preset != null && !preset.equals("null")) {
                probeBean.setMode(preset.substring(i * 10, 2 + i * 10));
                probeBean.setHigh(Integer.parseInt(preset.substring(2 + i * 10, 6 + i * 10), 16));
                probeBean.setLow(Integer.parseInt(preset.substring(6 + i * 10, 10 + i * 10), 16));
            }

            // A first nibble of 8 or more means negative; prefixing "ffffff" makes the
            // BigInteger's intValue sign-extend, so "fe" gives -2 while "05" gives 5.
            if (tempCompen != null && !tempCompen.equals("null")) {
                if (Integer.valueOf(tempCompen.substring(i * 2, i * 2 + 1), 16) >= 8) {
                    probeBean.setCompen(new BigInteger("ffffff" + tempCompen.substring(i * 2, i * 2 + 2), 16).intValue());
                } else {
                    probeBean.setCompen(new BigInteger(tempCompen.substring(i * 2, i * 2 + 2), 16).intValue());
                }
            }
            probeBean.setTemp(tempList.get(i));
            if (extraList.get(i) != null && !extraList.get(i).equals("null")) {
                // Characters 0 to 2 give the icon index, 2 to 4 the degree index, and 4 to 6 a
                // custom flag that is true for any nonzero value.
                int exterIndex = Integer.valueOf(extraList.get(i).substring(0, 2), 16);
                probeBean.setIconIndex(exterIndex);
                probeBean.setDegreeIndex(Integer.valueOf(extraList.get(i).substring(2, 4), 16));
                if (Integer.valueOf(extraList.get(i).substring(4, 6), 16) == 0) {
                    probeBean.setCustom(false);
                } else {
                    probeBean.setCustom(true);
                }
                // Icon indexes above 10 take a 64-character name slice starting at 48 + (index -
                // 11) * 64: index 11 reads 48 to 112, and index 12 reads 112 to 176.
                if (exterIndex > 10) {
                    probeBean.setName(extraList.get(i).substring(48 + (exterIndex - 11) * 64, 112 + (exterIndex - 11) * 64));
                }
                // Characters 434 to 442 hold six colour digits followed by a two-character flag.
                // Only "01" means a stored colour; setColor writes this same layout.
                String color = extraList.get(i).substring(434, 442);
                if (color.substring(color.length() - 2).equals("01")) {// 颜色
                    probeBean.setColor("#" + color.substring(0, color.length() - 2));
                } else {
                    probeBean.setColor(StringUtils.toHexColor(colors[i]));
                }
                if (extraList.get(0).substring(432, 434).equals("0c")) {
                    probeBean.setIs24Hour(false);
                } else {
                    probeBean.setIs24Hour(true);
                }
            }

            probeBean.setPreset(preset);
            probeBean.setPresetExtra(extraList.get(i));
            list.add(probeBean);

        }
        // Non-faulted probes come first, and each group is ordered by ascending probe number.
        Collections.sort(list, new Comparator<ProbeBean>() {// fault 在后、否则按number升序
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if (!o1.isFault()) {
                    if (o2.isFault()) {
                        return -1;
                    } else {
                        if (o1.getNumber() < o2.getNumber()) {
                            return -1;
                        } else {
                            return 1;
                        }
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
        // The adapter holds the same list, so it only needs notifying after the in-place refill.
        adapter.notifyDataSetChanged();

        // An alert needs a non-faulted probe with its alert bit set. Mode "11" alerts above high
        // or below low, mode "10" alerts only above high, and other modes never alert. With high
        // 200, a reading of 2055 gives 205 and alerts, while 2009 gives 200 and does not.
        if (isOnline) {
            //alert
            ArrayList<ProbeBean> alertList = new ArrayList<ProbeBean>();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isFault() && (alert >> (list.get(i).getNumber() - 1)) % 2 != 0) {
                    if (list.get(i).getMode().equals("11")) {
                        if (list.get(i).getHigh() < list.get(i).getTemp() / 10) {
                            alertList.add(list.get(i));
                        } else if (list.get(i).getLow() > list.get(i).getTemp() / 10) {
                            alertList.add(list.get(i));
                        }
                    } else if (list.get(i).getMode().equals("10")) {
                        if (list.get(i).getHigh() < list.get(i).getTemp() / 10) {
                            alertList.add(list.get(i));
                        }
                    }
                }
            }
            // An empty result leaves the screen as it is, because goAlert launches only when the
            // list is non-empty.
            goAlert(alertList);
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

    private void goAlert(ArrayList<ProbeBean> alertList) {
        if (alertList != null && alertList.size() > 0) {
            Intent intent = new Intent(this, BBQAlertActivity.class);
            intent.putExtra("devId", devId);
            // The alert screen gets both the full sorted list and the alerting subset, together
            // with the raw alert mask and readings.
            intent.putExtra("probeList", list);
            intent.putExtra("alertList", alertList);
            intent.putExtra("unit", unit);
            intent.putExtra("alert", alert);
            intent.putExtra("preset", preset);
            intent.putExtra("temp1", temp1);
            intent.putExtra("temp2", temp2);
            intent.putExtra("temp3", temp3);
            intent.putExtra("temp4", temp4);
            // Returns before launching while paused; the next onResume re-runs initProbe and can
            // launch it then.
            if (isOnPuase) {
                return;
            }
            // Request code 18 makes onActivityResult clear alert on RESULT_OK, which blocks
            // further launches until a data update for key 105 sets it again.
            if (alert != 0) {
                startActivityForResult(intent, 18);
            }
        }
    }

    @Override
    public void trendChart(int number) {
        Intent intent = new Intent(BBQActivity.this, BBQGraphActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", number);
        // Reads deviceBean, which is only set when initData found a cached device.
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("probeBeans", list);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int number) {
        Intent intent = new Intent(BBQActivity.this, BBQClockActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", number);
        // Request code 16 is handled in onActivityResult, which schedules or cancels that probe's
        // alarm.
        startActivityForResult(intent, 16);
    }

    @Override
    public void preset(ProbeBean bean) {
        Intent intent = new Intent(BBQActivity.this, BBQPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("probeBean", bean);
        startActivity(intent);
    }

    @Override
    public void setColor(int number, String color) {
        String presetExtra = null;
        String dpNumber = null;
        // Finds the extra string of the row with this number; if no row matches, presetExtra stays
        // null and nothing is sent.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber() == number) {
                presetExtra = list.get(i).getPresetExtra();
            }
        }
        // Probe numbers 1 to 4 map to the same keys 112 to 115 that initData and onDpUpdate read,
        // and other numbers send nothing.
        if (number == 1) {
            dpNumber = "112";
        } else if (number == 2) {
            dpNumber = "113";
        } else if (number == 3) {
            dpNumber = "114";
        } else if (number == 4) {
            dpNumber = "115";
        }
        if (presetExtra != null && dpNumber != null) {
            StringBuilder stringBuilder = new StringBuilder(presetExtra);
            // Writes the colour plus the "01" flag that initProbe checks. The local rows are not
            // changed here; they show the new string only when initProbe runs on an updated
            // presetExtra field.
            stringBuilder.replace(434, 442, color + "01");
            DeviceUtils.sendCommand(dpNumber, stringBuilder.toString(), mDevice);
        }
    }

    @Override
    public void showAlarm(int number, String content) {
        showClockAlarm(number, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 16) {// 倒计时
                // The alarm is a broadcast with action TIMER_ACTION. On Android 8 and above it
                // names the app's package, because implicit broadcasts to manifest receivers are
                // restricted there.
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0 以上
                    intent.setPackage("com.valbenia.smartpro");
                }
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content", data.getStringExtra("content"));
                }
                intent.putExtra("title", "Alarm for BBQ");
                intent.putExtra("devId", deviceBean.getDevId());
                intent.putExtra("productId", deviceBean.getProductId());
                // The PendingIntent request code is the probe number, so each probe has its own
                // alarm slot. Cancelling with the same intent and code clears that probe's earlier
                // alarm before a new one is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BBQActivity.this, data.getIntExtra("number", 1), intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);

                // Also stops the adapter's countdown timer at the list position of the matching
                // row, so the row no longer shows the old countdown.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getNumber() == data.getIntExtra("number", 1)) {
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // A removal result ends here, after both the alarm and the timer have been
                // cancelled.
                if (data.getBooleanExtra("remove", false)) {// 删除
                    return;
                }
                // The time string is read as HHMMSS: "013005" adds 3600000 + 1800000 + 5000 =
                // 5405000 ms to the current time.
                long clockTime = System.currentTimeMillis() + Integer.valueOf(data.getStringExtra("time").substring(0, 2)) * 1000 * 3600 + Integer.valueOf(data.getStringExtra("time").substring(2, 4)) * 1000 * 60
                        + Integer.valueOf(data.getStringExtra("time").substring(4, 6)) * 1000;
                // Each branch uses the most exact wake-up alarm call available on that Android
                // version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0以上
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, clockTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(clockTime, pendingIntent), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, clockTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, clockTime, pendingIntent);
                }
            } else if (requestCode == 18) {
                // Clearing alert stops goAlert from reopening the alert screen until the device
                // reports key 105 again.
                alert = 0;
            }
        }
    }

    /**
     * Sizes the dialog to 80% of the screen width. When b is true, confirming also finishes the
     * activity.
     */
    private void showNoticeDialog(String message, final boolean b) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_c929_notice, null));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8d);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tv_notice_content)).setText(message);
        dialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (b) {
                    finish();
                }
            }
        });

    }

    private void showBatteryNotice() {
        // The dialog is kept in a field, so repeated low readings do not stack dialogs, and
        // onDestroy can dismiss it.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }
        batteryDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        batteryDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        android.view.WindowManager.LayoutParams params = batteryDialog.getWindow().getAttributes();
        // The dialog is 60% of the screen width and 40% of its height.
        params.width = (int) (width * 0.6d);
        params.height = (int) (height * 0.4d);
        batteryDialog.getWindow().setAttributes(params);
        batteryDialog.show();
        ImageView imageView = batteryDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView textView = batteryDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_low_battery_notice));
        batteryDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryDialog.dismiss();
            }
        });
    }

    private void showConnectNotice() {
        // Reuses the low-battery dialog layout with a different icon and text, and the same guard
        // against showing twice.
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        android.view.WindowManager.LayoutParams params = connectDialog.getWindow().getAttributes();
        params.width = (int) (width * 0.6d);
        connectDialog.getWindow().setAttributes(params);
        connectDialog.show();
        ImageView imageView = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView textView = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_disconnect_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
            }
        });
    }

    private void showClockAlarm(int number, String content) {
        // Skipped while the activity is finishing, so no dialog opens on a closing window.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_alarm_clock, null));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8d);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        TextView numberTxt = dialog.findViewById(R.id.tv_bbq_number);
        ((TextView) dialog.findViewById(R.id.tv_bbq_alarm_clock_content)).setText(content);
        // Colours the number with the matching row's stored colour, which Color.parseColor reads
        // from a "#" hex string.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber() == number) {
                numberTxt.setText(number + "");
                numberTxt.setTextColor(Color.parseColor(list.get(i).getColor()));
            }
        }

        MediaPlayer mediaPlayer = null;
        // The beep plays only when the app is in the foreground; otherwise mediaPlayer stays null
        // and the dismiss listener skips it.
        if (BaseParams.isAppForeground(this, getPackageName())){
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The player is stopped and released on any dismiss, including the cancel button, so it
        // does not keep playing after the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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

    private int dpToPx(double dp) {
        // Rounds half away from zero: at density 3, 2.8 dp gives 8.4 + 0.5 = 8.9 and truncates to
        // 8 px.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f * (dp >= 0 ? 1 : -1));
    }

}
