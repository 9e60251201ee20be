/*
 * Collects an account, a new password typed twice and a region, checks them and opens
 * LoginForgotPwdVerifyCodeActivity with the account, password and the region's code as extras. The
 * region starts as the country matching the device's system locale and can be changed by picking a
 * row in CountryListActivity, whose returned index selects an entry of the same default country
 * list held here. mPositionOfCountrySelected is the only link between the region shown and the
 * code that is sent.
 */
package com.valbenia.smartpro.login.activity;

import android.app.Activity;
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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;

public class LoginForgotPwdActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult recognise the country picker's result.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;

    private ArrayList<BeanCountry> mCountryArrayList;

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText againEdit;
    private TextView regionText;
    private TextView continueText;
    private RelativeLayout regionLayout;
    /**
     * Index into mCountryArrayList; it stays 0, the first country, when no country matches the
     * locale and none is picked.
     */
    private int mPositionOfCountrySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd);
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
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaResetPwd();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty account, empty
     * password, empty confirmation (same message as the password), then mismatch. The comparison
     * is exact, so surrounding spaces count. When all pass, the next screen starts with the three
     * extras and this screen stays open.
     */
    private void tuyaResetPwd() {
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
        if (!pwdEdit.getText().toString().equals(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        String email = accountEdit.getText().toString();
        // Relies on setLocaleValue having filled mCountryArrayList during onCreate.
        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String pwd = pwdEdit.getText().toString();

        Intent intent = new Intent(this, LoginForgotPwdVerifyCodeActivity.class);
        intent.putExtra("forgot_pwd_verify_code_activity_country_code", countryCode);
        intent.putExtra("forgot_pwd_verify_code_activity_username", email);
        intent.putExtra("forgot_pwd_verify_code_activity_password", pwd);
        startActivity(intent);
    }

    private void gotoCountryListActivity() {
        startActivityForResult(new Intent(this, CountryListActivity.class), INTENT_RESULT_COUNTRY);
    }

    /**
     * Reads the first locale of the system configuration, not the app's, and selects each country
     * whose abbreviation equals its country part; with several matches the last one wins, and with
     * none the region text is left unchanged and index 0 is kept.
     */
    private void setLocaleValue() {
        String countryAbbr;
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        countryAbbr = locales.get(0).getCountry();

        mCountryArrayList = CommonUtils.getDefaultCountryData();
        BeanCountry beanCountry;
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            beanCountry = mCountryArrayList.get(i);
            if (beanCountry.getAbbr().equals(countryAbbr)) {
                regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setSelectedRegion(int i) {
        mPositionOfCountrySelected = i;
        BeanCountry beanCountry = mCountryArrayList.get(i);
        regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no RESULT_OK, so the current selection stays; a result
        // without the extra selects index 0.
        if (requestCode == INTENT_RESULT_COUNTRY && resultCode == Activity.RESULT_OK) {
            int i = data.getIntExtra("position", 0);
            setSelectedRegion(i);
        }
    }
}
