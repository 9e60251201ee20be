/*
 * Instruction screen for fast-blink help, started for a result by the select screen. It builds two
 * step texts with a button icon placed inline. Next reports RESULT_OK, which the caller turns into
 * credential entry in CONFIG_EZ mode. Back finishes with no result.
 */
package com.valbenia.smartpro.config.wifi.ibsm1;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class IbsFastHelpActivity extends BaseActivity {

    /**
     * The step labels for steps 2 and 3 receive text with the icon inlined.
     */
    private TextView stepText2;
    private TextView stepText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibs_fast_help);

        initViews();
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED to the select screen, which then does
     * nothing.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * RESULT_OK makes the caller's FAST_HELP_REQUEST branch open EnterWifiActivity.
     */
    public void next(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        // The icon replaces the single space joining the two strings. If the first string has 5
        // chars, the span covers index 5 to 6, exactly that space. EXCLUSIVE_EXCLUSIVE stops text
        // inserted at either edge from joining the span.
        ImageSpan imageSpan = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString = new SpannableString(getString(R.string.c929_config_fast_step2_1) +
                " " + getString(R.string.sous_vide_config_fast_step2_2));
        spannableString.setSpan(imageSpan, getString(R.string.c929_config_fast_step2_1).length(),
                getString(R.string.c929_config_fast_step2_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString);

        // A separate ImageSpan instance is built for the second text rather than reusing the
        // first.
        ImageSpan imageSpan2 = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString2 = new SpannableString(getString(R.string.c929_config_fast_step3_1) +
                " " + getString(R.string.c929_config_fast_step3_2));
        spannableString2.setSpan(imageSpan2, getString(R.string.c929_config_fast_step3_1).length(),
                getString(R.string.c929_config_fast_step3_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString2);
    }
}
