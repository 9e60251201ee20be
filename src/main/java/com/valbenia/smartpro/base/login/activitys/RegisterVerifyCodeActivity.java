/*
 * Requests a verification code for the username passed in from RegisterActivity, then registers
 * the account once the user has filled the PIN field. A username containing "@" takes the email
 * path for both the code request and the registration; any other username takes the phone path.
 * The code request goes out in onCreate, before the views are bound. Each completed PIN triggers a
 * registration call, and on success the task is cleared and WifiActivity starts. SDK errors are
 * shown as toasts through the application context.
 */
package com.valbenia.smartpro.base.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.jetbrains.annotations.NotNull;

public class RegisterVerifyCodeActivity extends BaseActivity {

    private String mCountryCode;
    private String mUsername;
    private String mPassword;
    /**
     * Set only by the PIN listener, just before submitRegister reads it.
     */
    private String mVerifyCode;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify_code);
        // Toasts use the application context instead of this activity.
        mContext = SmartApplication.getAppContext();

        mCountryCode = getIntent().getStringExtra("register_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("register_verify_code_activity_username");
        mPassword = getIntent().getStringExtra("register_verify_code_activity_password");
        sendVerifiyCode(mCountryCode, mUsername);
        initViews();
    }

    private void initViews() {
        LinePinField lineField = findViewById(R.id.lineField);
        // Each time the field is completely filled, registration is submitted with that content.
        // Editing and refilling the field submits again.
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String content) {
                mVerifyCode = content;
                submitRegister();
                return true;
            }
        });
    }


    public void goBack(View view) {
        finish();
    }

    /**
     * An empty or missing username sends no request, so no code arrives.
     */
    private void sendVerifiyCode(String countryCode, String username) {
        if(TextUtils.isEmpty(username)){
            return;
        }

        // The pattern matches any string that has an "@" anywhere, so "a@b" counts as email and
        // "12345" as phone. submitRegister uses the same test so the two steps stay on the same
        // path.
        if (username.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(countryCode, username,
                    new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "email verifiy code sended", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, username, new IValidateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, "phone verifiy code sended", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Sends the country code, username and password from the intent together with the entered
     * code. A failure only shows the error, so the user can retry by refilling the PIN.
     */
    private void submitRegister() {
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(mCountryCode, mUsername, mPassword,
                    mVerifyCode, new IRegisterCallback() {
                @Override
                public void onSuccess(User user) {
                    Toast.makeText(mContext, "email register success", Toast.LENGTH_SHORT).show();
                    gotoMain();
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(mCountryCode, mUsername, mPassword, mVerifyCode,
                    new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) {
                            Toast.makeText(mContext, "phone register success", Toast.LENGTH_SHORT).show();
                            gotoMain();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(this, WifiActivity.class);
        // NEW_TASK with CLEAR_TASK removes the registration screens from the back stack, so Back
        // from WifiActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
