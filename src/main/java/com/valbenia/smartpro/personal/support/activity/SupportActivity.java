package com.valbenia.smartpro.personal.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * Help and support. Its feedback row opens the user's feedback threads, where new feedback is
 * written and replies are read.
 */
public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        findViewById(R.id.support_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, FeedBackActivity.class));
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
