/*
 * Shows the catalogue of Bluetooth device models as a grid split into five category tabs, and is
 * the first screen of adding a device. onCreate fills the per-tab source lists, copies the All tab
 * into the one list the grid adapter shows, and registers this activity as the click listener of
 * every tab. A tab click redraws all five tab labels so only the clicked one looks selected, then
 * swaps that tab's devices into the shown list and tells the adapter to refresh. Choosing a device
 * happens in BleDeviceTypeAdapter, which opens the next setup screen and closes this one.
 */
package com.valbenia.smartpro.config.ble.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.ble.common.adapter.BleDeviceTypeAdapter;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels, one per category; after any click exactly one of them has the selected drawable
     * and white text, and the other four have a white background and black text.
     */
    private TextView allText, tempText, humidityText, tempHumiText, bbqText;
    private GridView typeList;
    private BleDeviceTypeAdapter adapter;
    /**
     * The only list the adapter ever sees. Switching tabs replaces its contents in place, so it
     * must stay the same object that was passed to the adapter's constructor.
     */
    private List<BleDeviceBean> list = new ArrayList<>();
    /**
     * Per-tab sources. They are copied into list and never handed to the adapter, so clearing list
     * on a tab switch leaves them intact.
     */
    private List<BleDeviceBean> listAll = new ArrayList<>();
    private List<BleDeviceBean> listTemp = new ArrayList<>();
    private List<BleDeviceBean> listHumi = new ArrayList<>();
    private List<BleDeviceBean> listTempHumi = new ArrayList<>();
    private List<BleDeviceBean> listBbq = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_type);

        allText = (TextView) findViewById(R.id.tv_all_type);
        tempText = (TextView) findViewById(R.id.tv_temp_type);
        humidityText = (TextView) findViewById(R.id.tv_humidity_type);
        tempHumiText = (TextView) findViewById(R.id.tv_temp_humi_type);
        bbqText = (TextView) findViewById(R.id.tv_bbq_type);
        typeList = (GridView) findViewById(R.id.device_type_list);

        listAll.add(new BleDeviceBean("BBQ", 1, "BG-BT1X"));
        listAll.add(new BleDeviceBean("Smoker", 3, "ISC-007BW"));

        listTemp.add(new BleDeviceBean("BBQ", 1, "BG-BT1X"));
        listTemp.add(new BleDeviceBean("Smoker", 3, "ISC-007BW"));

        // The BBQ tab holds the grill thermometer and the smoker too.
        listBbq.add(new BleDeviceBean("BBQ", 1, "BG-BT1X"));
        listBbq.add(new BleDeviceBean("Smoker", 3, "ISC-007BW"));

        // Starts the grid on the All tab's devices. Copying rather than assigning keeps listAll
        // intact when a later tab switch clears list.
        list.clear();
        list.addAll(listAll);

        // The adapter keeps this list reference and does not copy it, which is why every tab
        // switch can refresh the grid with clear, addAll and notifyDataSetChanged.
        adapter = new BleDeviceTypeAdapter(BleDeviceTypeActivity.this, list);
        typeList.setAdapter(adapter);

        allText.setOnClickListener(this);
        tempText.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        tempHumiText.setOnClickListener(this);
        bbqText.setOnClickListener(this);
    }

    /**
     * Public and takes a View, the signature an android:onClick attribute in a layout needs; it
     * closes the screen without choosing a device.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every branch follows the same steps: highlight the clicked tab, un-highlight the other
        // four, then load that tab's source list. A new tab must be added to all five branches, or
        // a stale highlight stays on screen.
        switch (view.getId()) {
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

                // Clears before adding so that devices from the previously shown tab don't pile
                // up; notifyDataSetChanged makes the GridView read the new count and rows.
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

                list.clear();
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                break;
            // This tab and the next load lists that nothing in this class fills, so they show an
            // empty grid.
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
            // The BBQ tab shows the same two devices as the temperature tab, because listBbq and
            // listTemp were filled with the same entries in onCreate.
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
