/*
 * Explains a failed Wi-Fi configuration with two notice lines, chosen by the mode extra (EZ by
 * default). The retry link and goBack do the same thing: both call
 * ActivityManager.finishUntilActivity with WifiDeviceTypeActivity as the target, so the user goes
 * back to device-type selection.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

public class AddFailureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_failure);

        int mode = getIntent().getIntExtra("mode", WifiConfigUtils.CONFIG_EZ);

        TextView noticeText1 = findViewById(R.id.tv_config_failure_notice1);
        TextView noticeText2 = findViewById(R.id.tv_config_failure_notice2);

        // mode 0: smart (EZ) configuration, mode 1: AP configuration
        if (mode == WifiConfigUtils.CONFIG_EZ){
            noticeText1.setText(getString(R.string.add_device_smart_failure_notice1));
            noticeText2.setText(getString(R.string.add_device_smart_failure_notice2));
        } else if (mode == WifiConfigUtils.CONFIG_AP){
            noticeText1.setText(getString(R.string.add_device_ap_failure_notice1));
            noticeText2.setText(getString(R.string.add_device_ap_failure_notice2));
        }

        findViewById(R.id.tv_add_device_failure_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Nothing is passed back here; the handler only unwinds toward
                 // WifiDeviceTypeActivity, as goBack does.
                 ActivityManager.getAppManager().finishUntilActivity(WifiDeviceTypeActivity.class);
            }
        });
    }

    public void goBack(View view) {
        ActivityManager.getAppManager().finishUntilActivity(WifiDeviceTypeActivity.class);
    }
}
