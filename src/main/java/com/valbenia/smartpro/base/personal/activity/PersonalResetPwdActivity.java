/*
 * Takes a new password and passes it on to PersonalChangePwdActivity. The reset button starts
 * unclickable. A text watcher makes it clickable and blue only while the text has at least six
 * characters and passes isLetterDigit, and grey and unclickable otherwise. A toggle switches the
 * field between plain and masked text. done sends the current text as the newPwd extra and
 * finishes this screen.
 */
package com.valbenia.smartpro.base.personal.activity;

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
import com.valbenia.smartpro.base.base.activity.BaseActivity;

/**
 * 修改新密码界面
 */
public class PersonalResetPwdActivity extends BaseActivity {

    private EditText newPwdText;
    private ToggleButton statusPwdBtn;
    private Button resetBtn;

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reset_pwd);

        //InitViews
        initViews();
    }

    /**
     * initViews
     */
    private void initViews(){
        newPwdText = (EditText) findViewById(R.id.personal_reset_newpwd);
        statusPwdBtn = (ToggleButton)findViewById(R.id.personal_reset_pwd_dismiss);
        resetBtn = (Button)findViewById(R.id.personal_reset_pwd_btn);

        //not clickable
        resetBtn.setClickable(false);

        //newPwdText TextChangedListener
        newPwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Examples: "abc123" enables the button, "abcdef" fails for lack of a digit,
                // "abc12" is too short, and "abc 123" fails the regex.
                if(s.toString().length() >= 6) {
                    if (isLetterDigit(s.toString())){
                        resetBtn.setClickable(true);
                        resetBtn.setBackgroundColor(getResources().getColor(R.color.personalBlueColor));
                    } else {
                        resetBtn.setClickable(false);
                        resetBtn.setBackgroundColor(getResources().getColor(R.color.dividingLineColor));
                    }
                } else {
                    resetBtn.setClickable(false);
                    resetBtn.setBackgroundColor( getResources().getColor(R.color.dividingLineColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //statusBtn ChangedListener
        statusPwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String newPass = newPwdText.getText().toString();
                if(isChecked){
                    newPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    newPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor is put back at the end of the text after the transformation method
                // changes.
                newPwdText.setSelection(newPass.length());
            }
        });
    }


    /**
     * goBack
     */
    public void goBack(View view){
        finish();
    }

    /**
     * clear
     */
    public void clear(View view){
        // Setting empty text fires onTextChanged, which greys out and disables the reset button.
        newPwdText.setText("");
    }

    /**
     * done
     */
    public void done(View view){
        Intent intent =new Intent(this,PersonalChangePwdActivity.class);
        intent.putExtra("newPwd",newPwdText.getText().toString());
        startActivity(intent);
        // Finishing here takes this screen off the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }

    /**
     * isLetterDigit
     * @param str
     * @return
     */
    public static boolean isLetterDigit(String str) {
        // Returns true only when the string has a letter, a digit, and nothing but ASCII letters
        // and digits. An empty string gives false.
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
        // The regex is needed as well as the flags because Character.isLetter and isDigit also
        // accept non-ASCII characters. For example, "é1" sets both flags but fails here.
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }

}
