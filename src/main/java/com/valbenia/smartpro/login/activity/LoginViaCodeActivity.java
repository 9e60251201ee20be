/*
 * Collects the region and account for a code-based login and hands them to
 * LoginViaCodeInputActivity. On creation, the region defaults to the
 * CommonUtils.getDefaultCountryData entry whose abbreviation matches the country of the system's
 * first locale. Tapping the region row opens CountryListActivity, and the position it returns
 * replaces the selection. Continue only checks that the account is not empty, then passes the
 * selected entry's dial code and the raw account text as extras.
 */
package com.valbenia.smartpro.login.activity;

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
import java.util.Locale;

public class LoginViaCodeActivity extends BaseActivity {
    private final static String TAG = "LoginViaCodeActivity";
    /**
     * Request code that ties the CountryListActivity result back to onActivityResult.
     */
    private final static int INTENT_RESULT_COUNTRY = 6;
    private RelativeLayout regionLayout;
    private EditText accountEdit;
    private TextView regionText;
    private TextView continueText;

    /**
     * Index into mCountryArrayList. It stays 0, the first entry, when no country matches the
     * system locale and none has been picked.
     */
    private int mPositionOfCountrySelected;
    private ArrayList<BeanCountry> mCountryArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code);
        // initViews must run before setLocaleValue, which writes to regionText.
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
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaLogin();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    private void tuyaLogin() {
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(LoginViaCodeActivity.this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The selected entry's code is sent without the plus sign, for example "49" for an
            // entry shown as "Germany +49". The account format is not validated here.
            String code = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
            String username = accountEdit.getText().toString();

            Intent gotoActivity = new Intent(LoginViaCodeActivity.this, LoginViaCodeInputActivity.class);
            // These key names must match the ones LoginViaCodeInputActivity reads in onCreate.
            gotoActivity.putExtra("login_via_code_activity_country_code", code);
            gotoActivity.putExtra("login_via_code_activity_username", username);
            startActivity(gotoActivity);
        }
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    private void setLocaleValue() {
        // Reads the system configuration rather than the app's, so an app-level locale override
        // does not change the default region.
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Locale locale = localeList.get(0);
        String abbr = locale.getCountry();
        mCountryArrayList = CommonUtils.getDefaultCountryData();
        // The loop does not stop at a match, so if two entries share an abbreviation, the last one
        // wins.
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry bean = mCountryArrayList.get(i);
            if (bean.getAbbr().equals(abbr)) {

                regionText.setText(bean.getEnglish() + " +" + bean.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;

        BeanCountry bean = mCountryArrayList.get(position);
        regionText.setText(bean.getEnglish() + " +" + bean.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_RESULT_COUNTRY:
                // A cancelled pick keeps the current region.
                if (resultCode == RESULT_OK) {
                    // The position indexes mCountryArrayList directly, so CountryListActivity must
                    // return positions in the same order as getDefaultCountryData. A missing extra
                    // falls back to 0.
                    int position = data.getIntExtra("position", 0);
                    setSelectedRegion(position);
                }
                break;
            default:
                break;
        }
    }
}
