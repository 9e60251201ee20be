/*
 * Lets the user pick a feedback category by fetching the grouped types from the Tuya feedback
 * manager and flattening them into one list for the adapter. Loading happens once, in onCreate,
 * after the adapter is attached.
 */
package com.valbenia.smartpro.personal.support.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.support.adapter.FeedBackTypeAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈类型选择界面
 */

public class FeedBackTypeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FeedBackTypeAdapter adapter;
    /**
     * Mixes each group's type value with that group's entries; the adapter receives this same
     * list.
     */
    private ArrayList<Object> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_type);

        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list_feedback_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedBackTypeAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取反馈类型列表
     */
    private void initData() {
        TuyaHomeSdk.getTuyaFeekback().getFeedbackManager().getFeedbackType(new ITuyaDataCallback<List<FeedbackTypeRespBean>>() {
            @Override
            public void onSuccess(List<FeedbackTypeRespBean> feedbackTypeRespBeans) {
                // Each group contributes its type followed by its entries, so two groups of two
                // and one items give five rows: typeA, a1, a2, typeB, b1. Rows are appended
                // without clearing, which relies on this running once per activity instance.
                for (int i = 0; i < feedbackTypeRespBeans.size(); i++) {
                    list.add(feedbackTypeRespBeans.get(i).getType());
                    for (int j = 0; j < feedbackTypeRespBeans.get(i).getList().size(); j++) {
                        list.add(feedbackTypeRespBeans.get(i).getList().get(j));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s, String s1) {
                // Shows the second error string; the list stays empty.
                Toast.makeText(FeedBackTypeActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
