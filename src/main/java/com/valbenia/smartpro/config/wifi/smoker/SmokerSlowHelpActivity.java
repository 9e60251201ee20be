/*
 * Shows slow-mode setup steps, four lines that each carry an inline icon, and returns RESULT_OK to
 * its caller when next is tapped. SmokerConfigSelectActivity treats that result as a choice of AP
 * mode. Steps two and three reuse the same strings and icons as the fast help screen, and going
 * back finishes with no result set.
 */
package com.valbenia.smartpro.config.wifi.smoker;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SmokerSlowHelpActivity extends BaseActivity {


    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_slow_help);
        // These views are looked up by the same tv_fast_step id names that the fast help screen
        // uses, here in the slow help layout.
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        stepText4 = findViewById(R.id.tv_fast_step4);
        stepText5 = findViewById(R.id.tv_fast_step5);
        ImageSpan imgSpan = new ImageSpan(this, R.mipmap.icon_smoker_wifi_btn);
        // Every step follows one pattern: the first string, a space, then the second string, with
        // an image span laid over that space.
        SpannableString spanString = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        spanString.setSpan(imgSpan, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spanString);
        ImageSpan wifiSpan = new ImageSpan(this, R.mipmap.icon_smoker_wifi);
        SpannableString wifiSpanString = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        wifiSpanString.setSpan(wifiSpan, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(wifiSpanString);
        // Step four uses the button icon again and step five the Wi-Fi icon, following the same
        // order as steps two and three.
        ImageSpan imgSpan4 = new ImageSpan(this, R.mipmap.icon_smoker_wifi_btn);
        SpannableString spanString4 = new SpannableString(getString(R.string.sous_vide_config_fast_step4_1) + " " + getString(R.string.sous_vide_config_fast_step4_2));
        // The span starts at the first string's length and ends one character later, so it covers
        // only the joining space; an 8-character first string puts the icon at index 8.
        spanString4.setSpan(imgSpan4, getString(R.string.sous_vide_config_fast_step4_1).length(), getString(R.string.sous_vide_config_fast_step4_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(spanString4);
        ImageSpan wifiSpan5 = new ImageSpan(this, R.mipmap.icon_smoker_wifi);
        SpannableString string5 = new SpannableString(getString(R.string.device_bbq_config_step5_1) + " " + getString(R.string.device_bbq_config_step5_2));
        string5.setSpan(wifiSpan5, getString(R.string.device_bbq_config_step5_1).length(), getString(R.string.device_bbq_config_step5_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(string5);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Returning RESULT_OK makes the caller's slow-help branch launch Wi-Fi entry in AP mode,
     * whereas goBack finishes without a result, which the caller ignores.
     */
    public void next(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
