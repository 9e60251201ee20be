/*
 * Lets the user choose how a C929 enters Wi-Fi setup, then passes that choice to
 * EnterWifiActivity. Tapping one of three rows stores a mode in checkMode and highlights that row.
 * The next button reads checkMode and either launches EnterWifiActivity at once or, for the help
 * choice, opens a dialog that offers the fast or slow help screen. Those screens are started for a
 * result, and onActivityResult turns an OK result into the EZ or AP mode before it launches
 * EnterWifiActivity the same way. homeId comes in with the starting intent and goes out with each
 * launch.
 */
package com.valbenia.smartpro.config.wifi.c929;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.config.wifi.common.activity.EnterWifiActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;

public class C929ConfigSelectActivity extends BaseActivity {

    private RelativeLayout rapidlyLayout;
    private RelativeLayout slowlyLayout;
    private RelativeLayout blinkLayout;

    private ImageView rapidlyImage;
    private ImageView slowlyImage;

    private TextView nextText;

    /**
     * Holds the WifiConfigUtils mode of the last tapped row, or the mode set by onActivityResult.
     * As an int field it is 0 until either of those happens.
     */
    private int checkMode;

    private long homeId;

    /**
     * Request codes that let onActivityResult tell which help screen returned.
     */
    private static final int FAST_HELP_REQUEST = 1;
    private static final int SLOW_HELP_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c929_config_select);

        initViews();

        // Read after initViews, but only the click handlers use it, and they run after onCreate
        // returns.
        homeId = getIntent().getLongExtra("homeId", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case FAST_HELP_REQUEST: {
                // The help screens set RESULT_OK only from their next action. Backing out gives
                // RESULT_CANCELED, and then nothing is launched.
                if (resultCode == RESULT_OK) {
                    // Replaces the help choice with EZ mode. A later tap on next therefore skips
                    // the dialog and launches EnterWifiActivity in EZ mode.
                    checkMode = WifiConfigUtils.CONFIG_EZ;

                    Intent intent = new Intent(C929ConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    // Each launch of EnterWifiActivity in this class sends the same three extras:
                    // homeId, mode and device_type.
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
                break;
            }

            case SLOW_HELP_REQUEST: {
                if (resultCode == RESULT_OK) {
                    checkMode = WifiConfigUtils.CONFIG_AP;

                    Intent intent = new Intent(C929ConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        rapidlyLayout = findViewById(R.id.rl_rapidly);
        slowlyLayout = findViewById(R.id.rl_slowly);
        blinkLayout = findViewById(R.id.rl_no_blink);

        rapidlyImage = findViewById(R.id.iv_c929_help_rapidly);
        slowlyImage = findViewById(R.id.iv_c929_help_slowly);

        nextText = findViewById(R.id.tv_c929_help_next);

        Glide.with(this).load(R.mipmap.c929_rapidly).into(rapidlyImage);
        Glide.with(this).load(R.mipmap.c929_slowly).into(slowlyImage);

        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;

                // Each row handler sets its own background and clears the other two, so at most
                // one row looks selected.
                rapidlyLayout.setBackgroundResource(R.drawable.bg_c929_help_selected);
                slowlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
            }
        });

        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;

                slowlyLayout.setBackgroundResource(R.drawable.bg_c929_help_selected);
                rapidlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
            }
        });

        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;

                blinkLayout.setBackgroundResource(R.drawable.bg_c929_help_selected);
                slowlyLayout.setBackground(null);
                rapidlyLayout.setBackground(null);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the help mode opens the dialog. Any other checkMode value is passed on
                // unchanged as the mode extra.
                if (checkMode == WifiConfigUtils.CONFIG_HELP) {
                    showConfigHelpSelect();
                } else {
                    Intent intent = new Intent(C929ConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a dialog 90% of the screen width that ignores outside touches and leads to a help
     * screen or simply closes.
     */
    private void showConfigHelpSelect() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_help_mode, null);
        dialog.setContentView(view);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The cast truncates. A 1080-pixel display gives 972, and a 1079-pixel display gives (int)
        // 971.1 = 971.
        lp.width = (int) (deviceWidth * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);

        // Stray taps outside do not close the dialog. It closes only through one of the three
        // buttons below or the back key.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // The buttons are looked up in the dialog's own view tree after show(). Each handler
        // dismisses the dialog before starting the next screen, so the dialog is not still showing
        // when the user returns.
        dialog.findViewById(R.id.tv_help_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(C929ConfigSelectActivity.this, C929FastHelpActivity.class);
                // Started for a result so that onActivityResult can react to the help screen's
                // next action.
                startActivityForResult(intent, FAST_HELP_REQUEST);
            }
        });

        dialog.findViewById(R.id.tv_help_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(C929ConfigSelectActivity.this, C929SlowHelpActivity.class);
                startActivityForResult(intent, SLOW_HELP_REQUEST);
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
