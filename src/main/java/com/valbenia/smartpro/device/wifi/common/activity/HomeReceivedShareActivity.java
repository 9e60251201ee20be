/*
 * Shows the people who have shared devices with the current account and opens the details of one
 * when it is tapped. The adapter reads sharedUserInfoBeans, which onResume replaces with a fresh
 * query result each time the screen comes forward. Tapping a row passes that entry's member id to
 * SharingDetailsActivity, where the remark name can be changed.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeReceivedShareActivity extends BaseActivity {
    /**
     * Filled only in onResume. The adapter's count and rows come straight from this list, so it is
     * cleared and refilled in place.
     */
    private List<SharedUserInfoBean> sharedUserInfoBeans = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_received_share);
        ListView listView = findViewById(R.id.received_share_list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return sharedUserInfoBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return sharedUserInfoBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row shows only the sharer's remark name.
                View view = LayoutInflater.from(HomeReceivedShareActivity.this).inflate(R.layout.item_home_received_share, null);
                TextView nameTv = view.findViewById(R.id.tv_share_name);
                nameTv.setText(sharedUserInfoBeans.get(position).getRemarkName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(HomeReceivedShareActivity.this, SharingDetailsActivity.class);
                // The member id keys the detail query in SharingDetailsActivity, which reads it as
                // a long with 0 as its default.
                intent.putExtra("memberId",sharedUserInfoBeans.get(position).getMemeberId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the query runs on each resume rather than once in onCreate, the list is
        // requested again after returning from the details screen.
        TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess(List<SharedUserInfoBean> results) {
                sharedUserInfoBeans.clear();
                sharedUserInfoBeans.addAll(results);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void goBack(View view) {
        finish();
    }
}
