/*
 * Launch screen that plays an intro animation, then swaps to an inline login form, acting as the
 * view for SplashPresenter. onCreate builds the splash views, creates the presenter and prepares
 * the animations; when the centre logo's fade ends, presenter.animEnd is called. showLogin
 * inflates the login stub, wires its views and moves the logo up. The agreement and region setters
 * use views that exist only after that inflation. Clicks and activity results are handed to the
 * presenter, but the login button checks its inputs here first.
 */
package com.valbenia.smartpro.base.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.presenter.SplashPresenter;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.view.ISplashView;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.login.activity.RegisterPrivacyPolicyActivity;
import com.valbenia.smartpro.login.activity.RegisterServiceAgreementActivity;
import com.valbenia.smartpro.login.utils.BeanCountry;

public class SplashActivity extends BaseActivity implements ISplashView, View.OnClickListener, Animation.AnimationListener {

    private SplashPresenter presenter;

    private LoadingDialog loadingDialog;

    private ImageView topImage;
    private ImageView bottomImage;
    private ImageView centerImage;
    private ImageView textImage;

    /**
     * Slide-in animation for the login form, loaded in startAnim and played by showLogin.
     */
    private Animation loginAnim;

    private RelativeLayout loginLayout;
    private RelativeLayout regionLayout;
    private RelativeLayout checkLayout;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView regionText;
    private TextView loginText;
    private TextView forgotText;
    private TextView registerText;
    private TextView agreementText;
    /**
     * Its visibility is the agreement checkbox state: VISIBLE means the user has agreed.
     */
    private ImageView checkImage;
    private RelativeLayout splashLayout;

    /**
     * Moves the centre logo up by 187dp and shrinks it to 70% over 800 ms. It is built in
     * startAnim and started in showLogin.
     */
    private AnimatorSet centerAnimSet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Keeps the status bar shown on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        loadingDialog = new LoadingDialog(this);
        initSplashViews();
        initPresenter();
        startAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process after the normal back handling, not just this activity.
        System.exit(0);
    }

    private void initSplashViews() {
        topImage = findViewById(R.id.iv_splash_top);
        bottomImage = findViewById(R.id.iv_splash_bottom);
        centerImage = findViewById(R.id.iv_center_logo);
        textImage = findViewById(R.id.iv_splash_bottom_anim);
        splashLayout = findViewById(R.id.rl_splash);
    }

    /**
     * Must run only after the login ViewStub is inflated, because these ids are looked up in the
     * inflated layout and listeners are then set on them.
     */
    private void initLoginViews() {
        loginLayout = findViewById(R.id.rl_login);
        regionLayout = findViewById(R.id.rl_welcome_region_selection);
        checkLayout = findViewById(R.id.rl_welcome_check);
        accountEdit = findViewById(R.id.et_welcome_account);
        pwdEdit = findViewById(R.id.et_welcome_pwd);
        regionText = findViewById(R.id.tv_welcome_locale);
        loginText = findViewById(R.id.tv_welcome_login);
        forgotText = findViewById(R.id.tv_welcome_forgot);
        registerText = findViewById(R.id.tv_welcome_register);
        agreementText = findViewById(R.id.tv_welcome_agreement);
        checkImage = findViewById(R.id.iv_welcome_check_status);
        regionLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new SplashPresenter(this, this);
    }

    @Override
    public void startAnim() {
        Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_left);
        topImage.setAnimation(topAnim);
        Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_right);
        bottomImage.setAnimation(bottomAnim);
        Animation centerAnim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        centerImage.setAnimation(centerAnim);
        Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        textImage.setAnimation(textAnim);
        loginAnim = AnimationUtils.loadAnimation(this, R.anim.enter_to_bottom);

        centerAnimSet = new AnimatorSet();
        // The target value is negative, so the logo rises from its current offset.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(centerImage, "translationY", centerImage.getTranslationY(), -CommonUtils.dp2px(this, 187));
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(centerImage, "scaleX", 1, 0.7f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(centerImage, "scaleY", 1, 0.7f);
        centerAnimSet.setDuration(800);
        centerAnimSet.play(translationY).with(scaleXAnim).with(scaleYAnim);

        // Only the centre fade has a listener, so the hand-off to the presenter depends on that
        // animation finishing. The other three animations run on their own.
        centerAnim.setAnimationListener(this);
    }

    @Override
    public void showLogin() {
        splashLayout.setVisibility(View.GONE);
        ((ViewStub)findViewById(R.id.stub_login)).inflate();
        initLoginViews();
        centerAnimSet.start();
        loginLayout.startAnimation(loginAnim);
    }

    @Override
    public void setAgreementText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String str = this.getResources().getString(R.string.sign_agreement);
        sb.append(str);
        String agreement = this.getResources().getString(R.string.sign_agreement_subtext_agreement);
        // Each link range is found with lastIndexOf on the full sentence, so the subtext string
        // must appear verbatim inside sign_agreement for the span to cover it.
        int indexAgreement = str.lastIndexOf(agreement);
        ClickableSpan spanAgreement = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, RegisterServiceAgreementActivity.class));
            }
        };
        sb.setSpan(spanAgreement, indexAgreement, indexAgreement + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This colour span paints the clickable range black, over the default link styling.
        ForegroundColorSpan colorPolicyAgreement = new ForegroundColorSpan(Color.parseColor("#000000"));
        sb.setSpan(colorPolicyAgreement, indexAgreement, indexAgreement + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacy_policy = this.getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        int indexPolicy = str.lastIndexOf(privacy_policy);
        ClickableSpan spanPrivacyPolicy = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, RegisterPrivacyPolicyActivity.class));
            }
        };
        sb.setSpan(spanPrivacyPolicy, indexPolicy, indexPolicy + privacy_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorPolicy = new ForegroundColorSpan(Color.parseColor("#000000"));
        sb.setSpan(colorPolicy, indexPolicy, indexPolicy + privacy_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the tap background.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setText(sb);
    }

    @Override
    public void setRegionText(BeanCountry country) {
        // Shows the English name and dialling code, e.g. name "France" with code 33 gives "France
        // +33".
        regionText.setText(country.getEnglish() + " +" + country.getCode());
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_welcome_region_selection:
                presenter.selectRegion();
                break;
            case R.id.rl_welcome_check:
                // Toggles between GONE and VISIBLE; an INVISIBLE state is left unchanged.
                if (checkImage.getVisibility() == View.GONE) {
                    checkImage.setVisibility(View.VISIBLE);
                } else if (checkImage.getVisibility() == View.VISIBLE) {
                    checkImage.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_welcome_forgot:
                presenter.retrieve();
                break;
            case R.id.tv_welcome_login:
                // Checks run in order: account, password, agreement. The first failure shows its
                // toast and breaks out before presenter.login is reached.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (checkImage.getVisibility() == View.GONE) {
                    Toast.makeText(SplashActivity.this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
                    break;
                }
                presenter.login(accountEdit.getText().toString(), pwdEdit.getText().toString());
                break;
            case R.id.tv_welcome_register:
                presenter.register();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fires when the centre logo fade ends; the presenter decides the next step.
        presenter.animEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the base handling.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

}
