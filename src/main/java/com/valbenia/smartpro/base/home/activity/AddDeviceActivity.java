/*
 * Sets up the first add-device screen in one of two modes taken from the launching intent: "AP",
 * or the EZ layout, which is used for any other value and when there is no value. initViews fills
 * in the notice, help and confirm texts and the picture for that mode, then wires the links. The
 * help link opens AddDeviceHelpActivity and the confirm area opens WifiConfigActivity. Both
 * forward the mode tag only when this screen is in AP mode. homeId is passed unchanged to every
 * screen started from here.
 */
package com.valbenia.smartpro.base.home.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class AddDeviceActivity extends BaseActivity {
    private TextView goApText;
    private TextView noticeText;
    private ImageView noticeImage;
    private TextView helpText;
    private TextView confirmText;
    private RelativeLayout confirmLayout;
    /**
     * Home the device will be added to; it is 0 when the intent carries no homeId extra.
     */
    private long homeId;
    /**
     * A null value or any value other than "AP" selects the EZ layout.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initViews();
    }

    public void initViews() {
        homeId = getIntent().getLongExtra("homeId", 0);
        mode = getIntent().getStringExtra("mode");
        goApText = (TextView) findViewById(R.id.goAp);
        noticeText = (TextView) findViewById(R.id.add_device_notice);
        noticeImage = (ImageView) findViewById(R.id.notice_image);
        helpText = (TextView) findViewById(R.id.device_help);
        confirmText = (TextView) findViewById(R.id.device_confirm);
        confirmLayout = (RelativeLayout) findViewById(R.id.add_device_confirm);
        // setFlags replaces the paint's whole flag set, so the next line switches antialiasing
        // back on instead of relying on an earlier setting.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        // The null check comes first, so an intent without a mode falls into the EZ branch instead
        // of throwing.
        if (mode != null && mode.equals("AP")) {
            // The switch-to-AP link is hidden because this screen is already in AP mode.
            goApText.setVisibility(View.GONE);
            noticeText.setText(getString(R.string.add_device_ap_notice));
            helpText.setText(getString(R.string.add_device_ap_help));
            confirmText.setText(getString(R.string.add_device_ap_confirm));
            Glide.with(this).load(R.mipmap.config_adddevice_ap).into(noticeImage);
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddDeviceActivity.this, AddDeviceHelpActivity.class);
                    intent.putExtra("mode", "AP");
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            });
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddDeviceActivity.this, WifiConfigActivity.class);
                    intent.putExtra("mode", "AP");
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            });
        } else {
            goApText.setVisibility(View.VISIBLE);
            noticeText.setText(getString(R.string.add_device_ez_notice));
            helpText.setText(getString(R.string.add_device_ez_help));
            confirmText.setText(getString(R.string.add_device_ez_confirm));
            Glide.with(this).load(R.mipmap.config_adddevice_ez).into(noticeImage);
            // Relaunches this same activity with mode "AP", which stacks the AP variant on top of
            // the EZ one so that Back returns here.
            goApText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddDeviceActivity.this, AddDeviceActivity.class);
                    intent.putExtra("mode", "AP");
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            });
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No mode extra is sent, so the help screen shows its EZ content.
                    Intent intent = new Intent(AddDeviceActivity.this, AddDeviceHelpActivity.class);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            });
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddDeviceActivity.this, WifiConfigActivity.class);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only finishes this screen; the View argument is not read.
     */
    public void goBack(View view) {
        finish();
    }
}
