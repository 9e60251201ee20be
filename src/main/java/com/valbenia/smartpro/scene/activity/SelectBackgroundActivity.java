/*
 * Fetches a list of scene cover image URLs through a named SDK request, shows them in a grid, and
 * returns the URL the user taps as the "imgUrl" result. The grid adapter is built over the same
 * imgs list that the request callback fills.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.scene.adapter.BackgroundAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IRequestCallback;

import java.util.ArrayList;

public class SelectBackgroundActivity extends BaseActivity {
    private GridView bgGrid;
    private ArrayList<String> imgs = new ArrayList<>();
    private BackgroundAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);
        bgGrid = (GridView) findViewById(R.id.grid_background);
        adapter = new BackgroundAdapter(this, imgs);
        // The grid is shown empty until the request succeeds.
        bgGrid.setAdapter(adapter);

        bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position indexes imgs, the list the adapter displays, so the returned
                // URL matches the tapped cell.
                intent.putExtra("imgUrl", imgs.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // loads the list of scene cover image urls
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null, new IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is read as a fastjson JSONArray of strings; each entry is appended to
                // the list, and the adapter is told to redraw once the loop ends.
                JSONArray jsonArray = (JSONArray) result;
                for (int i = 0; i < jsonArray.size(); i++) {
                    imgs.add(jsonArray.getString(i));
                }
                adapter.notifyDataSetChanged();
            }

            // On failure the grid stays empty and the message is shown.
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Toast.makeText(SelectBackgroundActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
