/*
 * Shows a notice screen before Wi-Fi setup. Tapping the next text opens the mode selection screen
 * and passes on the home id this screen received. Back closes the screen.
 */
package com.valbenia.smartpro.config.wifi.ipb16s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class Ipb16sConfigNoticeActivity extends BaseActivity {

    private TextView nextText;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_config_notice);
        nextText = (TextView) findViewById(R.id.tv_add_bbq_next);
        // If the homeId extra is missing, this falls back to 0, and that 0 is passed on unchanged.
        homeId = getIntent().getLongExtra("homeId", 0);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ipb16sConfigNoticeActivity.this, Ipb16sConfigSelectActivity.class);
                intent.putExtra("homeId", homeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Takes a View so it fits the signature an android:onClick layout handler needs. It closes
     * this screen and returns to the one below it.
     */
    public void goBack(View view) {
        finish();
    }
}
