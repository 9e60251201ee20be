/*
 * Lists the user's feedback threads and opens one to read, or opens the type picker to start a new
 * one. The list is fetched from the SDK's feedback manager on every onResume. Threads added
 * elsewhere therefore show up when the user returns. The adapter shares the beans list, so the
 * list is updated in place.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.FeedBackAadapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    /**
     * The same list instance is given to the adapter. Replacing the field instead of changing its
     * contents would leave the adapter showing stale data.
     */
    private List<FeedbackBean> beans = new ArrayList<>();

    private TextView addText;
    private ListView listView;
    private FeedBackAadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate refreshes the list each time the screen comes
        // back into view.
        initData();
    }

    private void initViews(){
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
                // FeedBackMsgActivity reads these "hdId" and "hdType" keys to load the thread's
                // messages.
                intent.putExtra("hdId", beans.get(position).getHdId());
                intent.putExtra("hdType", beans.get(position).getHdType());
                startActivity(intent);
            }
        });


    }

    private void initData(){
        TuyaHomeSdk.getTuyaFeekback().getFeedbackManager().getFeedbackList(new ITuyaDataCallback<List<FeedbackBean>>() {
            @Override
            public void onSuccess(List<FeedbackBean> result) {
                // Clearing first stops entries from an earlier load from being duplicated;
                // notifyDataSetChanged then redraws from the shared list.
                beans.clear();
                beans.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(FeedBackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
