/*
 * Notice screen shown before Bluetooth pairing; its next button opens SmokerScannerActivity and
 * closes this screen, while goBack just closes it.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class SmokerAddConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_config_notice);
        findViewById(R.id.tv_add_bluetooth_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentScannerActivity();
            }
        });
    }

    /**
     * 前往下一页
     */
    private void intentScannerActivity()
    {
        Intent intent =new Intent(SmokerAddConfirmActivity.this,SmokerScannerActivity.class);
        startActivity(intent);
        // Finishing here keeps the notice off the back stack, so Back from the scanner skips it.
        finish();
    }

    public void goBack(View view) {
        finish();
    }
}
