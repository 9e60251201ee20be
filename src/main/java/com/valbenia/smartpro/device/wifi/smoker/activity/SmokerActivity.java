/*
 * Shows one networked smoker with three probes and relays the user's actions on it back to the
 * device. Each data-point update from the device SDK rebuilds the probe list from the device's
 * data points, sorts it and redraws it through the adapter, which shares the same list instance.
 * The adapter calls back through the probe callback methods to toggle the stove, write a probe
 * colour or open the set, chart, clock and preset screens. Results from the clock screen schedule
 * or cancel a per-probe broadcast alarm. Dialogs and the adapter's countdown timers are torn down
 * in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.smoker.adapter.SmokerAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerPresetBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Listens to the device for updates and serves as the adapter's probe callback, so both device
 * events and list taps land here.
 */
public class SmokerActivity extends BaseActivity implements IDevListener, SmokerAdapter.ProbeCallback {
    /**
     * Read from the launching intent; it is the key for every device lookup and command, and the
     * filter for update and removal events.
     */
    private String devId;
    private TextView nameText;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView settingImage;
    private SmokerAdapter adapter;
    /**
     * Only read from the intent and forwarded to the more screen.
     */
    private long homeId;
    private Dialog connectDialog;
    private Dialog alarmDialog;
    private Dialog noticeDialog;
    /**
     * Starts from the intent extra but is replaced by the device's own flag once the device is
     * found, and later by status events.
     */
    private boolean isOnline;
    private RecyclerView recyclerView;
    private DeviceBean deviceBean;
    /**
     * Default probe colours: entry 0 is used for probe 1 and entry n-1 for probe n when its preset
     * string carries no colour of its own.
     */
    private int[] colors;
    /**
     * True only between onResume and onPause, so the alert screen is not opened over another
     * screen.
     */
    private boolean isResume;

    /**
     * The same instance is handed to the adapter and to other screens, so it is cleared and
     * refilled in place, never replaced.
     */
    private ArrayList<SmokerBean> list = new ArrayList<>();

