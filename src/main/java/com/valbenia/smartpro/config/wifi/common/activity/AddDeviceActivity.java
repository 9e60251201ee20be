/*
 * Shows the first step of adding a Wi-Fi device: a notice and picture for the current
 * configuration mode, a link for choosing another mode, and a confirm button that moves on to
 * Wi-Fi entry. homeId and mode come in as intent extras, and mode falls back to EZ when the caller
 * sends none. The mode link starts ConfigModeSelectActivity for a result. onActivityResult then
 * stores the returned mode and swaps the notice text, confirm label and image. The confirm handler
 * reads the mode field only when it is clicked, so it forwards whichever mode was chosen last.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

public class AddDeviceActivity extends BaseActivity {

    private long homeId;
    private int mode;

    private TextView goApText;
    private TextView noticeText;
    private ImageView noticeImage;
    private TextView confirmText;
    private RelativeLayout confirmLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        initViews();
    }

    public void initViews() {
        // homeId falls back to 0 when the extra is missing, and it is only passed on to
        // EnterWifiActivity.
        homeId = getIntent().getLongExtra("homeId", 0L);
        mode = getIntent().getIntExtra("mode", WifiConfigUtils.CONFIG_EZ);

        goApText = findViewById(R.id.goAp);
        noticeText = findViewById(R.id.add_device_notice);
        noticeImage = findViewById(R.id.notice_image);
        confirmText = findViewById(R.id.device_confirm);
        confirmLayout = findViewById(R.id.add_device_confirm);

        // The EZ picture is loaded here whatever the incoming mode is; the text and image change
        // only after a mode comes back from the selector.
        Glide.with(this).load(R.mipmap.config_adddevice_ez).into(noticeImage);

        goApText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddDeviceActivity.this, ConfigModeSelectActivity.class);
                // Request code SELECT_CONFIG_MODE must match the check in onActivityResult, or the
                // chosen mode is never applied.
                startActivityForResult(i, RequestCode.SELECT_CONFIG_MODE);
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddDeviceActivity.this, EnterWifiActivity.class);
                i.putExtra("homeId", homeId);
                i.putExtra("mode", mode);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == RequestCode.SELECT_CONFIG_MODE) {
            // Any returned value other than CONFIG_AP takes the else branch and restores the EZ
            // text and image. This includes the EZ default used when the extra is absent.
            mode = data.getIntExtra("mode", WifiConfigUtils.CONFIG_EZ);

            // mode 1: AP (hotspot) configuration
            if (mode == WifiConfigUtils.CONFIG_AP) {
                noticeText.setText(getString(R.string.add_device_ap_notice));
                confirmText.setText(getString(R.string.add_device_ap_confirm));
                Glide.with(this).load(R.mipmap.config_adddevice_ap).into(noticeImage);
            } else {
                noticeText.setText(getString(R.string.add_device_ez_notice));
                confirmText.setText(getString(R.string.add_device_ez_confirm));
                Glide.with(this).load(R.mipmap.config_adddevice_ez).into(noticeImage);
            }
        }
    }

    /**
     * Finishes without setting a result, so the screen that started this one comes back unchanged.
     */
    public void goBack(View view){
        finish();
    }
}
