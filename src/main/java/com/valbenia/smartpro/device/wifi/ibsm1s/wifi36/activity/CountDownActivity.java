/*
 * Lets the user choose an hour, a minute and an on or off action for one channel, stores that
 * choice as a Tuya cloud timer in the group "ibsm1s<chNum>countdown", and mirrors it on screen
 * with a CountDownTimer that drives a round progress view. On create, the activity reads devId and
 * chNum from the intent and fetches that group's timers. The last timer in the list becomes
 * delayTimer, and if it is open, its stored start and end times set the progress total and the
 * seconds left. A null delayTimer means no cloud timer exists, so Start adds one; otherwise Start
 * removes the old timer and then adds the new one. Suspend and Cancel both remove the cloud timer:
 * Suspend leaves the minutes left in the pickers, and Cancel resets the pickers to zero. Whether
 * the progress view is visible decides whether the switch button starts or suspends.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.widget.CountDownRoundProgressView;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.weigan.loopview.LoopView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Countdown screen that switches a channel on or off via a Tuya timer.
 */
public class CountDownActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;  //  back

    private RadioButton rb_on;   //  on / off
    private RadioButton rb_off;  //  on / off

    //  cancel timer, resume or suspend
    private LinearLayout ll_cancel;
    private ImageView iv_cancel;
    private TextView tv_cancel;
    private LinearLayout ll_switch;
    private ImageView iv_switch;
    private TextView tv_switch;

    //  loopView layout for countdown timer
    private LinearLayout loopLayout;
    private LoopView hourView;     //  hour
    private LoopView minView;      //  minute
    private CountDownRoundProgressView progressBar;  //  countdown progressView

    /**
     * Local ticker that mirrors the cloud timer. It is cancelled before a new one starts, on
     * reset, on suspend and on destroy, so an old ticker never keeps driving the views.
     */
    private CountDownTimer delayCountDownTimer;

    private String devId;          //  devId
    private int chNum;             //  select channel1，channel2
    /**
     * Last timer fetched or added for this channel's group. Its id is what removal uses, and null
     * means no cloud timer is known.
     */
    private Timer delayTimer;      //  TuYa timer for each channel


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);

        initView();
        setListener();
        initData();
        // Must run after initData, because the request needs devId and chNum, and the result
        // positions the pickers that initData fills.
        initTimer();  // check by request every time
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.count_down_back);
        rb_on = findViewById(R.id.count_down_rb_on);
        rb_off = findViewById(R.id.count_down_rb_off);

        ll_cancel = findViewById(R.id.count_down_cancel);
        iv_cancel = findViewById(R.id.count_down_cancel_iv);
        tv_cancel = findViewById(R.id.count_down_cancel_tv);
        ll_switch = findViewById(R.id.count_down_switch);
        iv_switch = findViewById(R.id.count_down_switch_iv);
        tv_switch = findViewById(R.id.count_down_switch_tv);

        loopLayout = findViewById(R.id.count_down_LoopGroup);
        hourView = findViewById(R.id.count_down_hour);
        minView = findViewById(R.id.count_down_minute);
        progressBar = findViewById(R.id.iv_count_down_progress);

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_switch.setOnClickListener(this);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // With no chNum extra, channel 1 is used.
        chNum = getIntent().getIntExtra("chNum", 1);

        List<String> hourItems = new ArrayList<>();
        // Items run "00" to "23" in order, so a selected index equals the hour it shows; the
        // minute list below works the same way.
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                hourItems.add("0" + i);
            else
                hourItems.add("" + i);
        }
        hourView.setItems(hourItems);

        List<String> minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                minuteItems.add("0" + i);
            else
                minuteItems.add("" + i);
        }
        minView.setItems(minuteItems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down_back:
                finish();
                break;
            case R.id.count_down_cancel:
                //取消定时
                cancelTimer();
                break;
            case R.id.count_down_switch:
                //点击开始或者暂停
                //如果是开始倒计时  控制开关动作  开始倒计时
                if (progressBar.getVisibility() == View.VISIBLE) {
                    //当前正在倒计时  点击了停止倒计时
                    stopTimer();
                    return;
                }

                // The total is in minutes, so 1 hour 30 gives 90; a total of 0 does nothing. The
                // largest value, 1439, times 60000 still fits in an int.
                int countTime = hourView.getSelectedItem() * 60 + minView.getSelectedItem();
                if (countTime > 0) {
                    //如果当前时间存在
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    long currentTime = System.currentTimeMillis();
                    // The time of day at which the timer fires: 23:50 plus 90 minutes gives 01:20,
                    // and only HH:mm is kept.
                    String end = format.format(new Date(currentTime + countTime * 60 * 1000));
                    //创建一个controlParam
                    Map<String, Object> controlParam = new HashMap<>();
                    // The payload for DP "101" is a hex string: StringUtils.intToHex(chNum, 2),
                    // then a fixed tail that begins with 01 for on or 00 for off. It is turned
                    // into bytes and then Base64. initTimer reverses these steps and compares the
                    // tail to the on pattern.
                    StringBuilder builder = new StringBuilder(StringUtils.intToHex(chNum, 2));
                    if (rb_on.isChecked()) {
                        builder.append("01000000000000000000000000000000000000000000000000");
                    } else {
                        builder.append("00000000000000000000000000000000000000000000000000");
                    }
                    controlParam.put("101", new String(Base64.encodeBase64(HexUtil.hexStringToBytes(builder.toString()))));
                    format = new SimpleDateFormat("HHmmss");
                    // DP "102" is two HHmmss stamps joined together, start then end: starting at
                    // 09:30:00 for 90 minutes gives "093000110000". initTimer reads these back by
                    // position.
                    controlParam.put("102", format.format(System.currentTimeMillis()) + format.format(System.currentTimeMillis() + countTime * 60 * 1000));

                    // Changing an existing timer is done as remove then add, through updateTimer.
                    if (delayTimer == null)
                        addTimer(end, controlParam);
                    else
                        updateTimer(end, controlParam);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the screen in the running state: pickers hidden, progress shown, ticker started, Cancel
     * enabled, the switch showing Suspend, and both radio buttons locked. Both callers set the
     * progress view's total before calling this.
     */
    private void initProgressBar(int timerSecond) {
        //  将loopView队列隐藏掉
        loopLayout.setVisibility(View.INVISIBLE);
        // 显示圆形进度条，并开始倒计时
        progressBar.setVisibility(View.VISIBLE);

        startCountdownTimer(timerSecond);

        ll_cancel.setEnabled(true);
        iv_cancel.setImageResource(R.mipmap.count_down_cancel);
        iv_switch.setImageResource(R.mipmap.count_down_stop);

        tv_cancel.setTextColor(getResources().getColor(R.color.normalBlack));
        tv_switch.setText(getString(R.string.normal_suspend));

        rb_on.setTextColor(getResources().getColor(R.color.grayWordColor1));
        rb_on.setEnabled(false);
        rb_off.setTextColor(getResources().getColor(R.color.grayWordColor1));
        rb_off.setEnabled(false);
    }

    /**
     * Resets to idle with the pickers at 00:00. It runs after Cancel succeeds and from the
     * ticker's onFinish; setCountTime also unlocks the radio buttons.
     */
    private void canTimerView() {
        //  归零  定时器取消了  或者是倒计时结束。都会调用
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        loopLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        setCountTime(0);

        ll_cancel.setEnabled(false);
        iv_cancel.setImageResource(R.mipmap.count_down_cancel_gray);
        iv_switch.setImageResource(R.mipmap.count_down_start);

        tv_cancel.setTextColor(getResources().getColor(R.color.grayWordColor1));
        tv_switch.setText(getString(R.string.normal_start));
    }

    /**
     * Needs a non-null delayTimer, because it reads the timer's HH:mm firing time to work out the
     * minutes left.
     */
    private void stopTimerView() {
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        //计算currentTime与timer.getTime()的差值
        int currentValue;
        int afterConnect;
        int minutes;
        String currentTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
        currentValue = (Integer.valueOf(currentTime.split(":")[0]) * 60 + Integer.valueOf(currentTime.split(":")[1]));
        afterConnect = (Integer.valueOf(delayTimer.getTime().split(":")[0]) * 60 + Integer.valueOf(delayTimer.getTime().split(":")[1]));
        // The firing time wraps past midnight when it is earlier than now. At 23:50 with a firing
        // time of 00:20, the value is 1440 - 1430 + 20 + 1 = 31. At 10:00 with 10:45, it is 46.
        if (afterConnect < currentValue)
            minutes = 24 * 60 - currentValue + afterConnect + 1;
        else
            minutes = afterConnect - currentValue + 1;

        //  暂停后显示剩余的时间
        loopLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // The +1 above and the -1 here cancel out, so the pickers show the plain difference: 30
        // and 45 minutes in the examples.
        setCountTime(minutes - 1);
        ll_cancel.setEnabled(false);
        iv_cancel.setImageResource(R.mipmap.count_down_cancel_gray);
        iv_switch.setImageResource(R.mipmap.count_down_start);
        tv_cancel.setTextColor(getResources().getColor(R.color.grayWordColor1));
        tv_switch.setText(getString(R.string.normal_start));
    }

    /**
     * get timer（every time get）
     * 获取该device的timer
     */
    private void initTimer() {
        // Every call in this activity uses the same group name, so all of them find, add and
        // remove timers for the same channel.
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("ibsm1s" + chNum + "countdown", devId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                // With no timers, the pickers reset to zero and the radio buttons stay usable.
                if (timerTask == null || timerTask.getTimerList() == null || timerTask.getTimerList().size() <= 0) {
                    setCountTime(0);
                    return;
                }
                Log.i("mytag", timerTask.getTimerList().size() + "");
                //得到定时器以后要进行判断
                //获取定时列表
                delayTimer = timerTask.getTimerList().get(timerTask.getTimerList().size() - 1);
                //定时所有开关
                String value = HexUtil.bytesToHexString(Base64.decodeBase64(JSONObject.parseObject(delayTimer.getValue()).get("101").toString().getBytes()));
                //当前通道开关
                String point = value.substring(2);
                //获取定时时间 现阶段仅支持单定时器
                String value2 = JSONObject.parseObject(delayTimer.getValue()).get("102").toString();
                //首先判断通道开关状态
                if ("01000000000000000000000000000000000000000000000000".equals(point)) {
                    //打开状态
                    rb_on.setChecked(true);
                } else {
                    //关闭状态
                    rb_off.setChecked(true);
                }

                if (delayTimer.isOpen()) {
                    int hour, min, sec, time;
                    // Total length from the stored start (chars 0-6) and end (chars 6-12). For
                    // "233000003000", hour = 0 - 23 gives -82800 seconds, and adding a day gives
                    // 3600.
                    hour = Integer.valueOf(value2.substring(6, 8)) - Integer.valueOf(value2.substring(0, 2));
                    min = Integer.valueOf(value2.substring(8, 10)) - Integer.valueOf(value2.substring(2, 4));
                    sec = Integer.valueOf(value2.substring(10, 12)) - Integer.valueOf(value2.substring(4, 6));
                    time = hour * 3600 + min * 60 + sec;
                    if (time < 0) {
                        time += 60 * 60 * 24;
                    }
                    progressBar.setSumTime(time);
                    SimpleDateFormat format = new SimpleDateFormat("HHmmss");
                    String tiem = format.format(System.currentTimeMillis());
                    // Time left is end minus now, with the same wrap: at 23:50:00 with an end of
                    // 00:30:00, the value is -84000 seconds, and adding 86400 gives 2400.
                    hour = Integer.valueOf(value2.substring(6, 8)) - Integer.valueOf(tiem.substring(0, 2));
                    min = Integer.valueOf(value2.substring(8, 10)) - Integer.valueOf(tiem.substring(2, 4));
                    sec = Integer.valueOf(value2.substring(10, 12)) - Integer.valueOf(tiem.substring(4, 6));
                    time = hour * 3600 + min * 60 + sec;
                    if (time < 0) {
                        time = 60 * 60 * 24 + hour * 3600 + min * 60 + sec;
                    }
                    initProgressBar(time);
                } else
                    setCountTime(0);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // If the fetch fails, the error is shown and the screen closes.
                Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 设置时间选择框，默認 0 0
     *
     * @param countMinute count down minuite
     */
    private void setCountTime(int countMinute) {
        // Both lists are ordered from 0, so 95 minutes puts the hour picker at index 1 and the
        // minute picker at index 35. Unlocking the radio buttons here takes the screen out of the
        // running state.
        int hour = countMinute / 60;
        int minute = countMinute % 60;

        hourView.setCurrentPosition(hour);
        minView.setCurrentPosition(minute);

        rb_on.setTextColor(getResources().getColor(R.color.normalBlack));
        rb_on.setEnabled(true);
        rb_off.setTextColor(getResources().getColor(R.color.normalBlack));
        rb_off.setEnabled(true);

    }

    /*
     * 添加定时器（SDK API）
     * controlParam:dps集合,time:定时时间点
     * */
    private void addTimer(String time, Map<String, Object> controlParam) {
        TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask("ibsm1s" + chNum + "countdown", devId, "0000000", controlParam, time, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                // Fetching again after a successful add gets the new timer and its id, which later
                // removal needs.
                getAddTimer();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //添加成功之后获取定时器
    private void getAddTimer() {
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("ibsm1s" + chNum + "countdown", devId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                // The new timer is taken to be the last in the list. Its total comes from the
                // pickers, not from the server: 1 h 30 gives 5400 seconds.
                delayTimer = timerTask.getTimerList().get(timerTask.getTimerList().size() - 1);
                //代表已经添加成功了
                progressBar.setSumTime(hourView.getSelectedItem() * 60 * 60 + minView.getSelectedItem() * 60);
                initProgressBar(hourView.getSelectedItem() * 60 * 60 + minView.getSelectedItem() * 60);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateTimer(String time, Map<String, Object> controlParam) {
        // The add only happens after the old timer is removed; if removal fails, the old timer
        // stays and nothing is added.
        TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("ibsm1s" + chNum + "countdown", devId, delayTimer.getTimerId(), new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                addTimer(time, controlParam);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * to stop count down（delete timer）
     */
    private void stopTimer() {
        // With no known timer, this does nothing.
        if (delayTimer != null) {
            TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("ibsm1s" + chNum + "countdown", devId, delayTimer.getTimerId(), new IResultStatusCallback() {
                @Override
                public void onSuccess() {
                    // stopTimerView reads delayTimer, so it has to run before the field is
                    // cleared.
                    stopTimerView();
                    delayTimer = null;
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //  cancel timer.

    private void cancelTimer() {
        if (delayTimer != null) {
            TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("ibsm1s" + chNum + "countdown", devId, delayTimer.getTimerId(), new IResultStatusCallback() {
                @Override
                public void onSuccess() {
                    canTimerView();
                    // Clearing the field makes the next Start add a new timer instead of replacing
                    // one.
                    delayTimer = null;
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(CountDownActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * to start count down
     *
     * @param time countDown timer
     */
    private void startCountdownTimer(int time) {

        // The progress view gets the seconds left before the ticker starts, and each tick calls
        // onTick on it.
        progressBar.setTime(time);

        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        // The ticker runs for time seconds with one tick per second, then resets the view to idle.
        // delayTimer is not cleared, so the next Start goes through updateTimer.
        delayCountDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.onTick();
            }

            @Override
            public void onFinish() {
                canTimerView();
            }
        }.start();
    }
}
