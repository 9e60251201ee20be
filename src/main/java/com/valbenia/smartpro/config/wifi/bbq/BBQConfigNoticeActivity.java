/*
 * Shows a notice screen before adding a BBQ device, and its next button opens
 * BBQConfigSelectActivity with the homeId this screen was given.
 */
package com.valbenia.smartpro.config.wifi.bbq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class BBQConfigNoticeActivity extends BaseActivity {
    private TextView nextText;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqconfig_notice);
        nextText=findViewById(R.id.tv_add_bbq_next);
        // Falls back to 0 when the launching intent has no homeId extra, and the value is passed
        // on unchanged.
        homeId=getIntent().getLongExtra("homeId",0);
        nextText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BBQConfigNoticeActivity.this, BBQConfigSelectActivity.class);
                        // Forwarded so the selection screen, and EnterWifiActivity after it, get
                        // the same home.
                        intent.putExtra("homeId", homeId);
                        startActivity(intent);
                    }
                });
    }

    public void goBack(View view) {
        finish();
    }
}
