/*
 * Loads the feedback categories once and shows them as one flat list, with each type heading
 * followed by its items. The adapter gets the same list instance, so filling it in the callback
 * and calling notifyDataSetChanged is enough to update the view.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.FeedBackTypeAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeRespBean;

import java.util.ArrayList;
import java.util.List;

public class FeedBackTypeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Holds type headings and their items mixed in one list, in display order.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private FeedBackTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_type);

        initViews();
        // Loaded only from onCreate, so the list is filled once per activity instance and is not
        // cleared first.
        initData();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.list_feedback_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedBackTypeAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    private void initData(){
        TuyaHomeSdk.getTuyaFeekback().getFeedbackManager().getFeedbackType(new ITuyaDataCallback<List<FeedbackTypeRespBean>>() {
            @Override
            public void onSuccess(List<FeedbackTypeRespBean> result) {

                // Flattens the grouped result. Two types with 2 and 1 items give 5 entries:
                // heading, item, item, heading, item.
                for(int i = 0; i < result.size(); i++){
                    list.add(result.get(i).getType());
                    for (int j = 0; j < result.get(i).getList().size(); j++){
                        list.add(result.get(i).getList().get(j));
                    }
                }

                // One full refresh after every group is added, not one per inserted entry.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(FeedBackTypeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void goBack(View view) {
        finish();
    }


}
