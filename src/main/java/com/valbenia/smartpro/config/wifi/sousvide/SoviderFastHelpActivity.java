/*
 * Shows the fast help instructions. It builds two step texts that each have an inline icon. It
 * returns RESULT_OK to the selection screen when the user continues.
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

public class SoviderFastHelpActivity extends BaseActivity {

    private TextView stepText2;
    private TextView stepText3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sovider_fast_help);

        stepText2 = findViewById(R.id.tv_fast_step2);
        stepText3 = findViewById(R.id.tv_fast_step3);

        //stepText2
        ImageSpan imageSpan0 = new ImageSpan(SoviderFastHelpActivity.this, R.mipmap.icon_sovider_wifi_btn);
        SpannableString spannableString0 = new SpannableString(getString(R.string.c929_config_fast_step2_1) + " " + getString(R.string.sous_vide_config_fast_step2_2));
        // The text is part one, a space, then part two. The span covers only the inserted space at
        // index length(part one), so the icon replaces that space. For example, if part one is 5
        // characters long, the span is [5, 6).
        spannableString0.setSpan(imageSpan0, getString(R.string.c929_config_fast_step2_1).length(), getString(R.string.c929_config_fast_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString0);

        //stepText3
        ImageSpan imageSpan = new ImageSpan(SoviderFastHelpActivity.this,R.mipmap.icon_c929_wifi);
        SpannableString spannableString = new SpannableString(getString(R.string.c929_config_fast_step3_1) + " " + getString(R.string.c929_config_fast_step3_2));
        spannableString.setSpan(imageSpan, getString(R.string.c929_config_fast_step3_1).length(), getString(R.string.c929_config_fast_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString);
    }

    public void goBack(View view){
        finish();
    }

    /**
     * RESULT_OK tells the selection screen to continue in CONFIG_EZ mode; goBack returns no
     * result, so nothing happens there.
     */
    public void next (View view){
        setResult(RESULT_OK);
        this.finish();
    }



}
