/*
 * Shows a zoomable FAQ picture in a WebView and offers two links into the detailed setup help.
 * Each link opens AddDeviceHelpActivity: EZ without a mode extra, AP with mode "AP". It then
 * finishes this screen so that Back from the help skips it. Neither link passes a homeId, so the
 * help screen and the setup it starts receive 0.
 */
package com.valbenia.smartpro.base.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class ConfigHelpActivity extends BaseActivity {
    private WebView helpWebview;
    private TextView ezText, apText;
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_help);
        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.help_content);
        helpWebview = (WebView) findViewById(R.id.config_device_help_image);
        ezText = (TextView) findViewById(R.id.config_help_ez);
        apText = (TextView) findViewById(R.id.config_help_ap);
        // The content block is made visible only after the FAQ image has loaded.
        helpWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        // Same viewing setup as the add-device help screen: gesture zoom without on-screen
        // buttons, the image fitted to the width, and a transparent background.
        helpWebview.setDrawingCacheEnabled(false);
        helpWebview.getSettings().setSupportZoom(true);
        helpWebview.getSettings().setBuiltInZoomControls(true);
        helpWebview.getSettings().setDisplayZoomControls(false);
        helpWebview.getSettings().setUseWideViewPort(true);
        helpWebview.setBackgroundColor(0);
        helpWebview.getSettings().setLoadWithOverviewMode(true);
        helpWebview.loadUrl("file:///android_res/mipmap/device_faq.png");
        ezText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConfigHelpActivity.this, AddDeviceHelpActivity.class));
                // Finishing right after starting the help screen removes this FAQ screen from the
                // back stack.
                finish();
            }
        });
        apText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfigHelpActivity.this, AddDeviceHelpActivity.class);
                intent.putExtra("mode", "AP");
                startActivity(intent);
                finish();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
