/*
 * An activity that finishes a password change using a verification code. It reads the new password
 * from the "newPwd" intent extra and sends a code to the signed-in user's mobile number, or to
 * their email if there is no mobile. It then runs a 60-second countdown before offering a tappable
 * resend link. When the pin field is filled, the code and new password go to the matching reset
 * call, and success restarts the app at SplashActivity with a cleared task so the user signs in
 * again. Any account value containing '@' is handled as email, and the same test is used for both
 * sending and checking.
 */
package com.valbenia.smartpro.personal.personal_info.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.jetbrains.annotations.NotNull;

public class PersonalChangePwdActivity extends BaseActivity {

    private LinePinField linePinField;

    private TextView phoneText;

    /**
     * Country dialling code from the user profile, passed to both the send and reset calls.
     */
    private String countryCode;
    /**
     * Mobile number, or the email when the mobile is empty; despite the name it can hold either.
     */
    private String phoneNum;
    private String newPwd;

    /**
     * Created in initData before the first send; sendVerificationCode restarts it and onDestroy
     * cancels it.
     */
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_pwd);

        // initViews must run first because initData's initial send writes to phoneText.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks or onFinish from touching the views of a destroyed
        // activity.
        if (resendCountDownTime != null) {
            resendCountDownTime.cancel();
        }
    }

    private void initViews() {
        phoneText = findViewById(R.id.verification_code_phone);
        linePinField = findViewById(R.id.lineField);
        linePinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String s) {
                // Called once every pin digit has been entered, with the full code.
                checkVerificationCode(s);
                return true;
            }
        });
    }

    private void initData() {
        newPwd = getIntent().getStringExtra("newPwd");
        User user = TuyaHomeSdk.getUserInstance().getUser();
        phoneNum = user.getMobile();
        countryCode = user.getPhoneCode();
        // With no mobile on record, the email becomes the target, which later sends it down the
        // email branches.
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = user.getEmail();
        }

        // Runs 60 seconds with a tick each second; onTick truncates, so 59,500 ms left shows
        // "59s".
        resendCountDownTime = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + phoneNum + ", " + getString(R.string.normal_resend) + "(" + (int) (millisUntilFinished / 1000) + "s" + ")");
            }

            @Override
            public void onFinish() {
                // 设置可点击的文本
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // Builds the same prefix as the countdown text but without the seconds, so the
                // trailing resend word can be made tappable.
                stringBuilder.append(getString(R.string.personal_change_pwd_notice) + "\n" + phoneNum + ", " + getString(R.string.normal_resend));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        sendVerificationCode();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the colour is changed, so the link text keeps no default underline.
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }
                };
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight keeps a tapped link from showing a coloured press
                // background.
                phoneText.setHighlightColor(Color.TRANSPARENT);
                // The span runs from the prefix length to the full text length, covering just the
                // resend word; for example, a 30-character prefix and a 6-character word give the
                // range 30 to 36.
                stringBuilder.setSpan(clickableSpan, (getString(R.string.personal_change_pwd_notice) + "\n" + phoneNum + ", ").length(), (getString(R.string.personal_change_pwd_notice) + "\n" + phoneNum + ", " + getString(R.string.normal_resend)).length(), 33);
                phoneText.setText(stringBuilder);
            }
        };
        sendVerificationCode();
    }

    public void goBack(View view) {
        finish();
    }

    private void sendVerificationCode() {
        // Shows the full 60s straight away, before the timer's first tick replaces it.
        phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n" + phoneNum + ", " + getString(R.string.normal_resend) + "(" + 60 + "s" + ")");
        resendCountDownTime.start();

        // 发送验证码
        String[] split = phoneNum.split("-");
        String regex = ".*@.*";
        boolean matches = phoneNum.matches(regex);
        // A single '@' anywhere is enough to pick the email branch.
        if (matches) {
            // 邮箱
            TuyaHomeSdk.getUserInstance().getEmailValidateCode(countryCode, phoneNum, new IValidateCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String error) {
                    // The SDK's error message is shown as given.
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 手机号
            TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, split[split.length - 1], new IValidateCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void checkVerificationCode(String code) {
        // The split and the '@' test repeat sendVerificationCode's, so the code is checked against
        // the same account it was sent to.
        String[] split = phoneNum.split("-");
        String regex = ".*@.*";
        boolean matches = phoneNum.matches(regex);
        if (matches) {
            // 邮箱
            TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode, phoneNum, code, newPwd, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(PersonalChangePwdActivity.this, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PersonalChangePwdActivity.this, SplashActivity.class);
                    intent.putExtra("onNeedLogin", true);
                    // NEW_TASK with CLEAR_TASK clears the whole back stack, including this screen,
                    // and the onNeedLogin extra tells the splash screen to ask for login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError(String code, String error) {
                    // A failure only shows a toast and the user stays on this screen.
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 手机号
            TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode, split[split.length - 1], code, newPwd, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(PersonalChangePwdActivity.this, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PersonalChangePwdActivity.this, SplashActivity.class);
                    intent.putExtra("onNeedLogin", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
