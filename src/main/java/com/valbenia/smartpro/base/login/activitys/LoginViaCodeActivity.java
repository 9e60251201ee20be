/*
 * First step of signing in with a code: it collects an account and a country. It then opens
 * LoginViaCodeInputActivity with the country code and account as extras; that screen requests the
 * code and makes the login. The country is preselected from the device's first system locale and
 * can be changed through CountryListActivity. The index that screen returns is looked up in the
 * default country list held here.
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

public class LoginViaCodeActivity extends BaseActivity {

    private static final String TAG = "LoginViaCodeActivity";

    /**
     * Request code for the country picker, checked in onActivityResult.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;

    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Index of the chosen country in mCountryArrayList; 0 until the locale or the picker sets it.
     */
    private int mPositionOfCountrySelected;

    private RelativeLayout regionLayout;
    private EditText accountEdit;
    private TextView regionText;

    private TextView continueText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code);

        // initViews runs first so that regionText exists when setLocaleValue fills it.
        initViews();
        setLocaleValue();
    }

    private void initViews() {
        regionLayout = findViewById(R.id.rl_via_region_selection);
        accountEdit = findViewById(R.id.et_via_account);
        regionText = findViewById(R.id.tv_via_locale);
        continueText = findViewById(R.id.tv_via_continue);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCountryListActivity();
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuyaLogin();
            }
        });
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Only an empty account stops the flow. The country code comes from the current index, which
     * is 0 when neither the locale nor the picker set it, and the account is passed on as typed.
     */
    private void tuyaLogin() {

        if(TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String username = accountEdit.getText().toString();

        Intent intent = new Intent(LoginViaCodeActivity.this, LoginViaCodeInputActivity.class);
        intent.putExtra("login_via_code_activity_country_code", countryCode);
        intent.putExtra("login_via_code_activity_username", username);
        startActivity(intent);
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    /**
     * Compares the first system locale's country with each entry's abbreviation and shows the
     * match as name, space, plus sign and code. There is no break, so the last match wins; with
     * none, the label and the index 0 are left unchanged.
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
            // A missing position extra falls back to 0, the first country.
            setSelectedRegion(data.getIntExtra("position", 0));
        }
    }
}
