/*
 * Shows a looping alarm sound over a list of smoker alert rows. The alarm bitmask and a snapshot
 * of the probes come in as intent extras. onCreate starts the sound, reads the extras, registers
 * this activity as the device listener and builds the rows in initAlert. Each dp update for the
 * same device rebuilds the probe list from the device's dps and runs initAlert again, which closes
 * the window once the alarm clears. The clear button only sends dp "109" as false. The window
 * closes when the device reports that state back, and onDestroy unregisters the listener and
 * releases the player.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.smoker.adapter.SmokerAlertAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerAlertBean;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert提醒窗口
 */

public class SmokerAlertActivity extends BaseActivity implements IDevListener {
    private ListView listView;
    private TextView clearText;
    private RelativeLayout alertLayout;

    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;

    /**
     * Probe colors indexed by probe number minus one, copied out of smokerList in setData before
     * the list is rebuilt, so colors from the intent survive updates; setData reads three slots,
     * so the intent's list must hold at least three probes.
     */
    private String[] colors;
    private String devId;
    /**
     * Alarm bitmask, first from the "alarm" extra (default 1) and later from dp "108" on each
     * update.
     */
    private int alarm;
    /**
     * Starts true so the first initAlert, built from intent data only, does not close the window;
     * later taken from dp "109".
     */
    private boolean alarmState = true;
    private List<SmokerBean> smokerList;

