/*
 * Shows the user's submitted feedback threads in a list, refetching them from the Tuya feedback
 * manager on every resume so threads added elsewhere appear on return. The add button opens the
 * type picker, and tapping a row opens that thread's messages, identified by its hdId and hdType.
 */
package com.valbenia.smartpro.personal.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.support.adapter.FeedBackAadapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈列表界面
 */

public class FeedBackActivity extends BaseActivity {

    private ListView listView;
    private TextView addText;
    private FeedBackAadapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    private List<FeedbackBean> beans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initViews() {
        listView = findViewById(R.id.feedback_list);
        addText = findViewById(R.id.add_feedback);
        adapter = new FeedBackAadapter(this, beans);
        listView.setAdapter(adapter);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedBackActivity.this, FeedBackTypeActivity.class));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedBackActivity.this, FeedBackMsgActivity.class);
                // The position indexes beans directly, which holds because the adapter is built
                // over this same list.
                intent.putExtra("hdId", beans.get(position).getHdId());
                intent.putExtra("hdType", beans.get(position).getHdType());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取反馈列表
     */
    private void initData() {
        // Runs on each onResume. The whole list is replaced by the server result each time, so
        // repeated resumes do not duplicate rows.
        TuyaHomeSdk.getTuyaFeekback().getFeedbackManager().getFeedbackList(new ITuyaDataCallback<List<FeedbackBean>>() {
            @Override
            public void onSuccess(List<FeedbackBean> feedbackBeans) {
                beans.clear();
                beans.addAll(feedbackBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s, String s1) {
                // The second error string is shown as the toast text; the first is unused.
                Toast.makeText(FeedBackActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void goBack(View view) {
        finish();
    }
}
