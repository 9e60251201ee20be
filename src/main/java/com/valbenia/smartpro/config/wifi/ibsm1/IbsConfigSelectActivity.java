/*
 * Lets the user say how the device is signalling before setup. The choices are fast blink, slow
 * blink, and two rows that lead to a help dialog. The last tapped row is kept in checkMode. Next
 * either starts EnterWifiActivity right away with homeId, the mode and DEVICE_C929, or opens a
 * dialog. The dialog launches a fast or slow help screen for a result. When that screen returns
 * RESULT_OK, onActivityResult starts EnterWifiActivity with the matching mode. Any other result
 * leaves the user here.
 */
package com.valbenia.smartpro.config.wifi.ibsm1;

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

public class IbsConfigSelectActivity extends BaseActivity {

    private LinearLayout rapidlyLayout;
    private LinearLayout slowlyLayout;
    private LinearLayout blinkLayout;
    private ImageView rapidlyImage;
    private ImageView slowlyImage;
    private TextView nextText;
    private long homeId;
    /**
     * Request codes tie each help screen's result back to the mode it stands for: 1 leads to
     * CONFIG_EZ and 2 to CONFIG_AP.
     */
    private static final int FAST_HELP_REQUEST = 1;   //快速辅助配网
    private static final int SLOW_HELP_REQUEST = 2;   //慢速辅助配网
    /**
     * Starts as CONFIG_EZ, so Next before any tap goes straight to credentials in fast mode. No
     * row is highlighted by code until the first tap.
     */
    private int checkMode = WifiConfigUtils.CONFIG_EZ;  //0:快闪   1:慢闪    2:辅助配网
    /**
     * The fourth row. Like blinkLayout, it maps to CONFIG_HELP.
     */
    private LinearLayout stayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibs_config_select);

        initViews();
        // Listeners read homeId at click time, so reading it after initViews still forwards the
        // incoming value, or 0 when it is absent.
        homeId = getIntent().getLongExtra("homeId", 0);
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        rapidlyLayout = findViewById(R.id.ll_rapidly);
        slowlyLayout = findViewById(R.id.ll_slowly);
        blinkLayout = findViewById(R.id.ll_no_blink);
        stayLayout = findViewById(R.id.ll_stay_wifi);
        rapidlyImage = findViewById(R.id.iv_ibs_help_rapidly);
        slowlyImage = findViewById(R.id.iv_ibs_help_slowly);
        nextText = findViewById(R.id.tv_c929_help_next);

        // Glide loads the two step images into their image views, tied to this activity's
        // lifecycle.
        Glide.with(this)
                .load(R.mipmap.ibs_rapidly)
                .into(rapidlyImage);
        Glide.with(this)
                .load(R.mipmap.ibs_slowly)
                .into(slowlyImage);

        // Each of the four row listeners sets checkMode, marks its own row checked and resets the
        // other three. Together they keep one highlighted row.
        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;
                rapidlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
            }
        });

        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;
                slowlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_check);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
            }
        });

        // This row and stayLayout both choose CONFIG_HELP; only the highlighted row differs.
        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                blinkLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                stayLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
            }
        });

        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                stayLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_check);
                slowlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                rapidlyLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
                blinkLayout.setBackgroundResource(R.drawable.bg_ibs_config_select_item_uncheck);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CONFIG_HELP never reaches EnterWifiActivity. It only opens the help dialog.
                if (checkMode == WifiConfigUtils.CONFIG_HELP) {
                    //跳转辅助配网
                    showConfigHelpSelect();
                } else {
                    //快闪（0）/慢闪（1）
                    Intent intent = new Intent(IbsConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    // Here checkMode can only be CONFIG_EZ (0) or CONFIG_AP (1).
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed are ignored.
        switch (requestCode) {
            case FAST_HELP_REQUEST:
                // Help screens set RESULT_OK only from next(). Going back finishes them with
                // RESULT_CANCELED, so nothing is launched and the dialog stays closed.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(IbsConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", WifiConfigUtils.CONFIG_EZ);
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
                break;
            case SLOW_HELP_REQUEST:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(IbsConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", WifiConfigUtils.CONFIG_AP);
                    intent.putExtra("device_type", WifiConfigUtils.DEVICE_C929);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showConfigHelpSelect() {
        // Builds the help dialog anew on each Next tap. The dialog offers fast help, slow help or
        // cancel.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_c929_help_mode, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window width is 90 percent of the screen, truncated. For example, 1080 px gives 972
        // px.
        params.width = (int) (width * 0.9); //宽度为屏幕90%
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        // Only the cancel view or a choice closes the dialog. Touching outside does not close it,
        // though system back still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The dialog is dismissed before the help screen starts, so it is not showing when the
        // user returns.
        dialog.findViewById(R.id.tv_help_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(IbsConfigSelectActivity.this, IbsFastHelpActivity.class), FAST_HELP_REQUEST);
            }
        });
        dialog.findViewById(R.id.tv_help_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(IbsConfigSelectActivity.this, IbsSlowHelpActivity.class), SLOW_HELP_REQUEST);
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
