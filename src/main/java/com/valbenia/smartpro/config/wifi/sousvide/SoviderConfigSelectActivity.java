/*
 * Lets the user pick how the sous-vide device's indicator behaves, and from that choose the Wi-Fi
 * pairing mode before opening EnterWifiActivity with the home id, mode and device type. Tapping
 * one of four option rows records a mode in checkMode and highlights only that row. The next text
 * then either starts Wi-Fi entry directly or, for the two rows mapped to CONFIG_HELP, opens a
 * dialog. That dialog leads to one of two help screens. The pairing mode is finally decided in
 * onActivityResult from which help screen returned RESULT_OK.
 */
package com.valbenia.smartpro.config.wifi.sousvide;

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

public class SoviderConfigSelectActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which help screen finished, and so which mode to use: 1
     * maps to CONFIG_EZ and 2 to CONFIG_AP.
     */
    private static final int SLOW_HELP_REQUEST = 2;
    private static final int FAST_HELP_REQUEST = 1;
    private LinearLayout rapidlyLayout;
    private LinearLayout slowlyLayout;
    private LinearLayout blinkLayout;
    private LinearLayout stayLayout;

    private TextView nextText;
    private ImageView rapidlyImage;
    private ImageView slowlyImage;

    /**
     * Holds the mode of the last tapped row. If no row was tapped, it keeps the field default of
     * 0, and the next button passes 0 as the mode.
     */
    private  int checkMode;
    private  long  homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sovider_config_select);
        initViews();
        homeId = getIntent().getLongExtra("homeId", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==FAST_HELP_REQUEST){
            if(resultCode==RESULT_OK){
                Intent intent = new Intent(this, EnterWifiActivity.class);
                intent.putExtra("homeId",homeId);
                intent.putExtra("mode",WifiConfigUtils.CONFIG_EZ);
                intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                startActivity(intent);
            }
        }else if(requestCode==SLOW_HELP_REQUEST){
            if(resultCode==RESULT_OK){
                Intent intent = new Intent(this, EnterWifiActivity.class);
                intent.putExtra("homeId",homeId);
                intent.putExtra("mode",WifiConfigUtils.CONFIG_AP);
                intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                startActivity(intent);
            }
        }
    }

    /**
     * The View parameter gives this method the signature of an XML onClick handler; it just
     * finishes the screen.
     */
    public void goBack(View view){
        finish();
    }

    private void initViews() {
        rapidlyLayout = findViewById(R.id.ll_rapidly);
        slowlyLayout = findViewById(R.id.ll_slowly);
        blinkLayout = findViewById(R.id.ll_no_blink);
        stayLayout = findViewById(R.id.ll_stay_wifi);
        rapidlyImage = findViewById(R.id.iv_sovider_help_rapidly);
        slowlyImage = findViewById(R.id.iv_sovider_help_slowly);

        nextText = findViewById(R.id.tv_c929_help_next);

        // Glide loads the two illustration resources into their image views.
        Glide.with(this).load(R.mipmap.sovider_rapidly).into(rapidlyImage);
        Glide.with(this).load(R.mipmap.sovider_slowly).into(slowlyImage);

        // Each row listener sets checkMode and repaints all four rows, so exactly one row shows
        // the checked background. Adding a row means adding its uncheck call to every other
        // listener.
        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;
                rapidlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
            }
        });
        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;
                slowlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_check);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
            }
        });
        // The no-blink and stay rows both map to CONFIG_HELP. For them the real pairing mode is
        // chosen later through the help dialog.
        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                blinkLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
            }
        });
        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                stayLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_sovider_config_select_item_uncheck);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CONFIG_HELP is not a pairing mode itself. It only diverts the flow to the help
                // dialog instead of passing it on to EnterWifiActivity.
                if (checkMode==WifiConfigUtils.CONFIG_HELP){
                    showConfigHelpSelect();
                }else{
                    Intent intent = new Intent(SoviderConfigSelectActivity.this,EnterWifiActivity.class);
                    intent.putExtra("homeId",homeId);
                    // Here checkMode is CONFIG_EZ or CONFIG_AP from the first two rows, or 0 if
                    // nothing was tapped.
                    intent.putExtra("mode",checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a dialog that offers two help paths and a cancel button. Each button dismisses the
     * dialog before acting, so it is not left on screen behind the help activity.
     */
    private void showConfigHelpSelect() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_sovider_help_mode, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080 px wide display gives a dialog 972 px wide. The attributes are set
        // before show so the first layout already uses this width.
        lp.width = (int) (0.9 * width); // 宽度为屏幕宽度*0.9
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        // Touches outside the dialog do not close it, so the user must choose a help path or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        /**
         *设置按钮事件
         */
        view.findViewById(R.id.tv_help_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Started for a result so that RESULT_OK from the fast help screen can trigger
                // Wi-Fi entry in CONFIG_EZ mode.
                startActivityForResult(new Intent(SoviderConfigSelectActivity.this, SoviderFastHelpActivity.class), FAST_HELP_REQUEST);
            }
        });
        view.findViewById(R.id.tv_help_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A RESULT_OK from the slow help screen leads to Wi-Fi entry in CONFIG_AP mode.
                startActivityForResult(new Intent(SoviderConfigSelectActivity.this,SoviderSlowHelpActivity.class), SLOW_HELP_REQUEST);
            }
        });
        view.findViewById(R.id.enter_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog; checkMode stays CONFIG_HELP, so pressing next
                // again reopens it.
                dialog.dismiss();
            }
        });
    }
}
