/*
 * Lets the user set a countdown for one timer slot of a device, using hour, minute and second
 * wheels and a note. The timer is saved in the package's SharedPreferences under a key built from
 * the device id and slot number. The set button stores the due time, interval and note and returns
 * them to the caller with RESULT_OK. The remove button clears the same keys and returns
 * remove=true. Both results carry the slot number.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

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

/**
 * 计时器界面
 */

public class SmokerClockActivity extends BaseActivity {

    private WheelView hourView, minView, secView;
    private LinearLayout removeLayout, setLayout;
    private EditText editText;
    private TextView numberText;

    private SharedPreferences sp;
    /**
     * Prefix for the three pref entries "_time", "_interval_time" and "_content", e.g. devId "abc"
     * with number 2 gives "abc2clock"; when devId is absent it stays null and the names begin with
     * "null".
     */
    private String key;
    /**
     * Timer slot from the "number" extra (default 0), echoed back in every result so the caller
     * can tell which slot changed.
     */
    private int number;
    private String devId;

    /**
     * Two-digit strings "00" to "23" or "00" to "59"; a wheel's current index maps straight into
     * its list.
     */
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();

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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter only shows the current length against 200.
                int length = charSequence.length();
                numberText.setText(length + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting null is the same as removing the entry; the interval is reset to 0, and
                // commit writes synchronously before the result is returned.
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
                // Duration in seconds, e.g. 01:20:15 gives 3600 + 1200 + 15 = 4815; the largest,
                // 23:59:59, is 86399, well inside int range.
                long time = Integer.valueOf(hourItems.get(hourView.getCurrentItem())) * 3600
                        + Integer.valueOf(minItems.get(minView.getCurrentItem())) * 60
                        + Integer.valueOf(secItems.get(secView.getCurrentItem()));
                long currentTime = System.currentTimeMillis();
                // Stores the absolute due time in epoch milliseconds and, separately, the duration
                // in milliseconds.
                editor.putLong(key + "_time", currentTime + time * 1000);
                editor.putLong(key + "_interval_time", time * 1000);
                editor.putString(key + "_content", editText.getText().toString());
                editor.commit();

                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                intent.putExtra("time", currentTime + time * 1000);  //到期的时间
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // The prefs file is named after the package, so every device and slot shares one file and
        // is told apart only by the key.
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        devId = getIntent().getStringExtra("devId");
        number = getIntent().getIntExtra("number", 0);
        if (devId != null) {
            key = devId + number + "clock";   //按照绑定的设备id来区分
        }

        //时
        hourView.setCyclic(true);
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add("" + i);
            }
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);

        //分
        minView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add("" + i);
            }
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);

        //秒
        secView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secItems.add("0" + i);
            } else {
                secItems.add("" + i);
            }
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);

        // Only the saved note is restored; the wheels start from the positions given to
        // setAdapter, not from a saved duration.
        String content = sp.getString(key + "_content", "");
        editText.setText(content);
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED, so the caller sees no change.
     */
    public void goBack(View view) {
        finish();
    }
}
