/*
 * Lists the probes whose temperature alarms are active and loops an alarm sound until the screen
 * closes. It writes alarm changes back to the device as data point 105. Intent extras seed the
 * probe list, the alert bitmask, the unit, the preset string and four temperatures. After that,
 * onDpUpdate refreshes these values from each device report, and initDataList rebuilds both lists
 * from them. Swiping an item clears that probe's bit, and the clear button sends 0; both paths,
 * and a report with 105 equal to 0, finish with RESULT_OK. The back key is swallowed.
 */
package com.valbenia.smartpro.wifi.bbq.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqAlertAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.bbq.view.SlideCutListView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BBQAlertActivity extends BaseActivity implements IDevListener {

    private SlideCutListView listView;
    private List<ProbeBean> probeList;
    /**
     * The adapter holds this list, so initDataList clears and refills it in place instead of
     * replacing it.
     */
    private List<ProbeBean> alertList;
    private BbqAlertAdapter alertAdapter;
    private String unit, preset, devId;
    /**
     * Bitmask of active alarms in which bit n-1 stands for probe n; for example, 5 (binary 101)
     * means probes 1 and 3.
     */
    private int alert;
    private TextView clearText;
    private ITuyaDevice mDevice;
    private MediaPlayer mediaPlayer;
    private int temp1, temp2, temp3, temp4;
    private ArrayList<Integer> tempList= new ArrayList<>();
    /**
     * Probe colours indexed by probe number minus one, kept so they survive the rebuild of
     * probeList.
     */
    private String[] colors;
    private RelativeLayout alertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_alert);
        initViews();
        // The sound starts looping as soon as the screen opens and stops only in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops reports from reaching a destroyed activity, and the device handle is
        // then released.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (mediaPlayer != null) {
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
            public void removeItem(SlideCutListView.RemoveDirection direction, final int position) {
                // 2^(number-1) is the probe's bit. For probe 3 that is 4; if alert is 5, the bit
                // is set, so alert becomes 1 and is sent as data point 105.
                if ((alert & (int) Math.pow(2, alertList.get(position).getNumber() - 1)) == (int) Math.pow(2, alertList.get(position).getNumber() - 1)) {
                    alert -= (int) Math.pow(2, alertList.get(position).getNumber() - 1);
                    DeviceUtils.sendCommand("105", alert, mDevice);
                }
                // Removing the last remaining alert closes the screen instead of showing an empty
                // list.
                if (alertList.size() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    alertList.remove(position);
                    alertAdapter.notifyDataSetChanged();
                    setListHeight();
                }
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending 0 clears every probe's alarm bit at once.
                DeviceUtils.sendCommand("105", 0, mDevice);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // Both lists arrive as serialized extras; colors gets one slot per probe passed in.
        probeList = (List<ProbeBean>) getIntent().getSerializableExtra("probeList");
        alertList = (List<ProbeBean>) getIntent().getSerializableExtra("alertList");
        colors = new String[probeList.size()];
        unit = getIntent().getStringExtra("unit");
        alert = getIntent().getIntExtra("alert", 0);
        preset = getIntent().getStringExtra("preset");
        temp1 = getIntent().getIntExtra("temp1", 0);
        temp2 = getIntent().getIntExtra("temp2", 0);
        temp3 = getIntent().getIntExtra("temp3", 0);
        temp4 = getIntent().getIntExtra("temp4", 0);
        alertAdapter = new BbqAlertAdapter(this, alertList);
        listView.setAdapter(alertAdapter);
        // Registering this activity routes the device's data point reports to onDpUpdate.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        setListHeight();
    }

    private void setListHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0) {
            // Height is n × 100dp plus (60 + 10n)dp. For example, 2 alerts give 200dp + 80dp =
            // 280dp, converted to pixels. An empty or null list leaves the height as it was.
            layoutParams.height = alertList.size() * Utils.dip2px(this, 100) + Utils.dip2px(this, 60 + alertList.size() * 10);
        }
        alertLayout.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds four probe beans from the current unit, preset and temperatures, then refills
     * alertList with the probes whose bit is set and whose reading breaks the preset limits.
     */
    private void initDataList() {
        tempList.clear();
        tempList.add(temp1);
        tempList.add(temp2);
        tempList.add(temp3);
        tempList.add(temp4);
        for (int i=0; i<probeList.size(); i++) {
            // Saves each colour by probe number before clear() drops the old beans.
            colors[probeList.get(i).getNumber()-1] = probeList.get(i).getColor();
        }
        probeList.clear();
        for (int i=0; i<4; i++) {
            ProbeBean bean = new ProbeBean();
            bean.setNumber(i+1);
            bean.setColor(colors[i]);
            // Only "f" and "c" set a unit symbol; any other value leaves the bean's unit unset.
            if (unit.equals("f")) {
                bean.setUnit("℉");
            } else if (unit.equals("c")) {
                bean.setUnit("℃");
            }
            // The preset gives each probe 10 hex characters: 2 for the mode, 4 for the high limit
            // and 4 for the low limit. For probe 2 (i=1) these are characters 10–12, 12–16 and
            // 16–20. The text "null" is treated like a missing preset.
            if (preset!= null && !preset.equals("null")){
                bean.setMode(preset.substring(i * 10, i * 10 + 2));
                bean.setHigh(Integer.parseInt(preset.substring(2+ i * 10, i * 10 + 6), 16));
                bean.setLow(Integer.parseInt(preset.substring(6+ i * 10, i * 10 + 10), 16));
            }
            bean.setTemp(tempList.get(i));
            bean.setPreset(preset);
            probeList.add(bean);
        }
        alertList.clear();
        for (int i=0; i<probeList.size(); i++) {
            // (alert >> i) % 2 tests probe i+1's bit. Mode "11" alerts above the high limit or
            // below the low limit, and mode "10" alerts only above the high limit. The temperature
            // is integer-divided by 10 first, so a reading of 1855 is compared as 185.
            if ((alert >> i) % 2 != 0 && preset != null && !preset.equals("null")) {
                String preStatus = preset.substring(i * 10, i * 10 + 2);
                if (preStatus.equals("11")) {
                    if (probeList.get(i).getHigh() < probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    } else if (probeList.get(i).getLow() > probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    }
                } else if (probeList.get(i).getMode().equals("10")) {
                    if (probeList.get(i).getHigh() < probeList.get(i).getTemp() / 10) {
                        alertList.add(probeList.get(i));
                    }
                }
            }
        }
        // Orders the alerts by probe number, so the list shows probe 1 first.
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
        // Consuming the back key keeps the alarm from being dismissed without changing data point
        // 105.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDevInfoUpdate(String devId) {
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Keys are data point ids: 105 is the alert mask, 19 the unit, 106 the preset, and 107–110
        // the temperatures of probes 1–4. Only keys present in the report change the stored
        // values.
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("105") != null) {
            alert = Integer.valueOf(jsonObject.get("105") + "");
            // A mask of 0 means no alarm is left to show.
            if (alert == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if (jsonObject.get("19") != null) {
            unit = jsonObject.get("19") + "";
        }
        if (jsonObject.get("106") != null) {
            preset = jsonObject.get("106") + "";
        }
        if (jsonObject.get("107") != null) {
            temp1 = (int) jsonObject.get("107");
        }
        if (jsonObject.get("108") != null) {
            temp2 = (int) jsonObject.get("108");
        }
        if (jsonObject.get("109") != null) {
            temp3 = (int) jsonObject.get("109");
        }
        if (jsonObject.get("110") != null) {
            temp4 = (int) jsonObject.get("110");
        }
        // The lists are rebuilt after every report, even when it held only unrelated keys.
        initDataList();
    }

    @Override
    public void onRemoved(String devId) {
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

}
