/*
 * Runs the last step of a password reset. It reads a country code, username and new password from
 * the launching intent and asks the Tuya user service to send a verification code. Once the user
 * has typed the full code, it resets the password. A username containing '@' takes the email calls
 * in both steps, and any other username takes the phone calls. A 60-second CountDownTimer shares
 * phoneText with sendVerifiyCode: it counts down in the text and, when it ends, turns the resend
 * word into a link that sends a new code.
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
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.base.utils.BaseUtils;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.jetbrains.annotations.NotNull;

public class LoginForgotPwdVerifyCodeActivity extends BaseActivity {
    /**
     * Application context, used for the success toast that is shown just before this screen hands
     * over to SplashActivity.
     */
    private Context mContext;
    private String mCountryCode;
    private String mUsername;
    private String mPassword;
    /**
     * Set by the pin field's completion listener just before submitAction reads it, and null until
     * a full code has been typed.
     */
    private String mVerifyCode;
    private TextView phoneText;
    /**
     * Created in initViews, started by sendVerifiyCode or on recreation, and cancelled in
     * onDestroy.
     */
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd_verify_code);

        mContext = SmartApplication.getAppContext();

        // The keys must match the ones the launching activity uses. The username is required
        // because sendVerifiyCode and submitAction both call matches on it.
        mCountryCode = getIntent().getStringExtra("forgot_pwd_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("forgot_pwd_verify_code_activity_username");
        mPassword = getIntent().getStringExtra("forgot_pwd_verify_code_activity_password");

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
        // Cancelling stops pending onTick and onFinish calls from writing to phoneText after the
        // activity is gone. The null check covers a destroy that happens before initViews ran.
        if (resendCountDownTime != null) {
            resendCountDownTime.cancel();
        }
    }

    private void initViews() {
        phoneText = findViewById(R.id.forgot_verification_code_phone);
        LinePinField lineField = findViewById(R.id.lineField);
        // Each time all boxes are filled, a new reset request goes out with that code, so a
        // corrected code can be retried on this screen.
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String s) {
                mVerifyCode = s;
                // true close the keyboard.
                submitAction();
                return true;
            }
        });

        // 60000 ms in total with a tick every 1000 ms, so the text updates about sixty times
        // before onFinish enables the resend link.
        resendCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division: millisUntilFinished becomes an int and is
                // then integer-divided, so 42750 ms shows "(42s)".
                phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend) + "(" + (int) millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The same text as the ticks but without the seconds counter, so the resend word
                // ends the string and can carry the link.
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
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight hides the press color.
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(Color.TRANSPARENT);
                // The span starts at the length of the prefix up to ", " and ends at the full
                // length, so only the resend word is clickable. With a 30-char prefix and a 6-char
                // resend string it covers indices 30 to 36.
                spannableStringBuilder.setSpan(clickableSpan, (getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", ").length(), (getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(spannableStringBuilder);
            }
        };

    }

    public void goBack(View view) {
        finish();
    }

    private void sendVerifiyCode() {
        // A plain String replaces any spannable set by onFinish, so the resend link stops working
        // until the timer ends again. Restarting the same timer puts it back at 60 s.
        phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + mCountryCode + "-" + mUsername + ", " + getString(R.string.normal_resend) + "(60s)");
        resendCountDownTime.start();

        // Any '@' in the username selects the email code. Every other username is sent as a phone
        // number together with mCountryCode.
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().getEmailValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                // Nothing to do on success, because the countdown already started before the
                // request.
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                    // The error code and message go to loginToastMakeText for display, and the
                    // countdown keeps running either way.
                    BaseUtils.loginToastMakeText(LoginForgotPwdVerifyCodeActivity.this,code,error);
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().getValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(LoginForgotPwdVerifyCodeActivity.this,code,error);
                }
            });
        }
    }

    /**
     * The code is sent exactly as typed, with no local check, and any rejection arrives in
     * onError.
     */
    private void submitAction() {
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().resetEmailPassword(mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(LoginForgotPwdVerifyCodeActivity.this,code,error);
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().resetPhonePassword(mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(LoginForgotPwdVerifyCodeActivity.this,code,error);
                }
            });
        }
    }
    /**
     * SplashActivity is started first and then passed to finishAllActivityExcept as the class to
     * keep.
     */
    private void gotoSplashActivity() {
        Intent gotoActivity = new Intent(LoginForgotPwdVerifyCodeActivity.this, SplashActivity.class);
        startActivity(gotoActivity);
        ActivityManager.getAppManager().finishAllActivityExcept(SplashActivity.class);
    }
}
