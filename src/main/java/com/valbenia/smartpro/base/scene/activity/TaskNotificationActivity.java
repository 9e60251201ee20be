/*
 * Shows and toggles whether the user receives a notification for a task: the starting state comes
 * from the isReceive extra, tapping the row flips the flag and its check mark, and next() returns
 * the current value as the result.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class TaskNotificationActivity extends BaseActivity {
    private boolean isReceive;
    private RelativeLayout rlReceive;
    private ImageView ivReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_notification);

        // A missing extra means not receiving.
        isReceive = getIntent().getBooleanExtra("isReceive", false);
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
                // Visibility is set from the old value before it is flipped, so the check mark and
                // the flag stay in step.
                if (isReceive) {
                    ivReceive.setVisibility(View.INVISIBLE);
                } else {
                    ivReceive.setVisibility(View.VISIBLE);
                }
                isReceive = !isReceive;
            }
        });
    }

    /**
     * Finishes without setting a result, so only next() hands the choice back.
     */
    public void goBack(View v) {
        finish();
    }

    public void next(View v) {
        Intent intent = new Intent();
        intent.putExtra("isReceive", isReceive);
        setResult(RESULT_OK, intent);
        finish();
    }
}
