/*
 * First screen of the ibsm1 setup flow. It shows instructions and passes the incoming homeId on to
 * the mode selection screen when the next text is tapped.
 */
package com.valbenia.smartpro.config.wifi.ibsm1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class IbsConfigNoticeActivity extends BaseActivity {

    private TextView nextText;
    /**
     * Defaults to 0 when the caller sent no "homeId" extra.
     */
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibs_config_notice);

        initViews();
        // This runs after initViews, but the click listener reads homeId only when tapped, so the
        // forwarded value is the one read here.
        homeId = getIntent().getLongExtra("homeId", 0);
    }

    /**
     * Referenced from the layout as an onClick handler. It finishes the screen with no result.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        nextText = findViewById(R.id.tv_add_bbq_next);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IbsConfigNoticeActivity.this, IbsConfigSelectActivity.class);
                intent.putExtra("homeId", homeId);
                startActivity(intent);
            }
        });

    }
}
