/*
 * Shows the live readings of a three-probe smoker device in a list and turns taps in that list
 * into device commands or into other screens. On creation it reads the device id, home id and
 * online flag from the launching intent, looks the device up in the Tuya SDK cache, registers
 * itself as the device listener and builds the probe list from the device's data points. Each data
 * point update or status change rebuilds one shared list of three SmokerBean entries and refreshes
 * the adapter. The settings, graph and alert screens receive that same list. Alarm clocks set in
 * the clock screen come back through onActivityResult and are scheduled with AlarmManager as
 * broadcasts.
 */
package com.valbenia.smartpro.wifi.smoker.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.DeviceMoreActivity;
import com.valbenia.smartpro.base.base.utils.BaseParams;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.bbq.activity.BBQClockActivity;
import com.valbenia.smartpro.wifi.smoker.adapter.SmokerAdapter;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

public class SmokerActivity extends BaseActivity implements IDevListener, SmokerAdapter.ProbeCallback {
    private TextView nameText;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView settingImage;
    private RecyclerView recyclerView;

    /**
     * Starts from the intent extra. initData replaces it with data point "1" when the device data
     * is recent, and onStatusChanged replaces it again.
     */
    private boolean isOnline;
    private String devId;
    private long homeId;
    /**
     * True between onResume and onPause, so checkAlert only opens the alert screen while this
     * activity is in front.
     */
    private boolean isResume;
    private Dialog connectDialog;
    /**
     * Default probe colors: index 0 is used for probe 1, and parsePresetExtra uses number - 1, so
     * probes 2 and 3 take indexes 1 and 2.
     */
    private int[] colors;
    private SmokerAdapter adapter;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    /**
     * Passed to the adapter and to the launched screens. setData clears and refills this object in
     * place rather than replacing it.
     */
    private ArrayList<SmokerBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker);
        // Must be filled before initData, because setData reaches the parse methods, which read
        // colors for the default probe color.
        colors = new int[]{getResources().getColor(R.color.smokerColor), getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6), getResources().getColor(R.color.bbqNumber7)
        };
        // initViews has to run first, since initData attaches the adapter to recyclerView and
        // writes the status views.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister first so no data point callbacks reach a destroyed activity, then release the
        // SDK device instance.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // A dialog still showing when the activity is destroyed would leak its window.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        // The more-options screen needs both ids to find the device in its home.
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_smoker_name);
        statusText = findViewById(R.id.tv_smoker_connect_status);
        statusImage = findViewById(R.id.iv_smoker_connect_status);
        settingImage = findViewById(R.id.iv_smoker_setting);
        recyclerView = findViewById(R.id.rv_smoker_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmokerActivity.this, SmokerSettingsActivity.class);
                intent.putExtra("devId", devId);
                // The probe list goes out as it stands at the moment of the click.
                intent.putExtra("probeBeans", list);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        // Built once with the intent's online flag, so the list has an adapter even when the
        // device lookup below fails.
        if (adapter == null) {
            adapter = new SmokerAdapter(this, list, devId, isOnline, this);
            recyclerView.setAdapter(adapter);
        }
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Device missing from the SDK cache: show the disconnected state, block settings and
        // return before a listener is registered, so mDevice stays null and no rows are built.
        if (deviceBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            showConnectNotice();
            return;
        }
        nameText.setText(deviceBean.getName() + "");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        // If getDpMaxTime() lies within 300000 ms (5 × 60 × 1000) of now, data point "1" becomes
        // the online flag. The adapter takes that flag only when it is built, so it is rebuilt.
        // Boolean.valueOf gives false for anything but "true", including "null".
        if (System.currentTimeMillis() - deviceBean.getDpMaxTime() < 5 * 60 * 1000) {
            isOnline = Boolean.valueOf(deviceBean.getDps().get("1") + "");
            adapter = new SmokerAdapter(this, list, devId, isOnline, this);
            recyclerView.setAdapter(adapter);
        }
        setData();
    }

    private void setData() {
        // Cleared first, so every call ends with exactly three entries: probes 1, 2 and 3 in that
        // order.
        list.clear();
        String probe1Temp = String.valueOf(deviceBean.getDps().get("101")); //101 温度
        String probe2Temp = String.valueOf(deviceBean.getDps().get("102")); //102 温度
        String probe3Temp = String.valueOf(deviceBean.getDps().get("103")); //103 温度
        String fanSpeed = String.valueOf(deviceBean.getDps().get("105")); //105 风扇转速
        String workStatus = String.valueOf(deviceBean.getDps().get("106")); //106 工作状态
        String setPara = String.valueOf(deviceBean.getDps().get("107")); //107 设定参数
        // Bits 0x10, 0x20 and 0x40 flag faults on probes 1, 2 and 3.
        int faultBits = Integer.valueOf(deviceBean.getDps().get("108") + ""); //108 故障字
        boolean timerTrigger = Boolean.valueOf(deviceBean.getDps().get("109") + "");
        boolean unit = Boolean.valueOf(deviceBean.getDps().get("110") + ""); //110 单位
        String targetTemp = String.valueOf(deviceBean.getDps().get("112")); //112 探针1目标温度
        String highTemp1 = String.valueOf(deviceBean.getDps().get("113"));
        String highTemp2 = String.valueOf(deviceBean.getDps().get("114"));
        String highTemp3 = String.valueOf(deviceBean.getDps().get("115"));
        String workHours = String.valueOf(deviceBean.getDps().get("119")); //119 当前工作小时
        String workMins = String.valueOf(deviceBean.getDps().get("120")); //120 当前工作分钟
        String grillSize = String.valueOf(deviceBean.getDps().get("121")); //121 烤架尺寸
        String presetPara1 = String.valueOf(deviceBean.getDps().get("116"));
        String presetPara2 = String.valueOf(deviceBean.getDps().get("117"));
        String presetPara3 = String.valueOf(deviceBean.getDps().get("118"));
        // Probe 1 carries the stove-wide values: mode and timer from data point 107, the preset
        // block from 116, plus fan, work status, target and work time. Probes 2 and 3 get only
        // temperature, high temperature and their preset blocks.
        SmokerBean bean = parseSetPara(setPara, presetPara1);
        bean.setProbeNum(1);
        // Example: faultBits 48 (0x30) gives 48 & 16 = 16, so probe 1 is faulty; 48 & 32 = 32, so
        // probe 2 is faulty; 48 & 64 = 0, so probe 3 is not.
        bean.setFault((faultBits & 0x10) == 16);
        bean.setCurrentTemp(Integer.valueOf(probe1Temp));
        bean.setFanSpeed(Integer.valueOf(fanSpeed));
        bean.setWorkStatus(Integer.valueOf(workStatus) == 1);
        bean.setUnit(unit ? "℃" : "℉");
        bean.setTargetTemp(Integer.valueOf(targetTemp));
        bean.setHighTemp(Integer.valueOf(highTemp1));
        bean.setCurWorkHour(Integer.valueOf(workHours));
        bean.setCurWorkMin(Integer.valueOf(workMins));
        bean.setGrillSize(Integer.valueOf(grillSize));
        list.add(bean);
        SmokerBean bean2 = parsePresetExtra(presetPara2, 2);
        bean2.setProbeNum(2);
        bean2.setFault((faultBits & 0x20) == 32);
        bean2.setCurrentTemp(Integer.valueOf(probe2Temp));
        bean2.setUnit(unit ? "℃" : "℉");
        bean2.setHighTemp(Integer.valueOf(highTemp2));
        list.add(bean2);
        SmokerBean bean3 = parsePresetExtra(presetPara3, 3);
        bean3.setProbeNum(3);
        bean3.setFault((faultBits & 0x40) == 64);
        bean3.setCurrentTemp(Integer.valueOf(probe3Temp));
        bean3.setUnit(unit ? "℃" : "℉");
        bean3.setHighTemp(Integer.valueOf(highTemp3));
        list.add(bean3);
        // The alert screen is considered only when data point 109 is "true".
        if (timerTrigger) {
            checkAlert(faultBits);
        }
        // Notified once, after all three beans are in place.
        adapter.notifyDataSetChanged();
    }

    private void checkAlert(int alert) {
        // Opens only while the activity is resumed and the fault word is anything other than
        // exactly 1. The raw word is passed on as "alarm".
        if (isResume && alert != 1) {
            Intent intent = new Intent(this, SmokerAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("smokerList", list);
            intent.putExtra("alarm", alert);
            startActivity(intent);
        }
    }

    /**
     * setPara layout: chars 0-1 are the work mode in decimal, chars 2-3 are the timer flag
     * (decimal, 1 means on), chars 4-5 are hours in hex, and chars 6-7 are minutes in hex.
     * Example: "02011E2D" gives mode 2, timer on, 30 hours, 45 minutes.
     */
    private SmokerBean parseSetPara(String setPara, String presetExtra) {
        // A missing block, null or the text "null" produced by String.valueOf, becomes 510 zeros,
        // long enough for the reads up to char 442. With zeros, the flag "00" selects the default
        // color and "00" at 432-433 selects 24-hour time.
        if (presetExtra == null || presetExtra.equals("null")) {
            StringBuilder builder = new StringBuilder("0");
            for (int i = 0; i < 509; i++) {
                builder.append("0");
            }
            presetExtra = builder.toString();
        }
        SmokerBean probeBean = new SmokerBean();
        probeBean.setWorkMode(Integer.valueOf(setPara.substring(0, 2)));
        probeBean.setTimerTrigger(Integer.valueOf(setPara.substring(2, 4)) == 1);
        String workHour = Integer.valueOf(setPara.substring(4, 6), 16) + "";
        String workMin = Integer.valueOf(setPara.substring(6, 8), 16) + "";
        probeBean.setWorkHour(Integer.valueOf(workHour));
        probeBean.setWorkMin(Integer.valueOf(workMin));
        // Chars 434-441 hold six color hex digits followed by a two-char flag. Only the flag "01"
        // uses the stored color, so "FF880001" gives "#FF8800". setColor writes this same layout.
        String filter = presetExtra.substring(434, 442);
        if (filter.substring(filter.length() - 2).equals("01")) {
            probeBean.setColor("#" + filter.substring(0, filter.length() - 2));
        } else {
            probeBean.setColor(StringUtils.toHexColor(colors[0]));
        }
        // "0c" at chars 432-433 means 12-hour display; any other value means 24-hour.
        if (presetExtra.substring(432, 434).equals("0c")) {
            probeBean.setIs24Hour(false);
        } else {
            probeBean.setIs24Hour(true);
        }
        // The whole block is kept so setColor can patch it and send it back.
        probeBean.setPresetExtra(presetExtra);
        return probeBean;
    }

    /**
     * Preset block layout: chars 0-1 are the icon index in hex, chars 2-3 are the degree index in
     * hex, and a nonzero value at chars 4-5 marks a custom preset. Color and clock format sit at
     * the same offsets as in parseSetPara.
     */
    private SmokerBean parsePresetExtra(String presetPara, int number) {
        SmokerBean probeBean = new SmokerBean();
        if (presetPara == null || presetPara.equals("null")) {
            StringBuilder builder = new StringBuilder("0");
            for (int i = 0; i < 509; i++) {
                builder.append("0");
            }
            presetPara = builder.toString();
        }
        int iconIndex = Integer.valueOf(presetPara.substring(0, 2), 16);
        probeBean.setIconIndex(iconIndex);
        probeBean.setDegreeIndex(Integer.valueOf(presetPara.substring(2, 4), 16));
        if (Integer.valueOf(presetPara.substring(4, 6), 16) == 0) {
            probeBean.setCustom(false);
        } else {
            probeBean.setCustom(true);
        }
        // Icon indexes above 11 pick a 64-char name slot. Index 12 reads chars 48-111, and index
        // 13 reads chars 112-175. Indexes up to 11 leave the preset name unset.
        if (iconIndex > 11) {
            iconIndex = iconIndex - 12;
            probeBean.setPresetName(presetPara.substring(48 + 64 * iconIndex, 112 + 64 * iconIndex));
        }
        String filter = presetPara.substring(434, 442);
        if (filter.substring(filter.length() - 2).equals("01")) {
            probeBean.setColor("#" + filter.substring(0, filter.length() - 2));
        } else {
            // Default color by probe number, so probe 3 uses colors[2].
            probeBean.setColor(StringUtils.toHexColor(colors[number - 1]));
        }
        if (presetPara.substring(432, 434).equals("0c")) {
            probeBean.setIs24Hour(false);
        } else {
            probeBean.setIs24Hour(true);
        }
        probeBean.setPresetExtra(presetPara);
        return probeBean;
    }

    private void showConnectNotice() {
        // Returns early so repeated calls do not stack a second dialog over the first.
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams params = connectDialog.getWindow().getAttributes();
        // 60% of the screen width, so a 1080 px screen gives a 648 px dialog.
        params.width = (int) (width * 0.6);
        connectDialog.getWindow().setAttributes(params);
        connectDialog.show();
        ImageView imageView = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        // The low-battery layout is reused, with its icon and text swapped for the disconnect
        // notice.
        imageView.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView textView = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_disconnect_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
            }
        });
    }

    private void showClockAlarm(int number, String title) {
        // Skips the dialog when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80% of the screen width, so 1080 px gives 864 px.
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        TextView numberText = dialog.findViewById(R.id.tv_bbq_number);
        TextView textView = dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        textView.setText(title);
        // The probe number is tinted with the color string the parse methods stored on the
        // matching bean.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == number) {
                numberText.setText(number + "");
                numberText.setTextColor(Color.parseColor(list.get(i).getColor()));
            }
        }
        MediaPlayer mediaPlayer = null;
        // The beep plays only when BaseParams reports the app in the foreground. A failure in
        // create or start is printed, and the dialog still shows.
        if (BaseParams.isAppForeground(this, getPackageName())) {
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Copied to a final variable for the listener. Stopping and releasing on every dismissal,
        // not just the cancel button, frees the player however the dialog closes.
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (finalMediaPlayer != null) {
                        if (finalMediaPlayer.isPlaying()) {
                            finalMediaPlayer.stop();
                        }
                        finalMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 is the one alarmClock uses.
        if (resultCode == RESULT_OK && requestCode == 16) {
            Intent intent_alarm = new Intent();
            intent_alarm.setAction("TIMER_ACTION");
            // Broadcasts to manifest receivers need an explicit package from Android 8 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent_alarm.setPackage("com.valbenia.smartpro");
            }
            if (data.getStringExtra("content") != null) {
                intent_alarm.putExtra("content", data.getStringExtra("content"));
            }
            intent_alarm.putExtra("title", "Alarm for Smoker");
            intent_alarm.putExtra("devId", deviceBean.getDevId());
            intent_alarm.putExtra("productId", deviceBean.getProductId());
            // The probe number is the request code, so each probe has its own PendingIntent.
            // Matching ignores extras, so cancel removes any earlier alarm for that probe before
            // it is rescheduled or removed.
            PendingIntent pending = PendingIntent.getBroadcast(this, data.getIntExtra("number", 1), intent_alarm, 0);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pending);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                    // Stops the adapter's countdown for this probe. This assumes countDownTimers
                    // shares indexes with list positions.
                    if (adapter.countDownTimers.get(i) != null) {
                        adapter.countDownTimers.get(i).cancel();
                        adapter.countDownTimers.set(i, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // For a removal, canceling the alarm and timer is all that is needed.
            if (data.getBooleanExtra("remove", false)) {
                return;
            }
            // "time" is HHMMSS: "013005" gives 1×3600000 + 30×60000 + 5×1000 = 5,405,000 ms from
            // now.
            long triggerTime = System.currentTimeMillis() + Integer.valueOf(data.getStringExtra("time").substring(0, 2)) * 1000 * 3600
                    + Integer.valueOf(data.getStringExtra("time").substring(2, 4)) * 1000 * 60
                    + Integer.valueOf(data.getStringExtra("time").substring(4, 6)) * 1000;
            // Picks the most exact scheduling call available: it fires even in Doze from Android
            // 6, as an alarm clock on 5.x, exact on 4.4, and plain set below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pending), pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            }
        }
    }

    @Override
    public void stoveSwitch() {
        // Toggles data point 106 from the cached bean, which onDpUpdate keeps current: 0 sends 1,
        // and any other value sends 0.
        boolean workStatus = Integer.valueOf(deviceBean.getDps().get("106") + "") == 0;
        if (workStatus) {
            DeviceUtils.sendCommand("106", 1, mDevice);
        } else {
            DeviceUtils.sendCommand("106", 0, mDevice);
        }
    }

    @Override
    public void stoveSet() {
        Intent intent = new Intent(this, SmokerSetActivity.class);
        // The stove settings screen gets probe 1's bean, which holds the stove-wide values.
        // Without a probe 1 entry it starts with no extras.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == 1) {
                intent.putExtra("devId", devId);
                intent.putExtra("somkerBean", list.get(i));
            }
        }
        startActivity(intent);
    }

    @Override
    public void trendChart(int number) {
        Intent intent = new Intent(this, SmokerGraphActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", number);
        // The graph screen also gets the product id and the full probe list.
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("probeBeans", list);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int number) {
        Intent intent = new Intent(this, BBQClockActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", number);
        // Started for result so the chosen alarm returns to onActivityResult under code 16.
        startActivityForResult(intent, 16);
    }

    @Override
    public void preset(SmokerBean bean) {
        Intent intent = new Intent(this, SmokerPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("probeBean", bean);
        startActivity(intent);
    }

    @Override
    public void setColor(int number, String color) {
        // Probe 1 maps to data point 116, probe 2 to 117 and probe 3 to 118. An unknown number or
        // a missing block sends nothing.
        String presetExtra = null;
        String dpId = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == number) {
                presetExtra = list.get(i).getPresetExtra();
            }
        }
        if (number == 1) {
            dpId = "116";
        } else if (number == 2) {
            dpId = "117";
        } else if (number == 3) {
            dpId = "118";
        }
        if (presetExtra != null && dpId != null) {
            StringBuilder builder = new StringBuilder(presetExtra);
            // Overwrites chars 434-441 with the color and the "01" flag. A six-digit color such as
            // "00FF00" becomes "00FF0001" and keeps the block's length and offsets.
            builder.replace(434, 442, color + "01");
            DeviceUtils.sendCommand(dpId, builder.toString(), mDevice);
        }
    }

    @Override
    public void showAlarm(int number, String content) {
        showClockAlarm(number, content);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Callbacks for other devices are ignored. The bean is fetched again so setData reads the
        // new values.
        if (this.devId.equals(devId)) {
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            setData();
        }
    }

    @Override
    public void onRemoved(String s) {
        s.equals(devId);
    }

    @Override
    public void onStatusChanged(String s, boolean b) {
        // Stores the new online flag and rebuilds the list from the cached bean.
        isOnline = b;
        adapter.notifyDataSetChanged();
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {
        // Only the displayed name is refreshed from the SDK cache.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
        nameText.setText(deviceBean.getName() + "");
    }
}
