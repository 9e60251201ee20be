/*
 * Shows one Tuya-connected temperature controller and lets the user change its set point. initData
 * copies the device's cached data points into string fields. Each later device-listener update
 * overwrites those fields and calls setData again, which redraws the circle view, background,
 * set-point text, clickability and alarm display. During a high or low alarm, a self-restarting
 * 500 ms timer swaps the circle between the alarm code and the temperature. Bottom wheel dialogs
 * pick a Fahrenheit or Celsius set point and send it on data point 106 in tenths of a degree.
 */
package com.valbenia.smartpro.device.wifi.itc308.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.itc308.view.TempCircleView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ITC308Activity extends BaseActivity implements View.OnClickListener, IDevListener {

    private long homeId;
    private String devId;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    private boolean isOnline;
    /**
     * Holds the raw "F" or "C" value from data point 101 until setData replaces it with the ℉ or ℃
     * symbol. setTempViewTemp and the click handlers compare against the symbols.
     */
    private String unit;
    /**
     * Temperatures and the set point are kept as strings in tenths of a degree, so "253" is
     * displayed as 25.3.
     */
    private String currentTempC;
    private String currentTempF;
    private String temp;
    /**
     * Output state digit: "0"/"1" are cooling and "2"/"3" heating, with the odd value meaning
     * working and the even one standby.
     */
    private String outputState;
    /**
     * Fault code as a string; setData reacts only to "0", "1", "2" and "4".
     */
    private String fault;

    /**
     * Dialogs live in fields so onDestroy can dismiss whichever one is still showing.
     */
    private Dialog noticeDialog;
    private Dialog tempcDialog;
    private Dialog tempfDialog;

    private TextView nameText;//设备名
    private LinearLayout backgroundLayout;//背景
    private RelativeLayout offlineLayout;//离线
    private LinearLayout trendLayout;//温度趋势
    private LinearLayout settingLayout;//设置
    private LinearLayout tempLayout;//设定温度
    private TextView tempText;//设定温度
    private TextView alarmText;//报警
    private TempCircleView tempCircleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_itc308);
        // initViews must run before initData. Attaching click listeners makes the views clickable,
        // and initData may then turn that off for a missing device; the reverse order would undo
        // it.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the alarm blink so its onFinish no longer writes to views after the activity is
        // gone.
        downTimer.cancel();
        // mDevice stays null when initData found no cached bean, hence the check.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (tempcDialog != null && tempcDialog.isShowing()) {
            tempcDialog.dismiss();
        }
        if (tempfDialog != null && tempfDialog.isShowing()) {
            tempfDialog.dismiss();
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_device_name);
        tempText = findViewById(R.id.tv_device_sv_temp);
        alarmText = findViewById(R.id.tv_temp_alarm);
        backgroundLayout = findViewById(R.id.ll_device_background);
        trendLayout = findViewById(R.id.ll_device_trend_chart);
        tempLayout = findViewById(R.id.ll_device_sv_temp);
        settingLayout = findViewById(R.id.ll_device_setting);
        offlineLayout = findViewById(R.id.rl_device_offline);
        tempCircleView = findViewById(R.id.temp_circle);
        trendLayout.setOnClickListener(this);
        tempLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    private void initData() {
        // homeId is only forwarded to other screens; isOnline from the intent is a fallback that
        // the bean overrides below.
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // A missing bean leaves the screen in its offline state: no device instance, no listener
        // and no data fields, with all three entries made unclickable.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }
        isOnline = deviceBean.getIsOnline();
        nameText.setText(deviceBean.getName() + "");
        // Registering this activity as listener routes data-point, online, removal and info
        // updates into the callbacks at the end of the class.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        //温度单位  | ℃ | ℉ |
        unit = deviceBean.getDps().get("101") + "";
        //设定温度
        temp = deviceBean.getDps().get("106") + "";
        //当前温度 ℃
        currentTempC = deviceBean.getDps().get("104") + "";
        //当前温度 ℉
        currentTempF = deviceBean.getDps().get("116") + "";
        //输出状态  0：制冷待机|1：制冷工作|2：制热待机|3：制热工作
        outputState = deviceBean.getDps().get("115") + "";
        //错误码 0:无告警|1:高温告警|2:低温告警|4:探头故障
        fault = deviceBean.getDps().get("12") + "";
        // The data-point keys read here match the ones onDpUpdate checks, so both paths fill the
        // same fields before setData.
        setData();
    }

    /**
     * Redraws everything from the string fields. It runs once after initData and again after each
     * listener update, so every branch must be safe to repeat.
     */
    private void setData() {
        //设备是否在线
        if (isOnline) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        //温度单位
        if (unit.equals("F")) {
            // Only a raw letter matches here. After conversion, later calls skip both branches and
            // leave the reading to setTempViewTemp, until onDpUpdate delivers a new letter.
            // Example: "F" with currentTempF "770" draws 77.0 with ℉.
            unit = "℉";
            tempCircleView.setTemp(Integer.valueOf(currentTempF) / 10.0 + "");
        } else if (unit.equals("C")) {
            unit = "℃";
            tempCircleView.setTemp(Integer.valueOf(currentTempC) / 10.0 + "");
        }
        // If unit matched neither letter (for example it was already a symbol), the existing value
        // is passed through unchanged.
        tempCircleView.setUnit(unit);

        // Any state other than "0"–"3" leaves the working flag, status and background as they
        // were.
        if (outputState.equals("0")) {
            tempCircleView.setWorking(false);
            tempCircleView.setStatus("cold");
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (outputState.equals("1")) {
            tempCircleView.setWorking(true);
            tempCircleView.setStatus("cold");
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (outputState.equals("2")) {
            tempCircleView.setWorking(false);
            tempCircleView.setStatus("hot");
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        } else if (outputState.equals("3")) {
            tempCircleView.setWorking(true);
            tempCircleView.setStatus("hot");
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        //设定温度
        tempText.setText(Integer.valueOf(temp) / 10.0 + unit);
        // Going offline disables the trend, set-temperature and setting entries, and coming back
        // online enables them again.
        if (!isOnline) {
            settingLayout.setClickable(false);
            tempLayout.setClickable(false);
            trendLayout.setClickable(false);
        } else {
            settingLayout.setClickable(true);
            tempLayout.setClickable(true);
            trendLayout.setClickable(true);
        }


        // Any other fault value leaves the alarm text and timer untouched. "0" restores the plain
        // reading because a previous blink may have left the alarm code in the circle.
        if (fault.equals("0")) {
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            downTimer.cancel();
        } else if (fault.equals("1")) {
            alarmText.setText(getString(R.string.device_high_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            // The cancel before start keeps a single pending countdown when updates repeat the
            // same alarm.
            alarm = "AH";
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("2")) {
            alarmText.setText(getString(R.string.device_low_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("4")) {
            downTimer.cancel();
            // A probe fault stops the blink and shows dashes instead of a reading, with no alarm
            // code to alternate.
            tempCircleView.setTemp("---");
            alarmText.setText(getString(R.string.device_probe_alarm));
            alarmText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alarm code ("AH" or "AL") that the timer alternates with the reading; set just before the
     * timer starts.
     */
    private String alarm = "";
    //报警时交替显示报警代码和当前温度
    private CountDownTimer downTimer = new CountDownTimer(500, 500) {
        // One 500 ms countdown with no useful ticks; only onFinish does work.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Toggles on what the circle currently shows. When it shows the code, it switches back
            // to the reading and unit; otherwise it shows the code with a blank unit so no degree
            // sign follows it.
            if (tempCircleView.getTemp().equals(alarm)) {
                setTempViewTemp();
                tempCircleView.setUnit(unit);
            } else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            // Restarting from onFinish turns the one-shot countdown into a 500 ms blink that runs
            // until setData cancels it or onDestroy does.
            downTimer.cancel();
            downTimer.start();
        }
    };

    /**
     * Picks the current-temperature field by the converted symbol; with any other unit value the
     * circle is left unchanged.
     */
    private void setTempViewTemp() {
        if (unit.equals("℉")) {
            tempCircleView.setTemp(Integer.valueOf(currentTempF) / 10.0 + "");
        } else if (unit.equals("℃")) {
            tempCircleView.setTemp(Integer.valueOf(currentTempC) / 10.0 + "");
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Forwards only homeId and devId; the more screen looks up the rest itself.
     */
    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_device_trend_chart://温度趋势
                Intent trendIntent = new Intent(this, Itc308TrendActivity.class);
                // deviceBean is non-null here, because initData makes these entries unclickable
                // when it is missing.
                trendIntent.putExtra("productId", deviceBean.getProductId());
                trendIntent.putExtra("devId", devId);
                // The trend screen gets the mode from the output state; states outside "0"–"3"
                // send no mode extra.
                if (outputState.equals("0") || outputState.equals("1")) {
                    trendIntent.putExtra("mode", "cold");
                } else if (outputState.equals("2") || outputState.equals("3")) {
                    trendIntent.putExtra("mode", "hot");
                }
                trendIntent.putExtra("unit", unit);
                // Passes the data point whose history matches the displayed unit: 116 for
                // Fahrenheit, 104 for Celsius.
                if (unit.equals("℉")) {
                    trendIntent.putExtra("dpId", "116");
                } else if (unit.equals("℃")) {
                    trendIntent.putExtra("dpId", "104");
                }
                startActivity(trendIntent);
                break;
            case R.id.ll_device_sv_temp://设定温度
                // Passes the raw tenths string; each dialog converts it to wheel positions itself.
                if (unit.equals("℉")) {
                    showTempFDialog(getString(R.string.device_tempf_setting), temp, "106");
                } else if (unit.equals("℃")) {
                    showTempCDialog(getString(R.string.device_tempc_setting), temp, "106");
                }
                break;
            case R.id.ll_device_setting://设置
                Intent settingIntent = new Intent(this, ITC308SettingActivity.class);
                settingIntent.putExtra("homeId", homeId);
                settingIntent.putExtra("devId", devId);
                if (outputState.equals("0") || outputState.equals("1")) {
                    settingIntent.putExtra("mode", "cold");
                } else if (outputState.equals("2") || outputState.equals("3")) {
                    settingIntent.putExtra("mode", "hot");
                }
                startActivity(settingIntent);
                break;
        }
    }

    /**
     * Generic notice dialog. The removed flag makes the confirm button also close this screen.
     */
    private void showNoticeDialog(String notice, boolean removed) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View noticeView = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(noticeView);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
        // Dialog width is 90% of the screen, for example 972 px on a 1080 px wide display.
        layoutParams.width = (int) (displayWidth * 0.9);
        noticeDialog.getWindow().setAttributes(layoutParams);
        noticeDialog.show();
        // Swallowing the back key forces the user to press confirm, so the removal path always
        // reaches finish.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        TextView noticeContent = noticeDialog.findViewById(R.id.tv_notice_content);
        noticeContent.setText(notice);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (removed) {
                    finish();
                }
            }
        });
    }

    private void showTempFDialog(String title, String number, String dpId) {
        tempfDialog = new Dialog(this, R.style.NormalDialog);
        View tempfView = View.inflate(this, R.layout.dialog_temp_f, null);
        tempfDialog.setContentView(tempfView);
        Window window = tempfDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogStyle);  //添加动画
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tempfDialog.show();
        TextView tempC = tempfDialog.findViewById(R.id.tv_device_choose_tempf_title);
        tempC.setText(title);
        LoopView loopView = tempfDialog.findViewById(R.id.lv_device_tempf);
        // 253 whole-degree items from "-40.0" to "212.0", with index i holding i − 40.
        String[] numbers = new String[253];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = i - 40 + ".0";
        }
        loopView.setItems(Arrays.asList(numbers));
        // Inserts a dot before the last digit to turn tenths into the item format: "770" becomes
        // "77.0" and "-400" becomes "-40.0". Values with a non-zero tenths digit match no item, so
        // the wheel keeps its default position.
        number = number.substring(0, number.length() - 1) + "." + number.substring(number.length() - 1, number.length());
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].equals(number)) {
                loopView.setCurrentPosition(i);
            }
        }
        tempfDialog.findViewById(R.id.rl_device_choose_tempf_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempfDialog.dismiss();
                // Only the integer part is sent, times ten, so choosing "77.0" sends 770.
                int sendCommandValue = Integer.valueOf(numbers[loopView.getSelectedItem()].split("\\.")[0]) * 10;
                if (dpId.equals("106")) {
                    DeviceUtils.sendCommand(dpId, sendCommandValue, mDevice);
                }
            }
        });

    }

    /**
     * Tenths choices for the Celsius dialog. The same list object is cleared and refilled, both
     * when the dialog opens and whenever the left wheel moves.
     */
    private List<String> rights = new ArrayList<>();

    private void showTempCDialog(String title, String number, String dpId) {
        tempcDialog = new Dialog(this, R.style.NormalDialog);
        View tempcView = View.inflate(this, R.layout.dialog_temp_c, null);
        tempcDialog.setContentView(tempcView);
        Window window = tempcDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogStyle);  //添加动画
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tempcDialog.show();
        TextView tempC = tempcDialog.findViewById(R.id.tv_device_choose_tempc_title);
        tempC.setText(title);
        LoopView loopView1 = tempcDialog.findViewById(R.id.lv_device_tempc1);
        LoopView loopView2 = tempcDialog.findViewById(R.id.lv_device_tempc2);
        // 141 whole-degree items from "-40" to "100".
        String[] lefts = new String[141];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = i - 40 + "";
        }
        loopView1.setItems(Arrays.asList(lefts));
        String left;
        String right;
        // Splits tenths into a whole part and a tenths digit. "253" gives 25 and 3, and "-255"
        // gives -25 and 5. Short values get whole part "0": "7" gives 0 and 7, and "-5" gives 0
        // and -5.
        if (Integer.valueOf(number) < 0) {
            if (number.length() > 2) {
                left = number.substring(0, number.length() - 1);
                right = number.substring(number.length() - 1);
            } else {
                left = "0";
                right = number;
            }
        } else {
            if (number.length() > 1) {
                left = number.substring(0, number.length() - 1);
                right = number.substring(number.length() - 1);
            } else {
                left = "0";
                right = number.substring(number.length() - 1);
            }
        }
        for (int i = 0; i < lefts.length; i++) {
            if (lefts[i].equals(left)) {
                loopView1.setCurrentPosition(i);
            }
        }
        // The two end values (-40 and 100) allow only tenths "0". Whole part "0" offers -9 to 9,
        // so -0.9 to 0.9 can be chosen. Every other whole value offers 0 to 9.
        if (left.equals(lefts[0]) || left.equals(lefts[lefts.length - 1])) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else if (left.equals("0")) {
            rights.clear();
            for (int i = 0; i < 19; i++) {
                rights.add(i - 9 + "");
            }
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                rights.add(i + "");
            }
            loopView2.setItems(rights);
        }

        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(right)) {
                loopView2.setCurrentPosition(i);
            }
        }
        // Rebuilds the tenths wheel with the same three rules as above whenever the whole-degree
        // wheel settles. It selects the entry for 0 each time: index 9 in the 19-item list,
        // otherwise index 0.
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0 || index == lefts.length - 1) {
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else if (lefts[index].equals("0")) {
                    rights.clear();
                    for (int i = 0; i < 19; i++) {
                        rights.add(i - 9 + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(9);
                } else {
                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });

        tempcDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempcDialog.dismiss();
                int sendCommandValue;
                // A negative tenths digit, which only occurs under whole part "0", is sent as that
                // negative number: "-5" sends -5, meaning -0.5°. Otherwise the two strings are
                // joined: "25" and "3" send 253, "-25" and "3" send -253, and "0" and "7" parse as
                // 7.
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                    sendCommandValue = Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))).intValue();
                } else {
                    sendCommandValue = Integer.valueOf(lefts[loopView1.getSelectedItem()] + rights.get(loopView2.getSelectedItem())).intValue();
                }
                if (dpId.equals("106")) {
                    DeviceUtils.sendCommand(dpId, sendCommandValue, mDevice);
                }
            }
        });
    }


    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Only keys present in the update overwrite their fields; the others keep their last
        // values. A unit update arrives as the raw letter, which setData converts again.
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("101") != null) {
            unit = jsonObject.get("101") + "";
        }
        if (jsonObject.get("106") != null) {
            temp = jsonObject.get("106") + "";
        }
        if (jsonObject.get("104") != null) {
            currentTempC = jsonObject.get("104") + "";
        }
        if (jsonObject.get("116") != null) {
            currentTempF = jsonObject.get("116") + "";
        }
        if (jsonObject.get("115") != null) {
            outputState = jsonObject.get("115") + "";
        }
        if (jsonObject.get("12") != null) {
            fault = jsonObject.get("12") + "";
        }
        setData();
    }

    @Override
    public void onRemoved(String devId) {
        // Reacts only to removal of this screen's own device, and closes it once the user confirms
        // the notice.
        if (devId.equals(this.devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // Updates the online flag without comparing devId, then redraws offline overlay and
        // clickability through setData.
        this.isOnline = online;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        // Refreshes only the displayed name. If the bean is no longer cached, the previous name
        // and bean reference stay as they were.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            return;
        }
        nameText.setText(deviceBean.getName() + "");
    }
}
