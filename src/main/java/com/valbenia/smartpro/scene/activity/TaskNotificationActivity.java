/*
 * Shows and toggles one on/off choice, starting from the "isReceive" extra, and uses a check
 * image's visibility as its only display; next() returns the current value under the same key.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * 任务通知
 */
public class TaskNotificationActivity extends BaseActivity {
    private RelativeLayout rlReceive;
    private ImageView ivReceive;
    /**
     * Kept in step with the check image: visible means true.
     */
    private boolean isReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_notification);

        isReceive=getIntent().getBooleanExtra("isReceive",false);
        rlReceive = (RelativeLayout) findViewById(R.id.receive_layout);
        ivReceive = (ImageView) findViewById(R.id.receive_check_status);

        if (isReceive) {
            ivReceive.setVisibility(View.VISIBLE);
        } else {
            ivReceive.setVisibility(View.INVISIBLE);
        }

        rlReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is switched before the flag flips, so both always agree after a tap.
                if (isReceive) {
                    ivReceive.setVisibility(View.INVISIBLE);
                } else {
                    ivReceive.setVisibility(View.VISIBLE);
                }
                isReceive = !isReceive;
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The flag is returned as given, even when unchanged; goBack returns no result.
     */
    public void next(View view) {
        Intent intent = new Intent();
        intent.putExtra("isReceive",isReceive);
        setResult(RESULT_OK,intent);
        finish();
    }
}
