/*
 * Shows the active alarms of a Tuya Wi-Fi device as a list and plays a looping alarm sound until
 * the screen closes. The launching Intent supplies the alarm bitmask, the temperature unit flag
 * and the per-channel sensor list, and initData then registers this activity as the device's dp
 * listener. Every change ends in initAlert, which turns each set alarm bit into one row and
 * resizes the dialog. Updates carrying dps beyond 101, 102 and 126 first rebuild the sensor list
 * from the cached device data through initSensor, and a false value for dp 126 closes the screen.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthAlertAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthAlertBean;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.SensorBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class ITHAlertActivity extends BaseActivity implements IDevListener {
    private ListView listView;
    private RelativeLayout alertLayout;
    private TextView clearText;
    private IthAlertAdapter adapter;
    private List<IthAlertBean> alertList = new ArrayList<>();

    private ITuyaDevice mDevice;
    private String devId;

    /**
     * Alarm bitmask tested flag by flag against IthParams in initAlert; 0 yields an empty list.
     */
    private int alarm = 0;
    /**
     * True makes temperature rows use ℉ and false ℃; set from the Intent, then from dp 101.
     */
    private boolean unit;
    private DeviceBean deviceBean;
    /**
     * Starts as the Intent's list and is cleared and refilled in place by initSensor. It must be
     * non-null before initAlert runs, because getAlertBean iterates it for every row type it fills
     * in.
     */
    private List<SensorBean> sensorBeans;
    /**
     * Created in onCreate and released only in onDestroy, so the sound lasts as long as the
     * activity.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_alert);
        // Must run before initData: initData ends in initAlert, which needs the adapter and
        // alertLayout created here.
        initViews();
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        // Looping keeps the alarm audible until the activity is destroyed rather than playing
        // once.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the device instance is destroyed, so no dp update reaches
        // this finished activity.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes a repeated onDestroy skip the stop and release calls.
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = findViewById(R.id.ith_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);

        adapter = new IthAlertAdapter(ITHAlertActivity.this, alertList);
        listView.setAdapter(adapter);


        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends dp 126 as false and closes at once with RESULT_OK, without waiting for the
                // device to report the change back through onDpUpdate.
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
        // Unchecked cast of the serialized extra; if the extra is absent this is null and the row
        // lookups in getAlertBean cannot run.
        sensorBeans = (List<SensorBean>) getIntent().getSerializableExtra("sensorList");

        // Cached snapshot whose dps map is read only by initSensor and dpValue.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);

        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        initAlert();
    }

    private void setListHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The dialog may grow to at most 60% of the display height.
        int screenHeight = (int) (metrics.heightPixels * 0.6);

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();

        if (alertList != null && alertList.size() != 0) {
            int listHeights = 0;
            // Each row counts as 100dp, plus 10dp per row and a fixed 60dp. Example: 3 rows give
            // 300dp plus 90dp, each converted to pixels separately.
            listHeights += alertList.size() * CommonUtils.dip2px(ITHAlertActivity.this, (float) 100);
            listHeights += CommonUtils.dip2px(ITHAlertActivity.this, alertList.size() * 10 + 60);

            // If the 390dp of the three-row example exceeds 60% of the screen in pixels, the cap
            // is used instead and the list scrolls inside it.
            if (listHeights > screenHeight) {
                layout.height = screenHeight;
            } else {
                layout.height = listHeights;
            }
        }

        // With an empty list the height is left as it was, but the params are still reapplied.
        alertLayout.setLayoutParams(layout);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        // Keys 126, 101 and 102 are all applied when present. Any other dp in the same update
        // rebuilds the sensors from the cached DeviceBean, which also rebuilds the alerts.
        int handled = 0;
        if (jsonObject.get("126") != null) {
            handled++;
            // The value is compared as text, so anything other than "true" in any letter case,
            // such as "0", counts as false and closes the screen; the return skips the remaining
            // keys.
            if (!Boolean.valueOf(jsonObject.get("126") + "")) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        if (jsonObject.get("101") != null) {
            handled++;
            unit = Boolean.valueOf(jsonObject.get("101") + "");
        }
        if (jsonObject.get("102") != null) {
            handled++;
            // Text that is not a decimal integer throws NumberFormatException here.
            alarm = Integer.valueOf(jsonObject.get("102") + "");
        }
        // Example: {"102":5} gives handled 1 and size 1, so only initAlert runs;
        // {"102":5,"103":300} gives size 2, so initSensor rebuilds the sensors and then the
        // alerts.
        if (jsonObject.size() > handled) {
            initSensor();
        } else {
            initAlert();
        }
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

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    private void initAlert() {
        alertList.clear();

        //报警位比较
        if ((alarm & IthParams.in_temp_ah_alm) != 0) {
            // getAlertBean always returns a bean, so each set bit adds exactly one row. Rows come
            // in fixed order: inner channel, then channels 1 to 3, each as temperature, external
            // temperature and humidity (high before low), and the four signal-loss bits last.
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, true, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.in_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, false, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.in_ex_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, true, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.in_ex_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, false, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.in_hum_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, true, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.in_hum_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, false, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, true, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, false, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_ex_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, true, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_ex_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, false, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_hum_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, true, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_hum_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, false, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch2_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, true, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch2_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, false, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }

        if ((alarm & IthParams.ch2_ex_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, true, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch2_ex_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, false, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch2_hum_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, true, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch2_hum_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, false, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch3_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, true, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch3_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.TEMPERATURE_ALERT, false, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }

        if ((alarm & IthParams.ch3_ex_temp_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, true, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch3_ex_temp_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.EXTERNAL_TEMPERATURE_ALERT, false, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch3_hum_ah_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, true, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch3_hum_al_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.HUMIDITY_ALERT, false, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        // Signal-loss rows pass high as true, but getAlertBean sets only the sensor name for them,
        // with no unit, value or target.
        if ((alarm & IthParams.in_lost_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.SIGNAL_ALERT, true, IthParams.RX_CH_IN);
            if (bean != null) {
                alertList.add(bean);
            }
        }
        if ((alarm & IthParams.ch1_lost_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.SIGNAL_ALERT, true, IthParams.RX_CH1);
            if (bean != null) {
                alertList.add(bean);
            }
        }

        if ((alarm & IthParams.ch2_lost_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.SIGNAL_ALERT, true, IthParams.RX_CH2);
            if (bean != null) {
                alertList.add(bean);
            }
        }

        if ((alarm & IthParams.ch3_lost_alm) != 0) {
            IthAlertBean bean = getAlertBean(IthParams.SIGNAL_ALERT, true, IthParams.RX_CH3);
            if (bean != null) {
                alertList.add(bean);
            }
        }

        // Resizing happens before the adapter refresh so the dialog height matches the rows about
        // to be drawn.
        setListHeight();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the cached deviceBean, which must be non-null, so the SDK must have known devId; a
     * value of 25 or "25" both give 25.
     */
    private int dpValue(String dp) {
        Object value = deviceBean.getDps().get(dp);
        return value == null ? 0 : Integer.valueOf(value + "");
    }

    private void initSensor() {
        sensorBeans.clear();
        // Exactly four sensors are rebuilt. Sensor 0 uses dps 103, 104, 128 and 105 with name dp
        // 106, while sensors 1 to 3 use five-dp blocks starting at 107, 112 and 117.
        for (int i = 0; i < 4; i++) {
            SensorBean sensorBean;
            if (i == 0) {
                // Each dp value is parsed from its text form. A dp missing from the cached data
                // reads as 0.
                int tempH = dpValue("103");
                int tempL = dpValue("104");
                int exTempH = dpValue("128");
                int exTempL = dpValue("105");
                String name = deviceBean.getDps().get("106") + "";
                // Each sensor's parameter block is dp 122 + i, that is dps 122 to 125.
                String paraRaw = deviceBean.getDps().get("" + (122 + i)) + "";
                sensorBean = new SensorBean(unit, tempH, tempL, exTempH, exTempL, name, paraRaw);
            } else {
                // Example for i = 2: thresholds from dps 112, 113, 114 and 115, name from dp 116,
                // parameter block from dp 124.
                int tempH = dpValue("" + (107 + (i - 1) * 5));
                int tempL = dpValue("" + (108 + (i - 1) * 5));
                int exTempH = dpValue("" + (109 + (i - 1) * 5));
                int exTempL = dpValue("" + (110 + (i - 1) * 5));
                String name = deviceBean.getDps().get("" + (111 + (i - 1) * 5)) + "";
                String paraRaw = deviceBean.getDps().get("" + (122 + i)) + "";
                sensorBean = new SensorBean(unit, tempH, tempL, exTempH, exTempL, name, paraRaw);
            }
            // Concatenating a missing dp with "" yields the text "null", so that string is checked
            // as well as a real null. A block shorter than the 46 characters read below, such as
            // an empty one, is skipped too.
            if (sensorBean.getParaRaw() != null && !sensorBean.getParaRaw().equals("null") && sensorBean.getParaRaw().length() >= 46) {
                // paraRaw is a hex string read two characters per byte. Byte 0 is the channel
                // number, byte 1 the type, bytes 2 and 3 the version printed as byte3.byte2, and
                // byte 4 the interval.
                sensorBean.setChNum(Integer.valueOf(sensorBean.getParaRaw().substring(0, 2), 16));
                sensorBean.setType(Integer.valueOf(sensorBean.getParaRaw().substring(2, 4), 16));
                sensorBean.setVersion(Integer.valueOf(sensorBean.getParaRaw().substring(6, 8), 16) + "." + Integer.valueOf(sensorBean.getParaRaw().substring(4, 6), 16));
                sensorBean.setInterval(Integer.valueOf(sensorBean.getParaRaw().substring(8, 10), 16));

                // Each two-byte field is stored low byte first, so the two pairs are swapped
                // before parsing, and shortValue makes the result signed. Example: bytes "F6FF"
                // become "FFF6", which is 65526 and then -10. These values replace the thresholds
                // the constructor got from the separate dps.
                sensorBean.setTempH(Integer.valueOf(sensorBean.getParaRaw().substring(12, 14) + sensorBean.getParaRaw().substring(10, 12), 16).shortValue());
                sensorBean.setTempL(Integer.valueOf(sensorBean.getParaRaw().substring(16, 18) + sensorBean.getParaRaw().substring(14, 16), 16).shortValue());
                sensorBean.setExTempH(Integer.valueOf(sensorBean.getParaRaw().substring(20, 22) + sensorBean.getParaRaw().substring(18, 20), 16).shortValue());
                sensorBean.setExTempL(Integer.valueOf(sensorBean.getParaRaw().substring(24, 26) + sensorBean.getParaRaw().substring(22, 24), 16).shortValue());
                sensorBean.setHumH(Integer.valueOf(sensorBean.getParaRaw().substring(28, 30) + sensorBean.getParaRaw().substring(26, 28), 16).shortValue());
                sensorBean.setHumL(Integer.valueOf(sensorBean.getParaRaw().substring(32, 34) + sensorBean.getParaRaw().substring(30, 32), 16).shortValue());

                // Bytes 17 to 22 hold three more signed 16-bit fields the same way; 46 characters
                // cover all 23 bytes. Any non-hex pair throws NumberFormatException.
                sensorBean.setTempSc(Integer.valueOf(sensorBean.getParaRaw().substring(36, 38) + sensorBean.getParaRaw().substring(34, 36), 16).shortValue());
                sensorBean.setExTempSc(Integer.valueOf(sensorBean.getParaRaw().substring(40, 42) + sensorBean.getParaRaw().substring(38, 40), 16).shortValue());
                sensorBean.setHumSc(Integer.valueOf(sensorBean.getParaRaw().substring(44, 46) + sensorBean.getParaRaw().substring(42, 44), 16).shortValue());
            }

            // A sensor whose block was skipped is still added, keeping whatever channel number and
            // thresholds the constructor gave it.
            sensorBeans.add(sensorBean);
        }

        // Alerts are rebuilt only after all four sensors exist, so every row lookup sees the new
        // list.
        initAlert();

    }

    /**
     * Builds one row for an alarm bit. Its type and high flag are always set. Unit, name, current
     * value and target come from the first sensor whose channel number equals chNum, so with no
     * match the row has only its type, high flag and, for temperature and humidity, its unit.
     * Example: HUMIDITY_ALERT, false, RX_CH2 gives unit %RH plus that sensor's name, humidity and
     * low humidity threshold.
     */
    private IthAlertBean getAlertBean(int type, boolean high, int chNum) {
        IthAlertBean bean = new IthAlertBean();
        bean.setType(type);
        bean.setHigh(high);
        if (type == IthParams.TEMPERATURE_ALERT || type == IthParams.EXTERNAL_TEMPERATURE_ALERT) {
            if (unit) {
                bean.setUnit("℉");
            } else {
                bean.setUnit("℃");
            }
            // The break stops at the first match, so with duplicate channel numbers the earlier
            // sensor wins.
            for (SensorBean sensorBean : sensorBeans) {
                if (sensorBean.getChNum() == chNum) {
                    bean.setName(sensorBean.getName());
                    if (type == IthParams.EXTERNAL_TEMPERATURE_ALERT) {
                        bean.setCurrent(sensorBean.getExTemp());
                        if (high) {
                            bean.setTarget(sensorBean.getExTempH());
                        } else {
                            bean.setTarget(sensorBean.getExTempL());
                        }
                    } else {
                        bean.setCurrent(sensorBean.getTemp());
                        if (high) {
                            bean.setTarget(sensorBean.getTempH());
                        } else {
                            bean.setTarget(sensorBean.getTempL());
                        }
                    }
                    break;
                }
            }
        } else if (type == IthParams.HUMIDITY_ALERT) {
            bean.setUnit("%RH");
            for (SensorBean sensorBean : sensorBeans) {
                if (sensorBean.getChNum() == chNum) {
                    bean.setName(sensorBean.getName());
                    bean.setCurrent(sensorBean.getHumidity());
                    if (high) {
                        bean.setTarget(sensorBean.getHumH());
                    } else {
                        bean.setTarget(sensorBean.getHumL());
                    }
                    break;
                }
            }
        } else if (type == IthParams.SIGNAL_ALERT) {
            // Signal rows need only a label, so just the matching sensor's name is copied.
            for (SensorBean sensorBean : sensorBeans) {
                if (sensorBean.getChNum() == chNum) {
                    bean.setName(sensorBean.getName());
                    break;
                }
            }
        }
        return bean;
    }
}
