/*
 * A menu screen with two rows, each opening its own activity on top of this one without extras.
 * goBack only finishes the screen, and its View parameter matches the signature Android requires
 * of a layout onClick handler.
 */
package com.valbenia.smartpro.personal.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class MoreServicesActivity extends BaseActivity {

    private LinearLayout alexaLayout, googleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_services);

        alexaLayout = (LinearLayout) findViewById(R.id.ll_alexa);
        googleLayout = (LinearLayout) findViewById(R.id.ll_google);

        // Row taps start new activities without finishing this one, so back returns here.
        alexaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreServicesActivity.this, AlexaActivity.class));
            }
        });
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreServicesActivity.this, GoogleAssistantActivity.class));
            }
        });
    }

    public void goBack(View v) {
        finish();
    }
}
