/*
 * Shows a list of the grill probes whose temperature alerts are active, plays a looping alarm
 * while the screen is visible, and lets the user dismiss alerts one at a time by swiping or all at
 * once. The probe list, alert list, alert bitmask, unit, preset string and four temperatures
 * arrive as intent extras. After that, the activity listens to the device and rebuilds both lists
 * from each data-point update. Dismissals are written back to the device as data point 105.
 * Clearing all alerts, swiping away the last row, or the device reporting a zero mask ends the
 * screen with RESULT_OK.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.bbq.adapter.BbqAlertAdapter;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.device.wifi.bbq.view.SlideCutListView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the device listener in initData, so while the screen is open onDpUpdate
 * drives every list refresh.
 */
public class BBQAlertActivity  extends BaseActivity implements IDevListener {

    private TextView clearText;
    private SlideCutListView listView;
    private RelativeLayout alertLayout;
    private BbqAlertAdapter alertAdapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ProbeBean> alertList;
    /**
     * Starts as the probes passed in, then is rebuilt as exactly four probes on each device
     * update.
     */
    private List<ProbeBean> probeList;
    private String devId;
    private ITuyaDevice mDevice;
    private MediaPlayer mediaPlayer;

    private ArrayList<Integer> tempList = new ArrayList<>();
    /**
     * Holds each probe's color, indexed by probe number minus one, so colors survive when
     * probeList is rebuilt.
     */
    private String[] colors;
    private String unit;
    /**
     * Last known value of data point 105; swipes change it locally and onDpUpdate overwrites it.
     */
    private int alert;
    /**
     * Holds ten characters per probe, which initDataList parses into mode, high limit and low
     * limit.
     */
    private String preset;
    /**
     * Raw readings from data points 107 to 110, one per probe in order.
     */
    private int temp1;
    private int temp2;
    private int temp3;
    private int temp4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_alert);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is created once and reused across resumes, and started only if not already
        // playing so the loop is not restarted; MediaPlayer.create returns null on failure, hence
        // the second check.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(BBQAlertActivity.this, R.raw.alarm_sound);
        }
        if(mediaPlayer != null){
            mediaPlayer.setLooping(true);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before the device handle is destroyed, so no update reaches
        // a closing activity.
        if(null != mDevice) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = findViewById(R.id.bbq_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);
        listView.setRemoveListener(new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                // alert is a bitmask with bit (number - 1) per probe; probe 3 is value 4. The
                // command is only sent if that bit is set, and it sends the mask without that bit,
                // e.g. 7 - 4 = 3. The mask is kept, so a second swipe before the device answers
                // builds on it.
                if((alert & (int) Math.pow(2, alertList.get(position).getNumber() - 1)) == (int) Math.pow(2, alertList.get(position).getNumber() - 1)) {
                    alert -= (int) Math.pow(2, alertList.get(position).getNumber() - 1);
                    DeviceUtils.sendCommand("105", alert, mDevice);
                }
                // Removing the only remaining row closes the screen instead of leaving an empty
                // dialog.
                if(alertList.size() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    alertList.remove(position);
                    alertAdapter.notifyDataSetChanged();
                    setListHeight();
                }
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing 0 turns off every probe's alert bit in one command.
                DeviceUtils.sendCommand("105", 0, mDevice);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        probeList = (List<ProbeBean>) getIntent().getSerializableExtra("probeList");
        alertList = (List<ProbeBean>) getIntent().getSerializableExtra("alertList");
        // The array is at least four long so that indexes 0 to 3, read when rebuilding four
        // probes, always exist.
        colors = new String[Math.max(4, probeList.size())];
        unit = getIntent().getStringExtra("unit");
        alert = getIntent().getIntExtra("alert", 0);
        preset = getIntent().getStringExtra("preset");
        temp1 = getIntent().getIntExtra("temp1", 0);
        temp2 = getIntent().getIntExtra("temp2", 0);
        temp3 = getIntent().getIntExtra("temp3", 0);
        temp4 = getIntent().getIntExtra("temp4", 0);
        alertAdapter = new BbqAlertAdapter(this, alertList);
        listView.setAdapter(alertAdapter);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if(null != mDevice) {
            mDevice.registerDevListener(this);
        }
        // The dialog is sized from the initial alert list; an empty list closes the screen at
        // once.
        setListHeight();
    }

    private void setListHeight() {
        float ratio = 100;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if(alertList == null || alertList.size() == 0) {
            finish();
        } else {
            // Gives each row 100dp plus 10dp of extra space, plus 60dp fixed; for example, two
            // rows give 200dp + 80dp = 280dp, converted to pixels.
            layoutParams.height = alertList.size() * CommonUtils.dip2px(this, ratio) + CommonUtils.dip2px(this, alertList.size() * 10 + 60);
        }
        alertLayout.setLayoutParams(layoutParams);
    }

    /**
     * 初始化数据
     */
    private void initDataList() {
        // Rebuilds the probe and alert lists from the fields last set by onDpUpdate, in the order
        // temperatures, saved colors, four fresh probes, then filtered alerts.
        tempList.clear();
        tempList.add(temp1);
        tempList.add(temp2);
        tempList.add(temp3);
        tempList.add(temp4);

        // Colors are copied out before probeList is cleared, because the new beans take their
        // color from this array.
        for (int i = 0; i < probeList.size(); i++) {
            colors[probeList.get(i).getNumber() - 1] = probeList.get(i).getColor();
        }

        probeList.clear();
        for (int n = 0; n < 4; n++) {
            ProbeBean bean = new ProbeBean();
            bean.setNumber(n + 1);
            bean.setColor(colors[n]);
            // Only "f" and "c" map to a symbol; any other unit leaves it unset.
            if (unit.equals("f")) {
                bean.setUnit("℉");
            } else if (unit.equals("c")) {
                bean.setUnit("℃");
            }
            // Probe n uses characters n*10 to n*10+9: a two-character mode, then the high and low
            // limits as four hex digits each. For example, probe 2 reads characters 10 to 19. The
            // "null" text can come from onDpUpdate, which builds preset by string concatenation.
            if (preset != null && !preset.equals("null")) {
                bean.setMode(preset.substring(n * 10, n * 10 + 2));
                bean.setHigh(Integer.parseInt(preset.substring(n * 10 + 2, n * 10 + 6), 16));
                bean.setLow(Integer.parseInt(preset.substring(n * 10 + 6, n * 10 + 10), 16));
            }
            bean.setTemp(tempList.get(n));
            bean.setPreset(preset);
            probeList.add(bean);
        }

        alertList.clear();
        for (int i = 0; i < probeList.size(); i++) {
            // Tests bit i of the mask; for example, alert 5 (binary 101) selects probes 1 and 3.
            if ((alert >> i) % 2 != 0) {
                // Mode "11" alerts above the high or below the low limit, mode "10" only above the
                // high limit, and other modes never add a row. The reading is divided by ten with
                // integer division, so 1855 becomes 185 and exceeds a high limit of 180.
                if ("11".equals(probeList.get(i).getMode())) {
                    if (probeList.get(i).getHigh() < probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    } else if (probeList.get(i).getLow() > probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    }
                } else if ("10".equals(probeList.get(i).getMode())) {
                    if (probeList.get(i).getHigh() < probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    }
                }
            }
        }
        // Sorting by probe number keeps rows in probe order regardless of how they were added.
        Collections.sort(alertList, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                return o1.getNumber() - o2.getNumber();
            }
        });

        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the screen can only be left by dismissing alerts or by a device
        // update.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 不执行父类点击事件
            return true;
        } else {// 继续执行父类其他点击事件
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        // A zero mask means the device no longer has any alert set, so the screen closes.
        if(jsonObject.get("105") != null) {
            alert = Integer.valueOf("" + jsonObject.get("105"));
            if(alert == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if(jsonObject.get("19") != null) unit = "" + jsonObject.get("19");
        if(jsonObject.get("106") != null) preset = "" + jsonObject.get("106");
        if(jsonObject.get("107") != null) temp1 = (int) jsonObject.get("107");
        if(jsonObject.get("108") != null) temp2 = (int) jsonObject.get("108");
        if(jsonObject.get("109") != null) temp3 = (int) jsonObject.get("109");
        if(jsonObject.get("110") != null) temp4 = (int) jsonObject.get("110");
        // Runs on every update, even one without temperature keys, so the lists always reflect the
        // latest fields.
        initDataList();
    }

    /**
     * Only data-point updates affect this screen; removal, online status, network and info changes
     * are ignored.
     */
    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }
}
