/*
 * Shows and controls one device from a device SDK: it reads the cached data points once at start,
 * then listens for device events and keeps a set of fields that setData redraws onto the screen.
 * initViews must run before initData, because initData and setData write to the views it looks up.
 * Taps on the screen open bottom-sheet dialogs, and each dialog sends one data point through
 * sendCommand. sendCommand reports its progress to the main-thread handler, which shows or hides
 * the loading dialog or shows the error in a toast. While an alarm bit is set, a self-restarting
 * 500 ms timer swaps the big temperature readout with a short alarm code.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.ipb16s.utils.Ipb16sHelper;
import com.valbenia.smartpro.device.wifi.ipb16s.view.TempCircleView;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener and device listener, so all view clicks and SDK device events
 * arrive in this instance.
 */
public class Ipb16sActivity extends BaseActivity implements View.OnClickListener, IDevListener  {

    private TextView nameText,tempText,alarmText,outputText;
    private LinearLayout backgroundLayout,trendLayout,tempLayout,modeLayout,heatLayout,pumpLayout,settingLayout;
    private RelativeLayout offlineLayout;
    /**
     * Each field holds the most recent dialog of its kind; every show method makes a new dialog
     * and overwrites the field, and onDestroy dismisses whatever the fields still point to.
     */
    private Dialog outputDialog,tempDialog,modeDialog,statusDialog,noticeDialog;
    private LoadingDialog loadingDialog;
    private TempCircleView tempCircleView;

    private long homeId;
    private String devId;
    private boolean isOnline;

    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    /**
     * Mirrors of boolean data points: power 101, pump 102, mode 106 (true picks the cold status
     * and background in setData), alarmMode 107, unit 117 (true shows Fahrenheit).
     */
    private boolean power,pump,mode,alarmMode,unit;//运行状态、加热泵状态
    /**
     * Raw string of data point 105; showModeDialog compares it to PID, AT, R, ON_OFF and MANUAL.
     */
    private String controlMode;//控制模式
    /**
     * Raw values of data points 118, 119 and 120 kept as strings and parsed with Integer.valueOf
     * when drawn; alarm holds the short code that downTimer flashes, and it stays empty until an
     * alarm branch in setData sets it.
     */
    private String currentTemp,temp,output,alarm="";
    /**
     * Integer from data point 121; setData tests it against Ipb16sHelper masks.
     */
    private int fault;//故障

