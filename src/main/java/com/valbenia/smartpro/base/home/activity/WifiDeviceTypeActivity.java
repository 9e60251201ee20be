/*
 * Shows a grid of Wi-Fi product ids that can be added to a home, filtered by five category tabs.
 * onCreate fills one fixed source list per tab, copies the full set into the shared list, and
 * hands that same list object to a DeviceTypeAdapter together with the homeId from the launching
 * intent. Each tab tap in onClick restyles all five labels so only the tapped one is highlighted,
 * then refills the shared list in place and notifies the adapter. The adapter keeps a reference to
 * list, not its own copy, so list has to be cleared and refilled, never reassigned, for the grid
 * to follow the selected tab.
 */
package com.valbenia.smartpro.base.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.home.adapter.DeviceTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for all five tab labels, so a single onClick handles
 * every tab switch.
 */
public class WifiDeviceTypeActivity extends BaseActivity implements View.OnClickListener{

    private TextView allText;
    private TextView tempText;
    private TextView humidityText;
    private TextView tempHumiText;
    private TextView bbqText;
    private GridView typeList;
    private DeviceTypeAdapter adapter;

    /**
     * Backing list shared with the adapter; it holds the ids of whichever tab was chosen last and
     * starts out with the full set.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Source lists for each tab, copied into list when a tab is chosen; none of them is modified
     * after onCreate.
     */
    private List<String> listAll = new ArrayList<>();
    private List<String> listTemp = new ArrayList<>();
    private List<String> listHumi = new ArrayList<>();
    private List<String> listTempHumi = new ArrayList<>();
    private List<String> listBbq = new ArrayList<>();

    /**
     * Home the chosen device will be added to; it is read from the "homeId" extra, defaulting to 0
     * when the extra is absent, and passed to the adapter for each tile's launch intent.
     */
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_type);
        allText=(TextView)findViewById(R.id.tv_all_type);
        tempText=(TextView)findViewById(R.id.tv_temp_type);
        humidityText=(TextView)findViewById(R.id.tv_humidity_type);
        tempHumiText=(TextView)findViewById(R.id.tv_temp_humi_type);
        bbqText=(TextView)findViewById(R.id.tv_bbq_type);
        typeList=(GridView)findViewById(R.id.device_type_list);
        homeId=getIntent().getLongExtra("homeId",0);

        // Product ids per device category
        listAll.add("B0eP8qYAdpUo4yR9");
        // Some ids belong to several tabs: the id added last to listAll is also in listTemp and
        // listBbq, so it shows under three tabs.
        listAll.add("4z76Qk33lP8y83Cc");
        listAll.add("8nywkxzmyzs68k4t");
        listAll.add("fsx7n1iydrbb0awa");
        listAll.add("x6oarivkdgru1upf");
        listAll.add("uhfbevmti9jwoymb");
        listAll.add("s6xz314im2e1glep");

        // listTemp is listAll without the two ids that go only to the combined tab and the BBQ
        // tab, leaving five of the seven.
        listTemp.add("B0eP8qYAdpUo4yR9");
        listTemp.add("4z76Qk33lP8y83Cc");
        listTemp.add("8nywkxzmyzs68k4t");
        listTemp.add("fsx7n1iydrbb0awa");
        listTemp.add("s6xz314im2e1glep");

        listTempHumi.add("uhfbevmti9jwoymb");

        listBbq.add("x6oarivkdgru1upf");
        listBbq.add("s6xz314im2e1glep");

        list.clear();
        list.addAll(listAll);
        // The adapter is built after list is filled and keeps this same list object, so the clear
        // and addAll calls in onClick change what the grid shows.
        adapter=new DeviceTypeAdapter(this,list,homeId);
        typeList.setAdapter(adapter);

        // Listeners are attached last, once the adapter exists, because every onClick branch calls
        // adapter.notifyDataSetChanged.
        allText.setOnClickListener(this);
        tempText.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        tempHumiText.setOnClickListener(this);
        bbqText.setOnClickListener(this);
    }

    /**
     * Public and taking a single View, the form a layout's android:onClick attribute can bind to;
     * it only closes the screen.
     */
    public void goBack(View view){
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each case repeats the same three steps for its own tab: give the tapped label the
        // bg_bluetooth_type drawable and white text, reset the other four labels to a white
        // background with black text, then swap the list contents and refresh the grid. A new tab
        // therefore needs a reset line in every case. A view id matching no case changes nothing.
        switch (view.getId()){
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

                // Clearing and then adding keeps the adapter's reference valid; for example,
                // tapping the temperature tab leaves list with five ids, and the adapter's
                // getCount then returns 5.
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
