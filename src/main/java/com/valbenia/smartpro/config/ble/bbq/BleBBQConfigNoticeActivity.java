/*
 * Shows an instruction screen before pairing. Next opens the pairing screen with the same probe
 * count, then finishes this screen, so going back does not return here.
 */
package com.valbenia.smartpro.config.ble.bbq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class BleBBQConfigNoticeActivity extends BaseActivity {
    private TextView nextText;
    private int probeSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config_notice);
        nextText = findViewById(R.id.tv_add_bbq_next);
        // Defaults to 1 and is passed on unchanged.
        probeSum = getIntent().getIntExtra("probeSum",1);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BleBBQConfigNoticeActivity.this, BleBBQConfigActivity.class);
                intent.putExtra("probeSum",probeSum);
                startActivity(intent);
                BleBBQConfigNoticeActivity.this.finish();
            }
        });
    }

    public void goBack(View view) {
        this.finish();
    }
}
