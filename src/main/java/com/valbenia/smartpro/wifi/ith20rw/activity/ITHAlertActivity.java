/*
 * Presents the active alarms of a multi-channel device as a list, plays a looping alarm sound
 * while it is open, and finishes with RESULT_OK when the alarm is cleared, either from the clear
 * text or by the device reporting dp 126 as false. onCreate builds the views, starts the sound,
 * then reads the device id, unit flag, alarm bitmask and sensor list from the intent and registers
 * for dp updates. initAlert turns each set bit of the alarm mask into an IthAlertBean filled from
 * the matching SensorBean and refreshes the shared alertList through the adapter. onDpUpdate
 * updates the unit or mask, and when other dps arrive, initSensor first rebuilds the sensors from
 * the cached DeviceBean and then rebuilds the alerts.
 */
package com.valbenia.smartpro.wifi.ith20rw.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthAlertAdapter;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthAlertBean;
import com.valbenia.smartpro.wifi.ith20rw.bean.SensorBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on mDevice in initData and unregistered in onDestroy, so dp callbacks reach this
 * activity only between those two points.
 */
public class ITHAlertActivity extends BaseActivity implements IDevListener {
    private String devId;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;

    /**
     * The adapter is given this same list instance in initViews, so the list is only cleared and
     * refilled in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<IthAlertBean> alertList = new ArrayList<>();
    private IthAlertAdapter adapter;
    private ListView listView;
    private TextView clearText;
    private RelativeLayout alertLayout;

    /**
     * True shows limits with ℉ and false with ℃; it comes from the intent and is then updated from
     * dp 101.
     */
    private boolean unit;
    /**
     * Bitmask of active alarms, taken from the intent and then from dp 102; each bit that
     * initAlert tests yields at most one alert row.
     */
    private int alarm;
    /**
     * Per-channel readings and limits from the intent extra "sensorList"; initSensor clears and
     * refills it in place, so that extra must be present before any dp other than 101, 102 or 126
     * arrives.
     */
    private List<SensorBean> sensorBeans;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_alert);
        // Views and the adapter are set up before initData, because initData ends in initAlert,
        // which resizes alertLayout and notifies the adapter.
        initViews();
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        // The sound keeps looping until onDestroy stops and releases it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops onDpUpdate from being called on a finished activity, and only
        // then is the device instance destroyed.
        if (null != mDevice) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.ith_alert_list);
        clearText = (TextView) findViewById(R.id.tv_alert_clear);
        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert_dialog);
        adapter = new IthAlertAdapter(this, alertList);
        listView.setAdapter(adapter);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes dp 126 as false to DeviceUtils.sendCommand to clear the alarm on the
                // device, then closes with RESULT_OK; onDpUpdate closes the same way when the
                // device itself reports 126 as false.
                DeviceUtils.sendCommand("126", false, mDevice);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        unit = getIntent().getBooleanExtra("unit", false);
        alarm = getIntent().getIntExtra("alarm", 0);
        sensorBeans = (List<SensorBean>) getIntent().getSerializableExtra("sensorList");
        // This is the SDK's cached device record; initSensor later reads its dps map for limits,
        // names and parameter blocks.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        initAlert();
    }

    /**
     * Sizes the dialog to fit its rows, capped at 60% of the screen height. Each row adds
     * dip2px(100) and another 10 dp to a fixed 60 dp, so with 3 alerts the height is 3 *
     * dip2px(100) + dip2px(90). With no alerts the current height is left as it is.
     */
    private void setListHeight() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        double height = outMetrics.heightPixels * 0.6;
        int maxHeight = (int) height;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0) {
            int listHeight = alertList.size() * Utils.dip2px(this, 100) + Utils.dip2px(this, 60 + (alertList.size() * 10));
            if (listHeight > maxHeight) {
                lp.height = maxHeight;
            } else {
                lp.height = listHeight;
            }
        }
        alertLayout.setLayoutParams(lp);
    }

    @Override
    public void onDpUpdate(String devId, String s) {
        // Keys 126, 101 and 102 are all applied when present. Any other dp rebuilds the sensors
        // from the cached DeviceBean.
        JSONObject jsonObject = JSONObject.parseObject(s);
        // Counts the recognised keys, so that any leftover key in the payload can be detected
        // below.
        int handled = 0;
        boolean alertChanged = false;
        if (jsonObject.get("126") != null) {
            handled++;
            // Boolean.valueOf is true only for the text "true" in any letter case, so any other
            // value closes the dialog. A true value is counted and processing continues.
            if (!Boolean.valueOf("" + jsonObject.get("126"))) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        if (jsonObject.get("101") != null) {
            handled++;
            unit = Boolean.valueOf("" + jsonObject.get("101"));
            alertChanged = true;
        }
        if (jsonObject.get("102") != null) {
            handled++;
            // A value that is not numeric throws NumberFormatException here.
            alarm = Integer.valueOf("" + jsonObject.get("102"));
            alertChanged = true;
        }
        // Leftover keys mean that other dps changed. initSensor rebuilds the sensors and itself
        // ends in initAlert, so the alerts are also redone with the new unit and mask. For
        // example, {"102":6,"103":300} has size 2 and handled 1, so the sensor path runs.
        if (jsonObject.size() > handled) {
            initSensor();
        } else if (alertChanged) {
            initAlert();
        }
    }

    // Each alarm bit maps to one alert: (type, high/low, channel)
    private void initAlert() {
        // Bits are tested in a fixed order, which is also the order of the rows in the list. For
        // example, alarm 0x22 gives (0, high, channel 0) and then (0, high, channel 1). Bit 0x1 is
        // not tested.
        alertList.clear();
        if (( alarm & 0x0000002) != 0){
            IthAlertBean alertBean = getAlertBean(0, true, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000004) != 0){
            IthAlertBean alertBean = getAlertBean(0, false, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        // Type 1 alerts of channel 0 use the two highest bits tested, 0x8000000 and 0x10000000,
        // instead of following the sequence used for the other channels.
        if (( alarm & 0x8000000) != 0){
            IthAlertBean alertBean = getAlertBean(1, true, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x10000000) != 0){
            IthAlertBean alertBean = getAlertBean(1, false, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000008) != 0){
            IthAlertBean alertBean = getAlertBean(2, true, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000010) != 0){
            IthAlertBean alertBean = getAlertBean(2, false, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000020) != 0){
            IthAlertBean alertBean = getAlertBean(0, true, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000040) != 0){
            IthAlertBean alertBean = getAlertBean(0, false, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000080) != 0){
            IthAlertBean alertBean = getAlertBean(1, true, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000100) != 0){
            IthAlertBean alertBean = getAlertBean(1, false, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000200) != 0){
            IthAlertBean alertBean = getAlertBean(2, true, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000400) != 0){
            IthAlertBean alertBean = getAlertBean(2, false, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0000800) != 0){
            IthAlertBean alertBean = getAlertBean(0, true, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0001000) != 0){
            IthAlertBean alertBean = getAlertBean(0, false, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0002000) != 0){
            IthAlertBean alertBean = getAlertBean(1, true, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0004000) != 0){
            IthAlertBean alertBean = getAlertBean(1, false, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0008000) != 0){
            IthAlertBean alertBean = getAlertBean(2, true, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0010000) != 0){
            IthAlertBean alertBean = getAlertBean(2, false, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0020000) != 0){
            IthAlertBean alertBean = getAlertBean(0, true, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0040000) != 0){
            IthAlertBean alertBean = getAlertBean(0, false, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0080000) != 0){
            IthAlertBean alertBean = getAlertBean(1, true, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0100000) != 0){
            IthAlertBean alertBean = getAlertBean(1, false, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0200000) != 0){
            IthAlertBean alertBean = getAlertBean(2, true, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x0400000) != 0){
            IthAlertBean alertBean = getAlertBean(2, false, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        // Type 3 has only a high alert, with one bit per channel from 0x800000 to 0x4000000;
        // getAlertBean gives it a name but no unit, value or limit.
        if (( alarm & 0x0800000) != 0){
            IthAlertBean alertBean = getAlertBean(3, true, 0);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x1000000) != 0){
            IthAlertBean alertBean = getAlertBean(3, true, 1);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x2000000) != 0){
            IthAlertBean alertBean = getAlertBean(3, true, 2);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        if (( alarm & 0x4000000) != 0){
            IthAlertBean alertBean = getAlertBean(3, true, 3);
            if (alertBean != null){
                alertList.add(alertBean);
            }
        }
        // setListHeight reads the new size of alertList, so it has to run after the list is
        // refilled.
        setListHeight();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads an integer dp from the cached DeviceBean. A missing dp gives 0, and a value that is
     * not numeric throws NumberFormatException.
     */
    private int dpValue(String dp) {
        Object value = deviceBean.getDps().get(dp);
        return value == null ? 0 : Integer.valueOf("" + value);
    }

    /**
     * Rebuilds four channels from the cached dps. Channel 0 reads its limits from dps 103, 104,
     * 128 and 105 and its name from 106. Channels 1 to 3 use five dps each, starting at 107 + 5 *
     * (i - 1), so channel 2 reads 112 to 116. Parameter blocks come from dps 122 to 125.
     */
    private void initSensor() {
        sensorBeans.clear();
        for (int i = 0; i < 4; i++) {
            SensorBean sensorBean = null;
            if (i == 0) {
                // A dp missing from the cached data reads as 0.
                int tempH = dpValue("103");
                int tempL = dpValue("104");
                int humiH = dpValue("128");
                int humiL = dpValue("105");
                String name = "" + deviceBean.getDps().get("106");
                String paraRaw =  "" + deviceBean.getDps().get(""+(i+122));
                sensorBean = new SensorBean(unit,tempH, tempL, humiH, humiL, name,paraRaw);
            } else {
                // Channels 1 to 3 pass external-temperature limits in the two constructor slots
                // where channel 0 passes humidity limits.
                int temH = dpValue("" + (107 + (i - 1) * 5));
                int temL = dpValue("" + (108 + (i - 1) * 5));
                int exTempH = dpValue("" + (109 + (i - 1) * 5));
                int exTempL = dpValue("" + (110 + (i - 1) * 5));
                String name = "" + deviceBean.getDps().get("" + (111 + (i - 1) * 5));
                String paraRaw =  "" + deviceBean.getDps().get(""+(i+122));
                sensorBean = new SensorBean(unit,temH, temL, exTempH, exTempL,name,paraRaw);
            }
            // String concatenation turns a missing dp into "null", so that text, not a null
            // reference, means no parameter block. A block shorter than the 46 hex characters
            // read below, such as an empty one, is skipped too.
            if(sensorBean.getParaRaw()!= null && !sensorBean.getParaRaw().equals("null") && sensorBean.getParaRaw().length() >= 46){
                // The block is hex text with two characters per byte. Byte 0 is the channel number
                // that getAlertBean matches on, and byte 1 is the type.
                sensorBean.setChNum(Integer.valueOf(sensorBean.getParaRaw().substring(0, 2), 16));
                sensorBean.setType(Integer.valueOf(sensorBean.getParaRaw().substring(2, 4), 16));
                // The version is byte 3, a dot, then byte 2, so "0201" at offset 4 reads as "1.2".
                sensorBean.setVersion(Integer.valueOf(sensorBean.getParaRaw().substring(6, 8), 16)+"."+Integer.valueOf(sensorBean.getParaRaw().substring(4, 6), 16));
                sensorBean.setInterval(Integer.valueOf(sensorBean.getParaRaw().substring(8, 10), 16));
                // Each limit is a two-byte little-endian value, so the high byte's characters are
                // placed first before parsing, and the short cast makes the value signed. For
                // example, "38FF" at offset 10 becomes "FF38", which is 65336 and then -200.
                sensorBean.setTempH((short)Integer.valueOf(sensorBean.getParaRaw().substring(12, 14)+sensorBean.getParaRaw().substring(10, 12), 16).intValue());
                sensorBean.setTempL((short)Integer.valueOf(sensorBean.getParaRaw().substring(16, 18)+sensorBean.getParaRaw().substring(14, 16), 16).intValue());
                sensorBean.setExTempH((short)Integer.valueOf(sensorBean.getParaRaw().substring(20, 22)+sensorBean.getParaRaw().substring(18, 20), 16).intValue());
                sensorBean.setExTempL((short)Integer.valueOf(sensorBean.getParaRaw().substring(24, 26)+sensorBean.getParaRaw().substring(22, 24), 16).intValue());
                sensorBean.setHumH((short)Integer.valueOf(sensorBean.getParaRaw().substring(28, 30)+sensorBean.getParaRaw().substring(26, 28), 16).intValue());
                sensorBean.setHumL((short)Integer.valueOf(sensorBean.getParaRaw().substring(32, 34)+sensorBean.getParaRaw().substring(30, 32), 16).intValue());
                sensorBean.setTempSc((short)Integer.valueOf(sensorBean.getParaRaw().substring(36, 38)+sensorBean.getParaRaw().substring(34, 36), 16).intValue());
                sensorBean.setExTempSc((short)Integer.valueOf(sensorBean.getParaRaw().substring(40, 42)+sensorBean.getParaRaw().substring(38, 40), 16).intValue());
                sensorBean.setHumSc((short)Integer.valueOf(sensorBean.getParaRaw().substring(44, 46)+sensorBean.getParaRaw().substring(42, 44), 16).intValue());
            }
            // A sensor is added whether or not its block was parsed, so the list holds four
            // entries after a full pass.
            sensorBeans.add(sensorBean);
        }
        // The alerts are rebuilt last so that they read the new sensors and the current unit.
        initAlert();
    }

    /**
     * Builds one alert row for a type and a channel, using the first sensor whose getChNum equals
     * chNum. If no sensor matches, the bean keeps only its type, the high flag and, for types 0 to
     * 2, the unit. Type 0 uses the temperature reading and limits, type 1 the external ones, and
     * type 2 humidity with "%RH".
     */
    private IthAlertBean getAlertBean(int type, boolean h, int chNum) {
        IthAlertBean alertBean = new IthAlertBean();
        alertBean.setType(type);
        alertBean.setHigh(h);
        if (type == 0 || type ==1) {
            if (unit) {
                alertBean.setUnit("\u2109");
            }else {
                alertBean.setUnit("\u2103");
            }
            for (SensorBean sensorBean:sensorBeans){
                if (sensorBean.getChNum()==chNum){
                    alertBean.setName(sensorBean.getName());
                    if (type == 1) {
                        alertBean.setCurrent(sensorBean.getExTemp());
                        if (h) {
                            alertBean.setTarget(sensorBean.getExTempH());
                        } else {
                            alertBean.setTarget(sensorBean.getExTempL());
                        }
                    } else {
                        alertBean.setCurrent(sensorBean.getTemp());
                        if (h) {
                            alertBean.setTarget(sensorBean.getTempH());
                        } else {
                            alertBean.setTarget(sensorBean.getTempL());
                        }
                    }
                    break;
                }
            }
        } else if (type == 2) {
            alertBean.setUnit("%RH");
            for (SensorBean sensorBean:sensorBeans){
                if (sensorBean.getChNum()==chNum){
                    alertBean.setName(sensorBean.getName());
                    alertBean.setCurrent(sensorBean.getHumidity());
                    if (h) {
                        alertBean.setTarget(sensorBean.getHumH());
                    } else {
                        alertBean.setTarget(sensorBean.getHumL());
                    }
                    break;
                }
            }
        }else if (type == 3){
            for (SensorBean sensorBean:sensorBeans){
                if (sensorBean.getChNum()==chNum){
                    alertBean.setName(sensorBean.getName());
                    break;
                }
            }
        }
        return alertBean;
    }

    /**
     * Device info, removal, online and network changes are ignored; the dialog reacts only to dp
     * updates.
     */
    @Override
    public void onDevInfoUpdate(String s) {

    }

    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {

    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }
}
