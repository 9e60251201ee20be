/*
 * Shows a C929 setup notice screen whose next button opens C929ConfigSelectActivity and passes on
 * the homeId extra this screen received.
 */
package com.valbenia.smartpro.config.wifi.c929;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class C929ConfigNoticeActivity extends BaseActivity {
    private TextView nextText;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c929_config_notice);

        this.nextText = findViewById(R.id.tv_add_c929_next);
        // Falls back to 0 when the starting intent carries no homeId, and that 0 is then forwarded
        // unchanged.
        this.homeId = getIntent().getLongExtra("homeId", 0L);

        this.nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(C929ConfigNoticeActivity.this, C929ConfigSelectActivity.class);
                intent.putExtra("homeId", homeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Has the public void method(View) shape of a click handler. It finishes without setting a
     * result.
     */
    public void goBack(View view) {
        finish();
    }
}
