/*
 * Second step of sign-up: takes the country code, username and password from the registration form
 * and requests a verification code. Once every pin cell is filled, it submits the registration. On
 * success it opens the Wi-Fi screen and finishes all other activities. A username containing '@'
 * uses the email calls for both sending the code and registering; any other username uses the
 * phone calls. A 60-second CountDownTimer, built in initViews, shows the remaining wait in
 * phoneText. When it finishes, the resend word becomes a link that sends a new code and restarts
 * the countdown.
 */
package com.valbenia.smartpro.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.jetbrains.annotations.NotNull;

public class RegisterVerifyCodeActivity extends BaseActivity {

    private Context mContext;
    private String mCountryCode;
    private String mUsername;
    private String mPassword;
    private String mVerifyCode;

    private CountDownTimer resendCountDownTime;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify_code);
        mContext = SmartApplication.getAppContext();

        // These keys match the ones RegisterActivity puts; a missing extra leaves its field null.
        mCountryCode = getIntent().getStringExtra("register_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("register_verify_code_activity_username");
        mPassword = getIntent().getStringExtra("register_verify_code_activity_password");

        initViews();

        // initViews must run first, because sendVerifiyCode uses phoneText and the timer created
        // there. A screen recreated (e.g. on rotation) keeps the code already sent and only
        // restarts the resend countdown.
        if (savedInstanceState == null) {
            sendVerifiyCode();
        } else {
            resendCountDownTime.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer's onTick and onFinish from writing into phoneText after the
        // screen is gone.
        super.onDestroy();
        if (null != resendCountDownTime){
            resendCountDownTime.cancel();
        }
    }

    private void initViews(){
        phoneText = findViewById(R.id.register_verification_code_phone);

        LinePinField pinField = findViewById(R.id.lineField);
        // The listener fires when every pin cell is filled. It stores the full code and submits at
        // once, so there is no separate confirm step.
        pinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String s) {
                mVerifyCode = s;
                submitRegister();
                return true;
            }
        });

        // The countdown lasts 60 seconds in total and ticks once per second.
        resendCountDownTime = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 42500 ms becomes 42500/1000 = 42 and is
                // shown as "(42s)".
                phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n"  + mCountryCode + "-" + mUsername + ", "  + getString(R.string.normal_resend) + "("+ (int)millisUntilFinished/1000 +"s)" );
            }

            @Override
            public void onFinish() {
                // The same sentence is rebuilt without the countdown, and only the trailing resend
                // word is made clickable.
                SpannableStringBuilder span =  new SpannableStringBuilder();
                span.append(getString(R.string.personal_change_pwd_notice) + "\n"  + mCountryCode + "-" + mUsername + ", "  + getString(R.string.normal_resend) );
                ClickableSpan clickableSpan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View view) {
                        sendVerifiyCode();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }
                };
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(0);
                // The span starts at the length of the prefix ending in ", " and ends at that
                // length plus the resend word, so it covers exactly that word. For example, a
                // 20-character prefix and a 6-character word give the range 20 to 26.
                span.setSpan(clickableSpan,(getString(R.string.personal_change_pwd_notice) + "\n"  + mCountryCode + "-" + mUsername + ", " ).length(),(getString(R.string.personal_change_pwd_notice) + "\n"  + mCountryCode + "-" + mUsername + ", "  + getString(R.string.normal_resend)).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(span);
            }
        };
    }

    /**
     * 点击返回键
     */
    public void goBack(View view){
        this.finish();
    }

    private void sendVerifiyCode(){
        // "(60s)" is shown and the timer restarted before the request is made, so the resend link
        // disappears while the request is pending, whatever its outcome.
        phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n"  + mCountryCode + "-" + mUsername + ", "  + getString(R.string.normal_resend) + "(60s)");
        resendCountDownTime.start();

        // With an empty or null username no request is sent, although the countdown still runs.
        if (!TextUtils.isEmpty(mUsername)){

            if (mUsername.matches(".*@.*")){
                TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(mCountryCode, mUsername, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        // Errors appear as a toast; success changes nothing visible beyond the
                        // countdown that is already running.
                        BaseUtils.loginToastMakeText(RegisterVerifyCodeActivity.this,code,error);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }else {
                TuyaHomeSdk.getUserInstance().getValidateCode(mCountryCode, mUsername, new IValidateCallback() {
                    @Override
                    public void onError(String code, String error) {
                        BaseUtils.loginToastMakeText(RegisterVerifyCodeActivity.this,code,error);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }

    }

    private void submitRegister(){

        // This uses the same '@' rule as sendVerifiyCode, so the registration goes through the
        // same channel as the code request. mUsername must be non-null here.
        if (mUsername.matches(".*@.*")){
            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(mCountryCode, mUsername, mPassword, mVerifyCode, new IRegisterCallback() {
                @Override
                public void onSuccess(User user) {
                    gotoMain();
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(RegisterVerifyCodeActivity.this,code,error);
                }
            });
        }else {
            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(mCountryCode, mUsername, mPassword, mVerifyCode, new IRegisterCallback() {
                @Override
                public void onSuccess(User user) {
                    gotoMain();
                }

                @Override
                public void onError(String code, String error) {
                    BaseUtils.loginToastMakeText(RegisterVerifyCodeActivity.this,code,error);
                }
            });
        }
    }

    /**
     * 进入主页
     */
    private void gotoMain() {
        // Only WifiActivity is left on the stack, so Back does not return to the login or
        // registration screens.
        startActivity(new Intent(this, WifiActivity.class));
        //清楚Activity堆栈
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }
}
