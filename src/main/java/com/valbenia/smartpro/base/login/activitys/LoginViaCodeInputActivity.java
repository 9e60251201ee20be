/*
 * Second step of code login: it reads the country code and account passed by LoginViaCodeActivity
 * and asks the TuyaHomeSdk user API for a phone verification code. Once the pin field is full, it
 * logs in with loginWithPhone. A successful login opens WifiActivity as the only screen of a new
 * task, and code or login errors show the SDK's message as a toast.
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
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.jetbrains.annotations.NotNull;

public class LoginViaCodeInputActivity extends BaseActivity {

    private Context mContext;

    private String mUsername;
    private String mCountryCode;

    /**
     * Set by the pin completion listener just before submitLogin reads it.
     */
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code_input);

        mContext = SmartApplication.getAppContext();

        mCountryCode = getIntent().getStringExtra("login_via_code_activity_country_code");
        mUsername = getIntent().getStringExtra("login_via_code_activity_username");

        // Requested on first creation only, before the pin field is wired up.
        if (savedInstanceState == null) {
            sendVerifiyCode(mCountryCode, mUsername);
        }

        initViews();
    }

    /**
     * Only the phone code call is made, so any account, with or without an @, is sent as a phone
     * number.
     */
    private void sendVerifiyCode(String countryCode, String username) {
        TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, username, new IValidateCallback() {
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

    private void initViews() {

        LinePinField lineField = findViewById(R.id.lineField);
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String enteredText) {
                mVerifyCode = enteredText;
                submitLogin();
                return true;
            }
        });
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Sends the country code, account and entered code. The account must be the same one the code
     * was requested for in onCreate.
     */
    private void submitLogin() {
        TuyaHomeSdk.getUserInstance().loginWithPhone(mCountryCode, mUsername, mVerifyCode, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Toast.makeText(mContext, "login success", Toast.LENGTH_SHORT).show();
                gotoMain();
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK makes WifiActivity the only screen in the task, so back does not
     * return to the login screens.
     */
    private void gotoMain() {
        Intent intent = new Intent(LoginViaCodeInputActivity.this, WifiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
