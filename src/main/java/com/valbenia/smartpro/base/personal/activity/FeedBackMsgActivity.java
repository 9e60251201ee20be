/*
 * Shows the messages of one feedback thread, newest at the bottom, and opens WriteFeedBackActivity
 * to reply. On each onResume it reads the thread id and type from the intent and fetches the
 * messages. It then rebuilds a mixed list of String time headers and message beans for the
 * adapter. The reply button uses the same id and type fields, which are already set by the time
 * the user taps.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.FeedBackMsgAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedBackMsgActivity extends BaseActivity {

    private TextView writeText;
    private RecyclerView recyclerView;
    private FeedBackMsgAdapter adapter;

    /**
     * Filled in initData from the launching intent. The reply click listener reads these fields at
     * tap time, not when it is created.
     */
    private String hdId;
    private int hdType;

    private ArrayList<Object> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_msg);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView(){
        writeText = findViewById(R.id.tv_write_feedback);
        recyclerView = findViewById(R.id.msg_list);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // With stackFromEnd the items fill from the bottom, so a short thread sits just above the
        // write button like a chat.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        adapter = new FeedBackMsgAdapter(this, list);
        recyclerView.setAdapter(adapter);


        writeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackMsgActivity.this, WriteFeedBackActivity.class);
                // "isAdd" false, with the thread id and type, marks the reply as part of this
                // thread.
                intent.putExtra("isAdd", false);
                intent.putExtra("hdId", hdId);
                intent.putExtra("hdType", hdType);
                startActivity(intent);
            }
        });
    }
    private void initData(){
        hdId = getIntent().getStringExtra("hdId");
        hdType = getIntent().getIntExtra("hdType", 0);
        TuyaHomeSdk.getTuyaFeekback().getFeedbackMsg(hdId, hdType).getMsgList(new ITuyaDataCallback<List<FeedbackMsgBean>>() {
            @Override
            public void onSuccess(List<FeedbackMsgBean> result) {
                // Builds a new formatter on each result, and the header shows month, day and time
                // without a year.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                list.clear();
                for(int i = 0; i < result.size(); i++) {
                    // insert a time header before the first message and after gaps over 180 seconds
                    if(list.size() == 0) {
                        // getCtime is in seconds; appending "000" to its digits multiplies by 1000
                        // to give milliseconds. For example, 5 becomes "5000" and then 5000 ms.
                        list.add(format.format(new Date(Long.parseLong(result.get(i).getCtime() + "000"))));
                        list.add(result.get(i));
                    } else if(result.get(i).getCtime() - result.get(i-1).getCtime() > 180) {
                        list.add(format.format(new Date(Long.parseLong(result.get(i).getCtime() + "000"))));
                        list.add(result.get(i));
                    } else {
                        list.add(result.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // Jumps to the last entry so the newest message shows. With an empty result this
                // asks for position -1.
                recyclerView.scrollToPosition(list.size() -1);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(FeedBackMsgActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
