/*
 * Shows the slow help steps, each a sentence with an icon inside it. It reports RESULT_OK only
 * from next, and C929ConfigSelectActivity turns that into AP mode before moving on to Wi-Fi entry.
 * goBack finishes with the default RESULT_CANCELED, so the caller launches nothing.
 */
package com.valbenia.smartpro.config.wifi.c929;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class C929SlowHelpActivity extends BaseActivity {

    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private TextView stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c929_slow_help);

        // These ids are looked up in activity_c929_slow_help. If one is missing, findViewById
        // returns null and the setText call below throws.
        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);
        stepText4 = findViewById(R.id.tv_fast_step4);
        stepText5 = findViewById(R.id.tv_fast_step5);

        ImageSpan step2Span = new ImageSpan(this, R.mipmap.icon_c929_wifi_btn);
        // Steps 2 and 3 reuse the fast help strings, while steps 4 and 5 use their own. The button
        // icon goes on the even steps and the Wi-Fi icon on the odd ones.
        SpannableString step2String = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.c929_config_fast_step2_2));
        // Each span covers the single space that joins the halves. With a first half of length 8,
        // the icon replaces index 8, range [8, 9). SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
        // stretching if text is inserted at either edge.
        step2String.setSpan(step2Span, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(step2String);

        ImageSpan step3Span = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString step3String = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        step3String.setSpan(step3Span, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(step3String);

        ImageSpan step4Span = new ImageSpan(this, R.mipmap.icon_c929_wifi_btn);
        SpannableString step4String = new SpannableString(getString(R.string.c929_config_fast_step4_1) + " " + getString(R.string.c929_config_fast_step4_2));
        step4String.setSpan(step4Span, getString(R.string.c929_config_fast_step4_1).length(), getString(R.string.c929_config_fast_step4_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(step4String);

        ImageSpan step5Span = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString step5String = new SpannableString(getString(R.string.c929_config_fast_step5_1) + " " + getString(R.string.c929_config_fast_step5_2));
        step5String.setSpan(step5Span, getString(R.string.c929_config_fast_step5_1).length(), getString(R.string.c929_config_fast_step5_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(step5String);
    }

    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        setResult(RESULT_OK);

        finish();
    }
}
