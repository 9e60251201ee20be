/*
 * Shows a notice screen before smoker Wi-Fi setup. Tapping the next text opens
 * SmokerConfigSelectActivity and passes on the home id this screen received.
 */
package com.valbenia.smartpro.config.wifi.smoker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SmokerConfigNoticeActivity extends BaseActivity {


    private TextView nextText;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_config_notice);
        nextText = findViewById(R.id.tv_add_bbq_next);
        // A missing "homeId" extra yields 0, which is still forwarded unchanged to the next
        // screen.
        homeId = getIntent().getLongExtra("homeId",0);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmokerConfigNoticeActivity.this,SmokerConfigSelectActivity.class);
                intent.putExtra("homeId",homeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Closes only this screen; it is public with a single View parameter, the form an
     * android:onClick handler takes.
     */
    public void goBack(View view) {
        finish();
    }
}
