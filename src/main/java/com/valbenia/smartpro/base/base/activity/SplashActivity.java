/*
 * Shows an animated splash screen, then either forwards to a device screen or reveals an in-place
 * login form. onCreate builds the views, the agreement text and the default region, and stores
 * device_type "wifi" in shared preferences when launched with both productId and devId extras.
 * When the center logo's fade animation ends, the stored device_type, the onNeedLogin extra and
 * the Tuya login state decide what happens next. The login form checks its inputs and the
 * agreement checkbox, then calls the Tuya SDK email or phone login with the country code of the
 * region picked by system locale or by CountryListActivity.
 */
package com.valbenia.smartpro.base.base.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.login.activitys.CountryListActivity;
import com.valbenia.smartpro.base.login.activitys.LoginForgotPwdActivity;
import com.valbenia.smartpro.base.login.activitys.LoginViaCodeActivity;
import com.valbenia.smartpro.base.login.activitys.RegisterActivity;
import com.valbenia.smartpro.base.login.activitys.RegisterPrivacyPolicyActivity;
import com.valbenia.smartpro.base.login.activitys.RegisterServiceAgreementActivity;
import com.valbenia.smartpro.base.login.utils.BeanCountry;
import com.valbenia.smartpro.base.login.utils.CommonUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
    /**
     * 动画
     **/
    private ImageView topImage;
    //底部图片
    private ImageView bottomImage;
    //中心图片
    private ImageView centerImage;
    //文字
    private ImageView textImage;
    //开屏布局
    private RelativeLayout splashLayout;
    //登录布局
    private RelativeLayout loginLayout;

    /**
     * 登录模块
     **/
    //地区布局
    private RelativeLayout regionLayout;
    //同意隐私政策布局
    private RelativeLayout checkLayout;
    //账号
    private EditText accountEdit;
    //密码
    private EditText pwdEdit;
    //地区文本
    private TextView regionText;
    //登录文本
    private TextView loginText;
    //短信文本
    private TextView smsText;
    //忘记密码文本
    private TextView forgotText;
    //注册文本
    private TextView registerText;
    //协议文本
    private TextView agreementText;
    //同意隐私政策状态
    private ImageView checkImage;
    /**
     * Shown right before a login request and dismissed in both the success and the error callback
     * of either login call.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from the launch extras in onCreate and stays null when absent; only gotoWifiDevice
     * forwards it, gotoMainActivity does not.
     */
    private String productId;
    private String devId;


    /**
     * Filled by setLocaleValue during onCreate, so it is set before any click can reach tuyaLogin
     * or setSelectedRegion, which both index into it.
     */
    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Stays 0 when no country matches the locale, so the first entry of the default list is then
     * used for login.
     */
    private int mPositionOfCountrySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        setAgreementText();
        setLocaleValue();
        // getExtras() returns null when the intent carries no extras at all, so both reads sit
        // inside this check.
        if (getIntent().getExtras() != null) {
            productId = getIntent().getExtras().getString("productId");
            devId = getIntent().getExtras().getString("devId");
            // Only when both ids are present is the device type forced to wifi; commit writes
            // before returning, ahead of the splash animation's end handler reading the same key.
            if (productId != null && devId != null) {
                SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("device_type", "wifi");
                editor.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the normal back handling instead of only finishing this
        // activity.
        System.exit(0);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(SplashActivity.this);
        topImage = findViewById(R.id.iv_splash_top);
        bottomImage = findViewById(R.id.iv_splash_bottom);
        centerImage = findViewById(R.id.iv_center_logo);
        textImage = findViewById(R.id.iv_splash_bottom_anim);
        splashLayout = findViewById(R.id.rl_splash);
        loginLayout = findViewById(R.id.rl_login);
        //顶部动画
        Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_left);
        topImage.setAnimation(topAnim);
        //底部动画
        Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_right);
        bottomImage.setAnimation(bottomAnim);
        //中心动画
        Animation centerAnim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        centerImage.setAnimation(centerAnim);

        //文字动画
        Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        textImage.setAnimation(textAnim);

        //登录动画
        Animation loginAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_bottom);
        //Logo 移动 缩放动画
        final AnimatorSet centerAnimSet = new AnimatorSet();
        // Moves the logo from its current offset to 187dp upward, converted to pixels for the
        // current screen.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(centerImage, "translationY", centerImage.getTranslationY(), -dp2px(187));
        ObjectAnimator alphaObjectAnimatorx = ObjectAnimator.ofFloat(centerImage, "scaleX", 1f, 0.7f);
        ObjectAnimator alphaObjectAnimatory = ObjectAnimator.ofFloat(centerImage, "scaleY", 1f, 0.7f);
        // The duration on the set applies to all three animators, and play().with() runs them
        // together, so the logo ends 187dp higher at 70% size after 800ms.
        centerAnimSet.setDuration(800);
        centerAnimSet.play(alphaObjectAnimator).with(alphaObjectAnimatorx).with(alphaObjectAnimatory);
        // The end of the center fade is the single point where the splash decides where to go
        // next.
        centerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
                // A missing device_type defaults to "wifi", so a first launch with no stored value
                // takes the wifi path.
                if (sharedPreferences.getString("device_type", "wifi").equals("wifi")) {
                    // The onNeedLogin extra forces the login form even when the SDK still reports
                    // a logged-in user.
                    if (getIntent().getBooleanExtra("onNeedLogin", false)) {
                        centerAnimSet.start();
                        loginLayout.startAnimation(loginAnim);
                        // The splash layout is hidden as the login layout slides in, so only the
                        // form stays visible under the moved logo.
                        splashLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (TuyaHomeSdk.getUserInstance().isLogin()) {
                            gotoWifiDevice();
                        } else {
                            centerAnimSet.start();
                            loginLayout.startAnimation(loginAnim);
                            splashLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (sharedPreferences.getString("device_type", "wifi").equals("bluetooth")) {
                    gotoBlueToothDevice();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //登录模块
        regionLayout = findViewById(R.id.rl_welcome_region_selection);
        checkLayout = findViewById(R.id.rl_welcome_check);
        accountEdit = findViewById(R.id.et_welcome_account);
        pwdEdit = findViewById(R.id.et_welcome_pwd);
        regionText = findViewById(R.id.tv_welcome_locale);
        loginText = findViewById(R.id.tv_welcome_login);
        smsText = findViewById(R.id.tv_welcome_sms);
        forgotText = findViewById(R.id.tv_welcome_forgot);
        registerText = findViewById(R.id.tv_welcome_register);
        agreementText = findViewById(R.id.tv_welcome_agreement);
        checkImage = findViewById(R.id.iv_welcome_check_status);
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaLogin();
            }
        });
        smsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, LoginViaCodeActivity.class));
            }
        });
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, LoginForgotPwdActivity.class));
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
            }
        });
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox is the visibility of checkImage: VISIBLE means agreed,
                // GONE means not agreed, and tuyaLogin refuses to log in while it is GONE.
                if (checkImage.getVisibility() == View.GONE) {
                    checkImage.setVisibility(View.VISIBLE);
                } else if (checkImage.getVisibility() == View.VISIBLE) {
                    checkImage.setVisibility(View.GONE);
                }
            }
        });
    }

    private void gotoWifiDevice() {
        Intent intent = new Intent(SplashActivity.this, WifiActivity.class);
        // NEW_TASK with CLEAR_TASK drops this splash from the back stack, so back from the device
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("productId", productId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    private void gotoBlueToothDevice() {
        Intent intent = new Intent(SplashActivity.this, BlueToothActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setAgreementText() {
        //同意的页面高亮
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String agreementString = getResources().getString(R.string.sign_agreement);
        builder.append(agreementString);
        String subtextAgreement = getResources().getString(R.string.sign_agreement_subtext_agreement);
        int startIndexAgreement = agreementString.lastIndexOf(subtextAgreement);
        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, RegisterServiceAgreementActivity.class));
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable and colored
        // range.
        builder.setSpan(clickableSpanAgreement, startIndexAgreement, startIndexAgreement + subtextAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpanAgreement = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(foregroundColorSpanAgreement, startIndexAgreement, startIndexAgreement + subtextAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策的页面高亮
        String subtextPrivacy = getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        // lastIndexOf picks the last occurrence, so a privacy subtext appearing twice is linked
        // only at its final position.
        int startIndexPrivacy = agreementString.lastIndexOf(subtextPrivacy);
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, RegisterPrivacyPolicyActivity.class));
            }
        };
        builder.setSpan(clickableSpanPrivacy, startIndexPrivacy, startIndexPrivacy + subtextPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpanPrivacy = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(foregroundColorSpanPrivacy, startIndexPrivacy, startIndexPrivacy + subtextPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans are drawn but taps on them are not
        // delivered.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);

    }

    private void tuyaLogin() {
        // Checks run in order account, password, agreement; the first failure shows its message
        // and returns before the loading dialog appears.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkImage.getVisibility() == View.GONE) {
            Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the code of the entry chosen by locale or by the country list, e.g. the entry at
        // index mPositionOfCountrySelected.
        String CountryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String account = accountEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        //展示Loading
        loadingDialog.show();
        // Any account containing an '@' anywhere is sent as an email login, e.g. "a@b"; anything
        // else, such as a plain digit string, goes to the phone login.
        if (account.matches(".*@.*")) {
            //邮箱登录
            TuyaHomeSdk.getUserInstance().loginWithEmail(CountryCode, account, pwd, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    //隐藏Loading
                    loadingDialog.dismiss();
                    // Opens WifiActivity with a cleared task and no productId or devId extras.
                    gotoMainActivity();
                    Toast.makeText(SplashActivity.this, "email login success", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String code, String error) {
                    //隐藏loading
                    loadingDialog.dismiss();
                    // Shows the SDK's error text; the error code is not used.
                    Toast.makeText(SplashActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(CountryCode, account, pwd, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    //隐藏loading
                    loadingDialog.dismiss();
                    gotoMainActivity();
                    Toast.makeText(SplashActivity.this, "phone login success", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String code, String error) {
                    //隐藏loading
                    loadingDialog.dismiss();
                    Toast.makeText(SplashActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(getApplicationContext(), WifiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        //17: 选择国家的请求码
        startActivityForResult(intent, 17);
    }

    private void setLocaleValue() {
        // Resources.getSystem() reads the device-wide configuration, and only the first locale's
        // country is used, e.g. "US".
        final LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String countryCode = locales.get(0).getCountry();
        mCountryArrayList = CommonUtil.getDefaultCountryData();
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry beanCountry = mCountryArrayList.get(i);
            // The loop does not stop at a match, so the last entry with that abbreviation wins;
            // with no match the region text is left unchanged.
            if (beanCountry.getAbbr().equals(countryCode)) {
                regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;
        // The position must be a valid index into mCountryArrayList, as it indexes the same list
        // that setLocaleValue loaded.
        BeanCountry beanCountry = mCountryArrayList.get(position);
        regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            // A result without a "position" extra falls back to 0, selecting the first country in
            // the list.
            setSelectedRegion(result.getIntExtra("position", 0));
        }
    }

    /**
     * dp转px
     */
    private int dp2px(float value) {
        // applyDimension multiplies by screen density and the cast truncates, e.g. 187dp at
        // density 3.0 gives 561px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
