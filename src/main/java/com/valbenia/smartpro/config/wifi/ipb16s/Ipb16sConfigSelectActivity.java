/*
 * Lets the user choose how the device enters pairing, then opens EnterWifiActivity with the home
 * id, the chosen mode and the device type. Tapping one of four rows stores a mode in checkMode and
 * highlights only that row; two of the rows share CONFIG_HELP. For CONFIG_HELP, the next text
 * opens a dialog that starts the fast or slow help screen for a result. For any other mode it goes
 * straight to Wi-Fi entry. onActivityResult turns a confirmed help screen into CONFIG_EZ or
 * CONFIG_AP and continues the same way.
 */
package com.valbenia.smartpro.config.wifi.ipb16s;

import android.app.Dialog;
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

public class Ipb16sConfigSelectActivity extends BaseActivity {
    /**
     * The help dialog passes these request codes to startActivityForResult, and onActivityResult
     * uses them to tell which help screen answered. The two values must stay distinct.
     */
    private static final int FAST_HELP_REQUEST = 1;
    private static final int SLOW_HELP_REQUEST = 2;
    private RelativeLayout rapidlyLayout;
    private RelativeLayout slowlyLayout;
    private RelativeLayout blinkLayout;
    private RelativeLayout stayLayout;
    private ImageView rapidlyImage;
    private ImageView slowlyImage;
    private TextView nextText;
    private long homeId;
    /**
     * Set by the last row tap, read by the next handler, and overwritten in onActivityResult.
     * Before any tap it holds the int default of 0.
     */
    private int checkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_config_select);
        initViews();
        homeId = getIntent().getLongExtra("homeId", 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves on. Leaving a help screen through back sets no result, so
        // RESULT_CANCELED arrives here and the user stays on this screen to choose again.
        switch (requestCode) {
            case FAST_HELP_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The fast help screen leads to CONFIG_EZ and the slow one to CONFIG_AP. The
                    // extras are the same ones the next text sends directly.
                    checkMode = WifiConfigUtils.CONFIG_EZ;
                    Intent intent = new Intent(Ipb16sConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                    startActivity(intent);
                }
                break;
            case SLOW_HELP_REQUEST:
                if (resultCode == RESULT_OK) {
                    checkMode = WifiConfigUtils.CONFIG_AP;
                    Intent intent = new Intent(Ipb16sConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The click
     * handlers read checkMode and homeId only when tapped, not while being wired here.
     */
    private void initViews() {
        rapidlyLayout = findViewById(R.id.rl_rapidly);
        slowlyLayout = findViewById(R.id.rl_slowly);
        blinkLayout = findViewById(R.id.rl_no_blink);
        stayLayout = findViewById(R.id.rl_stay_wifi);

        rapidlyImage = findViewById(R.id.iv_c929_help_rapidly);
        slowlyImage = findViewById(R.id.iv_c929_help_slowly);
        nextText = findViewById(R.id.tv_c929_help_next);

        // Glide loads the two mipmap images into their ImageViews and decodes them off the main
        // thread.
        Glide.with(this)
                .load(R.mipmap.ipb16s_rapidly)
                .into(rapidlyImage);
        Glide.with(this)
                .load(R.mipmap.ipb16s_slowly)
                .into(slowlyImage);
        // Each row handler sets its own highlight and clears the other three, so exactly one row
        // looks selected after any tap. Adding a row means clearing it in every handler.
        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_EZ;
                rapidlyLayout.setBackgroundResource(R.drawable.bg_ipb16s_config_select_item_check);
                slowlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });
        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_AP;
                slowlyLayout.setBackgroundResource(R.drawable.bg_ipb16s_config_select_item_check);
                rapidlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });
        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blink row and the stay row both map to CONFIG_HELP, so both lead to the same
                // help dialog.
                checkMode = WifiConfigUtils.CONFIG_HELP;
                blinkLayout.setBackgroundResource(R.drawable.bg_ipb16s_config_select_item_check);
                slowlyLayout.setBackground(null);
                rapidlyLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });
        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode = WifiConfigUtils.CONFIG_HELP;
                stayLayout.setBackgroundResource(R.drawable.bg_ipb16s_config_select_item_check);
                slowlyLayout.setBackground(null);
                rapidlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode 2 has no direct pairing flow; let the user pick a help guide first
                if (checkMode == WifiConfigUtils.CONFIG_HELP) {
                    showConfigHelpSelect();
                } else {
                    // Any other checkMode value is sent unchanged as the mode extra, together with
                    // homeId and the device type.
                    Intent intent = new Intent(Ipb16sConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode", checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_SOVIDER);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a help-mode dialog 90% as wide as the display, with its three options wired. For
     * example, a 1080 px wide display gives 972 px, and the cast drops any fraction. The dialog
     * cannot be dismissed by touching outside it.
     */
    private void showConfigHelpSelect() {
        final Dialog dialog = new Dialog(Ipb16sConfigSelectActivity.this, R.style.NormalDialog);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The content view is set before the window attributes change and the dialog is shown. The
        // option views are looked up afterwards, because findViewById searches that content.
        dialog.setContentView(View.inflate(Ipb16sConfigSelectActivity.this, R.layout.dialog_sovider_help_mode, null));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.90);  //宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        View fast = dialog.findViewById(R.id.tv_help_fast);
        View slow = dialog.findViewById(R.id.tv_help_slow);
        View cancel = dialog.findViewById(R.id.enter_wifi_cancel);

        fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog first so it is not still showing when the help
                // screen returns. The request code chooses the branch in onActivityResult.
                dialog.dismiss();
                startActivityForResult(new Intent(Ipb16sConfigSelectActivity.this, Ipb16sFastHelpActivity.class), FAST_HELP_REQUEST);
            }
        });
        slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(Ipb16sConfigSelectActivity.this, Ipb16sSlowHelpActivity.class), SLOW_HELP_REQUEST);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. checkMode stays CONFIG_HELP, so tapping next
                // opens the dialog again.
                dialog.dismiss();
            }
        });
    }
}
