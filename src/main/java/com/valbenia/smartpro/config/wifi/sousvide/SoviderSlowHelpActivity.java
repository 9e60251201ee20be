/*
 * Shows the slow help instructions as four step texts. Each step places an inline icon between two
 * string parts, reusing the fast-help step 2 and 3 texts. Continuing returns RESULT_OK, which the
 * selection screen turns into Wi-Fi entry in CONFIG_AP mode. Going back returns no result, so that
 * screen does nothing.
 */
package com.valbenia.smartpro.config.wifi.sousvide;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SoviderSlowHelpActivity extends BaseActivity {

    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sovider_slow_help);

        // The slow layout reuses the tv_fast_step ids for its four step views.
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        stepText4 = findViewById(R.id.tv_fast_step4);
        stepText5 = findViewById(R.id.tv_fast_step5);

        //stepText2
        ImageSpan imageSpan2 = new ImageSpan(SoviderSlowHelpActivity.this, R.mipmap.icon_sovider_wifi_btn);
        SpannableString spannableString2 = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        // The icon span is placed on the single space inserted after part one, at [length, length
        // + 1), so the image replaces that space.
        spannableString2.setSpan(imageSpan2, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString2);

        ImageSpan imageSpan3 = new ImageSpan(SoviderSlowHelpActivity.this,R.mipmap.icon_c929_wifi);
        SpannableString spannableString3 = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        spannableString3.setSpan(imageSpan3, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString3);

        //stepText4
        ImageSpan imageSpan4 = new ImageSpan(SoviderSlowHelpActivity.this,R.mipmap.icon_sovider_wifi_btn);
        SpannableString spannableString4 = new SpannableString(getString(R.string.sous_vide_config_fast_step4_1) + " " + getString(R.string.sous_vide_config_fast_step4_2));
        spannableString4.setSpan(imageSpan4, getString(R.string.sous_vide_config_fast_step4_1).length(), getString(R.string.sous_vide_config_fast_step4_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(spannableString4);
        //stepText5
        ImageSpan imageSpan5 = new ImageSpan(SoviderSlowHelpActivity.this,R.mipmap.icon_c929_wifi);
        SpannableString spannableString5 = new SpannableString(getString(R.string.device_bbq_config_step5_1) + " " + getString(R.string.device_bbq_config_step5_2));
        // The same rule applies here: the span starts at the length of the first part and is one
        // character wide, covering the joining space.
        spannableString5.setSpan(imageSpan5,getString(R.string.device_bbq_config_step5_1).length(), getString(R.string.device_bbq_config_step5_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(spannableString5);
    }

    public void goBack(View view){
        finish();
    }

    /**
     * The OK result is the only signal that makes the selection screen open Wi-Fi entry after this
     * help screen.
     */
    public void next (View view){
        setResult(RESULT_OK);
        this.finish();
    }
}
