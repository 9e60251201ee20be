/*
 * Alarm screen opened by Ipt2chActivity. It plays a looping sound from onCreate until onDestroy,
 * lists the codes from the "alarmList" extra and sizes its dialog to the number of alarms. The
 * clear button returns RESULT_OK, which makes the caller stop opening alarm screens.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.ipt2ch.adapter.IptAlarmAdapter;

import java.util.ArrayList;

public class Ipt2chAlarmActivity extends BaseActivity {

    private RelativeLayout alarm_dialog;
    private ListView listView;
    private TextView alarmClear;
    private ArrayList<Integer> alarmList;
    private IptAlarmAdapter adapter;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipt2ch_alarm);

        // Started before the views are set up, and looped until onDestroy stops and releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initView(){
        alarm_dialog = findViewById(R.id.ipt_alarm_dialog);
        listView = findViewById(R.id.ipt_alarm_listview);
        alarmClear = findViewById(R.id.ipt_alarm_clear);

        // Can be null if the extra is absent; setListHeight checks for that.
        alarmList = getIntent().getIntegerArrayListExtra("alarmList");
        adapter = new IptAlarmAdapter(this,alarmList);
        listView.setAdapter(adapter);
        alarmClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result reaches Ipt2chActivity.onActivityResult under its request code.
                Ipt2chAlarmActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        setListHeight();
    }

    private void setListHeight(){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int heightpx = metrics.heightPixels;
        // Cap at 60% of the screen height, e.g. 2000 px gives 1200 px.
        int height1 = (int) (heightpx * 0.6);

        //dialog大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)alarm_dialog.getLayoutParams();
        // With a null or empty list, the dialog keeps the height from its layout.
        if (alarmList != null && alarmList.size() != 0){
            // Each alarm adds 200 dp plus 10 dp, on top of a fixed 60 dp, converted with dip2px.
            // For example, 2 alarms give 2 × 200 dp plus 80 dp, and the result is capped at
            // height1.
            int num = alarmList.size() * CommonUtils.dip2px(this,200) + CommonUtils.dip2px(this,alarmList.size() * 10 + 60);
            if (num > height1){
                layoutParams.height = height1;
            }else{
                layoutParams.height = num;
            }
        }
        alarm_dialog.setLayoutParams(layoutParams);
    }
}
