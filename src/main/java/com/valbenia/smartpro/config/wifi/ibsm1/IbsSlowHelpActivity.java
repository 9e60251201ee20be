/*
 * Instruction screen for slow-blink help, started for a result by the select screen. It fills four
 * step labels, each with the button icon inlined in place of the space joining two strings. Steps
 * 2 and 3 use the same strings as the fast help screen. Next returns RESULT_OK, which the caller
 * turns into credential entry in CONFIG_AP mode. Back returns no result.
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

public class IbsSlowHelpActivity extends BaseActivity {

    /**
     * The step labels for steps 2 to 5 get their text in code, and each one carries an inline
     * icon.
     */
    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibs_slow_help);

        initViews();
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED, so the select screen does not open
     * credential entry.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * RESULT_OK triggers the caller's SLOW_HELP_REQUEST branch.
     */
    public void next(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {
        // These view ids carry "fast" in their names but belong to this screen's own layout.
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        stepText4 = findViewById(R.id.tv_fast_step4);
        stepText5 = findViewById(R.id.tv_fast_step5);

        // The span runs from the length of the first string to one past it, which is the joining
        // space. A first string of 8 chars puts the icon at index 8.
        ImageSpan imageSpan = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString = new SpannableString(getString(R.string.c929_config_fast_step2_1) +
                " " + getString(R.string.sous_vide_config_fast_step2_2));
        spannableString.setSpan(imageSpan, getString(R.string.c929_config_fast_step2_1).length(),
                getString(R.string.c929_config_fast_step2_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString);

        ImageSpan imageSpan2 = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString2 = new SpannableString(getString(R.string.c929_config_fast_step3_1) +
                " " + getString(R.string.c929_config_fast_step3_2));
        spannableString2.setSpan(imageSpan2, getString(R.string.c929_config_fast_step3_1).length(),
                getString(R.string.c929_config_fast_step3_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString2);

        // Step 4 follows the same pattern as the steps above, with its own string pair and span
        // instance.
        ImageSpan imageSpan3 = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString3 = new SpannableString(getString(R.string.sous_vide_config_fast_step4_1) +
                " " + getString(R.string.sous_vide_config_fast_step4_2));
        spannableString3.setSpan(imageSpan3, getString(R.string.sous_vide_config_fast_step4_1).length(),
                getString(R.string.sous_vide_config_fast_step4_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(spannableString3);

        // Step 5 builds its text from another string pair, with the icon inserted between the two
        // halves.
        ImageSpan imageSpan4 = new ImageSpan(this, R.mipmap.icon_ibs_wifi_btn);
        SpannableString spannableString4 = new SpannableString(getString(R.string.device_bbq_config_step5_1) +
                " " + getString(R.string.device_bbq_config_step5_2));
        spannableString4.setSpan(imageSpan4, getString(R.string.device_bbq_config_step5_1).length(),
                getString(R.string.device_bbq_config_step5_1).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(spannableString4);
    }
}
