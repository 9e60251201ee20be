/*
 * Shows a two-probe thermometer device and keeps its display in step with the device's data
 * points. initData reads the SDK's cached device bean once, and onDpUpdate merges later updates
 * into the same fields. Either way, setData rebuilds two ProbeBean rows for the RecyclerView,
 * derives alarm flags from the fault code and calls checkAlarm, which can open Ipt2chAlarmActivity
 * for a result. A self-restarting 500 ms CountDownTimer flips per-probe alarm marks so the adapter
 * can blink alarmed rows; it runs from setData or onResume until onPause or onDestroy. Opening
 * history, settings or the more screen, or tapping an alarm icon, first sends data point 123 as
 * false when alarmSwitch is set.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.ipt2ch.adapter.IptProbeAdapter;
import com.valbenia.smartpro.device.wifi.ipt2ch.bean.ProbeBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

public class Ipt2chActivity extends BaseActivity implements IDevListener, IptProbeAdapter.IptProeClickListener {

    private String TAG = "Ipt2chActivity";

    /**
     * Read from the intent and only passed on to DeviceMoreActivity.
     */
    private long homeId;
    /**
     * Starts from the intent extra (default true), is replaced by the bean's value when the bean
     * exists, and is replaced again by onStatusChanged; setData shows the offline overlay when it
     * is false.
     */
    private boolean isOnline;
    private String devId;
    private TextView deviceName;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    private RelativeLayout offlineLayout;

    /**
     * Raw data point values kept as strings. Start, stop and current temperatures are integers in
     * tenths of a degree and are divided by 10 in setData. A missing data point becomes the text
     * "null" because of the + "" concatenation.
     */
    private String fault, unit, startTemp1, stopTemp1, currentTempC1, currentTempF1, HA1,
            currentTempC2, currentTempF2, startTemp2, stopTemp2, HA2;
    /**
     * In checkAlarm, a probe status of 2 counts as an alarm; workStatus values 0 to 3 select which
     * probe rows show as working.
     */
    private int p1Status,p2Status,workStatus;

    /**
     * Set only by setAlarmValue from fault, and read by the blink timer and checkAlarm.
     */
    private Boolean p1HTA=false, p1LTA=false, p2HTA=false, p2LTA=false;

    private RecyclerView recyclerView;
    private IptProbeAdapter adapter;
    private ArrayList<ProbeBean> allList = new ArrayList<>();

    /**
     * isAlarmed is true while the activity is paused, which makes checkAlarm do nothing.
     * isCheckAlarm turns false once the user clears the alarm screen and stays false for this
     * activity's lifetime. alarmSwitch mirrors data point 123.
     */
    private Boolean alarmSwitch = false,isAlarmed = false,isCheckAlarm = true;
    private ArrayList<Integer> alarmType;
    private static final int REFRESH_DEVICE = 1;

    private int P1_ALARM_MARK = 0;//文字闪烁的标记，0-normal 1-高温 2-低温
    /**
     * Probe 2 uses its own mark range: 3 normal, 4 high, 5 low, as the timer sets them.
     */
    private int P2_ALARM_MARK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipt2ch);

        initView();

        // Must run after initView, because setData touches offlineLayout and the adapter.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped so onFinish cannot touch the adapter after destruction; the
        // listener is unregistered before the device instance is destroyed.
        countdown.cancel();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, for example with the alarm screen in front, incoming updates cannot launch
        // another alarm screen.
        isAlarmed = true;
        countdown.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlarmed = false;
        // Re-enables checkAlarm and resumes blinking after the timer was cancelled in onPause.
        countdown.start();
    }

    private void initView(){
        deviceName = (TextView) findViewById(R.id.ipt_main_deviceName);
        offlineLayout = (RelativeLayout) findViewById(R.id.ipt_main_offline);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);
        // The activity itself is the click listener, so row taps arrive in goHistory, goSetting
        // and IvAlarmClickLisener.
        adapter = new IptProbeAdapter(this,allList,this);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    private void initData(){
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // If the cache has no bean, only the offline overlay is shown: mDevice stays null, no data
        // fields are filled and setData never runs.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
        } else {
            isOnline = deviceBean.getIsOnline();
            deviceName.setText(deviceBean.getName() + "");
            mDevice = TuyaHomeSdk.newDeviceInstance(devId);
            if (mDevice != null) {
                mDevice.registerDevListener(this);
            }

            // Each value is read from the bean's data point map and stored as text.
            fault = deviceBean.getDps().get("12") + "";
            unit = deviceBean.getDps().get("101") + "";
            startTemp1 = deviceBean.getDps().get("102") + "";
            stopTemp1 = deviceBean.getDps().get("103") + "";
            currentTempC1 = deviceBean.getDps().get("104") + "";
            currentTempF1 = deviceBean.getDps().get("119") + "";
            HA1 = deviceBean.getDps().get("105") + "";

            currentTempC2 = deviceBean.getDps().get("124") + "";
            currentTempF2 = deviceBean.getDps().get("125") + "";
            startTemp2 = deviceBean.getDps().get("108") + "";
            stopTemp2 = deviceBean.getDps().get("109") + "";
            HA2 = deviceBean.getDps().get("110") + "";

            // Integer.valueOf requires these data points to hold integer text.
            p1Status = Integer.valueOf(deviceBean.getDps().get("113") + "");
            p2Status = Integer.valueOf(deviceBean.getDps().get("114") + "");

            workStatus = Integer.valueOf(deviceBean.getDps().get("120") + "");//0 idle, 1 p1 work, 2 p2 work, 3 p1p2 work

            // Boolean.valueOf yields true only for the text "true" (any case), so a missing point
            // gives false.
            alarmSwitch = Boolean.valueOf(deviceBean.getDps().get("123") + "");//true or false

            setData();
        }
    }

    /**
     * Maps the fault code to the four flags. "0" clears all of them; 1, 2, 4 and 8 each set one
     * flag; 5, 9, 6 and 10 are sums of two single codes and set both flags. For example, "9" = 1 +
     * 8 sets probe 1 high and probe 2 low. Any other text, including "null", leaves the flags as
     * the previous call left them.
     */
    private void setAlarmValue(){
        Log.i(TAG, "setData: fault: " + fault);
        if (fault.equals("0")) {
            p1HTA = false;
            p1LTA = false;
            p2HTA = false;
            p2LTA = false;
        } else if (fault.equals("1")) {
            p1HTA = true;
            p1LTA = false;
            p2HTA = false;
            p2LTA = false;
        } else if (fault.equals("2")) {
            p1HTA = false;
            p1LTA = true;
            p2HTA = false;
            p2LTA = false;
        } else if (fault.equals("4")) {
            p1HTA = false;
            p1LTA = false;
            p2HTA = true;
            p2LTA = false;
        } else if (fault.equals("8")) {
            p1HTA = false;
            p1LTA = false;
            p2HTA = false;
            p2LTA = true;
        } else if (fault.equals("5")) {
            p1HTA = true;
            p1LTA = false;
            p2HTA = true;
            p2LTA = false;
        } else if (fault.equals("9")) {
            p1HTA = true;
            p1LTA = false;
            p2HTA = false;
            p2LTA = true;
        }else if (fault.equals("6")){
            p1HTA = false;
            p1LTA = true;
            p2HTA = true;
            p2LTA = false;
        }else if (fault.equals("10")){
            p1HTA = false;
            p1LTA = true;
            p2HTA = false;
            p2LTA = true;
        }
    }

    /**
     * Rebuilds both probe rows from the current fields. It is called from initData, onDpUpdate and
     * onStatusChanged, so every update redraws both probes.
     */
    private void setData() {
        if (isOnline) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        setAlarmValue();

        ProbeBean probeBean1 = new ProbeBean();
        ProbeBean probeBean2 = new ProbeBean();

        // The list is cleared and refilled with fresh beans, so position 0 always holds probe 1
        // and position 1 probe 2; goSetting relies on this order.
        allList.clear();

        // Only "F" and "C" are handled; any other unit leaves both beans without a unit or current
        // temperature. Example: currentTempF1 "985" gives 98.5.
        if (unit.equals("F")) {
            probeBean1.setUnit(getResources().getString(R.string.normal_unit_F));
            probeBean2.setUnit(getResources().getString(R.string.normal_unit_F));
            double tempD = Integer.valueOf(currentTempF1) / 10.0d;
            probeBean1.setCurrentTemp(tempD + "");
            double tempo = Integer.valueOf(currentTempF2) / 10.0d;
            probeBean2.setCurrentTemp(tempo + "");
        }

        if (unit.equals("C")) {
            probeBean1.setUnit(getResources().getString(R.string.normal_unit_C));
            probeBean2.setUnit(getResources().getString(R.string.normal_unit_C));
            double tempD = Integer.valueOf(currentTempC1) / 10.0d;
            probeBean1.setCurrentTemp(tempD + "");
            double tempo = Integer.valueOf(currentTempC2) / 10.0d;
            probeBean2.setCurrentTemp(tempo + "");
        }

        Log.i(TAG, "setData: workStatus: " + workStatus);

        // For a workStatus outside 0 to 3, setWorkStatus is not called on either bean.
        if (workStatus == 0) {
            probeBean1.setWorkStatus(false);
            probeBean2.setWorkStatus(false);
        } else if (workStatus == 1) {
            probeBean1.setWorkStatus(true);
            probeBean2.setWorkStatus(false);
        } else if (workStatus == 2) {
            probeBean1.setWorkStatus(false);
            probeBean2.setWorkStatus(true);
        } else if (workStatus == 3) {
            probeBean1.setWorkStatus(true);
            probeBean2.setWorkStatus(true);
        }

        probeBean1.setOnline(isOnline);
        probeBean1.setpNum(1);
        probeBean1.setStatus(p1Status);
        // Thresholds use the same tenths scaling, e.g. "-50" becomes -5.0.
        double heart1 = Integer.valueOf(startTemp1) / 10.0d;
        probeBean1.setStartHeart(heart1+"");
        double stop1 = Integer.valueOf(stopTemp1) / 10.0d;
        probeBean1.setStopHeart(stop1+"");
        probeBean1.setHA(p1HTA);
        probeBean1.setLA(p1LTA);

        probeBean2.setOnline(isOnline);
        probeBean2.setpNum(2);
        probeBean2.setStatus(p2Status);
        double heart2 = Integer.valueOf(startTemp2) / 10.0d;
        probeBean2.setStartHeart(heart2+"");
        double stop2 = Integer.valueOf(stopTemp2) / 10.0d;
        probeBean2.setStopHeart(stop2+"");
        probeBean2.setHA(p2HTA);
        probeBean2.setLA(p2LTA);

        allList.add(probeBean1);
        allList.add(probeBean2);

        // Started here as well, so blinking begins once data has been set, even before onResume
        // runs.
        countdown.start();

        if (adapter != null) {
            // The "Value_Change" payload lets the adapter do a partial rebind of both rows.
            adapter.notifyItemRangeChanged(0,allList.size(),"Value_Change");
        }

        // Runs last, so it sees flags and statuses from this update.
        checkAlarm();
    }


    /**
     * A one-shot 500 ms timer whose ticks are ignored; all work happens in onFinish. It is created
     * with the object, but it uses the adapter only in onFinish, which runs after initView has set
     * it.
     */
    private CountDownTimer countdown = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long s) {
        }

        @Override
        public void onFinish() {
            // While p1HTA holds, the mark goes from 0 to 1 on one finish and from 1 back to 0 on
            // the next through the else branch, so it flips every 500 ms. High outranks low, and
            // cleared flags force the mark back to 0.
            if (p1HTA&&P1_ALARM_MARK == 0){
                P1_ALARM_MARK = 1;
                adapter.changeP1AlarmMark(1,P1_ALARM_MARK);
            }else if(p1LTA&&P1_ALARM_MARK == 0){
                P1_ALARM_MARK = 2;
                adapter.changeP1AlarmMark(1,P1_ALARM_MARK);
            }else{
                P1_ALARM_MARK = 0;
                adapter.changeP1AlarmMark(1,P1_ALARM_MARK);
            }

            // Same toggle for probe 2, using 3 as the resting mark and 4 or 5 for the flash state.
            if (p2HTA&&P2_ALARM_MARK == 3){
                P2_ALARM_MARK = 4;
                adapter.changeP2AlarmMark(2,P2_ALARM_MARK);
            }else if (p2LTA&&P2_ALARM_MARK == 3){
                P2_ALARM_MARK = 5;
                adapter.changeP2AlarmMark(2,P2_ALARM_MARK);
            }else{
                P2_ALARM_MARK = 3;
                adapter.changeP2AlarmMark(2,P2_ALARM_MARK);
            }

            // The "Temp_Alarm_flash" payload tells the adapter this rebind is only for the blink
            // state.
            adapter.notifyItemRangeChanged(0,allList.size(),"Temp_Alarm_flash");
            // Restarting from onFinish is what keeps the blink going. It stops only through
            // onPause or onDestroy.
            countdown.cancel();
            countdown.start();
        }
    };

    /**
     * Builds one code per active condition: 113 and 114 for probe statuses equal to 2, and 115 to
     * 118 for the high and low flags. If any code exists, it opens the alarm screen with the list
     * and waits for a result.
     */
    private void checkAlarm(){
        if (!isAlarmed) {
            alarmType = new ArrayList<>();
            //取出所有的报警通道
            if (p1Status == 2) {
                alarmType.add(113);
            }
            if (p2Status == 2) {
                alarmType.add(114);
            }
            if (p1HTA) {
                alarmType.add(115);
            }
            if (p1LTA) {
                alarmType.add(116);
            }
            if (p2HTA) {
                alarmType.add(117);
            }
            if (p2LTA) {
                alarmType.add(118);
            }

            //查看alarmType数据列表
            for (int i = 0; i < alarmType.size(); i++) {
               Log.i(TAG, "checkAlarm: i = " + String.valueOf(alarmType.get(i)));
            }

            // Once the alarm screen has been cleared with RESULT_OK, this stays false and no alarm
            // screen opens again from this activity.
            if (isCheckAlarm){
                if (alarmType.size() > 0) {
                    // Opening the alarm screen pauses this one, which sets isAlarmed, so updates
                    // that arrive meanwhile do not stack further alarm screens.
                    Intent intent = new Intent(this, Ipt2chAlarmActivity.class);
                    intent.putExtra("devId", devId);
                    intent.putExtra("alarmList", alarmType);
                    startActivityForResult(intent, RequestCode.IPT_2CH_REQUEST);
                }
            }
        }
    }


    public void goBack(View view) {
        finish();
    }

    public void goMore(View view) {
        // Writes data point 123 as false before leaving, as the other navigation handlers also do.
        if (alarmSwitch){
            DeviceUtils.sendCommand("123", false, mDevice);
        }
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Only keys present in this update overwrite fields; absent keys keep the values from the
        // bean or from earlier updates.
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("12") != null) {
            fault = jsonObject.get("12") + "";
        }
        if (jsonObject.get("101") != null) {
            unit = jsonObject.get("101") + "";
        }
        if (jsonObject.get("102") != null) {
            startTemp1 = jsonObject.get("102") + "";
        }
        if (jsonObject.get("103") != null) {
            stopTemp1 = jsonObject.get("103") + "";
        }
        if (jsonObject.get("104") != null) {
            currentTempC1 = jsonObject.get("104") + "";
        }
        if (jsonObject.get("119") != null) {
            currentTempF1 = jsonObject.get("119") + "";
        }
        if (jsonObject.get("105") != null) {
            HA1 = jsonObject.get("105") + "";
        }

        if (jsonObject.get("124") != null) {
            currentTempC2 = jsonObject.get("124") + "";
        }
        if (jsonObject.get("125") != null) {
            currentTempF2 = jsonObject.get("125") + "";
        }
        if (jsonObject.get("108") != null) {
            startTemp2 = jsonObject.get("108") + "";
        }
        if (jsonObject.get("109") != null) {
            stopTemp2 = jsonObject.get("109") + "";
        }
        if (jsonObject.get("110") != null) {
            HA2 = jsonObject.get("110") + "";
        }

        if (jsonObject.get("113") != null) {
            p1Status = Integer.valueOf(jsonObject.get("113") + "");
        }

        if (jsonObject.get("114") != null) {
            p2Status = Integer.valueOf(jsonObject.get("114") + "");
        }

        if (jsonObject.get("120") != null) {
            workStatus = Integer.valueOf(jsonObject.get("120") + "");//0 idle 1 p1 work 2 p2 work 3 p1p2
        }

        if (jsonObject.get("123") != null) {
            alarmSwitch = Boolean.valueOf(jsonObject.get("123") + "");//true or false
        }

        // Even a partial update rebuilds both rows and re-runs checkAlarm.
        setData();
    }

    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // setData then toggles the offline overlay and passes the new online flag into both rows.
        isOnline = online;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {
        // Only the name is refreshed from the cache; data point fields are left as they are.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
        deviceName.setText(deviceBean.getName() + "");
    }

    @Override
    public void goHistory(int num) {
        if (alarmSwitch){
            DeviceUtils.sendCommand("123", false, mDevice);
        }
        Intent intent = new Intent(this, Ipt2chHistoryActivity.class);
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("devId", devId);
        intent.putExtra("unit",unit);
        // probeNum carries the raw position (0 or 1), whereas goSetting sends the bean's pNum (1
        // or 2).
        intent.putExtra("probeNum",num);
        // Position 0 is probe 1. The dpId of the current temperature follows the unit: 119 or 104
        // for probe 1, 125 or 124 for probe 2. If the unit is neither "F" nor "C", no dpId is
        // added.
        if (num == 0){
            if (unit.equals("F")) {
                intent.putExtra("dpId", 119);
            } else if (unit.equals("C")) {
                intent.putExtra("dpId", 104);
            }
            intent.putExtra("highTemp",HA1);
        }else{
            if (unit.equals("F")) {
                intent.putExtra("dpId", 125);
            } else if (unit.equals("C")) {
                intent.putExtra("dpId", 124);
            }
            intent.putExtra("highTemp",HA2);
        }

        startActivity(intent);
    }

    @Override
    public void goSetting(int num) {
        if (alarmSwitch){
            DeviceUtils.sendCommand("123", false, mDevice);
        }
        Intent intent = new Intent(this,Ipt2chSettingActivity.class);
        intent.putExtra("devId",devId);
        // Uses num as an index into allList, which setData keeps in probe order.
        intent.putExtra("probeNum",allList.get(num).getpNum());
        startActivity(intent);
    }

    @Override
    public void IvAlarmClickLisener(int position) {
        // close alarm
        if (alarmSwitch){
            DeviceUtils.sendCommand("123", false, mDevice);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // RESULT_OK comes from the clear button in Ipt2chAlarmActivity. It stops further alarm
            // screens and, if the alarm switch is on, writes data point 123 as false.
            case RESULT_OK://关闭闹钟
                if (requestCode == RequestCode.IPT_2CH_REQUEST) {
                    isCheckAlarm = false;
                    if (alarmSwitch){
                        DeviceUtils.sendCommand("123", false, mDevice);
                    }
                }
                break;
            default:
                break;
        }
    }
}
