/*
 * Sets or removes one numbered timer. Three cyclic wheels pick hours, minutes and seconds, and a
 * text field holds a remark, with its length shown against 200. Both buttons overwrite one
 * SharedPreferences entry. The entry's key joins the user id and device id, or else a device
 * address, with the timer number and "clock". The stored value is a one-entry JSON map from the
 * HHMMSS string to the remark. The result intent tells the caller whether the timer was removed
 * and which number it was; after a set, it also carries the time string and the remark.
 */
package com.valbenia.smartpro.wifi.bbq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.wifi.bbq.view.wheelview.adapter.MyWheelAdapter;
import com.valbenia.smartpro.wifi.bbq.view.wheelview.view.WheelView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBQClockActivity extends BaseActivity{

    private WheelView hourView, minView, secView;
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout, setLayout;
    /**
     * key is derived once in initData and used as the preference key by both buttons.
     */
    private String uid, key, devId, address;
    private int number;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqclock);
        initViews();
        initData();
    }

    private void initViews() {
        hourView = findViewById(R.id.wv_bbq_clock_hour);
        minView = findViewById(R.id.wv_bbq_clock_min);
        secView = findViewById(R.id.wv_bbq_clock_sec);
        numberText = findViewById(R.id.tv_remark_words_number);
        editText = findViewById(R.id.et_timer_remarks);
        removeLayout = findViewById(R.id.ll_bbq_timer_remove);
        setLayout = findViewById(R.id.ll_bbq_timer_setup);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates only the displayed count; for example, 12 characters show "12/200".
                numberText.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                Gson gson = new Gson();
                Map<String, String> timerMap = new HashMap<>();
                // Removing writes the all-zero time with an empty remark instead of deleting the
                // entry.
                timerMap.put("000000", "");
                String timer = gson.toJson(timerMap);
                editor.putString(key, timer);
                // commit writes synchronously, so the entry is stored before the result reaches
                // the caller.
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", true);
                intent.putExtra("number", number);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // Each wheel's index maps back into its two-digit list; for example, indexes 1, 5
                // and 30 give "010530".
                String hour = hourItems.get(hourView.getCurrentItem());
                String min = minItems.get(minView.getCurrentItem());
                String sec = secItems.get(secView.getCurrentItem());
                String timeString = hour + min + sec;
                Gson gson = new Gson();
                Map<String, String> timerMap = new HashMap<>();
                timerMap.put(timeString, editText.getText().toString());
                String timer = gson.toJson(timerMap);
                editor.putString(key, timer);
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                intent.putExtra("time", timeString);
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // The same private preferences file is used for every timer, each under its own key.
        sp = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        devId = getIntent().getStringExtra("devId");
        address = getIntent().getStringExtra("address");
        number = getIntent().getIntExtra("number", 0);
        // A device id takes precedence over an address. For example, timer 2 on a device gets the
        // key uid + devId + "2clock".
        if (devId != null) {
            uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
            key = uid + devId + number + "clock";
        } else if (address != null) {
            key = address + number + "clock";
        }
        hourView.setCyclic(true);
        for (int i = 0; i < 24; i++) {
            // Zero padding keeps every item two digits long, so the joined time is always six
            // characters.
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add(i + "");
            }
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);
        minView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add(i + "");
            }
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);
        secView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secItems.add("0" + i);
            } else {
                secItems.add(i + "");
            }
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED and the preference
     * stays unchanged.
     */
    public void goBack(View view) {
        finish();
    }

}
