/*
 * Displays one feedback thread as a chat-style list in which message beans are interleaved with
 * time-header strings. The thread's hdId and hdType come from the launching intent and are reread
 * on each resume before the messages are fetched. The reply button forwards them to the write
 * screen with isAdd false, so the reply lands in this thread and the list reloads when the user
 * comes back.
 */
package com.valbenia.smartpro.personal.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.support.adapter.FeedBackMsgAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 反馈消息列表界面
 */

public class FeedBackMsgActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView writeText;

    private FeedBackMsgAdapter adapter;
    /**
     * Holds both formatted time strings and FeedbackMsgBean objects, in display order.
     */
    private ArrayList<Object> list = new ArrayList<>();

    private String hdId;
    private int hdType;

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

    private void initView() {
        writeText = findViewById(R.id.tv_write_feedback);
        recyclerView = findViewById(R.id.msg_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end keeps short threads anchored at the bottom, next to the newest
        // message.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        adapter = new FeedBackMsgAdapter(this, list);
        recyclerView.setAdapter(adapter);

        writeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackMsgActivity.this, WriteFeedBackActivity.class);
                intent.putExtra("isAdd", false);
                intent.putExtra("hdId", hdId);
                intent.putExtra("hdType", hdType);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取反馈消息列表
     */
    private void initData() {
        hdId = getIntent().getStringExtra("hdId");
        // A missing extra leaves hdType at 0.
        hdType = getIntent().getIntExtra("hdType", 0);
        TuyaHomeSdk.getTuyaFeekback().getFeedbackMsg(hdId, hdType).getMsgList(new ITuyaDataCallback<List<FeedbackMsgBean>>() {
            @Override
            public void onSuccess(List<FeedbackMsgBean> feedbackMsgBeans) {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                list.clear();
                for (int i = 0; i < feedbackMsgBeans.size(); i++) {
                    // The list was just cleared, so this branch runs only for the first message,
                    // which always gets a header.
                    if (list.size() == 0) {
                        // getCtime is in seconds; appending "000" to its digits turns it into
                        // milliseconds for Date.
                        list.add(df.format(new Date(Long.parseLong(feedbackMsgBeans.get(i).getCtime() + "000"))));
                        list.add(feedbackMsgBeans.get(i));
                    } else {
                        // A new header is inserted when more than 180 seconds have passed since
                        // the previous message. Ctimes 1000 then 1200 differ by 200 and get a
                        // header, while 1000 then 1150 differ by 150 and share the earlier one.
                        if (feedbackMsgBeans.get(i).getCtime() - feedbackMsgBeans.get(i-1).getCtime() > 3 * 60) {
                            list.add(df.format(new Date(Long.parseLong(feedbackMsgBeans.get(i).getCtime() + "000"))));
                            list.add(feedbackMsgBeans.get(i));
                        } else {
                            list.add(feedbackMsgBeans.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Jumps to the last entry so the newest message is visible.
                recyclerView.scrollToPosition(list.size() - 1);
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(FeedBackMsgActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
