/*
 * Shows the fast help steps with icons placed inside the text, and returns RESULT_OK to its caller
 * only when next is used.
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

public class C929FastHelpActivity extends BaseActivity {

    private TextView stepText2;
    private TextView stepText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c929_fast_help);

        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);

        ImageSpan step2Span = new ImageSpan(this, R.mipmap.icon_c929_wifi_btn);
        // Joining the two halves with one space puts a placeholder character at index
        // part1.length(). The span below covers exactly that index: a first half of length 5 puts
        // the icon over the space at [5, 6).
        SpannableString step2String = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.c929_config_fast_step2_2));
        step2String.setSpan(step2Span, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(step2String);

        ImageSpan step3Span = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString step3String = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        step3String.setSpan(step3Span, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(step3String);
    }

    /**
     * Finishing without setResult leaves RESULT_CANCELED, which C929ConfigSelectActivity ignores.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * The caller turns RESULT_OK from here into EZ mode and continues to Wi-Fi entry.
     */
    public void next(View view) {
        setResult(RESULT_OK);

        finish();
    }
}
