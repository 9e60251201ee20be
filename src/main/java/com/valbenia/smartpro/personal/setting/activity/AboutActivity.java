/*
 * Shows the about layout and fills its app_version text with a fixed string.
 */
package com.valbenia.smartpro.personal.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionText = (TextView) findViewById(R.id.app_version);
        // The version is a literal, not read from package info, so the shown text changes only
        // when this line is edited.
        versionText.setText("Version 3.2.9");
    }

    public void goBack(View v) {
        finish();
    }
}
