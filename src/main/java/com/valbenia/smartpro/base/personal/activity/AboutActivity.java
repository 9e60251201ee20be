/*
 * Shows the about screen with a fixed version label and a back handler.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class AboutActivity extends BaseActivity {


    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        versionText = findViewById(R.id.app_version);
        // The version text is a literal, not read from the package info.
        versionText.setText("Version 2.8.5");
    }


    public void goBack(View view) {
        finish();
    }



}
