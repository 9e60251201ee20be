/*
 * Drives the control screen for a sous-vide cooker through the Tuya home SDK. initData copies
 * datapoints 101 to 109 from the cached DeviceBean into fields and registers this activity as the
 * device listener. setData then repaints every control from those fields, and onDpUpdate and
 * onStatusChanged update the same fields and call setData again. Commands leave through
 * DeviceUtils.sendCommand, and temperature, time and delay values come from popup windows that the
 * handler opens after scrolling the page. A delayed start is a Tuya timer under the task name
 * "SousVide", paired with bit value 1 of datapoint 109 and shown by a local CountDownTimer.
 * Chained AnimatorSets move the cooker image, pot and temperature block between the offline,
 * online, powered-on and powered-off poses.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.sousVide.view.NumberPickerView;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetDelayedPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempCPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempFPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTimePopWindow;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SousVideActivity extends BaseActivity implements IDevListener, View.OnClickListener {
    /**
     * Message codes for the handler. This one is sent with a one-second delay after datapoint 101
     * or 102 changes, and any pending copy is removed first, so several updates in quick
     * succession run the power animation once.
     */
    private static final int DP_START_SOUS_ANIM = 1;

    /**
     * Sent 100 ms before a popup message, which is sent at 200 ms, so the popup opens after the
     * scroll has been requested and is placed from its anchor's on-screen position at that moment.
     */
    private static final int SCROLL_VIEW_SCROLL_DOWN = 2;
    private static final int SHOW_SET_TIME_DIALOG = 3;
    private static final int SHOW_SET_TEMP_DIALOG = 4;
    private static final int SHOW_SET_DELAY_DIALOG = 5;


    /**************************************************************
     *                       view
     *************************************************************/
    private TextView nameText;
    /**
     * Shows the current water temperature in the chosen unit. alarmTempText repeats the same value
     * inside the no-water panel.
     */
    private TextView curTempText;
    private TextView tempUnitText;
    private TextView targetTempText;
    private TextView targetUnitText;
    private TextView setTimeText;
    /**
     * Made visible by the offline animation and slid down and faded out by the online animation.
     */
    private TextView noConnectText;
    private TextView statusText;
    /**
     * Shows the delay countdown as HH:mm while a timer is open, or the default delay string after
     * initTimer finds the timer closed.
     */
    private TextView delayText;

    private TextView alarmUnitText;
    private TextView alarmTempText;

    private ImageView potImage;
    /**
     * The cooker image, moved and scaled by every pose animation. Its drawable is switched between
     * the enabled and disabled icons at power-on and power-off.
     */
    private ImageView svImage;
    private ImageView setTimeImage;
    private ImageView setTempImage;
    /**
     * Holds the frame animation that runs only while the cooker is in a powered pose.
     */
    private ImageView animImage;
    private ImageView settingImage;

    private RelativeLayout tempLayout;
    private LinearLayout setTimeLayout;
    private LinearLayout setTempLayout;

    private LinearLayout workLayout;
    /**
     * Holds the progress bar. The power-on chain moves it up 30 dp and fades it in, and the
     * power-off chain returns it and fades it out.
     */
    private RelativeLayout progressLayout;
    private ProgressBar sousPb;

    /**
     * setData shows exactly one of onlineStartLayout, pauseLayout and offlineStartLayout.
     * onlineStartLayout also anchors the delay popup.
     */
    private LinearLayout onlineStartLayout;
    private RelativeLayout offlineStartLayout;
    private RelativeLayout onlineStart;

    private LinearLayout pauseLayout;
    private TextView pauseStatus;
    private TextView remainTimeText;

    private RelativeLayout presetLayout;

    private LinearLayout completeLayout;
    private TextView completeConfirm;

    private LinearLayout noProbeLayout;
    private LinearLayout noWaterLayout;

    private TextView noProbeConfirm;
    private TextView noWaterConfirm;

    private RelativeLayout delayLayout;

    private ScrollView scrollView;

    /**
     * The frame animation taken from animImage at the end of power-on. It is stopped before it is
     * replaced, at power-off, and in onDestroy.
     */
    private AnimationDrawable animationDrawable;

    /**
     * A new instance of each popup is created every time it is shown. The fields keep only the
     * most recent one, so onDestroy can dismiss it.
     */
    private SetTimePopWindow setTimePopWindow;
    private SetTempFPopWindow tempFPopWindow;
    private SetTempCPopWindow tempCPopWindow;
    private SetDelayedPopWindow delayedPopWindow;

    private Dialog noticeDialog;

    /**************************************************************
     *                       Data
     *************************************************************/
    private long homeId;
    /**
     * Read from the intent. It keys the DeviceBean lookup, the device instance and every timer
     * call.
     */
    private String devId;

    // "101"  true-slow cook on      false-slow cook off
    private boolean power;

    // "102"  stop / working / complete
    private String workStatus;

    // "103"  target water temperature  2550=255.0℃/℉
    private int targetTemp;

    // "104"  current water temperature  2550=255.0℃/℉
    private int currentTemp;

    // "105"  slow cook set time   10=10min
    private int setTime;

    // "106"  slow cook remaining time   10=10min
    private int remainTime;

    // "107"  fault status
    // bit value 2     lack of water
    // bit value 4     probe error
    private int fault;

    // "108"  bool  true-℃    false-℉
    private boolean unit;

    // "109"  status bit flags
    private int para;

    /**
     * Starts from the intent extra, defaulting to true. initData replaces it with the bean's
     * value, and onStatusChanged replaces it afterwards.
     */
    private boolean isOnline;
    /**
     * Set only when the power-on chain finishes and cleared only when the power-off chain
     * finishes. The DP_START_SOUS_ANIM case reads both flags to choose between an instant and a
     * 500 ms animation.
     */
    private boolean isCooking;
    private boolean isPreparing;

    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;

    /**
     * Display width in pixels. Horizontal poses target -screenWidth / 2 plus a dp offset; for
     * example, a 1080 px screen gives -540 + dp2px(87) for the online position.
     */
    private int screenWidth;

    /**
     * The last timer in the task's list, or null until initTimer finds one. It decides whether the
     * delay dialog adds a new timer or replaces this one, and it is the timer that stopTimer
     * disables.
     */
    private Timer delayTimer;
    private String taskName = "SousVide";
    /**
     * Minutes until the delay timer fires. initTimer computes it, each countdown tick lowers it by
     * one but not below zero, and it seeds the delay popup.
     */
    private int delayRemainMin;

    private CountDownTimer delayCountDownTimer;

    /**
     * initViews must run before initData, because initData and the setData call it makes write to
     * the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide);

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the frame animation, unregisters and destroys the device instance so that no more SDK
     * callbacks reach this finished activity, cancels the countdown, and dismisses any popup or
     * dialog still on screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (tempFPopWindow != null && tempFPopWindow.isShowing()) {
            tempFPopWindow.dismiss();
        }
        if (tempCPopWindow != null && tempCPopWindow.isShowing()) {
            tempCPopWindow.dismiss();
        }
        if (setTimePopWindow != null && setTimePopWindow.isShowing()) {
            setTimePopWindow.dismiss();
        }
        if (delayedPopWindow != null && delayedPopWindow.isShowing()) {
            delayedPopWindow.dismiss();
        }
    }

    /**
     * Binds every view and makes this activity the click listener for ten of them. onClick has a
     * case for each of those ten ids.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_device_name);
        curTempText = findViewById(R.id.tv_curent_temp);
        tempUnitText = findViewById(R.id.tv_temp_unit);
        targetTempText = findViewById(R.id.tv_target_temp);
        targetUnitText = findViewById(R.id.tv_target_temp_unit);
        setTimeText = findViewById(R.id.tv_sous_set_time);
        noConnectText = findViewById(R.id.tv_sous_not_connect);
        statusText = findViewById(R.id.tv_sous_vide_status);
        delayText = findViewById(R.id.tv_sous_vide_delayed);
        alarmTempText = findViewById(R.id.tv_no_water_temp);
        alarmUnitText = findViewById(R.id.tv_no_water_unit);

        potImage = findViewById(R.id.iv_sous_vide_pot);
        svImage = findViewById(R.id.iv_sous_vide);
        setTimeImage = findViewById(R.id.iv_sous_set_time);
        setTempImage = findViewById(R.id.iv_sous_set_temp);
        animImage = findViewById(R.id.iv_sous_vide_anim);
        settingImage = findViewById(R.id.iv_sous_vide_setting);

        tempLayout = findViewById(R.id.tv_sous_vide_temp_layout);
        setTimeLayout = findViewById(R.id.ll_sous_set_time);
        setTempLayout = findViewById(R.id.ll_sous_set_temp);

        progressLayout = findViewById(R.id.rl_progress);
        sousPb = findViewById(R.id.pb_sous_vide);

        onlineStartLayout = findViewById(R.id.ll_sous_vide_start);
        offlineStartLayout = findViewById(R.id.rl_sous_vide_offline_start);
        onlineStart = findViewById(R.id.rl_sous_vide_online_start);

        pauseLayout = findViewById(R.id.ll_sous_vide_pause);
        pauseStatus = findViewById(R.id.tv_sous_vide_puase_status);
        remainTimeText = findViewById(R.id.tv_sous_remain_time);

        presetLayout = findViewById(R.id.rl_sous_vide_preset);

        completeLayout = findViewById(R.id.ll_sous_vide_complete);
        noProbeLayout = findViewById(R.id.ll_sous_vide_probe_error);
        noWaterLayout = findViewById(R.id.ll_sous_vide_no_water);
        workLayout = findViewById(R.id.ll_sous_vide_work);


        delayLayout = findViewById(R.id.rl_sous_vide_delayed);

        completeConfirm = findViewById(R.id.tv_complete_confirm);
        noWaterConfirm = findViewById(R.id.tv_no_water_confirm);
        noProbeConfirm = findViewById(R.id.tv_probe_error_confirm);

        scrollView = findViewById(R.id.sous_vide_scroll);

        settingImage.setOnClickListener(this);
        setTempLayout.setOnClickListener(this);
        setTimeLayout.setOnClickListener(this);
        onlineStart.setOnClickListener(this);
        pauseLayout.setOnClickListener(this);
        presetLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);

        completeConfirm.setOnClickListener(this);
        noWaterConfirm.setOnClickListener(this);
        noProbeConfirm.setOnClickListener(this);

    }

    /**
     * Loads the device state and paints the first frame. When the SDK has no bean for devId, it
     * returns before registering the listener, so the fields keep their defaults and setData is
     * not called.
     */
    private void initData() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        isOnline = getIntent().getBooleanExtra("isOnline", true);
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);

        if (deviceBean == null) {
            return;
        }
        // The live status from the SDK overrides the intent extra.
        isOnline = deviceBean.getIsOnline();
        nameText.setText("" + deviceBean.getName());
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        // Each datapoint is read through "" + value. A missing key becomes "null", which
        // Boolean.valueOf turns into false and Integer.valueOf rejects with a
        // NumberFormatException.
        power = Boolean.valueOf("" + deviceBean.getDps().get("101"));
        workStatus = "" + deviceBean.getDps().get("102");
        targetTemp = Integer.valueOf("" + deviceBean.getDps().get("103"));
        currentTemp = Integer.valueOf("" + deviceBean.getDps().get("104"));
        setTime = Integer.valueOf("" + deviceBean.getDps().get("105"));
        remainTime = Integer.valueOf("" + deviceBean.getDps().get("106"));
        fault = Integer.valueOf("" + deviceBean.getDps().get("107"));
        unit = Boolean.valueOf("" + deviceBean.getDps().get("108"));
        para = Integer.valueOf("" + deviceBean.getDps().get("109"));


        // With duration 0 the online animation jumps straight to the online pose. Its end listener
        // then runs the power-on chain if the cooker is powered and the status is stop or working.
        if (isOnline) {
            startOnlineAnim(0);
            checkFault(fault);
        }
        // The timer fetch is asynchronous, so the delay label may update after setData has already
        // painted the screen.
        initTimer();
        setData();
    }

    /**
     * Repaints the controls from the fields, with no network calls. It picks the start, pause or
     * offline panel, colours and enables the set-time and set-temperature controls, then writes
     * the temperatures in the chosen unit and the set time.
     */
    private void setData() {
        if (isOnline) {
            setTimeLayout.setEnabled(true);
            setTimeImage.setImageResource(R.mipmap.icon_sous_vide_work_time_enable);
            setTimeText.setTextColor(Color.parseColor("#333333"));
            setTempLayout.setEnabled(true);
            setTempImage.setImageResource(R.mipmap.icon_sous_vide_temp_enable);
            targetTempText.setTextColor(Color.parseColor("#333333"));
            targetUnitText.setTextColor(Color.parseColor("#333333"));

            remainTimeText.setVisibility(View.INVISIBLE);
            // The pause panel appears only when power is on and fault equals 1. Any other
            // combination while online shows the start button.
            if (power && fault == 1) {
                onlineStartLayout.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                offlineStartLayout.setVisibility(View.GONE);
                // The "stop" status is painted as preparing. Progress is the smaller temperature
                // as a percentage of the larger; for example, target 600 and current 450 give 450
                // * 100 / 600 = 75. When currentTemp is not above targetTemp, targetTemp must be
                // nonzero or the integer division throws ArithmeticException.
                if (workStatus.equals("stop")) {
                    completeLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.VISIBLE);
                    pauseStatus.setText(getString(R.string.sous_vide_status_preparing));
                    statusText.setText(getString(R.string.sous_vide_status_preparing));
                    setTempImage.setImageResource(R.mipmap.icon_sous_vide_temp_prepare);
                    curTempText.setTextColor(Color.parseColor("#ffd91b"));
                    tempUnitText.setTextColor(Color.parseColor("#ffd91b"));
                    setTimeImage.setImageResource(R.mipmap.icon_sous_vide_work_time_enable);
                    if (targetTemp < currentTemp) {
                        sousPb.setProgress(targetTemp * 100 / currentTemp);
                    } else {
                        sousPb.setProgress(currentTemp * 100 / targetTemp);
                    }
                } else if (workStatus.equals("working")) {
                    completeLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.VISIBLE);
                    pauseStatus.setText(getString(R.string.sous_vide_status_cooking));
                    statusText.setText(getString(R.string.sous_vide_status_cooking));
                    setTempImage.setImageResource(R.mipmap.icon_sous_vide_temp_enable);
                    curTempText.setTextColor(Color.parseColor("#fd9322"));
                    tempUnitText.setTextColor(Color.parseColor("#fd9322"));
                    setTimeImage.setImageResource(R.mipmap.icon_sous_vide_work_time_cook);
                    remainTimeText.setVisibility(View.VISIBLE);

                    // With a set time of zero, both the progress update and the remaining-time
                    // text are skipped, which avoids a division by zero.
                    if (setTime != 0) {
                        sousPb.setProgress((setTime - remainTime) * 100 / setTime);
                        String hour = remainTime / 60 < 10 ? "0" + remainTime / 60 : String.valueOf(remainTime / 60);
                        String min = remainTime % 60 < 10 ? "0" + remainTime % 60 : String.valueOf(remainTime % 60);
                        remainTimeText.setText(hour + ":" + min);
                    }
                } else if (workStatus.equals("complete")) {
                    workLayout.setVisibility(View.GONE);
                    completeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                onlineStartLayout.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                offlineStartLayout.setVisibility(View.GONE);

                setTempImage.setImageResource(R.mipmap.icon_sous_vide_temp_enable);
                curTempText.setTextColor(Color.parseColor("#333333"));
                tempUnitText.setTextColor(Color.parseColor("#333333"));
                setTimeImage.setImageResource(R.mipmap.icon_sous_vide_work_time_enable);
            }
        } else {
            setTimeLayout.setEnabled(false);
            setTimeImage.setImageResource(R.mipmap.icon_sous_vide_work_time_disable);
            setTimeText.setTextColor(Color.parseColor("#DEDEDE"));
            setTempLayout.setEnabled(false);
            setTempImage.setImageResource(R.mipmap.icon_sous_vide_temp_disable);
            targetTempText.setTextColor(Color.parseColor("#DEDEDE"));
            targetUnitText.setTextColor(Color.parseColor("#DEDEDE"));

            onlineStartLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.GONE);
            offlineStartLayout.setVisibility(View.VISIBLE);
            remainTimeText.setVisibility(View.INVISIBLE);

        }

        // Temperatures arrive in tenths of a degree Celsius. For Celsius, 605 shows as "60.5". For
        // Fahrenheit it is converted and rounded half up: 60.5 * 1.8 + 32 = 140.9, plus 0.5
        // truncates to 141.
        if (unit) {
            curTempText.setText("" + currentTemp / 10.0d);
            alarmTempText.setText("" + currentTemp / 10.0d);
            tempUnitText.setText("℃");
            alarmUnitText.setText("℃");
        } else {
            curTempText.setText("" + (int) (currentTemp / 10.0 * 1.8 + 32 + 0.5));
            alarmTempText.setText("" + (int) (currentTemp / 10.0 * 1.8 + 32 + 0.5));
            tempUnitText.setText("℉");
            alarmUnitText.setText("℉");
        }


        if (unit) {
            targetTempText.setText("" + targetTemp / 10.0d);
            targetUnitText.setText("℃");
        } else {
            targetTempText.setText("" + (int) (targetTemp / 10.0 * 1.8 + 32 + 0.5));
            targetUnitText.setText("℉");
        }

        // Set time is in minutes and shown as zero-padded HH:mm, so 150 becomes "02:30".
        String setHour = setTime / 60 < 10 ? "0" + setTime / 60 : String.valueOf(setTime / 60);
        String setMin = setTime % 60 < 10 ? "0" + setTime % 60 : String.valueOf(setTime % 60);
        setTimeText.setText(setHour + ":" + setMin);


    }

    /**
     * Shows the warning panel for the fault bits. Bit value 2 (no water) wins over bit value 4
     * (probe), so a fault of 6 shows the no-water panel. With neither bit set nothing is changed;
     * only the confirm buttons bring the work panel back.
     */
    private void checkFault(int fault) {
        if ((fault & 2) == 2) {
            workLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            noProbeLayout.setVisibility(View.GONE);
            noWaterLayout.setVisibility(View.VISIBLE);
        } else if ((fault & 4) == 4) {
            workLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            noWaterLayout.setVisibility(View.GONE);
            noProbeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the task's timers and uses the last one in the list. An empty or null list leaves
     * the delay state unchanged, and errors are ignored.
     */
    private void initTimer() {
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask(taskName, devId, new IGetTimerWithTaskCallback() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSuccess(TimerTask timerTask) {
                try {
                    if (timerTask != null && timerTask.getTimerList() != null && timerTask.getTimerList().size() > 0) {
                        delayTimer = timerTask.getTimerList().get(timerTask.getTimerList().size() - 1);
                        // For an open timer, this computes the minutes from the current local
                        // HH:mm to the timer's HH:mm, wrapping to the next day when the timer time
                        // is earlier. For example, now 22:30 (1350) and timer 06:15 (375) give 375
                        // - 1350 + 1440 + 1 = 466, while now 10:00 and timer 10:30 give 31. The
                        // extra 1 offsets the decrement made by the tick CountDownTimer delivers
                        // right after start.
                        if (delayTimer.isOpen()) {
                            String remainTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
                            int remainTotalMin = Integer.valueOf(remainTime.split(":")[0]) * 60 + Integer.valueOf(remainTime.split(":")[1]);
                            int setTotalMin = Integer.valueOf(delayTimer.getTime().split(":")[0]) * 60 + Integer.valueOf(delayTimer.getTime().split(":")[1]);

                            if (setTotalMin < remainTotalMin) {
                                delayRemainMin = setTotalMin - remainTotalMin + 24 * 60 + 1;
                                startCountdownTimer(delayRemainMin);
                            } else {
                                delayRemainMin = setTotalMin - remainTotalMin + 1;
                                startCountdownTimer(delayRemainMin);
                            }
                        } else {
                            if (delayCountDownTimer != null) {
                                delayCountDownTimer.cancel();
                            }
                            delayText.setText(getString(R.string.sous_vide_work_delay));
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }

    /**
     * Adds a timer that sends dpsMap at the given HH:mm. After success it rewrites datapoint 109:
     * in all four branches it flips bit value 1 and clears bit value 2; for example, 6 becomes 5
     * and 0 becomes 1. onDpUpdate reloads the timers whenever bit value 1 of a reported 109
     * changes, so the device's report of the new value leads to initTimer.
     */
    private void addTimer(String time, Map<String, Object> dpsMap) {
        TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask(taskName, devId, "0000000", dpsMap, time, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                if ((para & 1) == 1) {
                    if ((para & 2) == 2) {
                        DeviceUtils.sendCommand("109", para - 3, mDevice);
                    } else {
                        DeviceUtils.sendCommand("109", para - 1, mDevice);
                    }
                } else {
                    if ((para & 2) == 2) {
                        DeviceUtils.sendCommand("109", para - 1, mDevice);
                    } else {
                        DeviceUtils.sendCommand("109", para + 1, mDevice);
                    }
                }
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }

    /**
     * Replaces the current timer by removing it by id and then adding the new one. delayTimer must
     * be non-null. If the removal fails, nothing is added.
     */
    private void updateTimer(String time, Map<String, Object> dpsMap) {
        TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask(taskName, devId, delayTimer.getTimerId(), new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                addTimer(time, dpsMap);
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }

    /**
     * Only one countdown runs at a time. It spans remainMin minutes with one-minute ticks; at most
     * 1441 minutes gives 86,460,000 ms, which fits in an int. Each tick lowers the field, not the
     * parameter, and repaints the label. onFinish leaves the last label shown.
     */
    private void startCountdownTimer(int remainMin) {
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        delayCountDownTimer = new CountDownTimer(60 * remainMin * 1000, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (delayRemainMin > 0) {
                    delayRemainMin--;
                }
                setDelayText(delayRemainMin);
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }


    /**
     * Disables the timer without removing it, so delayTimer still points at it. On success it
     * stops the countdown and flips bit value 1 of 109. The device's report of that change leads
     * onDpUpdate to rerun initTimer, which then shows the default label for the closed timer. Does
     * nothing while delayTimer is null.
     */
    private void stopTimer() {
        if (delayTimer != null) {
            TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask(taskName, devId, delayTimer.getTimerId(), false, new IResultStatusCallback() {
                @Override
                public void onSuccess() {
                    if (delayCountDownTimer != null) {
                        delayCountDownTimer.cancel();
                    }
                    if ((para & (1)) == 1) {
                        DeviceUtils.sendCommand("109", para - 1, mDevice);
                    } else {
                        DeviceUtils.sendCommand("109", para + 1, mDevice);
                    }
                }

                @Override
                public void onError(String s, String s1) {

                }
            });

        }
    }

    /**
     * Formats minutes as zero-padded HH:mm; for example, 466 becomes "07:46".
     */
    private void setDelayText(int remainMin) {
        String hour;
        int hourInt = remainMin / 60;
        if (hourInt < 10) {
            hour = "0" + hourInt;
        } else {
            hour = hourInt + "";
        }
        String min;
        int minInt = remainMin % 60;
        if (minInt < 10) {
            min = "0" + minInt;
        } else {
            min = minInt + "";
        }
        delayText.setText(hour + ":" + min);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Forwards the home and device ids to the shared device settings screen.
     */
    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sous_vide_setting:
                Intent intent = new Intent(SousVideActivity.this, SousVideSetActivity.class);
                intent.putExtra("devId", devId);
                startActivity(intent);
                break;
            case R.id.ll_sous_set_temp:
                // Pending popup messages are cleared first, so quick repeated taps on the setters
                // open only one popup.
                handler.removeMessages(SHOW_SET_TIME_DIALOG);
                handler.removeMessages(SHOW_SET_TEMP_DIALOG);
                handler.removeMessages(SHOW_SET_DELAY_DIALOG);
                handler.sendEmptyMessageDelayed(SCROLL_VIEW_SCROLL_DOWN, 100);
                handler.sendEmptyMessageDelayed(SHOW_SET_TEMP_DIALOG, 200);
                break;
            case R.id.ll_sous_set_time:
                handler.removeMessages(SHOW_SET_TIME_DIALOG);
                handler.removeMessages(SHOW_SET_TEMP_DIALOG);
                handler.removeMessages(SHOW_SET_DELAY_DIALOG);
                handler.sendEmptyMessageDelayed(SCROLL_VIEW_SCROLL_DOWN, 100);
                handler.sendEmptyMessageDelayed(SHOW_SET_TIME_DIALOG, 200);
                break;
            case R.id.ll_sous_vide_pause:
                // The pause button and the completion confirm both send power off on datapoint
                // 101. The start button sends power on, and the screen repaints when the device
                // reports back.
                DeviceUtils.sendCommand("101", false, mDevice);
                break;
            case R.id.rl_sous_vide_online_start:
                DeviceUtils.sendCommand("101", true, mDevice);
                break;
            case R.id.rl_sous_vide_preset:
                Intent presetIntent = new Intent(SousVideActivity.this, SousVidePresetActivity.class);
                presetIntent.putExtra("devId", devId);
                // The preset screen receives the unit as a symbol string rather than the boolean.
                if (unit) {
                    presetIntent.putExtra("unit", "℃");
                } else {
                    presetIntent.putExtra("unit", "℉");
                }
                startActivity(presetIntent);
                break;
            case R.id.rl_sous_vide_delayed:
                handler.removeMessages(SHOW_SET_TIME_DIALOG);
                handler.removeMessages(SHOW_SET_TEMP_DIALOG);
                handler.removeMessages(SHOW_SET_DELAY_DIALOG);
                handler.sendEmptyMessageDelayed(SCROLL_VIEW_SCROLL_DOWN, 100);
                handler.sendEmptyMessageDelayed(SHOW_SET_DELAY_DIALOG, 200);
                break;
            case R.id.tv_complete_confirm:
                DeviceUtils.sendCommand("101", false, mDevice);
                break;
            // Hides the warning panels and repaints. The fault field is unchanged, so the panel
            // only reappears after a new 107 report reaches checkFault.
            case R.id.tv_no_water_confirm:
                noProbeLayout.setVisibility(View.GONE);
                noWaterLayout.setVisibility(View.GONE);
                workLayout.setVisibility(View.VISIBLE);
                setData();
                break;
            case R.id.tv_probe_error_confirm:
                noProbeLayout.setVisibility(View.GONE);
                noWaterLayout.setVisibility(View.GONE);
                workLayout.setVisibility(View.VISIBLE);
                setData();
                break;
        }
    }

    /**
     * Each key present in the JSON overwrites its field. Absent keys keep their old values, and
     * setData runs once at the end with all the updates applied.
     */
    @Override
    public void onDpUpdate(String devId, String dps) {
        JSONObject jsonObject = JSONObject.parseObject(dps);
        if (jsonObject.get("101") != null) {
            power = Boolean.valueOf("" + jsonObject.get("101"));
            // Power coming on cancels any pending delayed start by disabling its timer.
            if (power) {
                stopTimer();
            }
            handler.removeMessages(DP_START_SOUS_ANIM);
            handler.sendEmptyMessageDelayed(DP_START_SOUS_ANIM, 1000);
        }
        if (jsonObject.get("102") != null) {
            workStatus = "" + jsonObject.get("102");
            handler.removeMessages(DP_START_SOUS_ANIM);
            handler.sendEmptyMessageDelayed(DP_START_SOUS_ANIM, 1000);
        }
        if (jsonObject.get("103") != null) {
            targetTemp = Integer.valueOf("" + jsonObject.get("103"));
        }
        if (jsonObject.get("104") != null) {
            currentTemp = Integer.valueOf("" + jsonObject.get("104"));
        }
        if (jsonObject.get("105") != null) {
            setTime = Integer.valueOf("" + jsonObject.get("105"));
        }
        if (jsonObject.get("106") != null) {
            remainTime = Integer.valueOf("" + jsonObject.get("106"));
        }
        if (jsonObject.get("107") != null) {
            fault = Integer.valueOf("" + jsonObject.get("107"));
            // The fault panel is applied immediately, before setData repaints.
            checkFault(fault);
        }
        if (jsonObject.get("108") != null) {
            unit = Boolean.valueOf("" + jsonObject.get("108"));
        }

        if (jsonObject.get("109") != null) {
            // Old and new bit value 1 are compared before para is overwritten. A change means the
            // timer was added or disabled, so the timer list is fetched again.
            if ((para & 1) != (Integer.valueOf("" + jsonObject.get("109")) & 1)) {
                initTimer();
            }
            para = Integer.valueOf("" + jsonObject.get("109"));
        }
        setData();
    }

    /**
     * Only a removal of this activity's device shows the notice. Passing true finishes the
     * activity when the notice is confirmed.
     */
    @Override
    public void onRemoved(String s) {
        if (s.equals(devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    /**
     * Coming online plays the online animation, which chains into power-on when powered. Going
     * offline while powered plays power-off with isOnline false, and that chain ends in the
     * offline animation. Otherwise the offline animation plays directly.
     */
    @Override
    public void onStatusChanged(String s, boolean b) {
        isOnline = b;
        if (b) {
            startOnlineAnim(500);
        } else {
            if (power) {
                startPowerOffAnim(500, isOnline);
            } else {
                startOfflineAnim(500);
            }
        }

        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    /**
     * Only the device name is refreshed from the updated bean. Datapoints arrive through
     * onDpUpdate.
     */
    @Override
    public void onDevInfoUpdate(String s) {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            return;
        }
        nameText.setText("" + deviceBean.getName());
    }

    /**
     * Shows a notice at 80 % of the screen width; for example, a 1080 px width gives 864 px. The
     * back key is swallowed, so only the confirm button closes it. With removeKey true, confirming
     * also finishes the activity.
     */
    private void showNoticeDialog(String notice, boolean removeKey) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        Window dialogWindow = noticeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (0.8 * width);
        dialogWindow.setAttributes(lp);
        noticeDialog.show();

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

        TextView textView = noticeDialog.findViewById(R.id.tv_notice_content);
        textView.setText(notice);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (removeKey) {
                    finish();
                }
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. This lets
     * delayed messages touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_VIEW_SCROLL_DOWN:
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    break;
                case SHOW_SET_TIME_DIALOG:
                    showSetTimeDialog();
                    break;
                case SHOW_SET_TEMP_DIALOG:
                    if (unit) {
                        showTargetTempCDialog();
                    } else {
                        showTargetTempFDialog();
                    }
                    break;
                case SHOW_SET_DELAY_DIALOG:
                    showSetDelayDialog();
                    break;
                // If a powered pose is already reached, power-on runs with duration 0 and only
                // swaps drawables and jumps into place; otherwise it animates over 500 ms.
                // Power-off is the reverse: animated from a powered pose, instant otherwise.
                // "complete" with power on plays nothing.
                case DP_START_SOUS_ANIM:
                    if (power) {
                        if (workStatus.equals("stop")) {
                            if (isPreparing || isCooking) {
                                startPowerOnAnim(0, true);
                            } else {
                                startPowerOnAnim(500, true);
                            }
                        } else if (workStatus.equals("working")) {
                            if (isPreparing || isCooking) {
                                startPowerOnAnim(0, false);
                            } else {
                                startPowerOnAnim(500, false);
                            }
                        }
                    } else {
                        if (isPreparing || isCooking) {
                            startPowerOffAnim(500, isOnline);
                        } else {
                            startPowerOffAnim(0, isOnline);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Seeds the Fahrenheit picker with the rounded conversion of the target. Confirm converts back
     * to tenths of a degree Celsius with (F - 32) * 100 / 18; for example, 141 gives 10900 / 18 =
     * 605, the same value that showed as 141.
     */
    private void showTargetTempFDialog() {
        tempFPopWindow = new SetTempFPopWindow(this, (int) (targetTemp / 10.0 * 1.8 + 32 + 0.5));
        tempFPopWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        setTempLayout.getLocationOnScreen(location);

        tempFPopWindow.setAnimationStyle(R.style.settemp_pop_animation);
        // Popups are drawn 20 dp left of their anchor's on-screen x, at the anchor's top.
        tempFPopWindow.showAtLocation(setTempLayout, Gravity.NO_GRAVITY,
                location[0] - CommonUtils.dp2px(this, 20), location[1]);

        View popView = tempFPopWindow.getContentView();
        NumberPickerView tempPickerView = popView.findViewById(R.id.np_sous_set_temp_f);
        popView.findViewById(R.id.tv_sous_set_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("103", (Integer.valueOf(tempPickerView.getContentByCurrValue()) - 32) * 100 / 18, mDevice);
                tempFPopWindow.dismiss();
            }
        });
    }

    private void showTargetTempCDialog() {
        // The Celsius picker is seeded with the raw tenths value from datapoint 103.
        tempCPopWindow = new SetTempCPopWindow(this, targetTemp);
        tempCPopWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        setTempLayout.getLocationOnScreen(location);

        tempCPopWindow.setAnimationStyle(R.style.settemp_pop_animation);
        tempCPopWindow.showAtLocation(setTempLayout, Gravity.NO_GRAVITY,
                location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View popView = tempCPopWindow.getContentView();
        NumberPickerView temp1PickerView = popView.findViewById(R.id.np_sous_set_temp1);
        NumberPickerView temp2PickerView = popView.findViewById(R.id.np_sous_set_temp2);
        popView.findViewById(R.id.tv_sous_set_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the two picker values are joined as digits, then parsed
                DeviceUtils.sendCommand("103", Integer.valueOf(temp1PickerView.getContentByCurrValue() + temp2PickerView.getContentByCurrValue()), mDevice);
                tempCPopWindow.dismiss();
            }
        });
    }


    /**
     * The picked hours and minutes are sent to datapoint 105 as total minutes; for example, 2 h 30
     * min gives 150.
     */
    private void showSetTimeDialog() {
        setTimePopWindow = new SetTimePopWindow(this, setTime);
        setTimePopWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        setTimeLayout.getLocationOnScreen(location);

        setTimePopWindow.setAnimationStyle(R.style.settime_pop_animation);
        setTimePopWindow.showAtLocation(setTimeLayout, Gravity.NO_GRAVITY,
                location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View popView = setTimePopWindow.getContentView();
        NumberPickerView hourPickerView = popView.findViewById(R.id.np_sous_set_time_hour);
        NumberPickerView minPickerView = popView.findViewById(R.id.np_sous_set_time_min);
        popView.findViewById(R.id.tv_sous_set_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("105",
                        (Integer.valueOf(hourPickerView.getContentByCurrValue()) * 60 + Integer.valueOf(minPickerView.getContentByCurrValue())),
                        mDevice);
                setTimePopWindow.dismiss();
            }
        });
    }

    /**
     * Seeds the pickers with the current remaining delay. The switch and icon mirror the timer's
     * open state when a timer exists; otherwise they keep their layout defaults.
     */
    private void showSetDelayDialog() {
        delayedPopWindow = new SetDelayedPopWindow(this, delayRemainMin);
        delayedPopWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        onlineStartLayout.getLocationOnScreen(location);


        delayedPopWindow.setAnimationStyle(R.style.delay_pop_animation);
        delayedPopWindow.showAtLocation(onlineStartLayout, Gravity.NO_GRAVITY,
                location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View popView = delayedPopWindow.getContentView();
        NumberPickerView hourPickerView = popView.findViewById(R.id.np_sous_set_time_hour);
        NumberPickerView minPickerView = popView.findViewById(R.id.np_sous_set_time_min);
        Switch statusSwitch = popView.findViewById(R.id.sous_delay_switch);
        ImageView iconView = popView.findViewById(R.id.iv_sous_delay_icon);

        if (delayTimer != null) {
            statusSwitch.setChecked(delayTimer.isOpen());
            if (delayTimer.isOpen()) {
                iconView.setImageResource(R.mipmap.icon_sous_vide_timer_enable);
            } else {
                iconView.setImageResource(R.mipmap.icon_sous_vide_timer_disable);
            }
        }

        popView.findViewById(R.id.tv_sous_set_time_confirm).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The delay is turned into an absolute local HH:mm; for example, 8 h 0 min picked
                // at 22:30 gives "06:30". When it fires, the timer turns power on and sets bit
                // value 2 of 109 on the para value read at confirm time.
                if (statusSwitch.isChecked()) {
                    long delayDate = Integer.valueOf(hourPickerView.getContentByCurrValue()) * 60 + Integer.valueOf(minPickerView.getContentByCurrValue());
                    String date = new SimpleDateFormat("HH:mm")
                            .format(new Date(System.currentTimeMillis() + delayDate * 60 * 1000));
                    Map<String, Object> dpsMap = new HashMap<>();
                    dpsMap.put("101", true);
                    dpsMap.put("109", para | 2);
                    if (delayTimer == null) {
                        addTimer(date, dpsMap);
                    } else {
                        updateTimer(date, dpsMap);
                    }
                } else {
                    // Turning the switch off disables the existing timer instead of deleting it.
                    stopTimer();
                }
                delayedPopWindow.dismiss();
            }
        });
    }


    /**
     * First fades the temperature block out while returning it, the cooker image and the pot to
     * their rest positions. Then it shows the not-connected text and resets the block's x
     * instantly. The cooker image is hidden at the end.
     */
    private void startOfflineAnim(int duration) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator offlineYAnim = ObjectAnimator.ofFloat(svImage, "translationX", svImage.getTranslationX(), 0);
        offlineYAnim.setDuration(duration);

        ObjectAnimator offlinePotXAnim = ObjectAnimator.ofFloat(potImage, "translationX", potImage.getTranslationX(), 0);
        offlinePotXAnim.setDuration(duration);

        ObjectAnimator offlineNoConnectYAnim = ObjectAnimator.ofFloat(noConnectText, "translationY", tempLayout.getTranslationY(), 0);
        offlineNoConnectYAnim.setDuration(0);

        ObjectAnimator offlineNoConnectApAnim = ObjectAnimator.ofFloat(noConnectText, "alpha", 0f, 1.0f);
        offlineNoConnectApAnim.setDuration(0);

        ObjectAnimator offlineTempLayoutYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), 0);
        offlineTempLayoutYAnim.setDuration(duration);

        ObjectAnimator offlineTempLayoutApAnim = ObjectAnimator.ofFloat(tempLayout, "alpha", 1.0f, 0);
        offlineTempLayoutApAnim.setDuration(duration);

        ObjectAnimator offlineTempLayoutXAnim = ObjectAnimator.ofFloat(tempLayout, "translationX", tempLayout.getTranslationX(), 0);
        offlineTempLayoutXAnim.setDuration(duration);

        animatorSet.play(offlineTempLayoutApAnim).with(offlineTempLayoutYAnim).with(offlineYAnim)
                .with(offlinePotXAnim).before(offlineNoConnectYAnim).before(offlineNoConnectApAnim).before(offlineTempLayoutXAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                svImage.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * First slides the not-connected text down 40 dp and fades it out while the temperature block
     * moves 40 dp left. Then the block jumps up 20 dp at full opacity, and the cooker and pot
     * slide to the left side. At the end it chains into power-on when the cooker is powered and
     * its status is stop or working.
     */
    private void startOnlineAnim(int duration) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator onlineYAnim = ObjectAnimator.ofFloat(svImage, "translationX", svImage.getTranslationX(), -screenWidth / 2 + CommonUtils.dp2px(this, 87));
        onlineYAnim.setDuration(duration);

        ObjectAnimator onlinePotXAnim = ObjectAnimator.ofFloat(potImage, "translationX", potImage.getTranslationX(), -CommonUtils.dp2px(this, 40));
        onlinePotXAnim.setDuration(duration);

        ObjectAnimator onlineTempLayoutXAnim = ObjectAnimator.ofFloat(tempLayout, "translationX", tempLayout.getTranslationX(), -CommonUtils.dp2px(this, 40));
        onlineTempLayoutXAnim.setDuration(duration);

        ObjectAnimator onlineTempLayoutYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), -CommonUtils.dp2px(this, 20));
        onlineTempLayoutYAnim.setDuration(0);

        ObjectAnimator onlineTempLayoutApAnim = ObjectAnimator.ofFloat(tempLayout, "alpha", 0, 1.0f);
        onlineTempLayoutApAnim.setDuration(0);

        ObjectAnimator onlineNoConnectYAnim = ObjectAnimator.ofFloat(noConnectText, "translationY", noConnectText.getTranslationY(), CommonUtils.dp2px(this, 40));
        onlineNoConnectYAnim.setDuration(duration);

        ObjectAnimator onlineNoConnectApAnim = ObjectAnimator.ofFloat(noConnectText, "alpha", 1.0f, 0f);
        onlineNoConnectApAnim.setDuration(duration);

        animatorSet.play(onlineNoConnectYAnim).with(onlineNoConnectApAnim).with(onlineTempLayoutXAnim)
                .before(onlineTempLayoutYAnim).before(onlineTempLayoutApAnim).before(onlineYAnim).before(onlinePotXAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (power) {
                    if (workStatus.equals("stop")) {
                        startPowerOnAnim(duration, true);
                    } else if (workStatus.equals("working")) {
                        startPowerOnAnim(duration, false);
                    }
                }
            }
        });
        // The offline animation hides the cooker image, so it must be shown again before the
        // slide.
        svImage.setVisibility(View.VISIBLE);
        animatorSet.start();
    }


    /**
     * Selects the prepare or cook progress drawable and frame animation. Both frame drawables must
     * be AnimationDrawable, or the cast at the end fails. Phase one lifts the cooker and
     * temperature block 80 dp and shrinks them to 0.7 while moving them left and the pot back to
     * 0.
     */
    private void startPowerOnAnim(int duration, final boolean isPrepare) {
        svImage.setImageResource(R.mipmap.icon_sous_vide_enable);
        if (isPrepare) {
            sousPb.setProgressDrawable(getResources().getDrawable(R.drawable.bg_sous_vide_prepare_progress));
            animImage.setImageResource(R.drawable.anim_sous_vide_prepare);
        } else {
            sousPb.setProgressDrawable(getResources().getDrawable(R.drawable.bg_sous_vide_cook_progress));
            animImage.setImageResource(R.drawable.anim_sous_vide_cook);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator powerOnPotXAnim = ObjectAnimator.ofFloat(potImage, "translationX", potImage.getTranslationX(), 0);
        powerOnPotXAnim.setDuration(duration);

        ObjectAnimator powerOnSvTranYAnim = ObjectAnimator.ofFloat(svImage, "translationY", svImage.getTranslationY(), -CommonUtils.dp2px(this, 80));
        // The lift takes half the duration, so it finishes while the scale and slide are still
        // running.
        powerOnSvTranYAnim.setDuration(duration / 2);

        ObjectAnimator powerOnSvTempTranYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), -CommonUtils.dp2px(this, 80));
        powerOnSvTempTranYAnim.setDuration(duration);

        ObjectAnimator powerOnSvTranXAnim = ObjectAnimator.ofFloat(svImage, "translationX", svImage.getTranslationX(), -screenWidth / 2 + CommonUtils.dp2px(this, 37));
        powerOnSvTranXAnim.setDuration(duration);

        ObjectAnimator powerOnSvXAnim = ObjectAnimator.ofFloat(svImage, "scaleX", 1, 0.7f);
        powerOnSvXAnim.setDuration(duration);

        ObjectAnimator powerOnSvYAnim = ObjectAnimator.ofFloat(svImage, "scaleY", 1, 0.7f);
        powerOnSvYAnim.setDuration(duration);

        ObjectAnimator powerOnSvTempXAnim = ObjectAnimator.ofFloat(tempLayout, "scaleX", 1, 0.7f);
        powerOnSvTempXAnim.setDuration(duration);

        ObjectAnimator powerOnSvTempYAnim = ObjectAnimator.ofFloat(tempLayout, "scaleY", 1, 0.7f);
        powerOnSvTempYAnim.setDuration(duration);

        ObjectAnimator powerOnSvTempNcXAnim = ObjectAnimator.ofFloat(tempLayout, "translationX", tempLayout.getTranslationX(), -CommonUtils.dp2px(this, 90));
        powerOnSvTempNcXAnim.setDuration(duration);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Phase two drops the cooker to -20 dp and the block to -40 dp at full size, and
                // raises the progress layout 30 dp while fading it in.
                AnimatorSet progressAnimatorSet = new AnimatorSet();

                ObjectAnimator powerOnSvPbYAnim = ObjectAnimator.ofFloat(svImage, "translationY", svImage.getTranslationY(), -CommonUtils.dp2px(SousVideActivity.this, 20));
                powerOnSvPbYAnim.setDuration(duration);

                ObjectAnimator powerOnSvPbXAnim = ObjectAnimator.ofFloat(svImage, "scaleX", 1);
                powerOnSvPbXAnim.setDuration(duration);

                ObjectAnimator powerOnSvPbYaAnim = ObjectAnimator.ofFloat(svImage, "scaleY", 1);
                powerOnSvPbYaAnim.setDuration(duration);

                ObjectAnimator powerOnSvTmpPbYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), -CommonUtils.dp2px(SousVideActivity.this, 40));
                powerOnSvTmpPbYAnim.setDuration(duration);

                ObjectAnimator powerOnSvTmpPbXAnim = ObjectAnimator.ofFloat(tempLayout, "scaleX", 1);
                powerOnSvTmpPbXAnim.setDuration(duration);

                ObjectAnimator powerOnSvTmpPbYaAnim = ObjectAnimator.ofFloat(tempLayout, "scaleY", 1);
                powerOnSvTmpPbYaAnim.setDuration(duration);

                ObjectAnimator powerOnPbAllAnim = ObjectAnimator.ofFloat(progressLayout, "translationY", -CommonUtils.dp2px(SousVideActivity.this, 30));
                powerOnPbAllAnim.setDuration(duration);

                ObjectAnimator powerOnPbApAnim = ObjectAnimator.ofFloat(progressLayout, "alpha", 0, 1.0f);
                powerOnPbApAnim.setDuration(duration);

                progressAnimatorSet.play(powerOnSvPbXAnim).with(powerOnSvPbYaAnim).with(powerOnSvPbYAnim)
                        .with(powerOnSvTmpPbYAnim).with(powerOnSvTmpPbXAnim).with(powerOnSvTmpPbYaAnim)
                        .with(powerOnPbAllAnim).with(powerOnPbApAnim);
                progressAnimatorSet.start();
                // Phase three restarts the frame animation and records which powered pose was
                // reached. isPreparing and isCooking are never both true.
                progressAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        animImage.setVisibility(View.VISIBLE);
                        animationDrawable = (AnimationDrawable) animImage.getDrawable();
                        animationDrawable.start();
                        if (isPrepare) {
                            isCooking = false;
                            isPreparing = true;
                        } else {
                            isPreparing = false;
                            isCooking = true;
                        }
                    }
                });
            }
        });

        animatorSet.play(powerOnPotXAnim).with(powerOnSvTranYAnim).with(powerOnSvTempTranYAnim).with(powerOnSvTranXAnim)
                .with(powerOnSvXAnim).with(powerOnSvYAnim).with(powerOnSvTempNcXAnim)
                .with(powerOnSvTempXAnim).with(powerOnSvTempYAnim);
        animatorSet.start();


    }


    /**
     * Stops and hides the frame animation. Phase one lifts and shrinks the cooker and temperature
     * block while the progress layout returns and fades out. The isOnline parameter is captured at
     * call time and is not read from the field.
     */
    private void startPowerOffAnim(int duration, boolean isOnline) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        animImage.setVisibility(View.GONE);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator powerOffSvYAnim = ObjectAnimator.ofFloat(svImage, "translationY", svImage.getTranslationY(), -CommonUtils.dp2px(this, 80));
        powerOffSvYAnim.setDuration(duration);

        ObjectAnimator powerOffSvXAnim = ObjectAnimator.ofFloat(svImage, "scaleX", 1, 0.7f);
        powerOffSvXAnim.setDuration(duration);

        ObjectAnimator powerOffSvYAnim1 = ObjectAnimator.ofFloat(svImage, "scaleY", 1, 0.7f);
        powerOffSvYAnim1.setDuration(duration);

        ObjectAnimator powerOffSvTempYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), -CommonUtils.dp2px(this, 80));
        powerOffSvTempYAnim.setDuration(duration);

        ObjectAnimator powerOffSvTempXAnim = ObjectAnimator.ofFloat(tempLayout, "scaleX", 1, 0.7f);
        powerOffSvTempXAnim.setDuration(duration);

        ObjectAnimator powerOffSvTempYAnim2 = ObjectAnimator.ofFloat(tempLayout, "scaleY", 1, 0.7f);
        powerOffSvTempYAnim2.setDuration(duration);

        ObjectAnimator powerOffPbYAnim = ObjectAnimator.ofFloat(progressLayout, "translationY", 0);
        powerOffPbYAnim.setDuration(duration);

        ObjectAnimator powerOffPbApAnim = ObjectAnimator.ofFloat(progressLayout, "alpha", 1.0f, 0);
        powerOffPbApAnim.setDuration(duration);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Phase two puts the cooker, pot and temperature block back into the same pose
                // that the online animation ends in, at full size.
                AnimatorSet animatorSet1 = new AnimatorSet();
                ObjectAnimator potXAnim = ObjectAnimator.ofFloat(potImage, "translationX", potImage.getTranslationX(), -CommonUtils.dp2px(SousVideActivity.this, 40));
                potXAnim.setDuration(duration / 2);

                ObjectAnimator svYAnim = ObjectAnimator.ofFloat(svImage, "translationY", svImage.getTranslationY(), 0);
                svYAnim.setDuration(duration);

                ObjectAnimator svTempYAnim = ObjectAnimator.ofFloat(tempLayout, "translationY", tempLayout.getTranslationY(), -CommonUtils.dp2px(SousVideActivity.this, 20));
                svTempYAnim.setDuration(duration);

                ObjectAnimator svXAnim = ObjectAnimator.ofFloat(svImage, "translationX", svImage.getTranslationX(), -screenWidth / 2 + CommonUtils.dp2px(SousVideActivity.this, 87));
                svXAnim.setDuration(duration);

                ObjectAnimator svXAnim1 = ObjectAnimator.ofFloat(svImage, "scaleX", 1);
                svXAnim1.setDuration(duration);

                ObjectAnimator svYAnim1 = ObjectAnimator.ofFloat(svImage, "scaleY", 1);
                svYAnim1.setDuration(duration);

                ObjectAnimator svTempXAnim = ObjectAnimator.ofFloat(tempLayout, "scaleX", 1);
                svTempXAnim.setDuration(duration);

                ObjectAnimator svTempYAnim1 = ObjectAnimator.ofFloat(tempLayout, "scaleY", 1);
                svTempYAnim1.setDuration(duration);

                ObjectAnimator svTempXAnim1 = ObjectAnimator.ofFloat(tempLayout, "translationX", -CommonUtils.dp2px(SousVideActivity.this, 40));
                svTempXAnim1.setDuration(duration);

                animatorSet1.play(potXAnim).with(svYAnim).with(svTempYAnim).with(svXAnim).with(svXAnim1)
                        .with(svYAnim1).with(svTempXAnim1).with(svTempXAnim).with(svTempYAnim1);
                animatorSet1.start();
                animatorSet1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        animImage.setVisibility(View.GONE);
                        svImage.setImageResource(R.mipmap.icon_sous_vide_disable);
                        // Ends with the disabled icon. It chains into the offline animation only
                        // when called as offline, and clears both pose flags.
                        if (!isOnline) {
                            startOfflineAnim(500);
                        }
                        isPreparing = false;
                        isCooking = false;
                    }
                });
            }
        });
        animatorSet.play(powerOffSvXAnim).with(powerOffSvYAnim1).with(powerOffSvYAnim).with(powerOffSvTempYAnim)
                .with(powerOffSvTempXAnim).with(powerOffSvTempYAnim2).with(powerOffPbYAnim).with(powerOffPbApAnim);
        animatorSet.start();


    }
}
