/*
 * Shows a looping alarm sound and a dialog listing the smoker's active alarms, built from an alarm
 * bitmask and a probe list passed in through the launching intent. Each set bit becomes one alert
 * row filled from the matching probe's data, and the dialog height is sized to the row count.
 * While the screen is open it listens for device data point updates, rebuilds the probe list from
 * the device's data points, and re-runs the alert build. It closes when the alarm value is 1 or
 * data point 109 reads false. The clear button writes false to data point 109.
 */
package com.valbenia.smartpro.wifi.smoker.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.wifi.smoker.adapter.SmokerAlertAdapter;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerAlertBean;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警提示界面
 */
public class SmokerAlertActivity extends BaseActivity implements IDevListener {

    /**
     * Created in initData for devId, with this activity registered as its listener; both are
     * released in onDestroy.
     */
    private ITuyaDevice mDevice;

    private DeviceBean deviceBean;

    private ListView listView;
    private TextView clearText;
    private RelativeLayout alertLayout;
    private SmokerAlertAdapter alertAdapter;
    private MediaPlayer mediaPlayer;

    private String devId;

    /**
     * Bitmask read first from the intent and later from data point 108; initAlert maps bits 1 to 7
     * to rows, and the value 1 closes the screen.
     */
    private int alarm;           //报警信息
    /**
     * Starts true and is overwritten from data point 109 in setData; false closes the screen on
     * the next initAlert.
     */
    private boolean alarmState = true;         //是否继续保持报警状态
    /**
     * Taken from the intent at first, then cleared and refilled in place by setData.
     */
    private List<SmokerBean> smokerList;       //各个探针状态
    /**
     * The same list instance is handed to the adapter, so initAlert clears and refills it rather
     * than replacing it, then notifies the adapter.
     */
    private List<SmokerAlertBean> alertList = new ArrayList<>();
    /**
     * Probe colors indexed by probe number minus one, saved so they survive setData rebuilding the
     * probe list from data points, which carry no color.
     */
    private String[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_alert);

        initViews();
        // The sound loops from creation until onDestroy stops and releases the player.
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        listView = findViewById(R.id.smoker_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);
        alertAdapter = new SmokerAlertAdapter(this, alertList);
        listView.setAdapter(alertAdapter);

