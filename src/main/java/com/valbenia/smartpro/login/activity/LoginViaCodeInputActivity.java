/*
 * Completes a code-based login. It takes the country code and username sent by
 * LoginViaCodeActivity, requests a verification code from the Tuya user service, and logs in once
 * the pin field is full. A username containing '@' uses the email code calls, and any other
 * username uses the phone calls. A 60-second CountDownTimer writes the remaining seconds into
 * phoneText and, when it ends, makes the resend word a link back to sendVerifiyCode. A successful
 * login opens WifiActivity.
 */
package com.valbenia.smartpro.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.base.utils.BaseUtils;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.jetbrains.annotations.NotNull;

public class LoginViaCodeInputActivity extends BaseActivity {
    private Context mContext;
    private String mCountryCode;
    private String mUsername;
    /**
     * Filled by the pin field's completion listener right before submitLogin sends it.
     */
    private String mVerifyCode;
    private TextView phoneText;
    /**
     * Created in initViews, started by sendVerifiyCode or on recreation, and cancelled in
     * onDestroy so no tick touches phoneText afterwards.
     */
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code_input);

        mContext = SmartApplication.getAppContext();

        // The username must be present, because sendVerifiyCode and submitLogin both call matches
        // on it.
        mCountryCode = getIntent().getStringExtra("login_via_code_activity_country_code");
        mUsername = getIntent().getStringExtra("login_via_code_activity_username");

        // initViews must run first: sendVerifiyCode uses phoneText and resendCountDownTime, which
        // are only assigned there. A screen recreated (e.g. on rotation) keeps the code already
        // sent and only restarts the resend countdown.
        initViews();
        if (savedInstanceState == null) {
            sendVerifiyCode();
        } else {
            resendCountDownTime.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resendCountDownTime != null) {
            resendCountDownTime.cancel();
        }
    }

    private void initViews() {
        phoneText = findViewById(R.id.login_verification_code_phone);
        LinePinField lineField = findViewById(R.id.lineField);
        // Every time all boxes are filled, a new login attempt is sent with that code. A wrong
        // code only produces an error toast, so the user can edit the code and retry.
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String s) {
                mVerifyCode = s;
                // true close the keyboard.
                submitLogin();
                return true;
            }
        });

        resendCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division, so 9400 ms becomes
                // the int 9400 and then 9, shown as "(9s)".
                phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend) + "(" + (int) millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Built without the seconds counter so that the resend word is the tail of the
                // text.
                spannableStringBuilder.append(getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend));

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }

                    @Override
                    public void onClick(View widget) {
                        sendVerifiyCode();
                    }
                };
                // Without LinkMovementMethod the span would still draw in blue but would ignore
                // taps.
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(Color.TRANSPARENT);
                // Start is the length of the text up to and including ", ", and end is the full
                // length, so the link covers exactly the resend word.
                spannableStringBuilder.setSpan(clickableSpan, (getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", ").length(), (getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(spannableStringBuilder);
            }
        };

    }

    public void goBack(View view) {
        finish();
    }

    private void sendVerifiyCode() {
        // Overwrites any clickable text from onFinish with a plain string, so the link is gone
        // until the next countdown ends. Restarting the same timer resets it to 60 s.
        phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend) + "(60s)");
        resendCountDownTime.start();

        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().getEmailValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                    // The error code and message are shown through loginToastMakeText, and the
                    // countdown is left running.
                    BaseUtils.loginToastMakeText(LoginViaCodeInputActivity.this,code,error);
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().getValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(LoginViaCodeInputActivity.this,code,error);
                }
            });
        }
    }

    private void submitLogin() {
        // One callback serves both login paths. Only onError reports anything, and onSuccess moves
        // on to gotoMain.
        ILoginCallback loginCallback = new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                gotoMain();
            }

            @Override
            public void onError(String code, String error) {
                BaseUtils.loginToastMakeText(LoginViaCodeInputActivity.this,code,error);
            }
        };
        // Same rule as sendVerifiyCode: a username containing '@' logs in with the email code.
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().loginWithEmailCode(mCountryCode, mUsername, mVerifyCode, loginCallback);
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhone(mCountryCode, mUsername, mVerifyCode, loginCallback);
        }
    }
    /**
     * WifiActivity is launched first and then given to finishAllActivityExcept as the class to
     * keep.
     */
    private void gotoMain() {
        Intent gotoActivity = new Intent(LoginViaCodeInputActivity.this, WifiActivity.class);
        startActivity(gotoActivity);
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }
}
