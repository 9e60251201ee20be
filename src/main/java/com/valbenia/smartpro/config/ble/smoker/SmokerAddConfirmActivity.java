/*
 * Shows the Smoker setup notice; its Next button opens SmokerScannerActivity and closes this
 * screen, so pressing back from the scanner does not return here.
 */
package com.valbenia.smartpro.config.ble.smoker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SmokerAddConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_add_confirm);

        findViewById(R.id.tv_add_bbq_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentScannerActivity();
            }
        });
    }

    private void intentScannerActivity() {
        Intent intent = new Intent(this, SmokerScannerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Public with a View parameter, as a layout's android:onClick handler needs; it closes the
     * screen without scanning.
     */
    public void goBack(View view) {
        finish();
    }
}
