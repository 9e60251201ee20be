/*
 * Runs the second step of the password reset. It reads the country code, account and new password
 * passed by LoginForgotPwdActivity and asks the TuyaHomeSdk user API to send a verification code.
 * When the last digit goes into the pin field, the code is stored and the reset request is sent;
 * success restarts the app at SplashActivity in a fresh task. Accounts containing an @ take the
 * email calls in both steps, all others the phone calls, and every error shows the SDK's message
 * as a toast.
 */
package com.valbenia.smartpro.base.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.SplashActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.jetbrains.annotations.NotNull;

/**
 * The verification code interface of forgot password
 */
public class LoginForgotPwdVerifyCodeActivity extends BaseActivity {

    /**
     * Application context used by every toast inside the SDK callbacks.
     */
    private Context mContext;

    private String mCountryCode;
    private String mUsername;
    private String mPassword;

    /**
     * Set by the pin field's completion listener just before submitAction reads it.
     */
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd_verify_code);

        mContext = SmartApplication.getAppContext();

        mCountryCode = getIntent().getStringExtra("forgot_pwd_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("forgot_pwd_verify_code_activity_username");
        mPassword = getIntent().getStringExtra("forgot_pwd_verify_code_activity_password");

        // The extras must be read before this call, because sendVerifiyCode sends the mCountryCode
        // and mUsername fields rather than its arguments.
        sendVerifiyCode(mCountryCode, mUsername);

        initViews();
    }

    private void initViews() {

        LinePinField lineField = findViewById(R.id.lineField);
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                mVerifyCode = enteredText;
                submitAction();
                return true;
            }
        });
    }

    public void goBack(View view) {
        this.finish();
    }

    private void sendVerifiyCode(String countryCode, String username) {
        if (username.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().getEmailValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "email code sended", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().getValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "phone code sended", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void submitAction() {
        // Uses the same email-or-phone test as sendVerifiyCode, so the reset call matches the kind
        // of code that was sent.
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().resetEmailPassword(mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "reset password success", Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().resetPhonePassword(mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "reset password success", Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so back from the splash screen does not
     * return to the login or reset screens.
     */
    private void gotoSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
