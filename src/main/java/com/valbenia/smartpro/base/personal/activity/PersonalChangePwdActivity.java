/*
 * Resets the signed-in user's password with a one-time code. The new password arrives as the
 * "newPwd" intent extra, and the code is sent to the account's mobile number or, when that is
 * empty, to its email address; any value containing '@' is treated as an email. Sending starts a
 * 60-second countdown shown in phoneText. When the countdown ends, the "resend" wording becomes a
 * link that sends again. Filling the pin field submits the code with the new password, and success
 * closes the screen.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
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
     * Holds the mobile number, or the email when the mobile is empty; both sendVerificationCode
     * and checkVerificationCode pick the channel from this value.
     */
    private String phoneNum;
    private String countryCode;
    /**
     * Passed unchanged to the reset call; it is null if the caller supplied no "newPwd" extra.
     */
    private String newPwd;
    /**
     * Created in initData and cancelled in onDestroy so that ticks do not write to views after the
     * activity is gone.
     */
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_pwd);
        // initViews must run first because initData ends by sending a code, which writes to
        // phoneText.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(resendCountDownTime != null){
            resendCountDownTime.cancel();
        }
    }

    private void initViews(){
        phoneText = findViewById(R.id.verification_code_phone);
        linePinField = findViewById(R.id.lineField);
        linePinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(@NotNull String text) {
                // Submits as soon as every pin cell is filled; there is no separate confirm step.
                checkVerificationCode(text);
                Toast.makeText(SmartApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    private void initData(){
        newPwd = getIntent().getStringExtra("newPwd");
        User user = TuyaHomeSdk.getUserInstance().getUser();
        phoneNum = user.getMobile();
        countryCode = user.getPhoneCode();
        if(TextUtils.isEmpty(phoneNum)) {
            phoneNum = user.getEmail();
        }
        // Runs for 60000 ms and ticks about every 1000 ms; the cast binds before the division, so
        // 42500 ms left becomes 42500/1000 = 42 and shows "(42s)".
        resendCountDownTime = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n"
                        + phoneNum + ", " + getString(R.string.normal_resend) + "("+(int)millisUntilFinished/1000 +"s)");
            }

            @Override
            public void onFinish() {
                // Rebuilds the same text without the countdown, then marks the span from the end
                // of "notice\nphone, " to the end of the string. Only the resend word becomes
                // clickable, and EXCLUSIVE_EXCLUSIVE keeps text added at either edge out of the
                // link.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(getString(R.string.personal_change_pwd_notice) + "\n"
                        + phoneNum + ", " + getString(R.string.normal_resend));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        sendVerificationCode();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super is not called, so the default underline is skipped and only the
                        // colour changes.
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }
                };
                // Without LinkMovementMethod the TextView would not deliver taps to the
                // ClickableSpan.
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                spannableStringBuilder.setSpan(clickableSpan,(getString(R.string.personal_change_pwd_notice) + "\n"
                        + phoneNum + ", ").length(), (getString(R.string.personal_change_pwd_notice) + "\n"
                        + phoneNum + ", " + getString(R.string.normal_resend)).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(spannableStringBuilder);
            }
        };
        sendVerificationCode();
    }

    public void goBack(View v){
        finish();
    }

    private void sendVerificationCode(){
        // Setting a plain string replaces any clickable text left by onFinish, so the resend link
        // is gone until the countdown ends again.
        phoneText.setText(getString(R.string.personal_change_pwd_notice) + "\n"
                + phoneNum + ", " + getString(R.string.normal_resend) + "(60s)");

        resendCountDownTime.start();
        // Only the part after the last '-' is sent as the number; for example, "1-5550100" sends
        // "5550100", and a value with no '-' is sent whole.
        String[] phoneStrs = phoneNum.split("-");
        // matches must cover the whole string, but the surrounding ".*" makes it true for any
        // value that contains '@'.
        if (phoneNum.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().getEmailValidateCode(countryCode, phoneNum, new IValidateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(PersonalChangePwdActivity.this,"email code sended", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, phoneStrs[phoneStrs.length-1], new IValidateCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(PersonalChangePwdActivity.this,"phone code sended", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String code, String error) {
                    Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uses the same '@' rule and '-' split as sendVerificationCode, so the reset goes to the same
     * channel that received the code.
     */
    private void checkVerificationCode(String code){
        String[] phoneStrs = phoneNum.split("-");
        // Shared by both branches. On error only a toast appears and the screen stays open, so the
        // user can re-enter the code.
        IResetPasswordCallback resetCallback = new IResetPasswordCallback() {
            @Override
            public void onSuccess() {
                PersonalChangePwdActivity.this.finish();
            }

            @Override
            public void onError(String code, String error) {
                Toast.makeText(PersonalChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        if (phoneNum.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode, phoneNum, code, newPwd, resetCallback);
        }else {
            TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode, phoneStrs[phoneStrs.length-1], code, newPwd, resetCallback);
        }
    }

}
