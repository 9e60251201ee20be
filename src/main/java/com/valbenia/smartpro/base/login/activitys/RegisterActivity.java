/*
 * Collects a new account's region, username and twice-typed password, then hands them to the
 * verification-code screen. onCreate binds the views, builds the agreement line with two tappable
 * spans, and preselects the region that matches the device's system locale. The country list from
 * CommonUtil and the selected index are shared state. The locale match and the picker result write
 * that index, and the register click reads it to pick the country code. Registration moves on only
 * after the local checks pass, including the agreement checkmark being visible.
 */
package com.valbenia.smartpro.base.login.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.login.utils.BeanCountry;
import com.valbenia.smartpro.base.login.utils.CommonUtil;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";

    /**
     * Request code for the country picker; onActivityResult uses it to tell the picker's result
     * apart from any other.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;

    private RelativeLayout regionLayout;
    private RelativeLayout checkLayout;
    private TextView regionText;
    private TextView registerText;
    private ImageView checkImage;
    private TextView agreementText;


    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText againEdit;

    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Index into mCountryArrayList. It stays 0 when no locale matches and nothing is picked, so
     * the first entry's code is then sent on.
     */
    private int mPositionOfCountrySelected;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
        setAgreementText();
        setLocaleValue();
    }

    private void initViews() {
        regionLayout = findViewById(R.id.rl_register_region_selection);
        checkLayout = findViewById(R.id.rl_register_check);
        accountEdit = findViewById(R.id.et_register_account);
        pwdEdit = findViewById(R.id.et_register_pwd);
        againEdit = findViewById(R.id.et_register_pwd_again);
        regionText = findViewById(R.id.tv_register_locale);
        registerText = findViewById(R.id.tv_register);
        agreementText = findViewById(R.id.tv_register_agreement);
        checkImage = findViewById(R.id.iv_register_check_status);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaRegister();
            }
        });
        // The checkmark's visibility is the only record of agreement; tuyaRegister treats GONE as
        // not agreed. Any other visibility, such as INVISIBLE, is left unchanged by a tap.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkImage.getVisibility() == View.GONE){
                    checkImage.setVisibility(View.VISIBLE);
                } else if(checkImage.getVisibility() == View.VISIBLE){
                    checkImage.setVisibility(View.GONE);
                }
            }
        });
    }


    public void goBack(View view) {
        finish();
    }


    private void setLocaleValue() {
        // Reads the system-wide configuration, not the app's own resources, and takes the first
        // preferred locale's country, such as "FR", to compare with each entry's abbreviation.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String locale = locales.get(0).getCountry();


        mCountryArrayList = CommonUtil.getDefaultCountryData();
        // The loop does not break, so if several entries share the abbreviation, the last one sets
        // the label and the index.
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry country = mCountryArrayList.get(i);
            if (country.getAbbr().equals(locale)) {
                regionText.setText(country.getEnglish() + " +" + country.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setAgreementText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String sub1 = getResources().getString(R.string.sign_agreement);
        builder.append(sub1);

        String sub2 = getResources().getString(R.string.sign_agreement_subtext_agreement);
        // Offsets are searched in sub1, and the builder holds only sub1, so they line up with the
        // span positions. For example, if sub2 starts at 25 with length 9, the link covers
        // characters 25 to 34.
        int start = sub1.lastIndexOf(sub2);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(RegisterActivity.this, RegisterServiceAgreementActivity.class));
            }
        };
        builder.setSpan(clickableSpan, start, start + sub2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(colorSpan, start, sub2.length() + start,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String sub3 = getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        int start_1 = sub1.lastIndexOf(sub3);
        ClickableSpan clickableSpan_1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(RegisterActivity.this, RegisterPrivacyPolicyActivity.class));
            }
        };
        builder.setSpan(clickableSpan_1, start_1, start_1 + sub3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan_1 = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(colorSpan_1, start_1, start_1 + sub3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links would not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops. Both password
     * fields reuse the same empty-field message.
     */
    private void tuyaRegister() {
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact, so differences in case or in spaces count as a mismatch.
        if (!pwdEdit.getText().toString().equals(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkImage.getVisibility() == View.GONE) {
            Toast.makeText(this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
            return;
        }

        String username = accountEdit.getText().toString();
        // The country code comes from the entry at the selected index, not from the label text.
        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String password = pwdEdit.getText().toString();

        Intent intent = new Intent(this, RegisterVerifyCodeActivity.class);
        // These extra keys must match the ones RegisterVerifyCodeActivity reads in its onCreate.
        intent.putExtra("register_verify_code_activity_country_code", countryCode);
        intent.putExtra("register_verify_code_activity_username", username);
        intent.putExtra("register_verify_code_activity_password", password);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, so the current selection stays. A missing
        // "position" extra falls back to entry 0.
        if (requestCode == INTENT_RESULT_COUNTRY && resultCode == RESULT_OK) {
            setSelectedRegion(data.getIntExtra("position", 0));
        }
    }

    /**
     * Keeps the index and the label in step, in the same "name +code" form that setLocaleValue
     * uses.
     */
    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;
        BeanCountry country = mCountryArrayList.get(position);
        regionText.setText(country.getEnglish() + " +" + country.getCode());
    }
}
