/*
 * Shows a searchable list of time zone IDs read from app assets and sends the tapped one to the
 * Tuya user account through updateTimeZone. On success the screen closes; on failure the error
 * text appears in a toast. The full list stays as loaded, while searchList is the filtered copy
 * shared with the adapter. Each keystroke refills searchList in place and notifies the adapter, so
 * list positions always refer to searchList.
 */
package com.valbenia.smartpro.personal.personal_info.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.personal_info.utils.PersonalUtils;
import com.valbenia.smartpro.personal.personal_info.view.TimeZoneSearchEditText;
import com.valbenia.smartpro.personal.support.adapter.TimeZoneListAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public class PersonalTimeZoneActivity extends BaseActivity{

    private ListView timeZoneList;
    private TimeZoneSearchEditText editText;
    private ArrayList<String> list;
    private TimeZoneListAdapter adapter;
    /**
     * The adapter is given this same instance, so it must be cleared and refilled rather than
     * reassigned, or the list would stop reflecting searches.
     */
    private ArrayList<String> searchList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_time_zone);
        // Views must be found first, because initData sets the adapter on timeZoneList.
        initViews();
        initData();
    }

    private void initViews(){
        timeZoneList=findViewById(R.id.time_zone_list);
        editText=findViewById(R.id.time_zone_search_edittext);
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the newly selected time zone
                String newTimeZone=searchList.get(position);

                TuyaHomeSdk.getUserInstance().updateTimeZone(newTimeZone, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(PersonalTimeZoneActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                    finish();
                    }
                });
            }
        });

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

    private void initData(){
        list=PersonalUtils.getTimeZoneData(this);
        searchList.clear();
        searchList.addAll(list);
        adapter=new TimeZoneListAdapter(this,searchList);
        timeZoneList.setAdapter(adapter);
    }

    public void goBack(View view){
        finish();
    }

    public void searchResetData(String queryText){
        searchList.clear();
        // An empty query, for example after deleting the last character, restores every loaded ID.
        if(queryText.equals("")){
            searchList.addAll(list);
        }else {
            for (int i=0;i<list.size();i++){
                // Case-insensitive substring match, so a query of "par" keeps an entry such as
                // "Europe/Paris".
                if(list.get(i).toUpperCase().contains(queryText.toUpperCase())){
                    searchList.add(list.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