    /**
     * Message codes that sendCommand posts to handler: start, success and failure of a publish.
     */
    private static final int DEVICE_SEND_COMMAND = 1;
    private static final int DEVICE_SEND_COMMAND_SUCCESS = 2;
    private static final int DEVICE_SEND_COMMAND_FAILED = 3;
    /**
     * A Handler built with only a Callback uses the looper of the thread that creates it, here the
     * activity's main thread, so the SDK callbacks in sendCommand can touch dialogs and toasts
     * through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case DEVICE_SEND_COMMAND:
                    // No null check here; this works only because onCreate creates loadingDialog
                    // before any command can be sent.
                    loadingDialog.show();
                    break;
                case DEVICE_SEND_COMMAND_SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case DEVICE_SEND_COMMAND_FAILED:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj is the error string from the SDK's onError; String.valueOf turns a
                    // null into the text "null" rather than throwing.
                    Toast.makeText(Ipb16sActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing by
            // default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar while keeping its insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_ipb16s);

        // Created before initData, so it exists before any tap can reach sendCommand.
        loadingDialog = new LoadingDialog(this);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the alarm blink loop; without this, onFinish would keep restarting the timer and
        // writing to tempCircleView after the screen is gone.
        downTimer.cancel();

        // mDevice is null when initData found no cached device, so there is no listener to remove
        // in that case.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Dismisses each dialog that is still showing, so none outlives the activity window.
        if (outputDialog != null && outputDialog.isShowing()) {outputDialog.dismiss();}
        if (statusDialog != null && statusDialog.isShowing()) {statusDialog.dismiss();}
        if (tempDialog != null && tempDialog.isShowing()) {tempDialog.dismiss();}
        if (modeDialog != null && modeDialog.isShowing()) {modeDialog.dismiss();}
        if (noticeDialog != null && noticeDialog.isShowing()) {noticeDialog.dismiss();}
        if (loadingDialog != null && loadingDialog.isShowing()) {loadingDialog.dismiss();}
    }

    /**
     * Looks up views from activity_ipb16s and sends every control's clicks to onClick.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_device_name);
        tempText = findViewById(R.id.tv_device_sv_temp);
        alarmText = findViewById(R.id.tv_temp_alarm);
        outputText = findViewById(R.id.iv_device_output);
        backgroundLayout = findViewById(R.id.ll_device_background);
        trendLayout = findViewById(R.id.ll_temp_trend_chart);
        tempLayout = findViewById(R.id.ll_device_sv_temp);
        modeLayout = findViewById(R.id.ll_device_mode);
        heatLayout = findViewById(R.id.ll_device_heat);
        pumpLayout = findViewById(R.id.ll_device_pump);
        settingLayout = findViewById(R.id.ll_device_setting);
        offlineLayout = findViewById(R.id.rl_device_offline);
        tempCircleView = findViewById(R.id.temp_circle);

        outputText.setOnClickListener(this);
        trendLayout.setOnClickListener(this);
        tempLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        heatLayout.setOnClickListener(this);
        pumpLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    private void initData() {
        // Reads the launch extras; homeId defaults to 0 and isOnline to true when they are absent,
        // and devId is null if it was not passed.
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);

        // Reads the device from the SDK's local cache, so no network call happens here.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // With no cached device, the screen shows the offline panel, turns off every control and
        // returns early, so mDevice stays null and setData never runs.
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
            outputText.setClickable(false);
            modeLayout.setClickable(false);
            heatLayout.setClickable(false);
            pumpLayout.setClickable(false);
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }

        // The cached online flag replaces the value taken from the intent.
        isOnline = deviceBean.getIsOnline();
        nameText.setText("" + deviceBean.getName());
        mDevice = TuyaHomeSdk.newDeviceInstance(this.devId);
        if (mDevice !=null){
            // Registers this activity so onDpUpdate, onStatusChanged, onRemoved and
            // onDevInfoUpdate start arriving; onDestroy removes the registration.
            mDevice.registerDevListener(this);
        }
        // The casts throw if a key is missing or holds a non-boolean, since unboxing null or
        // casting another type fails.
        power = (boolean) deviceBean.getDps().get("101");
        pump = (boolean) deviceBean.getDps().get("102");
        // Concatenating with "" turns any value, including null, into a string; a missing key
        // becomes "null".
        controlMode = deviceBean.getDps().get("105") + "";
        mode = (boolean) deviceBean.getDps().get("106");
        alarmMode = (boolean) deviceBean.getDps().get("107");
        unit = (boolean) deviceBean.getDps().get("117");
        currentTemp = deviceBean.getDps().get("118") + "";
        temp = deviceBean.getDps().get("119") + "";
        output = deviceBean.getDps().get("120") + "";
        // The value goes through a string first, so it must print as a plain integer or
        // Integer.valueOf throws NumberFormatException.
        fault = Integer.valueOf(deviceBean.getDps().get("121") + "");
        setData();
    }

    /**
     * Redraws every part of the screen from the fields, so onDpUpdate and onStatusChanged can
     * change any subset of fields and then call it once. In the fault chain the first matching
     * mask wins, in the order high, low, positive, negative, probe error; if fault matches none of
     * them, the alarm text, alarm code and timer keep whatever state they had.
     */
    private void setData() {
        //设备是否在线
        if (isOnline){
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        // Example: output "45" shows as the output label followed by ": 45%".
        outputText.setText(getString(R.string.ipb16s_setting_output)+": " + output + "%");
        //当前温度
        if (unit) {
            // Integer division by 10 runs before the division by 10.0: currentTemp "253" gives
            // 253/10 = 25, then 2.5, then 2.5*1.8+32 = 36.5, formatted with an English locale so
            // the decimal mark is a dot.
            tempCircleView.setTemp("" + String.format(Locale.ENGLISH,"%.1f", Integer.valueOf(currentTemp)/10/10.0*1.8+32.0));
            tempCircleView.setUnit("℉");
        } else {
            // Same steps without conversion: "253" gives 25, then 2.5, shown as "2.5".
            tempCircleView.setTemp("" + Integer.valueOf(currentTemp)/10/10.0);
            tempCircleView.setUnit("℃");
        }
        //运行状态
        if (power){
            // When running, mode picks both the status icon and the background; when stopped, the
            // status is pause with a plain black background whatever mode is.
            if (mode) {
                tempCircleView.setStatus("cold");
            } else {
                tempCircleView.setStatus("hot");
            }
            //背景色
            if (mode) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
            } else {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
            }
        } else {
            tempCircleView.setStatus("pause");
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.normalBlack));
        }
        //设定温度
        if (unit) {
            // Only one division here and no unit conversion: temp "255" shows as 25.5 followed by
            // the unit sign, and unit picks only the sign.
            tempText.setText("" + Integer.valueOf(temp)/10.0+"℉");
        } else {
            tempText.setText("" + Integer.valueOf(temp)/10.0+"℃");
        }
        //是否可点击
        if (!isOnline){
            // Offline turns off every tile except outputText, which is not switched here, so it
            // stays clickable unless initData turned it off.
            modeLayout.setClickable(false);
            heatLayout.setClickable(false);
            pumpLayout.setClickable(false);
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
        } else {
            modeLayout.setClickable(true);
            heatLayout.setClickable(true);
            pumpLayout.setClickable(true);
            settingLayout.setClickable(true);
            tempLayout.setClickable(true);
            trendLayout.setClickable(true);
        }
        //故障
        if (fault == Ipb16sHelper.IPB_NO_ALARM) {
            // No alarm: restores the real temperature in case the timer left a code showing, hides
            // the alarm text and stops the blink loop.
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            downTimer.cancel();
        }
        //高温
        else if ((fault & Ipb16sHelper.IPB_HIGH_TEMP_ALARM) == Ipb16sHelper.IPB_HIGH_TEMP_ALARM) {
            // Each branch tests whether all bits of its mask are set in fault, so a fault with
            // several bits set shows only the first branch that matches.
            alarmText.setText(getString(R.string.device_high_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            // Cancelling before starting restarts the 500 ms countdown from the full interval, so
            // repeated updates do not stack timers.
            alarm = "AH";
            downTimer.cancel();
            downTimer.start();
        }
        //低温
        else if ((fault & Ipb16sHelper.IPB_LOW_TEMP_ALARM) == Ipb16sHelper.IPB_LOW_TEMP_ALARM) {
            alarmText.setText(getString(R.string.device_low_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        }
        //正相
        else if ((fault & Ipb16sHelper.IPB_POSITIVE_ALARM) == Ipb16sHelper.IPB_POSITIVE_ALARM) {
            alarmText.setText(getString(R.string.ipb16s_setting_positive_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "DH";
            downTimer.cancel();
            downTimer.start();
        }
        //反相
        else if ((fault & Ipb16sHelper.IPB_NEGATIVE_ALARM) == Ipb16sHelper.IPB_NEGATIVE_ALARM) {
            alarmText.setText(getString(R.string.ipb16s_setting_negative_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "DL";
            downTimer.cancel();
            downTimer.start();
        }
        //error
        else if ((fault & Ipb16sHelper.IPB_PROBE_ERROR_ALARM) == Ipb16sHelper.IPB_PROBE_ERROR_ALARM) {
            downTimer.cancel();
            // Probe error stops the blink loop and shows "---" instead of a reading; alarm keeps
            // its old code, but the stopped timer no longer shows it.
            tempCircleView.setTemp("---");
            alarmText.setText(getString(R.string.device_probe_alarm));
            alarmText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same readout formula as the top of setData; downTimer calls it to swap the alarm code back
     * to the temperature.
     */
    private void setTempViewTemp() {
        if (unit) {
            tempCircleView.setTemp("" + String.format(Locale.ENGLISH,"%.1f", Integer.valueOf(currentTemp)/10/10.0*1.8+32.0));
            tempCircleView.setUnit("℉");
        } else {
            tempCircleView.setTemp("" + Integer.valueOf(currentTemp)/10/10.0);
            tempCircleView.setUnit("℃");
        }
    }

    /**
     * Has the View-parameter signature of a click handler and simply closes the screen.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Opens the common more-options screen for the same home and device ids.
     */
    public void goMore(View view) {
        Intent intent = new Intent(Ipb16sActivity.this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    /**
     * Works only on a device that exists; if initData returned early, all these views were made
     * unclickable, and the deviceBean calls here depend on that.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*历史曲线*/
            case R.id.ll_temp_trend_chart:
                Intent trend = new Intent(Ipb16sActivity.this, Ipb16sTrendActivity.class);
                trend.putExtra("productId", deviceBean.getProductId());
                trend.putExtra("devId", devId);
                // Passes mode, unit and data point 118, the same key read into currentTemp, so the
                // trend screen can draw the current-temperature history in matching style.
                trend.putExtra("mode", mode);
                trend.putExtra("unit", unit);
                trend.putExtra("dpId", "118");
                startActivity(trend);
                break;
            /*设定温度*/
            case R.id.ll_device_sv_temp:
                // Reads the numeric range of data point 119 from the device schema; getMax and
                // getMin are scaled integers, and dividing by 10 to the power of scale gives whole
                // units.
                ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get("119").getProperty());
                if (unit) {
                    // In Fahrenheit the upper bound is the scaled max as it is and only the lower
                    // bound is converted. Example with max 2120, min 0, scale 1: max = 212, min =
                    // 0*1.8+32 = 32, so the wheel runs 32 to 212.
                    showTempDialog(getString(R.string.device_tempf_setting), temp, "119",
                            (int)((valueSchemaBean.getMax()/Math.pow(10,valueSchemaBean.getScale()))), (int)((valueSchemaBean.getMin()/Math.pow(10,valueSchemaBean.getScale()))*1.8+32));
                } else {
                    // In Celsius the scaled max is converted from Fahrenheit and min is used as it
                    // is. Same example: max = (212-32)/1.8 = 100, min = 0, so the wheel runs 0 to
                    // 100; the casts to int cut off fractions.
                    showTempDialog(getString(R.string.device_tempc_setting), temp, "119",
                            (int)(((valueSchemaBean.getMax()/Math.pow(10,valueSchemaBean.getScale()))-32)/1.8), (int)((valueSchemaBean.getMin()/Math.pow(10,valueSchemaBean.getScale()))));
                }
                break;
            /*运行模式*/
            case R.id.ll_device_mode:
                showModeDialog();
                break;
            /*运行状态*/
            case R.id.ll_device_heat:
                // Power and pump share one on/off dialog and differ only in title, current value
                // and data point id.
                showOnOffDialog(getString(R.string.ipb16s_setting_run_status), power, "101");
                break;
            /*加热泵*/
            case R.id.ll_device_pump:
                showOnOffDialog(getString(R.string.ipb16s_setting_pump), pump, "102");
                break;
            /*设置*/
            case R.id.ll_device_setting:
                Intent setting = new Intent(Ipb16sActivity.this, Ipb16sSettingActivity.class);
                setting.putExtra("devId", devId);
                startActivity(setting);
                break;
            /*输出百分比*/
            case R.id.iv_device_output:
                // Output uses the schema's raw min and max with no scaling, so each wheel step is
                // one unit of the stored value.
                ValueSchemaBean valueSchemaBean1 = SchemaMapper.toValueSchema(deviceBean.getSchemaMap().get("120").getProperty());
                showOutputDialog(getString(R.string.ipb16s_setting_output)+"(%)", output, "120",
                        valueSchemaBean1.getMax(), valueSchemaBean1.getMin());
                break;
        }
    }

    /**
     * s1 is a JSON object that holds only the data points that changed; each key is copied only
     * when present, so missing keys keep their earlier values.
     */
    @Override
    public void onDpUpdate(String s, String s1) {
        // parseObject returns null for a null or empty string, and the first get would then throw.
        JSONObject jsonObject = JSONObject.parseObject(s1);

        if (jsonObject.get("101") != null) {
            // A key whose value is not a boolean throws ClassCastException here, the same as at
            // startup.
            power = (boolean) jsonObject.get("101");
        }
        if (jsonObject.get("102") != null) {
            pump = (boolean) jsonObject.get("102");
        }
        if (jsonObject.get("105") != null) {
            controlMode = jsonObject.get("105") +"";
        }
        if (jsonObject.get("106") != null) {
            mode = (boolean) jsonObject.get("106");
        }
        if (jsonObject.get("107") != null) {
            alarmMode = (boolean) jsonObject.get("107");
        }
        if (jsonObject.get("117") != null) {
            unit = (boolean) jsonObject.get("117");
        }
        if (jsonObject.get("118") != null) {
            currentTemp = jsonObject.get("118") + "";
        }
        if (jsonObject.get("119") != null) {
            temp = jsonObject.get("119") + "";
        }
        if (jsonObject.get("120") != null) {
            output = jsonObject.get("120") + "";
        }
        if (jsonObject.get("121") != null) {
            // Like initData, this goes through a string so a numeric value of any boxed type
            // parses to int.
            fault = Integer.valueOf(jsonObject.get("121") + "");
        }

        // One full redraw after all fields are updated, so the screen never shows half of an
        // update.
        setData();
    }

    /**
     * Reacts only when the removed id matches this screen's device.
     */
    @Override
    public void onRemoved(String s) {
        if (s.equals(devId)) {
            // Passing true makes the notice's confirm button also close this screen.
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    /**
     * The device id is not checked; any status change reported to this listener updates isOnline
     * and redraws the offline panel and clickability.
     */
    @Override
    public void onStatusChanged(String s, boolean b) {
        isOnline = b;
        setData();
    }

    /**
     * Phone network changes are ignored; only device status drives the offline panel.
     */
    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    /**
     * Reloads the cached bean for the reported id and refreshes only the name; getName on a null
     * bean would throw.
     */
    @Override
    public void onDevInfoUpdate(String s) {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
        nameText.setText("" + deviceBean.getName());
    }

    /**
     * Publishes a single data point as a one-entry JSON map, for example {"120":45}. It shows the
     * loading dialog first and reports the result through handler because the callbacks may not
     * run on the main thread. The local fields do not change here; the screen updates when the
     * device reports back through onDpUpdate.
     */
    public void sendCommand(String dpId, Object value, ITuyaDevice mDevice) {
        // Posted rather than shown directly, so the loading dialog appears through the same
        // handler that later dismisses it.
        handler.sendEmptyMessage(DEVICE_SEND_COMMAND);
        HashMap<String,Object> data = new HashMap<>();
        data.put(dpId,value);
        // Every caller passes the mDevice field, which is non-null whenever the controls are
        // clickable.
        mDevice.publishDps(JSON.toJSONString(data), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // Carries the SDK's error text to the handler, which shows it in a toast.
                Message msg = new Message();
                msg.what = DEVICE_SEND_COMMAND_FAILED;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(DEVICE_SEND_COMMAND_SUCCESS);
            }
        });
    }

    // 报警时温度与报警代码交替闪烁
    private CountDownTimer downTimer = new CountDownTimer(500,500) {
        // The timer's 500 ms length and one-shot finish are used as a loop: onFinish swaps the
        // readout and restarts the timer, so the text changes every 500 ms until setData or
        // onDestroy cancels it; onTick has nothing to do.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Compares the shown text with alarm: if the code is showing, the temperature comes
            // back; otherwise the code replaces it and the unit is blanked with a space.
            if (tempCircleView.getTemp().equals(alarm)) {
                setTempViewTemp();
            } else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            // Cancel then start restarts the countdown from inside its own onFinish, which keeps
            // the blink going.
            downTimer.cancel();
            downTimer.start();
        }
    };

    /**
     * 输出
     */
    private void showOutputDialog(String title, String info, String dpId, int max, int min) {
        // Bottom sheet with one wheel of whole numbers from min to max; confirm sends the chosen
        // number as an int. The title view and wheel are looked up after show, from the layout set
        // as content.
        outputDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_temp_f, null);
        outputDialog.setContentView(view);

        Window window = outputDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        outputDialog.show();
        ((TextView)outputDialog.findViewById(R.id.tv_device_choose_tempf_title)).setText(title);

        final LoopView loopView = outputDialog.findViewById(R.id.lv_device_tempf);
        // One entry per integer in the range, so min 0 and max 100 give 101 items; a max below min
        // would make a negative array size and throw.
        final String[] numbers = new String[max - min + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = "" + (min + i);
        }
        loopView.setItems(Arrays.asList(numbers));
        //将选中值复原
        for (int j = 0; j < numbers.length; j++) {
            // Preselects the entry equal to the current raw value; with no match the wheel stays
            // at its default position.
            if (numbers[j].equals(info)) {
                loopView.setCurrentPosition(j);
            }
        }

        outputDialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outputDialog.dismiss();
                // Dismisses first, then sends; the index comes from the wheel, so the value is
                // always one of the listed numbers.
                sendCommand(dpId, Integer.valueOf(numbers[loopView.getSelectedItem()]),mDevice);
            }
        });
    }

    /**
     * 温度设置
     */
    private List<String> rights = new ArrayList<>();
    /**
     * Two-wheel picker for a value stored in tenths: the left wheel holds whole units from min to
     * max and the right wheel the tenths digit. The right wheel's items live in the shared rights
     * field, which is cleared and refilled, so the list given to loopView2 and the one read on
     * confirm are the same.
     */
    private void showTempDialog(String title, String info, String dpId, int max, int min) {
        tempDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_temp_c, null);
        tempDialog.setContentView(view);

        Window window = tempDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tempDialog.show();
        ((TextView)tempDialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);

        final LoopView loopView1 = tempDialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = tempDialog.findViewById(R.id.lv_device_tempc2);

        // Example: min 0 and max 100 give 101 left entries, "0" to "100".
        final String[] lefts = new String[max - min + 1];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = "" + (min + i);
        }
        loopView1.setItems(Arrays.asList(lefts));
        //复原
        String lefts_temp, rights_temp;
        // Splits the raw tenths value into whole part and last digit: "255" gives "25" and "5",
        // "-15" gives "-1" and "5", and a short value like "7" or "-5" gives left "0" with the
        // whole string as the right part.
        if (Integer.valueOf(info) < 0) {
            if (info.length() > 2) {
                lefts_temp = info.substring(0, info.length() - 1);
                rights_temp = info.substring(info.length() - 1);
            } else {
                lefts_temp = "0";
                rights_temp = info;
            }
        } else {
            if (info.length() > 1) {
                lefts_temp = info.substring(0, info.length() - 1);
                rights_temp = info.substring(info.length() - 1);
            } else {
                lefts_temp = "0";
                rights_temp = info;
            }
        }
        for (int j = 0; j < lefts.length; j++) {
            if (lefts[j].equals(lefts_temp)) {
                loopView1.setCurrentPosition(j);
            }
        }
        // The top whole value allows only a tenths digit of 0, so the picker cannot go past max;
        // every other row offers 0 to 9.
        if (lefts_temp.equals(lefts[lefts.length-1])) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int j = 0; j < 10; j++) {
                rights.add("" + j);
            }
            loopView2.setItems(rights);
        }
        // Restores the tenths digit when it is one of the listed items; a right part like "-5"
        // matches nothing and leaves the wheel where it was.
        for (int j = 0; j < rights.size(); j++) {
            if (rights.get(j).equals(rights_temp)) {
                loopView2.setCurrentPosition(j);
            }
        }
        // Picking a new whole value rebuilds the tenths list for that row and resets the digit to
        // 0.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == (lefts.length-1)){
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add("" + i);
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        tempDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                int number;
                // Joins the two wheel texts back into tenths: "25" and "5" give 255, and "-1" and
                // "5" give -15.
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0){
                    number = Integer.valueOf("-"+ Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem()))));
                } else {
                    number = Integer.valueOf(lefts[loopView1.getSelectedItem()]+ rights.get(loopView2.getSelectedItem()));
                }
                sendCommand(dpId, number, mDevice);
            }
        });


    }

    /**
     * 运行模式
     */
    private void showModeDialog() {
        // Bottom sheet with five control modes; the check mark follows controlMode, and each row
        // sends data point 105 with its mode string.
        modeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_device_ipb16s_mode, null);
        modeDialog.setContentView(view);

        Window window = modeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        modeDialog.show();

        //模式复原
        if ("PID".equals(controlMode)) {
            // At most one block runs; a controlMode outside these five values leaves the checks as
            // the layout defines them.
            modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.VISIBLE);
            modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
        }
        if ("AT".equals(controlMode)) {
            modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.VISIBLE);
            modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
        }
        if ("R".equals(controlMode)) {
            modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.VISIBLE);
            modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
        }
        if ("ON_OFF".equals(controlMode)) {
            modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.VISIBLE);
            modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
        }
        if ("MANUAL".equals(controlMode)) {
            modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
            modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.VISIBLE);
        }

        modeDialog.findViewById(R.id.rl_device_choose_mode1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark moves before the device confirms the change; controlMode itself
                // changes only when onDpUpdate reports 105.
                sendCommand("105", "PID",mDevice);
                modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.VISIBLE);
                modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_mode2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("105", "AT",mDevice);
                modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.VISIBLE);
                modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_mode3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("105", "R",mDevice);
                modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.VISIBLE);
                modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_mode4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("105", "ON_OFF",mDevice);
                modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.VISIBLE);
                modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.GONE);
                modeDialog.dismiss();
            }
        });
        modeDialog.findViewById(R.id.rl_device_choose_mode5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("105", "MANUAL",mDevice);
                modeDialog.findViewById(R.id.iv_device_mode_check1).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check2).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check3).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check4).setVisibility(View.GONE);
                modeDialog.findViewById(R.id.iv_device_mode_check5).setVisibility(View.VISIBLE);
                modeDialog.dismiss();
            }
        });
        // Closes without sending anything.
        modeDialog.findViewById(R.id.rl_device_choose_mode_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });

    }

    /**
     * 运行状态、加热泵
     */
    private void showOnOffDialog(String title, boolean status, String dpId) {
        // Bottom sheet with an on row and an off row for a boolean data point; the off row is
        // enabled only while status is true, while the on row can always be tapped and sends true
        // again.
        statusDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_device_ipb16s_status, null);
        statusDialog.setContentView(view);

        Window window = statusDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        statusDialog.show();
        ((TextView)statusDialog.findViewById(R.id.tv_device_choose_status_title)).setText(title);


        // status is the value passed in when the dialog opens; later device updates do not refresh
        // an open dialog.
        if (status) {
            statusDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(true);
            statusDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            statusDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
        } else {
            statusDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(false);
            statusDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            statusDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
        }

        statusDialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the new value and moves the check mark at once, then closes; the field
                // changes only when the device reports back.
                sendCommand(dpId, true,mDevice);
                statusDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                statusDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                statusDialog.dismiss();
            }
        });
        statusDialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(dpId, false,mDevice);

                statusDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                statusDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                statusDialog.dismiss();
            }
        });
        statusDialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything.
                statusDialog.dismiss();
            }
        });

    }

    /**
     * 设备删除时的通知弹窗
     */
    private void showNoticeDialog(String content, final boolean isRemoved) {
        // Centered notice sized to 90% of the screen width; the back key is swallowed, so only the
        // confirm button closes it.
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);

        // Reads the real display width in pixels, so the dialog width adapts to the device.
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE) ;
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        params.width = (int) (width*0.9); //宽度为屏幕宽度的90%
        noticeDialog.getWindow().setAttributes(params);
        noticeDialog.show();

        noticeDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it neither closes the dialog nor
                // reaches the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

        ((TextView)noticeDialog.findViewById(R.id.tv_notice_content)).setText(content);
        // Confirm always dismisses; when isRemoved is true it also finishes the activity, since
        // the device no longer exists.
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (isRemoved){
                    finish();
                }
            }
        });
    }

}
