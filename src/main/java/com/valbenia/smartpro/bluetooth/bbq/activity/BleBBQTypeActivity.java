/*
 * Shows a tabbed grid of device models to add, where each tab swaps which preset list the grid
 * displays. onCreate fills the per-tab lists with fixed DeviceBean entries and hands one shared
 * list to DeviceTypeAdapter. onClick refills that same list in place, notifies the adapter and
 * restyles the five tab labels so only the tapped one looks selected. Picking a model is handled
 * in the adapter, which starts the next screen and finishes this activity.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.bean.DeviceBean;
import com.valbenia.smartpro.bluetooth.bbq.adapter.DeviceTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BleBBQTypeActivity extends BaseActivity implements View.OnClickListener {

    private TextView allText;
    private TextView tempText;
    private TextView humidityText;
    private TextView tempHumiText;
    private TextView bbqText;
    private GridView typeList;
    private DeviceTypeAdapter adapter;
    /**
     * Backing list shared with the adapter, which keeps this reference: tabs must change its
     * contents with clear and addAll rather than assign a new list, or the grid would go on
     * showing the old items.
     */
    private List<DeviceBean> list = new ArrayList<>();
    /**
     * Preset entries per tab, copied into list when their tab is tapped and never given to the
     * adapter directly.
     */
    private List<DeviceBean> listAll = new ArrayList<>();
    private List<DeviceBean> listTemp = new ArrayList<>();
    private List<DeviceBean> listHumi = new ArrayList<>();
    private List<DeviceBean> listTempHumi = new ArrayList<>();
    private List<DeviceBean> listBbq = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_type);

        allText = findViewById(R.id.tv_all_type);
        tempText = findViewById(R.id.tv_temp_type);
        humidityText = findViewById(R.id.tv_humidity_type);
        tempHumiText = findViewById(R.id.tv_temp_humi_type);
        bbqText = findViewById(R.id.tv_bbq_type);
        typeList = findViewById(R.id.device_type_list);

        // The first argument is the type code DeviceTypeAdapter reads to choose the icon and next
        // screen: 1, 2, 4 and 6 lead to the thermometer setup notice, 3 to the smoker flow.
        // Insertion order is grid order, so the smoker cell comes last.
        listAll.add(new DeviceBean(1, "BG-BT1X"));
        listAll.add(new DeviceBean(2, "IBT-2X"));
        listAll.add(new DeviceBean(4, "IBT-4X"));
        listAll.add(new DeviceBean(6, "IBT-6X"));
        listAll.add(new DeviceBean(3, "Smoker"));

        listTemp.add(new DeviceBean(1, "BG-BT1X"));
        listTemp.add(new DeviceBean(2, "IBT-2X"));
        listTemp.add(new DeviceBean(4, "IBT-4X"));
        listTemp.add(new DeviceBean(6, "IBT-6X"));
        listTemp.add(new DeviceBean(3, "Smoker"));

        // The BBQ tab holds the grill thermometers and the smoker, the same entries again.
        listBbq.add(new DeviceBean(1, "BG-BT1X"));
        listBbq.add(new DeviceBean(2, "IBT-2X"));
        listBbq.add(new DeviceBean(4, "IBT-4X"));
        listBbq.add(new DeviceBean(6, "IBT-6X"));
        listBbq.add(new DeviceBean(3, "Smoker"));

        // The grid opens with the All tab's entries before any tab is tapped.
        list.clear();
        list.addAll(listAll);
        adapter = new DeviceTypeAdapter(BleBBQTypeActivity.this, list);
        typeList.setAdapter(adapter);

        // One listener, this activity, serves all five tabs; onClick tells them apart by view id.
        allText.setOnClickListener(this);
        tempText.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        tempHumiText.setOnClickListener(this);
        bbqText.setOnClickListener(this);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Each case follows the same three steps. It gives the tapped tab the bg_bluetooth_type
     * drawable and white text, resets the other four to a white background with black text, and
     * replaces list's contents with that tab's preset list. A new tab needs its own case and must
     * also be reset in every other case, or two tabs could look selected at once. Clicks from
     * views matching no case change nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                list.clear();
                list.addAll(listAll);
                // Needed because the adapter's list was changed in place; without it the grid
                // keeps drawing the previous tab's cells.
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
                list.clear();
                list.addAll(listTemp);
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
                list.clear();
                list.addAll(listHumi);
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
                list.clear();
                list.addAll(listTempHumi);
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
                list.clear();
                list.addAll(listBbq);
                adapter.notifyDataSetChanged();
                 break;
        }
    }
}
