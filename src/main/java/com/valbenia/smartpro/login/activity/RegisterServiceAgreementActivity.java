package com.valbenia.smartpro.login.activity;

import android.os.Bundle;
import android.view.View;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * Shows the service agreement text, opened from the agreement link of the login and registration forms.
 */
public class RegisterServiceAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_service_agreement);
    }

    public void goBack(View view) {
        finish();
    }
}
