package com.valbenia.smartpro.login.activity;

import android.os.Bundle;
import android.view.View;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * Shows the privacy policy text, opened from the agreement link of the login and registration forms.
 */
public class RegisterPrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_privacy_policy);
    }

    public void goBack(View view) {
        finish();
    }
}