        // Writes false to data point 109; when the device reports that back, onDpUpdate sets
        // alarmState false and initAlert finishes the screen.
        clearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("109", false, mDevice);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        // With no extra the default 1 makes initAlert close the screen at once.
        alarm = intent.getIntExtra("alarm", 1);
        // Unchecked cast; the sender must put a serializable List of SmokerBean under this key.
        smokerList = (List<SmokerBean>) intent.getSerializableExtra("smokerList");
        colors = new String[smokerList.size()];
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        initAlert();
    }

    /**
     * Rebuilds alertList from the alarm bits: bits 1 to 3 give type 1 rows for probes 1 to 3, bits
     * 4 to 6 give type 2 rows for probes 1 to 3, and bit 7 gives a type 3 row for probe 1. For
     * example, alarm 18 (0b0001_0010) yields a type 1 and a type 2 row for probe 1. A bit whose
     * probe is absent from smokerList adds no row, and if several entries share a probe number the
     * last one wins.
     */
    private void initAlert() {
        alertList.clear();
        SmokerAlertBean smokerAlertBean;
        // Probe 1 type 1 rows also carry grill size and work mode, plus unit, target (the probe's
        // high temperature) and current temperature.
        if ((alarm & 0b0000_0010) == 2) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(1);
            smokerAlertBean.setProbeNum(1);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 1) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                smokerAlertBean.setGrillSize(smokerBean.getGrillSize());
                smokerAlertBean.setWorkMode(smokerBean.getWorkMode());
                smokerAlertBean.setUnit(smokerBean.getUnit());
                smokerAlertBean.setTarget(smokerBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerBean.getCurrentTemp());
                alertList.add(smokerAlertBean);
            }
        }
        // Probe 2 and 3 type 1 rows carry color, unit, target and current temperature, but no
        // grill size or work mode.
        if ((alarm & 0b0000_0100) == 4) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(1);
            smokerAlertBean.setProbeNum(2);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 2) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                smokerAlertBean.setUnit(smokerBean.getUnit());
                smokerAlertBean.setTarget(smokerBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerBean.getCurrentTemp());
                alertList.add(smokerAlertBean);
            }
        }
        if ((alarm & 0b0000_1000) == 8) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(1);
            smokerAlertBean.setProbeNum(3);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 3) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                smokerAlertBean.setUnit(smokerBean.getUnit());
                smokerAlertBean.setTarget(smokerBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerBean.getCurrentTemp());
                alertList.add(smokerAlertBean);
            }
        }
        // Type 2 rows carry only color, plus grill size and work mode for probe 1.
        if ((alarm & 0b0001_0000) == 16) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(2);
            smokerAlertBean.setProbeNum(1);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 1) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                smokerAlertBean.setGrillSize(smokerBean.getGrillSize());
                smokerAlertBean.setWorkMode(smokerBean.getWorkMode());
                alertList.add(smokerAlertBean);
            }
        }
        if ((alarm & 0b0010_0000) == 32) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(2);
            smokerAlertBean.setProbeNum(2);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 2) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                alertList.add(smokerAlertBean);
            }
        }
        if ((alarm & 0b0100_0000) == 64) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(2);
            smokerAlertBean.setProbeNum(3);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 3) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                alertList.add(smokerAlertBean);
            }
        }
        // Type 3 exists only for probe 1 and carries color, grill size and work mode.
        if ((alarm & 0b1000_0000) == 128) {
            smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(3);
            smokerAlertBean.setProbeNum(1);
            SmokerBean smokerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 1) {
                    smokerBean = smokerList.get(i);
                }
            }
            if (smokerBean != null) {
                smokerAlertBean.setColor(smokerBean.getColor());
                smokerAlertBean.setGrillSize(smokerBean.getGrillSize());
                smokerAlertBean.setWorkMode(smokerBean.getWorkMode());
                alertList.add(smokerAlertBean);
            }
        }

        // finish does not return, so the height and adapter updates below still run on a closing
        // screen.
        if (alarm == 1 || !alarmState) {
            finish();
        }
        setListHeight();
        alertAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog height is rows × 100dp plus (rows × 10 + 60)dp, capped at 60% of the screen
     * height; despite its name, minHeight is that cap. For example, 3 rows give 300dp + 90dp =
     * 390dp, converted to pixels. An empty list leaves the current layout height unchanged.
     */
    private void setListHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int minHeight = (int) (displayMetrics.heightPixels * 0.6);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0) {
            //每条100dp，另加间距及60dp的固定高度，最多占屏幕高度的60%
            int height = alertList.size() * Utils.dip2px(this, 100) + Utils.dip2px(this, alertList.size() * 10 + 60);
            if (height > minHeight) {
                params.height = minHeight;
            } else {
                params.height = height;
            }
        }
        alertLayout.setLayoutParams(params);
    }

    private void setData() {
        // Colors are saved before the list is cleared.
        for (int i = 0; i < smokerList.size(); i++) {
            colors[smokerList.get(i).getProbeNum() - 1] = smokerList.get(i).getColor();
        }
        smokerList.clear();
        // String.valueOf turns a missing data point into the text "null", which the
        // Integer.valueOf calls below reject with NumberFormatException.
        String dp101 = String.valueOf(deviceBean.getDps().get("101"));
        String dp102 = String.valueOf(deviceBean.getDps().get("102"));
        String dp103 = String.valueOf(deviceBean.getDps().get("103"));
        String dp107 = String.valueOf(deviceBean.getDps().get("107"));
        // Data point 108 feeds the same bitmask that initAlert decodes.
        alarm = Integer.valueOf(deviceBean.getDps().get("108") + "");
        // Boolean.valueOf reads anything other than "true", ignoring case, as false, so a missing
        // data point 109 also closes the screen.
        alarmState = Boolean.valueOf(deviceBean.getDps().get("109") + "");
        boolean isC = Boolean.valueOf(deviceBean.getDps().get("110") + "");
        String dp113 = String.valueOf(deviceBean.getDps().get("113"));
        String dp114 = String.valueOf(deviceBean.getDps().get("114"));
        String dp115 = String.valueOf(deviceBean.getDps().get("115"));
        String dp121 = String.valueOf(deviceBean.getDps().get("121"));

        // Only probe 1 gets grill size and work mode, matching the extra fields initAlert copies
        // for probe 1 rows.
        SmokerBean smokerBean = new SmokerBean();
        smokerBean.setProbeNum(1);
        smokerBean.setColor(colors[0]);
        smokerBean.setCurrentTemp(Integer.valueOf(dp101));
        smokerBean.setUnit(isC ? "℃" : "℉");
        smokerBean.setHighTemp(Integer.valueOf(dp113));
        smokerBean.setGrillSize(Integer.valueOf(dp121));
        // Work mode is the first two characters of data point 107, parsed as a decimal integer.
        smokerBean.setWorkMode(Integer.valueOf(dp107.substring(0, 2)));
        smokerList.add(smokerBean);
        SmokerBean smokerBean2 = new SmokerBean();
        smokerBean2.setProbeNum(2);
        smokerBean2.setColor(colors[1]);
        smokerBean2.setCurrentTemp(Integer.valueOf(dp102));
        smokerBean2.setUnit(isC ? "℃" : "℉");
        smokerBean2.setHighTemp(Integer.valueOf(dp114));
        smokerList.add(smokerBean2);
        SmokerBean smokerBean3 = new SmokerBean();
        smokerBean3.setProbeNum(3);
        smokerBean3.setColor(colors[2]);
        smokerBean3.setCurrentTemp(Integer.valueOf(dp103));
        smokerBean3.setUnit(isC ? "℃" : "℉");
        smokerBean3.setHighTemp(Integer.valueOf(dp115));
        smokerList.add(smokerBean3);
        // Rebuilds the alert rows from the refreshed probes and alarm state.
        initAlert();
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Updates for other devices are ignored; the device bean is re-read from the SDK cache so
        // setData sees the new data points.
        if (this.devId.equals(devId)) {
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            setData();
        }
    }

    /**
     * The remaining listener callbacks are left empty, so removal, online-status and network
     * changes do not affect the alert screen.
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