    /**
     * The adapter holds this same list, so initAlert clears and refills it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private List<SmokerAlertBean> alertList =  new ArrayList<>();
    private SmokerAlertAdapter alertAdapter;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_alert);
        initViews();
        // The sound starts before initData, which may call finish(), and keeps looping until
        // onDestroy stops and releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice stays null if the SDK returned no device instance, so there is no listener to
        // remove.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Nulled after release so the released player is not touched again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.smoker_alert_list);
        clearText = (TextView) findViewById(R.id.tv_alert_clear);
        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert_dialog);

        alertAdapter = new SmokerAlertAdapter(this, alertList);
        listView.setAdapter(alertAdapter);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the alarm-off value; the window stays open until the device echoes dp
                // "109" as false through onDpUpdate and setData, which sets alarmState false and
                // makes initAlert finish.
                DeviceUtils.sendCommand("109", false, mDevice);
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // With no extra the mask defaults to 1; initAlert then decides by which SmokerHelper bits
        // that value contains.
        alarm = getIntent().getIntExtra("alarm", 1);
        smokerList = (List<SmokerBean>) getIntent().getSerializableExtra("smokerList");
        colors = new String[smokerList.size()];

        // Cached snapshot of the device's dps, read again in onDpUpdate before setData parses it.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            // Registers this activity so onDpUpdate receives changes from the device.
            mDevice.registerDevListener(this);
        }

        // The first pass uses only the intent's mask and probe list, because no dp has been parsed
        // yet.
        initAlert();
    }

    private void initAlert() {
        // Rows are rebuilt from scratch on every pass, so an alarm bit that has cleared drops its
        // row.
        alertList.clear();

        // Alarm bits: ALARM_P1, ALARM_P2 and ALARM_P3 are high temperature on probes 1 to 3
        // (ALARM_TYPE_TEMP), and ALARM_TIMER is the timer on probe 1 (ALARM_TYPE_TIMER). For
        // example, 0x8A raises probe 1, probe 3 and the timer.
        if ((alarm & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1) {
            SmokerAlertBean alertBean = new SmokerAlertBean();
            alertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);
            alertBean.setProbeNum(1);
            // Scans the whole list and keeps the last entry with probe number 1; if none exists,
            // no row is added even though the bit is set.
            SmokerBean bean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 1) {
                    bean = smokerList.get(i);
                }
            }
            if (bean != null) {
                alertBean.setColor(bean.getColor());
                alertBean.setGrillSize(bean.getGrillSize());
                alertBean.setWorkMode(bean.getWorkMode());
                alertBean.setUnit(bean.getUnit());
                alertBean.setTarget(bean.getHighTemp());
                alertBean.setCurrent(bean.getCurrentTemp());

                alertList.add(alertBean);
            }
        }

        // Probe 2 and 3 rows copy only color, unit, target and current temperature; grill size and
        // work mode are filled only for probe 1.
        if ((alarm & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2) {
            SmokerAlertBean alertBean = new SmokerAlertBean();
            alertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);
            alertBean.setProbeNum(2);
            SmokerBean bean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 2) {
                    bean = smokerList.get(i);
                }
            }
            if (bean != null) {
                alertBean.setColor(bean.getColor());
                alertBean.setUnit(bean.getUnit());
                alertBean.setTarget(bean.getHighTemp());
                alertBean.setCurrent(bean.getCurrentTemp());

                alertList.add(alertBean);
            }
        }

        if ((alarm & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3) {
            SmokerAlertBean alertBean = new SmokerAlertBean();
            alertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);
            alertBean.setProbeNum(3);
            SmokerBean bean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 3) {
                    bean = smokerList.get(i);
                }
            }
            if (bean != null) {
                alertBean.setColor(bean.getColor());
                alertBean.setUnit(bean.getUnit());
                alertBean.setTarget(bean.getHighTemp());
                alertBean.setCurrent(bean.getCurrentTemp());

                alertList.add(alertBean);
            }
        }

        // The timer row borrows probe 1's color, grill size and work mode and carries no
        // temperatures.
        if ((alarm & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER) {
            SmokerAlertBean alertBean = new SmokerAlertBean();
            alertBean.setType(SmokerHelper.ALARM_TYPE_TIMER);
            alertBean.setProbeNum(1);

            SmokerBean timerBean = null;
            for (int i = 0; i < smokerList.size(); i++) {
                if (smokerList.get(i).getProbeNum() == 1) {
                    timerBean = smokerList.get(i);
                }
            }
            if (timerBean != null) {
                alertBean.setColor(timerBean.getColor());
                alertBean.setGrillSize(timerBean.getGrillSize());
                alertBean.setWorkMode(timerBean.getWorkMode());

                alertList.add(alertBean);
            }
        }

        // Close when alarm is exactly ALARM_NOT_CONNECTED, the device reports the alarm off, or no
        // alert is left.
        // finish() does not return, so the height and list below are still updated.
        if (alarm == SmokerHelper.ALARM_NOT_CONNECTED || !alarmState || alertList.size() == 0) {
            finish();
        }

        // Runs after the list is refilled, because the height is derived from the row count.
        setListHeight();
        alertAdapter.notifyDataSetChanged();
    }

    private void setListHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Caps the dialog at 60% of the screen height, e.g. 1152 px on a 1920 px display.
        int maxHeight = (int) (metrics.heightPixels  * 0.6);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        // With no rows the layout keeps its current height.
        if (alertList != null && alertList.size()!= 0) {
            // Each row takes 100 dp plus 10 dp of spacing, plus 60 dp for the frame. Two rows give
            // dip2px(100)*2 + dip2px(80), and the result is capped at maxHeight.
            int height = CommonUtils.dip2px(SmokerAlertActivity.this, 100) * alertList.size()
                    + CommonUtils.dip2px(SmokerAlertActivity.this,
                    (alertList.size() * 10) + (30 *2));
            if (height > maxHeight) {
                layoutParams.height = maxHeight;
            } else {
                layoutParams.height = height;
            }
        }

        alertLayout.setLayoutParams(layoutParams);
    }

    private void setData() {
        // Saves each probe's color at index probeNum-1 before the list is cleared; probe numbers
        // must be 1 to 3 to fit the array.
        for (int i = 0; i < smokerList.size(); i++) {
            colors[smokerList.get(i).getProbeNum() - 1] = smokerList.get(i).getColor();
        }
        // The list is emptied and refilled with exactly three probes, whatever the intent
        // supplied.
        smokerList.clear();
        String progress4 = String.valueOf(deviceBean.getDps().get("101"));
        String progress5 = String.valueOf(deviceBean.getDps().get("102"));
        String progress6 = String.valueOf(deviceBean.getDps().get("103"));
        String dp107 = String.valueOf(deviceBean.getDps().get("107"));
        // The alarm mask and alarm state parsed here drive initAlert's close test; String.valueOf
        // turns a missing dp into "null", so every dp read in this method must be present and
        // numeric for the Integer parses below.
        alarm = Integer.valueOf("" + deviceBean.getDps().get("108"));
        alarmState = Boolean.valueOf(deviceBean.getDps().get("109")+ "");
        // true selects "℃" and false "℉" for all three probes.
        boolean unit = Boolean.valueOf("" + deviceBean.getDps().get("110"));
        String mTemp1 = String.valueOf(deviceBean.getDps().get("113"));  //探针1 高温
        String mTemp2 = String.valueOf(deviceBean.getDps().get("114"));  //探针2 高温
        String mTemp3 = String.valueOf(deviceBean.getDps().get("115"));  //探针3 高温
        String dp121 = String.valueOf(deviceBean.getDps().get("121"));

        SmokerBean smokerBean1 = new SmokerBean();
        smokerBean1.setProbeNum(1);
        smokerBean1.setColor(colors[0]);
        smokerBean1.setCurrentTemp(Integer.valueOf(progress4));
        smokerBean1.setUnit(unit ? "℃" : "℉");
        smokerBean1.setHighTemp(Integer.valueOf(mTemp1));
        smokerBean1.setGrillSize(Integer.valueOf(dp121));
        // Work mode is the first two characters of dp "107" parsed as base 10, e.g. "05…" gives 5.
        smokerBean1.setWorkMode(Integer.valueOf(dp107.substring(0, 2)));
        smokerList.add(smokerBean1);

        SmokerBean smokerBean2 = new SmokerBean();
        smokerBean2.setProbeNum(2);
        smokerBean2.setColor(colors[1]);
        smokerBean2.setCurrentTemp(Integer.valueOf(progress5));
        smokerBean2.setUnit(unit ? "℃" : "℉");
        smokerBean2.setHighTemp(Integer.valueOf(mTemp2));
        smokerList.add(smokerBean2);

        SmokerBean smokerBean3 = new SmokerBean();
        smokerBean3.setProbeNum(3);
        smokerBean3.setColor(colors[2]);
        smokerBean3.setCurrentTemp(Integer.valueOf(progress6));
        smokerBean3.setUnit(unit ? "℃" : "℉");
        smokerBean3.setHighTemp(Integer.valueOf(mTemp3));
        smokerList.add(smokerBean3);

        // Rebuilds the rows, the height and the close decision from the fresh values.
        initAlert();
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Ignores callbacks for any other device id.
        if (this.devId.equals(devId)) {
            // Re-reads the device bean so setData parses the dps as they are after this update.
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            setData();
        }
    }

    /**
     * The remaining listener callbacks do nothing, so removal or a status change does not close
     * the window.
     */
    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {

    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {

    }
}
