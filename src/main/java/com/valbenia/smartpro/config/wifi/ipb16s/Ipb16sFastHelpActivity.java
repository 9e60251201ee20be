/*
 * Shows the fast pairing help steps, with an icon set inline in steps 2 and 3, and reports back to
 * the caller. Next finishes with RESULT_OK; back finishes without setting a result.
 */
package com.valbenia.smartpro.config.wifi.ipb16s;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class Ipb16sFastHelpActivity extends BaseActivity {
    private TextView stepText2;
    private TextView stepText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_fast_help);
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        // the space between the two text parts is replaced by the icon
        ImageSpan imageSpan2 = new ImageSpan(Ipb16sFastHelpActivity.this, R.mipmap.icon_ipb16s_wifi_btn);
        SpannableString str2 = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        // The span starts at the first part's length, which is the index of the joining space, and
        // covers one character. With a 12-character first part it runs from 12 to 13.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image.
        str2.setSpan(imageSpan2, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(str2);
        ImageSpan imageSpan3 = new ImageSpan(Ipb16sFastHelpActivity.this, R.mipmap.icon_ipb16s_wifi_dot);
        SpannableString str3 = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        str3.setSpan(imageSpan3, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(str3);

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Returning RESULT_OK is what makes the selection screen continue with CONFIG_EZ.
     */
    public void next(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
