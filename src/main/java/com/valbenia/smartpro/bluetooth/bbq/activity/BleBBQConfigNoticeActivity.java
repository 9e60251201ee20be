/*
 * Shows the setup notice; the next button opens BleBBQConfigActivity with the same devType,
 * defaulting to 1. The notice then finishes, so going back from the search screen skips it.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class BleBBQConfigNoticeActivity extends BaseActivity {
    private TextView nextText;
    private int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config_notice);
        nextText = (TextView) findViewById(R.id.tv_add_bluetooth_next);
        devType = getIntent().getIntExtra("devType", 1);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BleBBQConfigNoticeActivity.this, BleBBQConfigActivity.class);
                intent.putExtra("devType", devType);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Only closes the screen. The public signature with a View parameter is the one Android
     * requires for a layout onClick handler.
     */
    public void goBack(View v) {
        finish();
    }
}
