/*
 * Collects an account, a new password typed twice and a country for the password reset, then
 * passes them to LoginForgotPwdVerifyCodeActivity, which sends the code and makes the reset.
 * onCreate wires the views, then preselects the country whose abbreviation matches the device's
 * first system locale. Tapping the region row opens CountryListActivity for a result, and
 * onActivityResult looks up the returned index in the same default country list. The continue
 * button checks the fields and starts the next screen with three string extras.
 */
package com.valbenia.smartpro.base.login.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.login.utils.BeanCountry;
import com.valbenia.smartpro.base.login.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Forgot password interface
 */
public class LoginForgotPwdActivity extends BaseActivity {

    /**
     * Request code for the country picker; onActivityResult acts only on results that carry it.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;

    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Index into mCountryArrayList of the chosen country. It stays 0, the first entry, when the
     * locale matches nothing and the picker has not returned.
     */
    private int mPositionOfCountrySelected;

    private RelativeLayout regionLayout;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText againEdit;
    private TextView regionText;

    private TextView continueText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd);

        // initViews must run first because setLocaleValue writes into regionText.
        initViews();
        setLocaleValue();
    }

    private void initViews() {
        regionLayout = findViewById(R.id.rl_forgot_region_selection);
        accountEdit = findViewById(R.id.et_forgot_account);
        pwdEdit = findViewById(R.id.et_forgot_pwd);
        againEdit = findViewById(R.id.et_forgot_pwd_again);
        regionText = findViewById(R.id.tv_forgot_locale);
        continueText = findViewById(R.id.tv_forgot_continue);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCountryListActivity();
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuyaResetPwd();
            }
        });
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty account, empty
     * password, empty confirmation (same message as the password), then mismatch. Only when all
     * pass is the country code read from the selected index. The password is not sent to the
     * server here; it travels as an extra and the next screen uses it in the reset request.
     */
    private void tuyaResetPwd() {

        if(TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(pwdEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!pwdEdit.getText().toString().equals(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        String username = accountEdit.getText().toString();
        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String password = pwdEdit.getText().toString();

        Intent intent = new Intent(LoginForgotPwdActivity.this, LoginForgotPwdVerifyCodeActivity.class);
        intent.putExtra("forgot_pwd_verify_code_activity_country_code", countryCode);
        intent.putExtra("forgot_pwd_verify_code_activity_username", username);
        intent.putExtra("forgot_pwd_verify_code_activity_password", password);
        startActivity(intent);
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(LoginForgotPwdActivity.this, CountryListActivity.class);
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    /**
     * Reads the country of the first system locale, for example US, and compares it with each
     * entry's abbreviation. On a match the label becomes the English name, a space, a plus sign
     * and the code. The loop does not break, so a later match would win; with no match the label
     * keeps its layout text and the index stays 0.
     */
    private void setLocaleValue() {
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String country = locales.get(0).getCountry();

        mCountryArrayList = CommonUtil.getDefaultCountryData();

        for(int i = 0; i < mCountryArrayList.size(); i ++) {
            BeanCountry currCountry = mCountryArrayList.get(i);
            if(currCountry.getAbbr().equals(country)) {
                regionText.setText(currCountry.getEnglish() + " +" + currCountry.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;
        BeanCountry beanCountry = mCountryArrayList.get(mPositionOfCountrySelected);
        regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_RESULT_COUNTRY && resultCode == RESULT_OK) {
            // A result without a position extra falls back to 0, the first country.
            setSelectedRegion(data.getIntExtra("position", 0));
        }
    }


}
