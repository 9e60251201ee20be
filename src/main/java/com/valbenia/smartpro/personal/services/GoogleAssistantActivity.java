package com.valbenia.smartpro.personal.services;

import android.os.Bundle;
import android.view.View;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * How to control the devices with Google Assistant: the steps are shown as text. Linking the account is
 * done in Google Assistant's own app, by signing in there.
 */
public class GoogleAssistantActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_assistant);
    }

    public void goBack(View v) {
        finish();
    }
}
