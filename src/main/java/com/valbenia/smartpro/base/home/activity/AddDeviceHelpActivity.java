/*
 * Shows an illustrated help page for AP or EZ setup, chosen by whether the intent mode equals
 * "AP". The picture is a bundled image loaded into a WebView so it can be zoomed. The content
 * block is made visible only from the page-finished callback. The confirm area opens
 * WifiConfigActivity with the same homeId, and adds the AP tag only in AP mode.
 */
package com.valbenia.smartpro.base.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class AddDeviceHelpActivity extends BaseActivity {
    private WebView helpWebview;
    private TextView confirmText;
    private TextView titleText;
    private String mode;
    private RelativeLayout confirmLayout;
    private LinearLayout contentLayout;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_help);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the screen is destroyed; the view must not be used
        // after this.
        helpWebview.destroy();
    }

    private void initViews() {
        homeId = getIntent().getLongExtra("homeId", 0);
        mode = getIntent().getStringExtra("mode");
        contentLayout = (LinearLayout) findViewById(R.id.help_content);
        titleText = (TextView) findViewById(R.id.add_help_title);
        helpWebview = (WebView) findViewById(R.id.add_device_help_image);
        confirmText = (TextView) findViewById(R.id.device_confirm);
        confirmLayout = (RelativeLayout) findViewById(R.id.add_device_confirm);
        // Reveals the content block only once the image page has finished loading, so it appears
        // with the picture already in place.
        helpWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        helpWebview.setDrawingCacheEnabled(false);
        // Gesture zoom stays on while the on-screen zoom buttons are hidden. Wide viewport
        // together with overview mode starts the image scaled to the view's width.
        helpWebview.getSettings().setSupportZoom(true);
        helpWebview.getSettings().setBuiltInZoomControls(true);
        helpWebview.getSettings().setDisplayZoomControls(false);
        helpWebview.getSettings().setUseWideViewPort(true);
        // Colour 0 is fully transparent in ARGB, so the screen background shows around the image.
        helpWebview.setBackgroundColor(0);
        helpWebview.getSettings().setLoadWithOverviewMode(true);
        if (mode != null && mode.equals("AP")) {
            titleText.setText(getString(R.string.add_device_ap_help_title));
            helpWebview.loadUrl("file:///android_res/mipmap/help_ap.png");
            confirmText.setText(getString(R.string.add_device_ap_confirm));
        } else {
            titleText.setText(getString(R.string.add_device_ez_help_title));
            helpWebview.loadUrl("file:///android_res/mipmap/help_ez.png");
            confirmText.setText(getString(R.string.add_device_ez_confirm));
        }
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is tested again at click time; it is set once in initViews and not
                // changed afterwards.
                if (mode != null && mode.equals("AP")) {
                    Intent intent = new Intent(AddDeviceHelpActivity.this, WifiConfigActivity.class);
                    intent.putExtra("mode", "AP");
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddDeviceHelpActivity.this, WifiConfigActivity.class);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
