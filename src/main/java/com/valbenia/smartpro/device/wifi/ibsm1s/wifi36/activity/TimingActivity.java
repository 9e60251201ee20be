/*
 * Lists the scheduled timers of one device channel and lets the user open, add or toggle them. The
 * list is refetched from the TuyaHomeSdk timer manager in every onResume, so changes made in
 * TimerSettingActivity appear on return. Item clicks open TimerSettingActivity with the timer's id
 * (edit mode), and the add button opens it without one (create mode). Switch toggles update the
 * status on the server and then patch the local list.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.adapter.TimerListAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.List;

public class TimingActivity extends BaseActivity implements View.OnClickListener, TimerListAdapter.TimerClickListener {
    private ImageView iv_back;
    private ImageView addImage;
    private RecyclerView recyclerView;
    /**
     * This same list object is handed to TimerListAdapter. It must only be changed in place
     * (clear, addAll, setStatus) followed by notifyDataSetChanged; replacing the reference would
     * leave the adapter showing the old list.
     */
    private List<Timer> timerList = new ArrayList<>();
    private TimerListAdapter adapter;
    private String devId;
    private int chNum;
    /**
     * devId and chNum are read before initView and are then forwarded to every launched screen and
     * timer call. chNum defaults to 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum",1);
        initView();
    }

    /**
     * Reloading here rather than in onCreate means the list also refreshes after returning from an
     * add, edit or delete.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initTimer();
    }

    private void initView() {
        iv_back = findViewById(R.id.timing_back);
        addImage = findViewById(R.id.timing_add);
        recyclerView = findViewById(R.id.timing_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimerListAdapter(this,timerList,this);
        recyclerView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        addImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No timerId is put in the intent, so TimerSettingActivity opens in create mode.
            case R.id.timing_add:
                Intent intent = new Intent(this, TimerSettingActivity.class);
                intent.putExtra("devId",devId);
                intent.putExtra("chNum",chNum);
                startActivity(intent);
                break;
            case R.id.timing_back:
                finish();
                break;
            default:
                break;
        }
    }
    //初始化定时器
    private void initTimer() {
        // The task name is "ibsm1s" + chNum + "timing"; for example, chNum 3 gives
        // "ibsm1s3timing", matching the name TimerSettingActivity writes to.
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("ibsm1s"+chNum+"timing", devId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                // Clears the list before adding so that repeated onResume calls don't duplicate
                // entries. A null task or timer list leaves the list empty.
                timerList.clear();
                if(timerTask != null && timerTask.getTimerList() != null){
                    timerList.addAll(timerTask.getTimerList());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }

    @Override
    public void onTimerItemClick(String timerId) {
        Intent intent = new Intent(this, TimerSettingActivity.class);
        intent.putExtra("devId",devId);
        intent.putExtra("chNum",chNum);
        intent.putExtra("timerId",timerId);
        startActivity(intent);
    }

    @Override
    public void onTimerSwitch(final String timerId, final boolean isOpen) {
        // Sends the new enabled state for one timer. Only after success is the matching entry's
        // status set locally to 1 (on) or 0 (off), which avoids refetching the whole task.
        TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask("ibsm1s"+chNum+"timing", devId, timerId, isOpen, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                for(int i = 0;i<timerList.size();i++){
                    if(timerList.get(i).getTimerId().equals(timerId)){
                        if(isOpen){
                            timerList.get(i).setStatus(1);
                        }else{
                            timerList.get(i).setStatus(0);
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }
}
