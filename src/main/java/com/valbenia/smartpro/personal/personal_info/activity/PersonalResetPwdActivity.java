/*
 * Collects a new password and enables the reset button only when the text has at least 6
 * characters and is made of ASCII letters and digits, containing both kinds. done passes the text
 * to PersonalChangePwdActivity in the "newPwd" extra and finishes this screen, and the toggle
 * switches the field between hidden and visible text.
 */
package com.valbenia.smartpro.personal.personal_info.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class PersonalResetPwdActivity extends BaseActivity{

    private EditText newPwdText;
    private ToggleButton statusPwdBtn;
    private Button resetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reset_pwd);
        initViews();
    }

    private void initViews(){
        newPwdText = (EditText)findViewById(R.id.personal_reset_newpwd);
        statusPwdBtn = (ToggleButton)findViewById(R.id.personal_reset_pwd_dismiss);
        resetBtn = (Button)findViewById(R.id.personal_reset_pwd_btn);
        // The button starts unclickable, and only the text watcher below turns it on, together
        // with its blue or grey background.
        resetBtn.setClickable(false);

        //至少6位，且必须是数字和字母的组合，才可点击
        newPwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "abc12" has 5 characters and stays disabled, "abcdef" has no digit
                // and stays disabled, and "abc123" enables the button.
                if(s.toString().length() >= 6){
                    if(isLetterDigit(s.toString())){
                        resetBtn.setClickable(true);
                        resetBtn.setBackgroundColor(getResources().getColor(R.color.personalBlueColor));
                    }else{
                        resetBtn.setClickable(false);
                        resetBtn.setBackgroundColor(getResources().getColor(R.color.dividingLineColor));
                    }
                }else{
                    resetBtn.setClickable(false);
                    resetBtn.setBackgroundColor(getResources().getColor(R.color.dividingLineColor));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        statusPwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After switching the transformation, the cursor is moved back to the end of the
                // text.
                String pas = newPwdText.getText().toString();
                if(isChecked){
                    newPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    newPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdText.setSelection(pas.length());
            }
        });
    }

    /**
     * back function
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Emptying the field fires the text watcher, which disables the button again.
     */
    public void clear(View view){
        newPwdText.setText("");
    }

    public void done(View view){
        Intent intent = new Intent(this, PersonalChangePwdActivity.class);
        // This screen does not call the server. It only passes the plain text on, and finish()
        // takes it off the back stack.
        intent.putExtra("newPwd", newPwdText.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Character.isLetter and isDigit also accept non-ASCII letters and digits, but the regex
     * limits the text to ASCII, so all three checks must pass. For example, "abc123" returns true,
     * while "abc 123", "123456" and the empty string return false.
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            }
            if (Character.isLetter(str.charAt(i))) {   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }
}
