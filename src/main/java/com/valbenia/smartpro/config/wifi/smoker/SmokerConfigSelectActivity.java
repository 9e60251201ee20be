/*
 * Lets the user pick which light pattern the smoker shows, using four tappable rows that set a
 * shared mode and highlight the chosen row. The next tap then routes on that mode. The two direct
 * patterns open EnterWifiActivity in EZ or AP mode, while the two remaining rows both set the help
 * mode, which opens a dialog offering fast or slow help screens instead. Those help screens are
 * started for a result, and onActivityResult continues the flow by opening EnterWifiActivity with
 * the mode that matches whichever help screen returned OK. Every launch forwards the home id and
 * the same device type.
 */
package com.valbenia.smartpro.config.wifi.smoker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.wifi.common.activity.EnterWifiActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

public class SmokerConfigSelectActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which help screen is returning: the fast code
     * leads to EZ mode and the slow code to AP mode.
     */
    private static final int SLOW_HELP_REQUEST = 2;
    private static final int FAST_HELP_REQUEST = 1;

    private ImageView rapidlyImage, slowlyImage;
    private TextView nextText;
    private LinearLayout rapidlyLayout, slowlyLayout, blinkLayout, stayLayout;
    /**
     * Written by the row listeners and by onActivityResult, and read by the next button. It stays
     * at the int default of 0 until a row is tapped or a help screen returns OK.
     */
    private int checkMode;
    /**
     * Read after initViews, which causes no problem because the listeners only use it on later
     * taps.
     */
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_config_select);
        initViews();
        homeId = getIntent().getLongExtra("homeId", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for example the user backing out of a help screen,
        // leaves this screen as it was and launches nothing.
        if (requestCode == FAST_HELP_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // checkMode is overwritten here, so a later next tap on this screen goes straight
                // to Wi-Fi entry with EZ mode, even though the help row is still highlighted.
                checkMode = WifiConfigUtils.CONFIG_EZ;
                Intent intent = new Intent(this, EnterWifiActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("mode", checkMode);
                intent.putExtra("device_type", WifiConfigUtils.DEVICE_SOVIDER);
                startActivity(intent);
            }
        } else if (requestCode == SLOW_HELP_REQUEST && resultCode == Activity.RESULT_OK) {
            // Same launch as the fast branch, but in AP mode, after the slow help screen returned
            // OK.
            checkMode = WifiConfigUtils.CONFIG_AP;
            Intent intent = new Intent(this, EnterWifiActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("mode", checkMode);
            intent.putExtra("device_type", WifiConfigUtils.DEVICE_SOVIDER);
            startActivity(intent);
        }
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        rapidlyLayout = findViewById(R.id.ll_rapidly);
        slowlyLayout = findViewById(R.id.ll_slowly);
        blinkLayout = findViewById(R.id.ll_no_blink);
        stayLayout = findViewById(R.id.ll_stay_wifi);
        rapidlyImage = findViewById(R.id.iv_smoker_help_rapidly);
        slowlyImage = findViewById(R.id.iv_smoker_help_slowly);

        nextText = findViewById(R.id.tv_c929_help_next);
        Glide.with(this).load(R.mipmap.smoker_rapidly).into(rapidlyImage);
        Glide.with(this).load(R.mipmap.smoker_slowly).into(slowlyImage);
        // Each row listener sets checkMode and repaints all four rows, so exactly one row shows
        // the checked background.
        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;
                rapidlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);

            }
        });

        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;
                slowlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_check);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
            }
        });
        // This row and the stay row both choose the help mode, so either one leads to the same
        // help dialog rather than straight to Wi-Fi entry.
        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                blinkLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
            }
        });
        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                stayLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_smoker_config_select_item_uncheck);
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Help mode hands the choice to the dialog. Any other value, including the untouched
              // default, goes straight to Wi-Fi entry with that value as the mode.
              if (checkMode==WifiConfigUtils.CONFIG_HELP){
                  showConfigHelpSelect();
              }else {
                  Intent intent = new Intent(SmokerConfigSelectActivity.this, EnterWifiActivity.class);
                  intent.putExtra("homeId", homeId);
                  intent.putExtra("mode", checkMode);
                  intent.putExtra("device_type", WifiConfigUtils.DEVICE_SOVIDER);
                  startActivity(intent);
              }
            }
        });
    }

    /**
     * Builds a new dialog on every call. Its three buttons either just dismiss it, or dismiss it
     * and start a help screen for a result.
     */
    private void showConfigHelpSelect() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View dialogView = View.inflate(this, R.layout.dialog_smoker_help_mode, null);
        dialog.setContentView(dialogView);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        // The width is 90% of the screen width in pixels, truncated; for example, 1080 px gives
        // 972 px.
        params.width = (int) (width * 0.9);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        // Touches outside the dialog do not close it; the cancel button dismisses it explicitly.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listeners are looked up after show(). Each help button dismisses the dialog before
        // launching, so the dialog is gone when the result comes back.
        dialog.findViewById(R.id.tv_help_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(SmokerConfigSelectActivity.this, SmokerFastHelpActivity.class), FAST_HELP_REQUEST);
            }
        });
        dialog.findViewById(R.id.tv_help_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(SmokerConfigSelectActivity.this, SmokerSlowHelpActivity.class), SLOW_HELP_REQUEST);
            }
        });
        dialog.findViewById(R.id.enter_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
