/*
 * Guides the user to join the device's own hotspot before AP configuration. Home, Wi-Fi name,
 * password, token and device type arrive as extras and are forwarded as they are to
 * WifiConfigActivity, with mode fixed to CONFIG_AP. The connect button sets isSetting and opens
 * the system Wi-Fi settings. When the user returns, onResume shows the confirm button, and if the
 * current SSID starts with "SmartLife" it continues without a tap. goToConfig finishes this screen
 * after starting the next one.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;
import com.tuya.smart.android.common.utils.WiFiUtil;

public class ApConfigNoticeActivity extends BaseActivity {

    private TextView cancelText;
    private TextView confirmText;
    private TextView connectText;

    private long homeId;
    private String wifiId;
    private String pwd;
    private String token;
    private int deviceType;
    /**
     * Stays false until the connect button is pressed, so the first onResume after onCreate
     * neither shows confirm nor checks the SSID.
     */
    private boolean isSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_config_notice);
        homeId = getIntent().getLongExtra("homeId", 0L);
        wifiId = getIntent().getStringExtra("wifiId");
        pwd = getIntent().getStringExtra("pwd");
        token = getIntent().getStringExtra("token");
        // Defaults to DEVICE_NORMAL. Only BBQ, C929 and SOVIDER change the connect button
        // background below; any other value keeps the layout's background.
        deviceType = getIntent().getIntExtra("device_type", WifiConfigUtils.DEVICE_NORMAL);

        cancelText = findViewById(R.id.config_hotspot_cancel);
        connectText = findViewById(R.id.hotspot_connect_now);
        confirmText = findViewById(R.id.hotspot_conncect_confirm);

        // button background depends on the device type
        if(deviceType == WifiConfigUtils.DEVICE_BBQ) {
            connectText.setBackgroundResource(R.drawable.bg_bbq_config_btn);
        }else if(deviceType == WifiConfigUtils.DEVICE_C929){
            connectText.setBackgroundResource(R.drawable.bg_c929_config_btn);
        }
        else if(deviceType == WifiConfigUtils.DEVICE_SOVIDER){
            connectText.setBackgroundResource(R.drawable.bg_sovider_config_btn);
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetting = true;
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConfig();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isSetting) {
            // Confirm becomes visible on every return after visiting settings. It gives a manual
            // way forward when the SSID check below does not match.
            confirmText.setVisibility(View.VISIBLE);

            // An empty SSID skips the automatic step, and the user has to press confirm.
            String connectSSid = WiFiUtil.getCurrentSSID((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));

            // continue automatically once connected to the device hotspot
            if (!TextUtils.isEmpty(connectSSid)) {

                // A prefix match is enough: "SmartLife-1A2B" continues at once, while any other
                // network waits for confirm.
                if (connectSSid.startsWith("SmartLife")) {
                    goToConfig();
                }
            }
        }
    }

    private void goToConfig(){
        Intent i = new Intent(ApConfigNoticeActivity.this, WifiConfigActivity.class);
        i.putExtra("homeId", homeId);
        i.putExtra("wifiId", wifiId);
        i.putExtra("pwd", pwd);
        i.putExtra("token", token);
        i.putExtra("device_type", deviceType);
        i.putExtra("mode", WifiConfigUtils.CONFIG_AP);
        startActivity(i);
        // Finishing here removes this screen, so back from WifiConfigActivity skips it and
        // onResume cannot trigger goToConfig a second time.
        finish();
    }
}
