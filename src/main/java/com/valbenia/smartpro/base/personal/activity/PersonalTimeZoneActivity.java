/*
 * Lists time zone ids from PersonalUtils.getTimeZoneData, filters them as the user types, and
 * sends a tapped id to the SDK's updateTimeZone. It closes on success and shows the error text as
 * a toast on failure. list keeps the full set, while searchList is the filtered view that the
 * adapter displays. Each keystroke rebuilds searchList in place and notifies the adapter, so list
 * positions refer to searchList.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.TimeZoneListAdapter;
import com.valbenia.smartpro.base.personal.utils.PersonalUtils;
import com.valbenia.smartpro.base.personal.view.TimeZoneSearchEditText;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public class PersonalTimeZoneActivity extends BaseActivity {
    //other
    private ArrayList<String> list;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll and
     * never reassigned.
     */
    private ArrayList<String> searchList = new ArrayList<String>();
    private TimeZoneListAdapter adapter;
    private ListView timeZoneList;
    private TimeZoneSearchEditText editText;

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_time_zone);

        //InitViews
        initViews();

        //InitData
        initData();
    }

    /**
     * initViews
     */
    private void initViews(){
        //Other
        timeZoneList = (ListView)findViewById(R.id.time_zone_list);
        editText = (TimeZoneSearchEditText) findViewById(R.id.time_zone_search_edittext);

        //ListView OnItemClickListener
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchList, the list the adapter is showing, so the correct id
                // is used while a filter is active.
                TuyaHomeSdk.getUserInstance().updateTimeZone(searchList.get(position), new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onError(String s, String s1) {
                        Toast.makeText(PersonalTimeZoneActivity.this, s1, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        //EditText TextChangedListener
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchResetData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * initData
     */
    private void initData(){
        list = PersonalUtils.getTimeZoneData(this);
        searchList.clear();
        // searchList starts as a full copy of list, so every zone shows before any search.
        searchList.addAll(list);
        adapter = new TimeZoneListAdapter(this,searchList);
        timeZoneList.setAdapter(adapter);
    }


    /**
     * goBack
     */
    public void goBack(View view){
        finish();
    }


    /**
     * searchResetData
     * @param searchContent
     */
    public void searchResetData(String searchContent){
        searchList.clear();
        // An empty query restores the complete list.
        if (searchContent.equals("")){
            searchList.addAll(list);
        } else {
            for (int i = 0; i < list.size(); i++){
                // Only the part after the last "/" is searched, and the match is case-sensitive.
                // For "Europe/Paris", "Par" matches but "Europe" and "par" do not. An id with no
                // "/" is searched whole.
                String[] tzNames = list.get(i).split("/");
                String tzCityName = tzNames[tzNames.length-1];
                if (tzCityName.contains(searchContent)){
                    searchList.add(list.get(i));
                }
            }
        }
        // The adapter has to be notified after each rebuild, since it reads searchList directly.
        adapter.notifyDataSetChanged();
    }

}
