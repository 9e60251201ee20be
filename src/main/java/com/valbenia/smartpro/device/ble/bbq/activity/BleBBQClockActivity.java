/*
 * Lets the user set or clear a countdown timer for one numbered slot of a device, given by the
 * "address" and "number" intent extras. The screen has hour, minute and second wheels and a remark
 * field. Both buttons save to the app's private SharedPreferences under a per-slot key and return
 * the slot number to the caller with RESULT_OK. initData must run after initViews, because it
 * fills the wheels that initViews looked up.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

import android.content.Context;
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

public class BleBBQClockActivity extends BaseActivity {
    private WheelView hourView, minView, secView;
    private List<String> hourItems = new ArrayList<String>();
    private List<String> minItems = new ArrayList<String>();
    private List<String> secItems = new ArrayList<String>();
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout, setLayout;
    private SharedPreferences sp;
    /**
     * Prefix for every preference name of this slot, for example address plus number 2 plus
     * "clock"; it stays null when no address was passed.
     */
    private String key;
    private String address;
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_bbq_clock);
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 200, so typing "abc" shows "3/200".
                numberText.setText(charSequence.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the slot's stored deadline, interval and remark so the timer is no longer
                // restored later.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key + "_time", null);
                editor.putLong(key + "_interval_time", 0);
                editor.putString(key + "_content", null);
                editor.commit();
                Intent intent = new Intent();
                // The caller reads "remove" true to drop the slot named by "number".
                intent.putExtra("remove", true);
                intent.putExtra("number", number);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sp.edit();
                // The wheel items are the zero-padded strings built in initData, so parsing the
                // selected item gives back its index as a number.
                int hour = Integer.valueOf(hourItems.get(hourView.getCurrentItem()));
                int min = Integer.valueOf(minItems.get(minView.getCurrentItem()));
                int second = Integer.valueOf(secItems.get(secView.getCurrentItem()));
                // Total seconds, for example 01:20:15 gives 3600 + 1200 + 15 = 4815. The largest
                // value is 86399, which fits in the int arithmetic before widening.
                long intervalSecond = hour * 60 * 60 + min * 60 + second;
                long time = System.currentTimeMillis();
                // Absolute deadline in epoch milliseconds: now plus the interval times 1000.
                long finalTime = time + intervalSecond * 1000;

                editor.putLong(key + "_time", finalTime);
                // The interval is stored in milliseconds, unlike intervalSecond.
                editor.putLong(key + "_interval_time", intervalSecond * 1000);
                editor.putString(key + "_content", editText.getText().toString());
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                // The caller gets the same deadline and remark that were just saved.
                intent.putExtra("time", finalTime);
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        address = getIntent().getStringExtra("address");
        number = getIntent().getIntExtra("number", 0);
        if (address != null) {
            // With a null address, key stays null, and concatenation then makes names like
            // "null_content".
            key = address + number + "clock";
        }
        // Cyclic wheels wrap from the last item back to the first, for example 23 to 00.
        hourView.setCyclic(true);
        for (int index = 0; index < 24; index++) {
            if (index < 10) {
                // Single digits get a leading zero, so index 5 becomes "05".
                hourItems.add("0" + index);
            } else {
                hourItems.add("" + index);
            }
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);

        minView.setCyclic(true);
        for (int index = 0; index < 60; index++) {
            if (index < 10) {
                minItems.add("0" + index);
            } else {
                minItems.add("" + index);
            }
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);

        secView.setCyclic(true);
        for (int index = 0; index < 60; index++) {
            if (index < 10) {
                secItems.add("0" + index);
            } else {
                secItems.add("" + index);
            }
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);

        // Fills the remark with the text saved last time for this slot, or empty if none. Setting
        // the text also updates the counter through the watcher.
        String content = sp.getString(key + "_content", "");
        editText.setText(content);
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default RESULT_CANCELED
     * with no data.
     */
    public void goBack(View view) {
        finish();
    }
}
