/*
 * Lets the user pick how the BBQ device's Wi-Fi indicator behaves, then opens EnterWifiActivity
 * with the matching configuration mode. Each of the four option rows sets checkMode and highlights
 * only itself: the rapidly row maps to CONFIG_EZ, the slowly row to CONFIG_AP, and both the
 * no-blink and stay rows map to CONFIG_HELP. Next starts EnterWifiActivity directly for EZ or AP.
 * For CONFIG_HELP it opens a dialog that launches a fast or slow help screen for a result.
 * onActivityResult turns an OK result from either help screen into CONFIG_EZ or CONFIG_AP and
 * starts the same EnterWifiActivity flow.
 */
package com.valbenia.smartpro.config.wifi.bbq;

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

public class BBQConfigSelectActivity extends BaseActivity {
    /**
     * Request codes tell onActivityResult which help screen returned, so each must stay distinct.
     */
    private static final int FAST_HELP_REQUEST=1;
    private static final int SLOW_HELP_REQUEST=2;
    private RelativeLayout rapidlyLayout;
    private RelativeLayout slowlyLayout;
    private RelativeLayout blinkLayout;
    private RelativeLayout stayLayout;
    private ImageView rapidlyImage;
    private ImageView slowlyImage;
    private TextView nextText;
    /**
     * Holds the int default until a row is tapped. Next compares it against CONFIG_HELP and
     * otherwise sends it as the mode, even if no row was chosen.
     */
    private int checkMode;
    private long homeId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqconfig_select);
        initViews();
        // Read after initViews. This is harmless because the listeners only read homeId when
        // clicked.
        homeId=getIntent().getLongExtra("homeId",0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. A help screen closed with goBack returns
        // RESULT_CANCELED, so the user stays here and nothing is started.
        switch (requestCode){
            case FAST_HELP_REQUEST:
                if(resultCode==RESULT_OK){
                    // The mode now comes from the help screen that answered, and the highlighted
                    // row still shows CONFIG_HELP.
                    checkMode=WifiConfigUtils.CONFIG_EZ;
                    Intent intent=new Intent(BBQConfigSelectActivity.this,EnterWifiActivity.class);
                    intent.putExtra("homeId",homeId);
                    intent.putExtra("mode",checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_BBQ);
                    startActivity(intent);
                }
                break;
            case SLOW_HELP_REQUEST:
                if(resultCode==RESULT_OK){
                    checkMode=WifiConfigUtils.CONFIG_AP;
                    Intent intent=new Intent(BBQConfigSelectActivity.this,EnterWifiActivity.class);
                    intent.putExtra("homeId",homeId);
                    intent.putExtra("mode",checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_BBQ);
                    startActivity(intent);
                }
                break;
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Looks up the rows and images, loads the illustrations, and wires one click listener per row
     * plus the next button.
     */
    private void initViews() {
        rapidlyLayout=findViewById(R.id.rl_rapidly);
        slowlyLayout=findViewById(R.id.rl_slowly);
        blinkLayout=findViewById(R.id.rl_no_blink);
        stayLayout=findViewById(R.id.rl_stay_wifi);
        rapidlyImage=findViewById(R.id.iv_c929_help_rapidly);
        slowlyImage=findViewById(R.id.iv_c929_help_slowly);
        nextText=findViewById(R.id.tv_c929_help_next);

        Glide.with(this).load(R.mipmap.bbq_rapidly).into(rapidlyImage);
        Glide.with(this).load(R.mipmap.bbq_slowly).into(slowlyImage);


        // Every row listener clears the other three backgrounds, so at most one row is highlighted
        // at a time.
        rapidlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode=WifiConfigUtils.CONFIG_EZ;
                rapidlyLayout.setBackgroundResource(R.drawable.bg_bbq_help_selected);
                slowlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });

        slowlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode=WifiConfigUtils.CONFIG_AP;
                slowlyLayout.setBackgroundResource(R.drawable.bg_bbq_help_selected);
                rapidlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });

        // The no-blink and stay rows set the same mode, so next treats them identically.
        blinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode=WifiConfigUtils.CONFIG_HELP;
                blinkLayout.setBackgroundResource(R.drawable.bg_bbq_help_selected);
                slowlyLayout.setBackground(null);
                rapidlyLayout.setBackground(null);
                stayLayout.setBackground(null);
            }
        });

        stayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMode=WifiConfigUtils.CONFIG_HELP;
                stayLayout.setBackgroundResource(R.drawable.bg_bbq_help_selected);
                slowlyLayout.setBackground(null);
                rapidlyLayout.setBackground(null);
                blinkLayout.setBackground(null);
            }
        });


        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CONFIG_HELP detours through the help dialog. Any other value goes straight
                // to Wi-Fi entry.
                if(checkMode==WifiConfigUtils.CONFIG_HELP){
                    showConfigHelpSelect();
                }else {

                    Intent intent = new Intent(BBQConfigSelectActivity.this, EnterWifiActivity.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("mode",checkMode);
                    intent.putExtra("device_type",WifiConfigUtils.DEVICE_BBQ);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Builds a modal dialog offering the fast or slow help screen, or cancel.
     */
    private void showConfigHelpSelect() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_help_mode, null));
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics); //获取屏幕的宽，用来设置dialog的宽
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog is 90% of the screen width, for example 1080 px wide gives 972 px.
        attributes.width = (int) ((double) width * 0.9);
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        dialog.setCanceledOnTouchOutside(false);  //设置点击 dialog外不消失
        dialog.show();

        dialog.findViewById(R.id.tv_help_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, and the choice is reported back through
                // FAST_HELP_REQUEST in onActivityResult.
                startActivityForResult(new Intent(BBQConfigSelectActivity.this, BBQFastHelpActivity.class), FAST_HELP_REQUEST);
            }
        });

        dialog.findViewById(R.id.tv_help_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(BBQConfigSelectActivity.this, BBQSlowHelpActivity.class),SLOW_HELP_REQUEST);
            }
        });

        dialog.findViewById(R.id.enter_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, leaving checkMode and the highlight as they were.
                dialog.dismiss();
            }
        });
    }
}
