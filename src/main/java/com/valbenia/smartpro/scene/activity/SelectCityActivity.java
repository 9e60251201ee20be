/*
 * Lets the user choose a city for a scene. Two asynchronous SDK lookups start together: one finds
 * the city that best matches the home's coordinates and shows it in the top row, and the other
 * loads every city for the phone's country into the list, ticking the city passed in. Tapping a
 * list row or the top row ends the screen with RESULT_OK and a "placeBean" extra holding the
 * chosen PlaceFacadeBean. The list and placeBeans are filled together in the same order, so a row
 * position also indexes its city bean.
 */
package com.valbenia.smartpro.scene.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.scene.adapter.ValueListAdapter;
import com.valbenia.smartpro.scene.bean.ValueBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {

    private long homeId;
    private TextView currentName;
    private ListView listView;
    private LinearLayout selectLayout;
    /**
     * Display rows, one ValueBean per placeBeans entry at the same index; it stays empty until the
     * city list arrives, so no row can be tapped before placeBeans is set.
     */
    private List<ValueBean> list = new ArrayList<>();
    private ValueListAdapter adapter;//城市列表的
    private List<PlaceFacadeBean> placeBeans;
    private PlaceFacadeBean curPlaceBean;//当前选中的州（如果未选中就是null）
    private PlaceFacadeBean selectPlaceBean;//从城市列表选中的城市
    /**
     * Null until the coordinate lookup succeeds; if the top row is tapped before then, or after
     * that lookup fails, the returned extra is null.
     */
    private PlaceFacadeBean locPlaceBean;//当前选中之前用定位获取的城市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initViews();
        initData();
    }

    private void initViews(){
        currentName = findViewById(R.id.select_city_name);
        listView = findViewById(R.id.select_city_list);
        selectLayout = findViewById(R.id.select_city_layout);
        adapter = new ValueListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ticks only the tapped row and clears all others, so a single tick remains;
                // tapping position 2 ticks row 2 and picks placeBeans.get(2) as the result.
                for(int i = 0; i < list.size(); i++){
                    if(i == position){
                        list.get(i).setCheck(true);
                        selectPlaceBean = placeBeans.get(i);
                    }else{
                        list.get(i).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("placeBean", selectPlaceBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("placeBean", locPlaceBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData(){
        // The fallback is the field's current value, which is 0 on a fresh activity.
        homeId = getIntent().getLongExtra("homeId", homeId);//用来获取当前家庭的homeBean
        curPlaceBean = (PlaceFacadeBean) getIntent().getSerializableExtra("placeBean");//和城市列表比较，相同的城市打勾

        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);//获取当前家庭的homeBean，为了获取经纬度
        // The SDK call takes longitude first, then latitude, both converted to strings.
        TuyaHomeSdk.getSceneManagerInstance().getCityByLatLng(String.valueOf(homeBean.getLon()), String.valueOf(homeBean.getLat()), new ITuyaResultCallback<PlaceFacadeBean>() {
            @Override
            public void onSuccess(PlaceFacadeBean bean) {
                currentName.setText(bean.getCity());//获取当前定位下的城市显示在页面
                locPlaceBean = bean;
            }

            // On failure the top row keeps its layout text and locPlaceBean stays null.
            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });//通过home当时的经纬度获取最佳匹配城市
        // The country code comes from CommonUtils; the result list replaces placeBeans by
        // reference.
        TuyaHomeSdk.getSceneManagerInstance().getCityListByCountryCode(CommonUtils.getCountryCode(this,""),new ITuyaResultCallback<List<PlaceFacadeBean>>() {
            @Override
            public void onSuccess(List<PlaceFacadeBean> result) {
                placeBeans = result;
                // Matching is by city-name equality, so if two cities share the passed name both
                // rows are ticked.
                if(curPlaceBean != null && curPlaceBean.getCity() != null){//如果有传当前选中州就判断和哪个是一样（也就是要有住选中）
                    for(int i = 0; i < result.size(); i++){
                        if(curPlaceBean.getCity().equals(result.get(i).getCity()))
                            list.add(new ValueBean(result.get(i).getCity(), true));
                        else
                            list.add(new ValueBean(result.get(i).getCity(), false));
                    }
                }else{
                    for(int i = 0; i < result.size(); i++){
                        list.add(new ValueBean(result.get(i).getCity(), false));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On failure the list stays empty and placeBeans stays null, so only the top row
                // can return a result.
                Toast.makeText(SelectCityActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });//获取国家当前手机国家的所有城市
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    public void goBack(View view){
        finish();
    }
}
