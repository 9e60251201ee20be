/*
 * Shows the fast-help instructions, with a Wi-Fi icon drawn inline in step texts 2 and 3. Next
 * reports RESULT_OK so the selecting screen continues in EZ mode, while goBack closes without
 * setting a result.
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

public class BBQFastHelpActivity extends BaseActivity {
    private TextView stepText2;
    private TextView stepText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqfast_help);
        stepText2=findViewById(R.id.tv_fast_step2);
        stepText3=findViewById(R.id.tv_fast_step3);
        // Each step string is built as part one, a space, then part two, so the icon can stand in
        // for that space.
        ImageSpan imageSpan = new ImageSpan(this, R.mipmap.icon_bbq_wifi_btn);
        SpannableString spannableString = new SpannableString(getString(R.string.device_bbq_config_step2_1) + " " + getString(R.string.device_bbq_config_step2_2));
        // The span runs from part one's length to one past it, which covers exactly the space. For
        // example, if part one is "Press" (length 5), the span covers [5,6).
        spannableString.setSpan(imageSpan, getString(R.string.device_bbq_config_step2_1).length(), getString(R.string.device_bbq_config_step2_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spannableString);


        ImageSpan imageSpan3 = new ImageSpan(this, R.mipmap.icon_c929_wifi);
        SpannableString spannableString3 = new SpannableString(getString(R.string.device_bbq_config_step3_1) + " "+getString(R.string.device_bbq_config_step3_2));
        spannableString3.setSpan(imageSpan3, getString(R.string.device_bbq_config_step3_1).length(), getString(R.string.device_bbq_config_step3_1).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spannableString3);
    }

    /**
     * No result is set here, so the caller receives RESULT_CANCELED and stays on its own screen.
     */
    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        // The caller reads RESULT_OK as the user's confirmation.
        setResult(RESULT_OK);
        finish();
    }
}