    private ITuyaDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker);
        colors = new int[] {getResources().getColor(R.color.smokerColor), getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6), getResources().getColor(R.color.bbqNumber7)};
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
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        // Timers are indexed by list position; the loop runs once per entry and not at all when
        // initData returned before any probe was added.
        for (int i = 0; i < list.size(); i++) {
            if (adapter.countDownTimers.get(i) != null) {
                adapter.countDownTimers.get(i).cancel();
                adapter.countDownTimers.set(i, null);
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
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
            public void onClick(View view) {
                Intent intent = new Intent(SmokerActivity.this, SmokerSettingsActivity.class);
                intent.putExtra("devId", devId);
                // Sends the current probe list as it stands; the settings screen does not see
                // later updates.
                intent.putExtra("probeBeans", list);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Only a bean found in the SDK's cache enables the screen; without one, the disconnected
        // state is shown and nothing is registered or drawn.
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            showConnectNotice();
            return;
        }
        // The device's own online flag overrides the intent extra.
        isOnline = deviceBean.getIsOnline();
        // The adapter is built once and keeps its reference to list, so later rebuilds only need a
        // notify.
        if (adapter == null) {
            adapter = new SmokerAdapter(SmokerActivity.this, list, devId, isOnline, this);
            recyclerView.setAdapter(adapter);
        }
        nameText.setText(deviceBean.getName() + "");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            // From here on, updates arrive through onDpUpdate, onStatusChanged, onRemoved and
            // onDevInfoUpdate.
            mDevice.registerDevListener(this);
        }

        setData();
    }

    /**
     * Rebuilds all three probe beans from the cached data points, refreshes the online state, may
     * open the alert screen and redraws the list; it assumes deviceBean and adapter are set.
     */
    private void setData() {
        // 107 参数
        // 108 报警状态
        // 109 报警铃声
        // 111 风机风速设定
        // 112 目标炉温
        // 113 炉温报警
        // 114 肉温1报警
        // 115 肉温2报警
        // 106 炉子状态
        // 105 风机当前风速
        // 116 preset extra1
        // 117 preset extra2
        // 118 preset extra3
        // 119 定时时间小时
        // 120 定时时间分钟
        // 121 烧烤架类型

        if (isOnline) {
            statusImage.setImageResource(R.mipmap.iconnected);
            statusText.setText(getString(R.string.device_bbq_connect));
            settingImage.setEnabled(true);
        } else {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            settingImage.setEnabled(false);
            // Repeated offline updates reuse the open notice, since showConnectNotice returns
            // early while one is showing.
            showConnectNotice();
        }
        adapter.setIsOnline(isOnline);
        // Cleared before refilling so the list always holds exactly the three probes built below.
        list.clear();

        // String.valueOf turns a missing data point into the text "null" rather than null.
        String probe1Temp = String.valueOf(deviceBean.getDps().get("101"));
        String probe2Temp = String.valueOf(deviceBean.getDps().get("102"));
        String probe3Temp = String.valueOf(deviceBean.getDps().get("103"));
        String fan = String.valueOf(deviceBean.getDps().get("105"));
        String stoveFlag = String.valueOf(deviceBean.getDps().get("106"));
        String para = String.valueOf(deviceBean.getDps().get("107"));
        // A missing alarm data point counts as no alarm bits set.
        int alarmStatus = deviceBean.getDps().get("108") == null ? 0 : Integer.valueOf("" + deviceBean.getDps().get("108"));
        // Boolean.valueOf is true only for the text "true", so a missing 109 means alerts are off
        // and a missing 110 means Fahrenheit.
        boolean isAlarmSetting = Boolean.valueOf("" + deviceBean.getDps().get("109"));
        boolean isCelsius = Boolean.valueOf("" + deviceBean.getDps().get("110"));
        String fanSet = String.valueOf(deviceBean.getDps().get("111"));
        String stoveTemp = String.valueOf(deviceBean.getDps().get("112"));
        String stoveAlarm = String.valueOf(deviceBean.getDps().get("113"));
        String probe1Alarm = String.valueOf(deviceBean.getDps().get("114"));
        String probe2Alarm = String.valueOf(deviceBean.getDps().get("115"));
        String timerH = String.valueOf(deviceBean.getDps().get("119"));
        String timerM = String.valueOf(deviceBean.getDps().get("120"));
        String grillSizeStr = String.valueOf(deviceBean.getDps().get("121"));
        String preset1 = String.valueOf(deviceBean.getDps().get("116"));
        String preset2 = String.valueOf(deviceBean.getDps().get("117"));
        String preset3 = String.valueOf(deviceBean.getDps().get("118"));

        // Probe 1 is the stove itself: its bean comes from the parameter string plus preset extra
        // 1 and also carries fan, stove state, target temperature, timer and grill fields.
        SmokerBean smokerBean = parseSetPara(para, preset1);
        smokerBean.setProbeNum(1);
        // Bits ALARM_P1_NOT_CONNECTED, ALARM_P2_NOT_CONNECTED and ALARM_P3_NOT_CONNECTED of the
        // alarm status dp flag a fault on probe 1, 2 and 3.
        smokerBean.setFault(((alarmStatus & SmokerHelper.ALARM_P1_NOT_CONNECTED) == SmokerHelper.ALARM_P1_NOT_CONNECTED));
        smokerBean.setCurrentTemp(Integer.valueOf(probe1Temp));
        smokerBean.setFanSpeed(Integer.valueOf(fan));
        smokerBean.setSetFanSpeed(Integer.valueOf(fanSet));
        // The stove counts as working only when data point 106 is exactly 1.
        smokerBean.setWorkStatus(Integer.valueOf(stoveFlag) == 1 ? true : false);
        smokerBean.setUnit(isCelsius ? "\u2103" : "\u2109");
        smokerBean.setTargetTemp(Integer.valueOf(stoveTemp));
        smokerBean.setHighTemp(Integer.valueOf(stoveAlarm));
        smokerBean.setCurWorkHour(Integer.valueOf(timerH));
        smokerBean.setCurWorkMin(Integer.valueOf(timerM));
        smokerBean.setGrillSize(Integer.valueOf(grillSizeStr));

        list.add(smokerBean);

        smokerBean = parsePresetExtra(preset2, 2);
        smokerBean.setProbeNum(2);
        smokerBean.setFault(((alarmStatus & SmokerHelper.ALARM_P2_NOT_CONNECTED) == SmokerHelper.ALARM_P2_NOT_CONNECTED));
        smokerBean.setCurrentTemp(Integer.valueOf(probe2Temp));
        smokerBean.setUnit(isCelsius ? "\u2103" : "\u2109");
        // Probe 2 takes its high-temperature limit from 114 and probe 3 from 115, one data point
        // behind their probe numbers because 113 belongs to the stove.
        smokerBean.setHighTemp(Integer.valueOf(probe1Alarm));

        list.add(smokerBean);

        smokerBean = parsePresetExtra(preset3, 3);
        smokerBean.setProbeNum(3);
        smokerBean.setFault(((alarmStatus & SmokerHelper.ALARM_P3_NOT_CONNECTED) == SmokerHelper.ALARM_P3_NOT_CONNECTED));
        smokerBean.setCurrentTemp(Integer.valueOf(probe3Temp));
        smokerBean.setUnit(isCelsius ? "\u2103" : "\u2109");
        smokerBean.setHighTemp(Integer.valueOf(probe2Alarm));

        list.add(smokerBean);

        // With alerts disabled, alarm bits still mark probe faults but never open the alert
        // screen.
        if (isAlarmSetting) {
            checkAlert(alarmStatus);
        }

        // Sorted before notifying, so faulty probes move to the end of the list.
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the alert bits ALARM_P1, ALARM_P2, ALARM_P3 and ALARM_TIMER. The alert screen opens
     * only while this activity is resumed and at least one of them is set.
     */
    private void checkAlert(int status) {
        // Example: a status with only ALARM_P2 and ALARM_TIMER set gives a count of 2 and opens
        // the screen if the activity is resumed.
        int count = 0;
        if ((status & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1) {
            count++;
        }
        if ((status & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2) {
            count++;
        }
        if ((status & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3) {
            count++;
        }
        if ((status & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER) {
            count++;
        }
        // A status exactly equal to ALARM_NOT_CONNECTED is skipped even if it shares bits with the
        // alert flags.
        if (isResume && status != SmokerHelper.ALARM_NOT_CONNECTED && count != 0) {
            Intent intent = new Intent(this, SmokerAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("smokerList", list);
            intent.putExtra("alarm", status);
            startActivity(intent);
        }
    }

    /**
     * Reads mode, timer trigger and work time from the parameter string s, and the colour and
     * clock toggle from preset extra s2; a wrong-length or null input is replaced by zeros first.
     */
    private SmokerBean parseSetPara(String s, String s2) {
        if (s == null || s.length() != 18) {
            StringBuilder builder = new StringBuilder("0");
            for (int i = 0; i < 18; i++) {
                builder.append("0");
            }
            s = builder.toString();
        }

        // Replaced by 510 zeros, which gives no stored colour and the 24-hour setting.
        if (s2 == null || s2.length() != 510) {
            StringBuilder builder = new StringBuilder("0");
            for (int i = 0; i < 509; i++) {
                builder.append("0");
            }
            s2 = builder.toString();
        }
        SmokerBean bean = new SmokerBean();
        // Work mode and timer trigger are read as decimal digits, while hour and minute are two
        // hex digits each, so "1e" in chars 6 to 8 gives 30 minutes.
        bean.setWorkMode(Integer.valueOf(s.substring(0, 2)));
        bean.setTimerTrigger(Integer.valueOf(s.substring(2, 4)) == 1);
        String hour = Integer.valueOf(s.substring(4, 6), 16) + "";
        String min = Integer.valueOf(s.substring(6, 8), 16) + "";
        bean.setWorkHour(Integer.valueOf(hour));
        bean.setWorkMin(Integer.valueOf(min));
        // Chars 434 to 442 hold six colour characters and a two-character marker; with the marker
        // "01", "ff880001" becomes "#ff8800", otherwise the default colour for probe 1 is used.
        String colorStr = s2.substring(434, 442);
        if (colorStr.substring(colorStr.length() - 2).equals("01")) {
            bean.setColor("#" + colorStr.substring(0, colorStr.length() - 2));
        } else {
            bean.setColor(StringUtils.toHexColor(colors[0]));
        }
        String toggle = s2.substring(432, 434);
        // Only the exact text "0c" in chars 432 to 434 selects the 12-hour display; any other
        // value, zeros included, means 24 hours.
        if (toggle.equals("0c")) {
            bean.setIs24Hour(false);
        } else {
            bean.setIs24Hour(true);
        }

        // The whole string is kept so setColor can later patch it and send it back.
        bean.setPresetExtra(s2);

        return bean;

    }

    /**
     * Decodes one probe's 510-character preset extra; index is the probe number, 2 or 3 here, and
     * picks its default colour.
     */
    private SmokerBean parsePresetExtra(String s, int index) {
        SmokerBean bean = new SmokerBean();
        if (s == null || s.length() != 510) {
            StringBuilder builder = new StringBuilder("0");
            for (int i = 0; i < 509; i++) {
                builder.append("0");
            }
            s = builder.toString();
        }
        int iconIndex = Integer.valueOf(s.substring(0, 2), 16);
        // Icon indices above 17 fall back to 0.
        if (iconIndex > 17) {
            iconIndex = 0;
        }
        bean.setIconIndex(iconIndex);
        bean.setDegreeIndex(Integer.valueOf(s.substring(2, 4), 16));
        // Any nonzero value in chars 4 to 6 marks a custom preset.
        if (Integer.valueOf(s.substring(4, 6), 16) == 0) {
            bean.setCustom(false);
        } else {
            bean.setCustom(true);
        }
        // Icons 12 to 17 carry a stored name: icon 14 uses slot 2, read from NAME_START_INDEX + 2
        // × NAME_SIZE for NAME_SIZE characters.
        if (iconIndex > 11) {
            iconIndex -= 12;
            bean.setPresetName(s.substring(SmokerPresetBean.NAME_START_INDEX + iconIndex * SmokerPresetBean.NAME_SIZE, SmokerPresetBean.NAME_START_INDEX + iconIndex * SmokerPresetBean.NAME_SIZE + SmokerPresetBean.NAME_SIZE));
        }

        String colorStr = s.substring(434, 442);
        if (colorStr.substring(colorStr.length() - 2).equals("01")) {
            bean.setColor("#" + colorStr.substring(0, colorStr.length() - 2));
        } else {
            // Probe 2 falls back to colors[1] and probe 3 to colors[2].
            bean.setColor(StringUtils.toHexColor(colors[index - 1]));
        }
        String toggle = s.substring(432, 434);
        if (toggle.equals("0c")) {
            bean.setIs24Hour(false);
        } else {
            bean.setIs24Hour(true);
        }
        bean.setPresetExtra(s);

        return bean;

    }

    /**
     * Shows the disconnect notice at most once at a time; a second call while it is open does
     * nothing.
     */
    private void showConnectNotice() {
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        WindowManager.LayoutParams attributes = connectDialog.getWindow().getAttributes();
        // Six tenths of the screen width, e.g. 648 px on a 1080 px display.
        attributes.width = (int) ((width * 0.6));
        connectDialog.getWindow().setAttributes(attributes);
        connectDialog.show();
        ImageView image = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        image.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView text = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        text.setText(getString(R.string.smoker_disconnect_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDialog.dismiss();
            }
        });

    }

    private void showClockAlarm(int num, String clockTitle) {
        MediaPlayer temp = null;
        // A new alarm replaces the open one; dismissing the old dialog runs its listener, which
        // stops and releases that dialog's player.
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        alarmDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        alarmDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        WindowManager.LayoutParams attributes = alarmDialog.getWindow().getAttributes();
        attributes.width = (int) ((width * 0.8));
        alarmDialog.getWindow().setAttributes(attributes);
        alarmDialog.show();
        TextView numberText = alarmDialog.findViewById(R.id.tv_bbq_number);
        TextView contentText = alarmDialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        contentText.setText(clockTitle);
        // Shows the probe number in that probe's colour; an unknown number leaves the number view
        // unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == num) {
                numberText.setText(num + "");
                numberText.setTextColor(Color.parseColor(list.get(i).getColor()));
            }
        }
        // The beep only plays while the app is in the foreground; a failure to create or start the
        // player still leaves the dialog shown.
        if (CommonUtils.isAppForeground(this)) {
            try {
                temp = MediaPlayer.create(this, R.raw.beep_1);
                temp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copied into locals the listeners capture, so each dialog dismisses itself and frees its
        // own player even after alarmDialog points to a newer dialog.
        MediaPlayer dismissPlayer = temp;
        Dialog thisDialog = alarmDialog;
        alarmDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisDialog.dismiss();
            }
        });

        alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (dismissPlayer != null) {
                        if (dismissPlayer.isPlaying()) {
                            dismissPlayer.stop();
                        }
                        dismissPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showNoticeDialog(String content, boolean isRemove) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        WindowManager.LayoutParams attributes = noticeDialog.getWindow().getAttributes();
        attributes.width = (int) ((width * 0.8));
        noticeDialog.getWindow().setAttributes(attributes);
        noticeDialog.show();
        // Back is consumed so the notice can only close through the confirm button.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        TextView text = noticeDialog.findViewById(R.id.tv_notice_content);
        text.setText(content);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
                // With isRemove set, confirming also closes this screen, as used when the device
                // has been removed.
                if (isRemove) {
                    finish();
                }
            }
        });
    }

    /**
     * Places probes without a fault first and faulty ones last, each group in probe-number order;
     * e.g. with probe 2 faulty the order becomes 1, 3, 2.
     */
    private void sortProbeList() {
        Collections.sort(list, new Comparator<SmokerBean>() {
            @Override
            public int compare(SmokerBean o1, SmokerBean o2) {
                if (o1.isFault()) {
                    if (o2.isFault()) {
                        return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
                    }
                    return 1;
                } else {
                    if (o2.isFault()) {
                        return -1;
                    }
                    return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ALARM_CLOCK is the request code used by alarmClock. The result re-arms or removes the
        // alarm for one probe.
        if (resultCode == RESULT_OK && requestCode == RequestCode.ALARM_CLOCK) {
            final Intent intent = new Intent();
            intent.setAction("TIMER_ACTION");
            // From Android 8 on, an implicit broadcast does not reach receivers declared in the
            // manifest, so the intent is restricted to this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage(this.getPackageName());
            }
            if (data.getStringExtra("content") != null) {
                intent.putExtra("content", data.getStringExtra("content"));
            } else {
                intent.putExtra("content", data.getStringExtra(""));
            }
            intent.putExtra("title", "Alarm for Smoker");
            intent.putExtra("devId", deviceBean.getDevId());
            intent.putExtra("productId", deviceBean.getProductId());
            intent.putExtra("number", data.getIntExtra("number", 1));
            // The request code comes from the device id and probe number, so each probe of each
            // device owns one pending alarm. FLAG_UPDATE_CURRENT replaces its extras, and the
            // cancel below clears any earlier schedule first.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    (deviceBean.getDevId() + data.getIntExtra("number", 1)).hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Stops the on-screen countdown for the chosen probe before the alarm is re-armed or
            // removed.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                    if (adapter.countDownTimers.get(i) != null) {
                        adapter.countDownTimers.get(i).cancel();
                        adapter.countDownTimers.set(i, null);
                    }
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                }
            }
            // On removal, the cancel above and the stopped countdown are all that is needed.
            if (data.getBooleanExtra("remove", false)) {
                return;
            }

            // Type 0 is AlarmManager.RTC_WAKEUP, so the time is wall-clock milliseconds and the
            // device wakes to deliver it.
            final int alarm_type = 0;
            // Without a time extra the alarm fires at once.
            long triggerAtTime = data.getLongExtra("time", System.currentTimeMillis());

            // From API 23 the exact alarm is allowed to fire in Doze; API 21 and 22 use an alarm
            // clock entry, API 19 and 20 an exact alarm, and older versions a plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // api>=23
                alarmManager.setExactAndAllowWhileIdle(alarm_type, triggerAtTime, pendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // api>=21
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, pendingIntent), pendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(alarm_type, triggerAtTime, pendingIntent);
                    } else {
                        alarmManager.set(alarm_type, triggerAtTime, pendingIntent);
                    }
                }
            }
        }
    }

    @Override
    public void stoveSwitch() {
        if (Integer.valueOf("" + deviceBean.getDps().get("106")) == 0) {
            DeviceUtils.sendCommand("106", Integer.valueOf(1), mDevice);
        } else {
            DeviceUtils.sendCommand("106", Integer.valueOf(0), mDevice);
        }
    }

    @Override
    public void stoveSet() {
        Intent intent = new Intent(this, SmokerSetActivity.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == 1) {
                intent.putExtra("devId", devId);
                intent.putExtra("somkerBean", list.get(i));
            }
        }
        startActivity(intent);
    }

    @Override
    public void trendChart(int num) {
        Intent intent = new Intent(this, SmokerGraphActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", num);
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("probeBeans", list);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int num) {
        Intent intent = new Intent(this, SmokerClockActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("number", num);
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void preset(SmokerBean bean) {
        Intent intent = new Intent(this, SmokerPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("probeBean", bean);
        startActivity(intent);
    }

    @Override
    public void setColor(int num, String color) {
        String preset = null;
        String dp = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProbeNum() == num) {
                preset = list.get(i).getPresetExtra();
            }
        }
        if (num == 1) {
            dp = "116";
        } else if (num == 2) {
            dp = "117";
        } else if (num == 3) {
            dp = "118";
        }
        if (preset != null && dp != null) {
            StringBuilder builder = new StringBuilder(preset);
            // The range is the eight colour characters read by the parsers, with the "01" marker
            // telling them to use it; the string keeps its 510-character length only when color
            // has six characters.
            builder.replace(434, 442, color + "01");
            DeviceUtils.sendCommand(dp, builder.toString(), mDevice);
        }
    }

    @Override
    public void showAlarm(int num, String clockTitle) {
        showClockAlarm(num, clockTitle);
    }

    @Override
    public void onDpUpdate(String s, String s1) {
        // Updates for other devices are ignored; the bean is fetched again because the update only
        // says something changed.
        if (devId.equals(s)) {
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
            setData();
        }
    }

    @Override
    public void onRemoved(String s) {
        if (s.equals(devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String s, boolean b) {
        // setData runs afterwards and sorts and redraws again, using the new flag for the status
        // views and the adapter.
        isOnline = b;
        sortProbeList();
        adapter.notifyDataSetChanged();
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(s);
        if (deviceBean == null) {
            return;
        }
        nameText.setText(deviceBean.getName() + "");
    }
}
