/*
 * Shows a grid of device types that can be added over Wi-Fi, with five tabs that filter it by
 * type. The adapter is given the same `list` object this activity holds. Each tab click rebuilds
 * that list in place from the full copy in `listAll`, then calls `notifyDataSetChanged` so the
 * grid redraws. `homeId` is read from the launch intent and only handed on to the adapter, which
 * forwards it when a type is tapped.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.wifi.common.adapter.WifiDeviceTypeAdapter;
import com.valbenia.smartpro.config.wifi.common.bean.DevTypeBean;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filter tabs: all, temperature, humidity, temperature plus humidity, and BBQ. After a click,
     * only the clicked tab has the `bg_bluetooth_type` background and white text.
     */
    private TextView allText,tempText,humidityText,tempHumiText,bbqText;
    private GridView typeList;
    private WifiDeviceTypeAdapter adapter;
    private long homeId;
    /**
     * This is the list the adapter shows. Change it in place (clear/addAll) and never reassign it,
     * or the adapter would keep drawing the old object.
     */
    private List<DevTypeBean> list = new ArrayList<>();
    /**
     * Full, unfiltered set of types. It is filled once in `onCreate` and only read after that, as
     * the source for each filter.
     */
    private List<DevTypeBean> listAll =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_device_type);
        allText= (TextView) findViewById(R.id.tv_all_type);
        tempText = (TextView) findViewById(R.id.tv_temp_type);
        humidityText= (TextView) findViewById(R.id.tv_humidity_type);
        tempHumiText= (TextView) findViewById(R.id.tv_temp_humi_type);
        bbqText= (TextView) findViewById(R.id.tv_bbq_type);
        typeList= (GridView) findViewById(R.id.device_type_list);
        // Defaults to 0 when the intent has no `homeId` extra. It is used only to hand on to the
        // adapter.
        homeId=getIntent().getLongExtra("homeId",0);

        // The full set is copied into `listAll` first, so later filtering of `list` never touches
        // it.
        listAll.addAll(WifiConfigUtils.getAllDevTypeList());
        list.clear();
        list.addAll(listAll);
        // Gets the `list` reference itself, not a copy, so later edits to it show after a notify.
        adapter = new  WifiDeviceTypeAdapter(WifiDeviceTypeActivity.this, list,homeId);
        typeList.setAdapter(adapter);

        allText.setOnClickListener(this);
        tempText.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        tempHumiText.setOnClickListener(this);
        bbqText.setOnClickListener(this);
    }

    /**
     * Closes the screen without setting a result.
     */
    public  void  goBack(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each case has the same shape. It highlights the clicked tab, resets the other four to a
        // white background with black text, refills `list`, then notifies the adapter. Unknown ids
        // do nothing.
        switch(view.getId()){
            case R.id.tv_all_type:
                allText.setBackgroundResource(R.drawable.bg_bluetooth_type);
                allText.setTextColor(getResources().getColor(R.color.normalWhite));
                tempText.setBackgroundResource(R.color.normalWhite);
                tempText.setTextColor(getResources().getColor(R.color.normalBlack));
                humidityText.setBackgroundResource(R.color.normalWhite);
                humidityText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempHumiText.setBackgroundResource(R.color.normalWhite);
                tempHumiText.setTextColor(getResources().getColor(R.color.normalBlack));
                bbqText.setBackgroundResource(R.color.normalWhite);
                bbqText.setTextColor(getResources().getColor(R.color.normalBlack));
                // The "all" tab restores every type, in the order of `listAll`.
                list.clear();
                list.addAll(listAll);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_temp_type:
                tempText.setBackgroundResource(R.drawable.bg_bluetooth_type);
                tempText.setTextColor(getResources().getColor(R.color.normalWhite));
                allText.setBackgroundResource(R.color.normalWhite);
                allText.setTextColor(getResources().getColor(R.color.normalBlack));
                humidityText.setBackgroundResource(R.color.normalWhite);
                humidityText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempHumiText.setBackgroundResource(R.color.normalWhite);
                tempHumiText.setTextColor(getResources().getColor(R.color.normalBlack));
                bbqText.setBackgroundResource(R.color.normalWhite);
                bbqText.setTextColor(getResources().getColor(R.color.normalBlack));
                // `changeListType` only edits the list, so the notify right after it is what makes
                // the grid redraw.
                changeListType(WifiConfigUtils.DEV_TYPE_TEMP_CONTROL);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_humidity_type:
                humidityText.setBackgroundResource(R.drawable.bg_bluetooth_type);
                humidityText.setTextColor(getResources().getColor(R.color.normalWhite));
                tempText.setBackgroundResource(R.color.normalWhite);
                tempText.setTextColor(getResources().getColor(R.color.normalBlack));
                allText.setBackgroundResource(R.color.normalWhite);
                allText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempHumiText.setBackgroundResource(R.color.normalWhite);
                tempHumiText.setTextColor(getResources().getColor(R.color.normalBlack));
                bbqText.setBackgroundResource(R.color.normalWhite);
                bbqText.setTextColor(getResources().getColor(R.color.normalBlack));
                changeListType(WifiConfigUtils.DEV_TYPE_HUM_CONTROL);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_temp_humi_type:
                tempHumiText.setBackgroundResource(R.drawable.bg_bluetooth_type);
                tempHumiText.setTextColor(getResources().getColor(R.color.normalWhite));
                allText.setBackgroundResource(R.color.normalWhite);
                allText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempText.setBackgroundResource(R.color.normalWhite);
                tempText.setTextColor(getResources().getColor(R.color.normalBlack));
                humidityText.setBackgroundResource(R.color.normalWhite);
                humidityText.setTextColor(getResources().getColor(R.color.normalBlack));
                bbqText.setBackgroundResource(R.color.normalWhite);
                bbqText.setTextColor(getResources().getColor(R.color.normalBlack));
                changeListType(WifiConfigUtils.DEV_TYPE_TEMP_HUM_CONTROL);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_bbq_type:
                bbqText.setBackgroundResource(R.drawable.bg_bluetooth_type);
                bbqText.setTextColor(getResources().getColor(R.color.normalWhite));
                allText.setBackgroundResource(R.color.normalWhite);
                allText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempText.setBackgroundResource(R.color.normalWhite);
                tempText.setTextColor(getResources().getColor(R.color.normalBlack));
                humidityText.setBackgroundResource(R.color.normalWhite);
                humidityText.setTextColor(getResources().getColor(R.color.normalBlack));
                tempHumiText.setBackgroundResource(R.color.normalWhite);
                tempHumiText.setTextColor(getResources().getColor(R.color.normalBlack));
                changeListType(WifiConfigUtils.DEV_TYPE_BBQ_CONTROL);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    /**
     * Rebuilds `list` with only the entries of `listAll` whose `getType()` equals `type`, keeping
     * their order. For example, types [A, B, A] filtered by A give two entries. With no match the
     * list is empty and the grid shows no cells. The caller must call `notifyDataSetChanged`
     * afterwards.
     */
    private void changeListType(int type){
        list.clear();
        for (int i=0;i<listAll.size();i++){
            if(listAll.get(i).getType()==type){
                list.add(listAll.get(i));
            }
        }
    }
}
