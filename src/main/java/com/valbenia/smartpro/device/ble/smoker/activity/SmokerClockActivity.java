/*
 * Lets the user set or clear a countdown timer, with a remark, for one timer slot of a device. The
 * launching intent supplies the device address and slot number, which form the preference key
 * prefix address + number + "clock". Three cyclic wheels pick hours, minutes and seconds, and the
 * remark field is filled from the stored "_content" value. Setting stores the end time, the
 * duration and the remark and returns them. Removing clears those entries and returns "remove" as
 * true; both results carry the slot number so the caller can tell which timer changed.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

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

public class SmokerClockActivity extends BaseActivity {

    private WheelView hourView, minView, secView;
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout, setLayout;
    private SharedPreferences sp;
    private String address, key;
    /**
     * Slot number from the intent, defaulting to 0. It is part of the key and is echoed back in
     * every result.
     */
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_clock);

        initViews();
        initData();
    }

    private void initViews() {
        hourView = (WheelView) findViewById(R.id.wv_smoker_clock_hour);
        minView = (WheelView) findViewById(R.id.wv_smoker_clock_min);
        secView = (WheelView) findViewById(R.id.wv_smoker_clock_sec);

        numberText = (TextView) findViewById(R.id.tv_remark_words_number);
        editText = (EditText) findViewById(R.id.et_timer_remarks);
        removeLayout = (LinearLayout) findViewById(R.id.ll_smoker_timer_remove);
        setLayout = (LinearLayout) findViewById(R.id.ll_smoker_timer_setup);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter shown as length/200. It updates on each edit, including the initial
                // setText in initData.
                numberText.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // Passing null to putString removes the key, so this clears the "_time" entry even
                // though setup stores it as a long. The interval is reset to 0 rather than
                // removed.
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
                // Wheel items are zero-padded strings, so "07" is parsed back to 7.
                int hour = Integer.valueOf(hourItems.get(hourView.getCurrentItem()));
                int min = Integer.valueOf(minItems.get(minView.getCurrentItem()));
                int sec = Integer.valueOf(secItems.get(secView.getCurrentItem()));
                // For example, 1 h 20 min 15 s gives (3600 + 1200 + 15) * 1000 = 4,815,000 ms. The
                // end time is now plus that delay, and both the absolute end time and the duration
                // are stored.
                long delay = (hour * 3600 + min * 60 + sec) * 1000L;
                long setTime = System.currentTimeMillis() + delay;
                editor.putLong(key + "_time", setTime);
                editor.putLong(key + "_interval_time", delay);
                editor.putString(key + "_content", editText.getText().toString());
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                intent.putExtra("time", setTime);
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        address = getIntent().getStringExtra("address");
        number = getIntent().getIntExtra("number", 0);
        if (address != null) {
            // key is built only when an address is given. All later preference reads and writes
            // use it as a prefix.
            key = address + number + "clock";
        }
        String content = "";
        hourView.setCyclic(true);
        // Each wheel lists two-digit labels, 00 to 23 for hours and 00 to 59 for minutes and
        // seconds, with each item's list index equal to its value.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add(i + "");
            }
        }
        MyWheelAdapter adapter = new MyWheelAdapter(hourItems);
        hourView.setAdapter(adapter, "H", 0);
        minView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add(i + "");
            }
        }
        MyWheelAdapter adapter2 = new MyWheelAdapter(minItems);
        minView.setAdapter(adapter2, "M", 20);
        secView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secItems.add("0" + i);
            } else {
                secItems.add(i + "");
            }
        }
        MyWheelAdapter adapter3 = new MyWheelAdapter(secItems);
        secView.setAdapter(adapter3, "S", 15);

        // A slot with no saved remark shows an empty field.
        content = sp.getString(key + "_content", "");
        editText.setText(content);
    }

    public void goBack(View v) {
        finish();
    }
}
