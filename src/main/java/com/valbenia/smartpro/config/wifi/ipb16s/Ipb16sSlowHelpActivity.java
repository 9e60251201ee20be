/*
 * Shows the slow pairing help steps, with an icon set inline in steps 2 to 5, and reports back to
 * the caller. Next finishes with RESULT_OK; back finishes without setting a result. Steps 2 and 3
 * build the same text and icons as the fast help screen. Steps 4 and 5 add a button icon and a dot
 * icon the same way.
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

public class Ipb16sSlowHelpActivity extends BaseActivity {
    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_slow_help);
        // The step views are looked up by the tv_fast_step ids, so the slow help layout must
        // declare views with those ids for these lookups to return them.
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        stepText4 = findViewById(R.id.tv_fast_step4);
        stepText5 = findViewById(R.id.tv_fast_step5);
        // the space between the two text parts is replaced by the icon
        ImageSpan imageSpan2 = new ImageSpan(Ipb16sSlowHelpActivity.this, R.mipmap.icon_ipb16s_wifi_btn);
        SpannableString str2 = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        str2.setSpan(imageSpan2, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(str2);
        ImageSpan imageSpan3 = new ImageSpan(Ipb16sSlowHelpActivity.this, R.mipmap.icon_ipb16s_wifi_dot);
        SpannableString str3 = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        str3.setSpan(imageSpan3, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(str3);
        ImageSpan imageSpan4 = new ImageSpan(Ipb16sSlowHelpActivity.this, R.mipmap.icon_ipb16s_wifi_btn);
        SpannableString str4 = new SpannableString(getString(R.string.sous_vide_config_fast_step4_1) + " " + getString(R.string.ipb16s_config_fast_step4_2));
        // Each step joins two strings with one space and lays the icon over that space, from the
        // first part's length to that length plus one. A 20-character first part puts the icon at
        // 20 to 21.
        str4.setSpan(imageSpan4, getString(R.string.sous_vide_config_fast_step4_1).length(), getString(R.string.sous_vide_config_fast_step4_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(str4);
        ImageSpan imageSpan5 = new ImageSpan(Ipb16sSlowHelpActivity.this, R.mipmap.icon_ipb16s_wifi_dot);
        SpannableString str5 = new SpannableString(getString(R.string.device_bbq_config_step5_1) + " " + getString(R.string.device_bbq_config_step5_2));
        str5.setSpan(imageSpan5, getString(R.string.device_bbq_config_step5_1).length(), getString(R.string.device_bbq_config_step5_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(str5);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Returning RESULT_OK is what makes the selection screen continue with CONFIG_AP. goBack
     * leaves the default RESULT_CANCELED, and that screen stays where it is.
     */
    public void next(View view) {
        setResult(RESULT_OK);
        finish();
    }

}
