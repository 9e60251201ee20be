/*
 * Shows the slow-help instructions, with icons drawn inline in four step texts. Next reports
 * RESULT_OK so the selecting screen continues in AP mode, and goBack closes without a result. Each
 * text is part one, a space and part two, and an ImageSpan replaces that space.
 */
package com.valbenia.smartpro.config.wifi.bbq;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class BBQSlowHelpActivity extends BaseActivity {
    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqslow_help);
        // The ids carry a fast prefix but are looked up in the slow-help layout, so they must
        // exist there.
        stepText2=findViewById(R.id.tv_fast_step2);
        stepText3=findViewById(R.id.tv_fast_step3);
        stepText4=findViewById(R.id.tv_fast_step4);
        stepText5=findViewById(R.id.tv_fast_step5);
        // Steps 2 and 4 show the bbq Wi-Fi button icon, and steps 3 and 5 show the c929 Wi-Fi
        // icon.
        ImageSpan imageSpan = new ImageSpan(this, R.mipmap.icon_bbq_wifi_btn);
        SpannableString spannableString = new SpannableString(getString(R.string.device_bbq_config_step2_1) + " " + getString(R.string.device_bbq_config_step2_2));
        // The span starts at part one's length and is one character long, so it covers only the
        // separating space. With a part one of length 8, it covers [8,9).
        spannableString.setSpan(imageSpan, getString(R.string.device_bbq_config_step2_1).length(), getString(R.string.device_bbq_config_step2_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString);


        ImageSpan imageSpan3 = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString spannableString3 = new SpannableString(getString(R.string.device_bbq_config_step3_1) + " "+getString(R.string.device_bbq_config_step3_2));
        spannableString3.setSpan(imageSpan3, getString(R.string.device_bbq_config_step3_1).length(), getString(R.string.device_bbq_config_step3_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString3);

        // Each step gets its own ImageSpan object rather than sharing one between texts.
        ImageSpan imageSpan4 = new ImageSpan(this, R.mipmap.icon_bbq_wifi_btn);
        SpannableString spannableString4 = new SpannableString(getString(R.string.device_bbq_config_step4_1) + " " + getString(R.string.device_bbq_config_step4_2));
        spannableString4.setSpan(imageSpan4, getString(R.string.device_bbq_config_step4_1).length(), getString(R.string.device_bbq_config_step4_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(spannableString4);


        ImageSpan imageSpan5 = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString spannableString5 = new SpannableString(getString(R.string.device_bbq_config_step5_1) + " "+getString(R.string.device_bbq_config_step5_2));
        spannableString5.setSpan(imageSpan5, getString(R.string.device_bbq_config_step5_1).length(), getString(R.string.device_bbq_config_step5_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(spannableString5);
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED, so no Wi-Fi entry is started.
     */
    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        // The caller reads RESULT_OK as confirmation and switches to CONFIG_AP.
        setResult(RESULT_OK);
        finish();
    }
}
