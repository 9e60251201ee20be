/*
 * Loads the alarm history of one device channel and shows it as a list. requestHistory sends a
 * start command on point 115, and while isGetHistory is true, onDpUpdate appends every point 124
 * chunk to alarmHistory. A point 116 value starting with "ff888888" posts GET_HISTORY_DONE, and
 * the handler then closes the loading dialog and runs parseHistory. parseHistory turns each
 * 32-character record into an IthAlertBean. onDestroy sends a stop command on point 115 and
 * detaches from the device.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthAlarmAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthAlertBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Iht20rAlarmHistoryActivity extends BaseActivity implements IDevListener {
    private static final int GET_HISTORY_DONE = 3;

    private String devId;

    private IthAlarmAdapter adapter;
    private LoadingDialog loadingDialog;

    private List<IthAlertBean> alarmBeans = new ArrayList<>();

    private ITuyaDevice mDevice;
    private int chNum;//通道号
    private boolean isGetHistory;
    private String alarmHistory = "";

    /**
     * Created on the main thread, so the handler runs parseHistory and touches the dialog and
     * adapter there, even when the device reports arrive elsewhere.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_HISTORY_DONE:
                    // Clearing the flag first stops onDpUpdate from adding more 124 chunks to a
                    // history that is already being parsed.
                    isGetHistory = false;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    parseHistory();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_alarm_history);
        loadingDialog = new LoadingDialog(Iht20rAlarmHistoryActivity.this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //请求停止获取历史报警
        stopGetHistory();

        if (null != mDevice) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Dropping pending messages keeps a late GET_HISTORY_DONE from parsing into an adapter and
        // dialog that belong to a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.alarm_list);
        adapter = new IthAlarmAdapter(this, alarmBeans);
        listView.setAdapter(adapter);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // The channel defaults to 1 when the intent carries no "chNum".
        chNum = getIntent().getIntExtra("chNum", 1);

        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (null != mDevice) {
            mDevice.registerDevListener(this);
        }
        //请求获取历史报警
        requestHistory();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * 请求获取历史报警
     */
    private void requestHistory() {
        loadingDialog.show();
        isGetHistory = true;
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        // The request is the channel code from intToHex2 with width 2, a fixed field, and the date
        // one day ahead (now plus 86,400,000 ms) in yyMMdd form.
        DeviceUtils.sendCommand("115", StringUtils.intToHex2(chNum, 2) + "0800010000000000"
                + format.format(System.currentTimeMillis() + 86400000), mDevice);
    }

    /**
     * 请求停止获取历史报警
     */
    private void stopGetHistory() {
        DeviceUtils.sendCommand("115", StringUtils.intToHex2(chNum, 2) + "f000000000", mDevice);
    }

    private void parseHistory(){
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        // Integer division drops any trailing chunk shorter than 32 characters, and a record of
        // all 'f' ends the scan early.
        for (int i = 0; i < (alarmHistory.length() / 32); i++) {
            String str = alarmHistory.substring(i * 32, (i + 1) * 32);
            if (str.equals("ffffffffffffffffffffffffffffffff")) {
                break;
            }
            IthAlertBean bean = new IthAlertBean();
            // The first 12 characters are the record time as yyMMddHHmmss.
            bean.setTime(StringUtils.dateToStamp(format, str.substring(0, 12)));
            //报警标志为小端序的最后两个字节
            int alert = Integer.valueOf(str.substring(str.length() - 2) + str.substring(str.length() - 4, str.length() - 2), 16);
            // The checks run in a fixed order and the first matching flag decides the type and
            // level, so a record with several flags set shows only one of them.
            if ((alert & IbsM1sUtils.ah_alm1) == IbsM1sUtils.ah_alm1) {
                bean.setHigh(true);
                bean.setType(IthParams.TEMPERATURE_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.al_alm1) == IbsM1sUtils.al_alm1) {
                bean.setHigh(false);
                bean.setType(IthParams.TEMPERATURE_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.ah_alm2) == IbsM1sUtils.ah_alm2) {
                bean.setHigh(true);
                bean.setType(IthParams.HUMIDITY_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.al_alm2) == IbsM1sUtils.al_alm2) {
                bean.setHigh(false);
                bean.setType(IthParams.HUMIDITY_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.ah_alm3) == IbsM1sUtils.ah_alm3) {
                bean.setHigh(true);
                bean.setType(IthParams.EXTERNAL_TEMPERATURE_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.al_alm3) == IbsM1sUtils.al_alm3) {
                bean.setHigh(false);
                bean.setType(IthParams.EXTERNAL_TEMPERATURE_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.ah_alm4) == IbsM1sUtils.ah_alm4) {
                bean.setHigh(true);
                bean.setType(IthParams.EXTERNAL_HUMIDITY_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.al_alm4) == IbsM1sUtils.al_alm4) {
                bean.setHigh(false);
                bean.setType(IthParams.EXTERNAL_HUMIDITY_ALERT);
                bean.setRelease(false);
            } else if ((alert & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
                bean.setHigh(true);
                bean.setType(IthParams.SIGNAL_ALERT);
                bean.setRelease(false);
            }else{
                //解除报警
                if (alarmBeans.size() != 0) {
                    bean.setRelease(true);
                    bean.setType(alarmBeans.get(alarmBeans.size() - 1).getType());
                    bean.setHigh(alarmBeans.get(alarmBeans.size() - 1).isHigh());
                }
            }
            alarmBeans.add(bean);
        }
        //历史记录倒序
        Collections.reverse(alarmBeans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Reports are ignored once GET_HISTORY_DONE has been handled or before any request is
        // made.
        if (isGetHistory) {
            JSONObject jsonObject = JSONObject.parseObject(dpStr);
            if (jsonObject.get("116") != null) {
                String dp116 = jsonObject.get("116") + "";
                if (dp116.startsWith("ff888888")) {
                    handler.sendEmptyMessage(GET_HISTORY_DONE);
                }
            }
            if (jsonObject.get("124") != null) {
                // Chunks are joined in the order they arrive, so records that cross a chunk
                // boundary are rebuilt before parseHistory splits them into 32-character records.
                alarmHistory += jsonObject.get("124");
                Log.i("mytag", "124:" + alarmHistory);
            }
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean onlineStatus) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onRemoved(String devId) {

    }

}
