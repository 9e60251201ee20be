/*
 * First screen of the sous-vide Wi-Fi setup flow. It reads the home id from the launching intent,
 * using 0 when the extra is absent. Tapping the next text opens the mode selection screen with
 * that same id. goBack simply closes this screen.
 */
package com.valbenia.smartpro.config.wifi.sousvide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SoviderConfigNoticeActivity extends BaseActivity {

    private TextView nextText;

    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sovider_config_notice);
        nextText = findViewById(R.id.tv_add_bbq_next);

        homeId = getIntent().getLongExtra("homeId",0);

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SoviderConfigNoticeActivity.this,SoviderConfigSelectActivity.class);
                intent.putExtra("homeId",homeId);
                startActivity(intent);
            }
        });
    }

    public void goBack(View view){
        finish();
    }

}
