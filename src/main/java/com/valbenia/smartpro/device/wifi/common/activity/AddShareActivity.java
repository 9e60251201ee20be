/*
 * Shares one device with another account. It reads the home and device ids from the launching
 * intent, preselects a phone region from the system locale, and sends the account and region code
 * to the Tuya share service when done is tapped. The region picker runs as an activity that
 * returns a result, and the chosen index replaces the region code. The page closes only after the
 * share succeeds; a failure shows the service's message and leaves the form open.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.login.activity.CountryListActivity;
import com.valbenia.smartpro.login.utils.BeanCountry;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AddShareActivity extends BaseActivity {
    private EditText accountEdit;
    private RelativeLayout regionLayout;
    private TextView regionText;
    private long homeId;
    private String devId;
    private String region;
    /**
     * Stays "86" when no country in the default list matches the system locale and the user picks
     * none.
     */
    private String regionCode = "86";

    private ArrayList<BeanCountry> mCountryArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share);

        // homeId is 0 when the intent carries none.
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");

        accountEdit = (EditText) findViewById(R.id.add_share_account);
        regionLayout = (RelativeLayout) findViewById(R.id.add_share_region);
        regionText = (TextView) findViewById(R.id.add_share_country_code);

        setLocaleValue();
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddShareActivity.this, CountryListActivity.class);
                // Request code INTENT_RESULT_COUNTRY must match the case handled in
                // onActivityResult.
                startActivityForResult(intent, RequestCode.INTENT_RESULT_COUNTRY);
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The account text is sent exactly as typed, with no trimming or checks here. The result
     * arrives asynchronously.
     */
    public void done(View view) {
        // The list holds only this page's device, so each call shares one device.
        List<String> devList = new ArrayList<>();
        devList.add(devId);
        String account = accountEdit.getText().toString();
        TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, regionCode, account, devList, new ITuyaResultCallback<SharedUserInfoBean>() {
            @Override
            public void onSuccess(SharedUserInfoBean result) {
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(AddShareActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLocaleValue() {
        // Reads the system configuration rather than the activity's own and takes the country of
        // the first preferred locale, for example "US" for en_US.
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String language = localeListCompat.get(0).getCountry();

        mCountryArrayList = CommonUtils.getDefaultCountryData();

        // The loop does not stop at the first match, so if several entries share an abbreviation
        // the last one wins.
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry beanCountry = mCountryArrayList.get(i);
            if (beanCountry.getAbbr().equals(language)) {
                regionText.setText("" + beanCountry.getEnglish() + " +" + beanCountry.getCode());
                regionCode = beanCountry.getCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply changes the region, so cancelling the picker keeps the previous
        // choice.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case RequestCode.INTENT_RESULT_COUNTRY:
                    // position is used as an index into CommonUtils.getDefaultCountryData(), so
                    // the picker must return positions from that same list. A missing extra
                    // selects index 0.
                    int position = data.getIntExtra("position", 0);
                    BeanCountry beanCountry = CommonUtils.getDefaultCountryData().get(position);
                    region = beanCountry.getEnglish();
                    regionCode = beanCountry.getCode();
                    regionText.setText(region + "+" + regionCode);
                    break;

                default:
                    break;
            }
        }
    }
}
