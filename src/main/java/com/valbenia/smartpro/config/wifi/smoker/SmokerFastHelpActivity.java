/*
 * Shows fast-mode setup steps, two of which carry an inline icon, and reports RESULT_OK to its
 * caller when next is tapped. SmokerConfigSelectActivity starts this screen for a result and
 * treats OK as a choice of EZ mode, while backing out sets no result.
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

public class SmokerFastHelpActivity extends BaseActivity {


    private TextView stepText2;
    private TextView stepText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_fast_help);
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        ImageSpan imgSpan = new ImageSpan(this, R.mipmap.icon_smoker_wifi_btn);
        // The single space joining the two strings is the character that the image span replaces.
        SpannableString spanString = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        // The span runs from the first string's length to one past it, covering exactly that
        // space; for example, a 12-character first string puts the icon over indices 12 to 13.
        spanString.setSpan(imgSpan, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spanString);
        ImageSpan wifiSpan = new ImageSpan(this, R.mipmap.icon_smoker_wifi);
        SpannableString wifiSpanString = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        wifiSpanString.setSpan(wifiSpan, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(wifiSpanString);

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * RESULT_OK has to be set before finish so the caller receives it.
     */
    public void next(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
