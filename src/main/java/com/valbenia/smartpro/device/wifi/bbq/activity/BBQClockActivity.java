/*
 * Lets the user set or clear a countdown timer for one numbered probe of a device, picking hours,
 * minutes and seconds on three cyclic wheels and adding a note. The timer is stored in the app's
 * private SharedPreferences under a key built from the device id and probe number. The same values
 * are returned to the caller in the result intent. initData must run after initViews, because it
 * fills the wheels and restores the saved note into views found there.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.widget.wheelview.adapter.MyWheelAdapter;
import com.valbenia.smartpro.base.widget.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BBQClockActivity extends BaseActivity {

    private WheelView hourView;
    private WheelView minView;
    private WheelView secView;
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout;
    private LinearLayout setLayout;
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();
    private SharedPreferences sp;
    private String devId;
    private int number;
    /**
     * Prefix for the three stored entries "_time", "_interval_time" and "_content"; device "abc"
     * with number 2 gives "abc2clock".
     */
    private String key;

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
                // Shows the current note length against 200 on every edit.
                numberText.setText(s.length() + "/200");
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all three entries with a synchronous commit, then returns remove=true
                // with the probe number so the caller can drop that timer.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key + "_time", null);
                editor.putLong(key + "_interval_time", 0);
                editor.putString(key + "_content", null);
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
                // Converts the wheel labels back to numbers; 01:20:15 gives 3600 + 1200 + 15 =
                // 4815 seconds, stored as 4,815,000 ms.
                int timer = Integer.valueOf(hourItems.get(hourView.getCurrentItem())) * 60 * 60
                        + Integer.valueOf(minItems.get(minView.getCurrentItem())) * 60
                        + Integer.valueOf(secItems.get(secView.getCurrentItem()));
                long currentTime = System.currentTimeMillis();
                // The end time is an absolute epoch time in milliseconds, while the interval
                // stored next to it keeps the chosen duration.
                long settingTime = currentTime + timer * 1000L;
                editor.putLong(key + "_time", settingTime);
                editor.putLong(key + "_interval_time", timer * 1000L);
                editor.putString(key + "_content", editText.getText().toString());
                editor.commit();
                // The result carries the end time and note, so the caller can update without
                // rereading preferences.
                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                intent.putExtra("time", settingTime);
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        devId = getIntent().getStringExtra("devId");
        number = getIntent().getIntExtra("number", 0);
        // Without a devId, key stays null and the preference names begin with "null".
        if(devId != null) {
            key = devId + number + "clock";
        }
        hourView.setCyclic(true);
        // Labels are zero-padded two-digit strings (00 to 23 here) that the set handler parses
        // back with Integer.valueOf.
        for(int i = 0; i < 24; i ++) {
            if(i < 10) {
                hourItems.add("0" + i);
            }else {
                hourItems.add("" + i);
            }
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);
        minView.setCyclic(true);
        for(int i = 0; i < 60; i ++) {
            if(i < 10) {
                minItems.add("0" + i);
            }else {
                minItems.add("" + i);
            }
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);
        secView.setCyclic(true);
        for(int i = 0; i < 60; i ++) {
            if(i < 10) {
                secItems.add("0" + i);
            }else {
                secItems.add("" + i);
            }
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);
        // Restores the note saved for this key, or an empty field when none exists.
        String content = sp.getString(key + "_content", "");
        editText.setText(content);
    }

    /**
     * Closes without setting a result or touching preferences.
     */
    public void goBack(View view) {
        finish();
    }
}
