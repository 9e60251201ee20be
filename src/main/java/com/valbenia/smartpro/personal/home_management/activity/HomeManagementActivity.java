/*
 * Lists the user's homes and opens the settings screen for the one tapped. The list is fetched
 * again on every onResume and redrawn by initHomeList. phoneNum, read once in onCreate, is passed
 * on to each settings screen so that screen can find the user's own member entry.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

import java.util.List;

public class HomeManagementActivity extends BaseActivity {
    private LinearLayout home_container;
    private RelativeLayout add_layout;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_management);
        phoneNum = getIntent().getStringExtra("phoneNum");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows a home added through HomeManageAddHomeActivity when the user
        // comes back.
        initData();
    }

    private void initView(){
        home_container = (LinearLayout) findViewById(R.id.home_container);
        add_layout = (RelativeLayout) findViewById(R.id.home_management_add_home);
        add_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(HomeManagementActivity.this,HomeManageAddHomeActivity.class));
            }
        });
    }

    private void initData(){
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                initHomeList(list);
            }

            // On failure the rows from the previous load stay on screen.
            @Override
            public void onError(String s, String s1) {

            }
        });
    }

    private void initHomeList(List<HomeBean> list){
        // Clearing first keeps rows from an earlier load from being duplicated.
        home_container.removeAllViews();
        for(int i=0;i<list.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_home_list,null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_management_item);
            TextView nameText =(TextView) view.findViewById(R.id.home_name);
            // Copied into a final local so each row's listener opens its own home.
            final long homeId = list.get(i).getHomeId();
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeManagementActivity.this,HomeManageSettingActivity.class);
                    intent.putExtra("homeId",homeId);
                    intent.putExtra("phoneNum",phoneNum);
                    startActivity(intent);
                }
            });
            nameText.setText(list.get(i).getName());
            home_container.addView(view);
        }
    }

    public void goBack(View view){
        this.finish();
    }
}
