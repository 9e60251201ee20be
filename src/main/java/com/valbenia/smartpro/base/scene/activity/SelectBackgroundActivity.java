/*
 * Shows a grid of cover images fetched through the SDK's named-API request and returns the URL of
 * the tapped image as "imgUrl" before closing.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.BackgroundAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IRequestCallback;

import java.util.ArrayList;

public class SelectBackgroundActivity extends BaseActivity {

    private GridView bgGrid;
    private BackgroundAdapter adapter;
    /**
     * Given to the adapter at creation and appended to when the request succeeds. A tap reads the
     * URL at the tapped position.
     */
    private ArrayList<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);

        bgGrid = findViewById(R.id.grid_background);
        adapter = new BackgroundAdapter(this,imgs);
        bgGrid.setAdapter(adapter);
        bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("imgUrl",imgs.get(position));
                setResult(RESULT_OK,data);
                finish();
            }
        });

        // The success result is cast to a fastjson JSONArray, and each element is read as a URL
        // string before the adapter is told to redraw. On failure nothing is added and the grid
        // stays empty.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null, new IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONArray jsonArray = (JSONArray) result;
                for (int i = 0; i <jsonArray.size() ; i++) {
                    imgs.add(jsonArray.getString(i));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String error) {

            }
        });
    }

    /**
     * Closes without setting a result, so the caller gets no image.
     */
    public void goBack(View view){
        finish();
    }
}
