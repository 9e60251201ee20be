package com.valbenia.smartpro.config.wifi.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

/**
 * The user picks the pairing mode for a model without its own guide: EZ (fast blink) or AP
 * (hotspot, slow blink). Next returns RESULT_OK with the "mode" extra to AddDeviceActivity, and back
 * returns no result, so the mode there stays as it was.
 */
public class ConfigModeSelectActivity extends BaseActivity {

    private RelativeLayout ezLayout;
    private RelativeLayout apLayout;
    private ImageView ezImage;
    private ImageView apImage;
    private TextView nextText;

    /**
     * Starts at EZ, so Next with no row tapped keeps the default mode.
     */
    private int checkMode = WifiConfigUtils.CONFIG_EZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_mode_select);

        ezLayout = findViewById(R.id.rl_mode_ez);
        apLayout = findViewById(R.id.rl_mode_ap);
        ezImage = findViewById(R.id.iv_mode_ez);
        apImage = findViewById(R.id.iv_mode_ap);
        nextText = findViewById(R.id.tv_mode_next);

        Glide.with(this).load(R.mipmap.config_adddevice_ez).into(ezImage);
        Glide.with(this).load(R.mipmap.config_adddevice_ap).into(apImage);

        // Each row highlights itself and clears the other, so only one row shows as selected.
        ezLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;
                ezLayout.setBackgroundResource(R.drawable.bg_c929_help_selected);
                apLayout.setBackground(null);
            }
        });

        apLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;
                apLayout.setBackgroundResource(R.drawable.bg_c929_help_selected);
                ezLayout.setBackground(null);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("mode", checkMode);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
