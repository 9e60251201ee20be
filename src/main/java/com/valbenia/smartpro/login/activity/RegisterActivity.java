/*
 * Collects the sign-up form (account, password entered twice, an agreement checkbox and a country
 * dialing code), checks it locally, and passes the values to the verification-code screen. On
 * creation it finds the views and wires the click listeners. It then builds the agreement sentence
 * with two clickable links and preselects the country whose abbreviation matches the device's
 * first system locale. The region row opens a country list for a result, and the returned index
 * replaces the current selection. Both the region label and the code sent onward are read from the
 * same list through mPositionOfCountrySelected.
 */
package com.valbenia.smartpro.login.activity;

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

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity  {
    private static final String TAG = "RegisterActivity";
    /**
     * Request code given to startActivityForResult; onActivityResult only acts on results that
     * carry this value.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;

    // UI references.
    private RelativeLayout regionLayout;              //语言和地区
    private RelativeLayout checkLayout;             //勾选条款点击
    private EditText accountEdit;                   //账号
    private EditText pwdEdit;                       //密码
    private EditText againEdit;                     //验证密码
    private TextView agreementText;                 //协议
    private TextView regionText;
    private ImageView checkImage;                   //勾选图片
    private TextView registerText;                  //注册按钮

    private ArrayList<BeanCountry> mCountryArrayList;   // 国家列表
    /**
     * This is an index into mCountryArrayList, not a dialing code. It stays 0, the first entry,
     * when no entry matches the locale and the user has made no choice.
     */
    private int mPositionOfCountrySelected;             // 当前选择的国家

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setAgreementText();
        // setLocaleValue must run after initViews because it writes regionText. It also fills
        // mCountryArrayList, which tuyaRegister and setSelectedRegion later index into.
        setLocaleValue();
    }

    //初始化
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
            public void onClick(View view) {
                gotoCountryListActivity();
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuyaRegister();
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox state lives only in checkImage's visibility: VISIBLE means accepted
                // and GONE means not, and tuyaRegister reads it back the same way. A click leaves
                // any other visibility, such as INVISIBLE, unchanged.
                if (checkImage.getVisibility() == View.GONE){
                    checkImage.setVisibility(View.VISIBLE);
                }else if (checkImage.getVisibility() == View.VISIBLE){
                    checkImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击返回键
     */
    public void goBack(View view){
        finish();
    }

    /**
     * 设置本地语系
     */
    private void setLocaleValue(){
        // The country comes from the system-wide configuration's first locale, not the app's
        // resources. For example, a device set to en_US yields "US", which is compared with each
        // entry's abbreviation.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String country = locales.get(0).getCountry();

        mCountryArrayList = CommonUtils.getDefaultCountryData();
        // The loop never breaks, so when several entries share the abbreviation the last one wins.
        // With no match, the label keeps its layout text and the index keeps its previous value.
        for (int i=0; i<mCountryArrayList.size();i++){
            BeanCountry beanCountry = mCountryArrayList.get(i);
            if (beanCountry.getAbbr().equals(country)){
                // The label is the English name, a space, a plus sign and the code. For example,
                // name "France" and code "33" give "France +33"; setSelectedRegion builds the same
                // format.
                regionText.setText(beanCountry.getEnglish() + " " + "+" + beanCountry.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setAgreementText(){
        SpannableStringBuilder span =  new SpannableStringBuilder();
        String text = getResources().getString(R.string.sign_agreement);
        span.append(text);

        //添加服务协议点击
        String textAgreement = getResources().getString(R.string.sign_agreement_subtext_agreement);
        // Each link phrase is found by its last occurrence in the full sentence, so it must appear
        // verbatim in sign_agreement for the spans to cover it.
        int startIndex =  text.lastIndexOf(textAgreement);

        // Each link gets two spans over the same range: a ClickableSpan that opens the matching
        // document screen, and a black ForegroundColorSpan that sets the link colour.
        span.setSpan(new ClickableSpan() {
                         @Override
                         public void onClick(View view) { //给a.. 标签添加点击支持
                             startActivity(new Intent(RegisterActivity.this, RegisterServiceAgreementActivity.class));
                         }
                     },
                startIndex,startIndex + textAgreement.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //添加黑色字体属性
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),
                startIndex,startIndex + textAgreement.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私请求点击
        String privacyStr = getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        int privacyIndex =  text.lastIndexOf(privacyStr);

        span.setSpan(new ClickableSpan() {
                         @Override
                         public void onClick(View view) { //给a.. 标签添加点击支持
                             startActivity(new Intent(RegisterActivity.this, RegisterPrivacyPolicyActivity.class));
                         }
                     },
                privacyIndex,privacyIndex + privacyStr.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //添加黑色字体属性
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),
                privacyIndex,privacyIndex + privacyStr.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for taps to reach the ClickableSpans. A highlight colour of
        // 0 (transparent) keeps the tapped range from being shaded.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(0);
        agreementText.setText(span);
    }

    /**
     * 进入选择区域页面
     */
    private void gotoCountryListActivity(){
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        // The chosen country comes back in onActivityResult under INTENT_RESULT_COUNTRY.
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    // 注册
    private void tuyaRegister(){

        // The checks run in order and stop at the first failure, each showing one toast: empty
        // account, empty password, empty confirmation (which reuses the empty-password message),
        // mismatched passwords, unchecked agreement. Passwords are compared exactly, with no
        // trimming.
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
        if (!(pwdEdit.getText().toString()).equals(againEdit.getText().toString())){
            Toast.makeText(this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkImage.getVisibility() == View.GONE){
            Toast.makeText(this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
            return;
        }

        String username = accountEdit.getText().toString();
        // The dialing code comes from the list entry at the current index, which is the same entry
        // shown in regionText.
        String code = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String password = pwdEdit.getText().toString();

        // 进入验证码页面
        Intent intent = new Intent(this, RegisterVerifyCodeActivity.class);
        // These extra keys must match the ones RegisterVerifyCodeActivity reads in its onCreate.
        intent.putExtra("register_verify_code_activity_country_code", code);
        intent.putExtra("register_verify_code_activity_username", username);
        intent.putExtra("register_verify_code_activity_password", password);
        startActivity(intent);
    }

    /**
     * 处理国家选择页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == INTENT_RESULT_COUNTRY){
            if(resultCode == RESULT_OK) {
                // The country screen reports the chosen index in the "position" extra, and a
                // missing extra falls back to 0. Only RESULT_OK changes the selection; any other
                // result leaves it as it was.
                setSelectedRegion(data.getIntExtra("position", 0));
            }
        }
    }

    /**
     * position must be a valid index into mCountryArrayList, which setLocaleValue filled in
     * onCreate; the label and the code used for registration both follow it.
     */
    private void setSelectedRegion(int position){
        mPositionOfCountrySelected = position;
        BeanCountry beanCountry = mCountryArrayList.get(position);
        regionText.setText(beanCountry.getEnglish() + " " + "+" + beanCountry.getCode());
    }
}
