/*
 * Drives the sign-up, password-reset and code-login screens end to end under Robolectric against
 * TuyaStandIn, which setUp resets before each test. Each test starts a screen with start or
 * loginForm, fills fields with type and clicks with tap. It then moves on with follow, which takes
 * the intent the previous screen fired and starts that class with it. The code a screen asks for
 * is read back with TuyaStandIn.sentCode and typed into the code field. Tests then check the SDK's
 * current user and the screen started next. All waiting is done by moving the main looper's clock
 * a second at a time in idle.
 */
package com.valbenia.smartpro.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Class name of the screen opened after a successful sign-up or code login, compared as a
     * string with what next returns.
     */
    private static final String WIFI_HOME = "com.valbenia.smartpro.home.wifi.activity.WifiActivity";

    @Before
    public void setUp() {
        TuyaStandIn.reset();
    }

    /** Waits a second: callbacks arrive, and the next start isn't taken for a double tap. */
    private static void idle() {
        // idleFor moves the paused main looper's clock one second forward and runs every task that
        // falls due in that span, including posts made with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible, so its
        // views are laid out before anything is clicked.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity opened, started as the app starts it. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; if nothing was started the intent is null and the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is passed on unchanged, so whatever extras the previous screen added reach
        // the new screen.
        return start(screen, intent);
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null means the activity started nothing since the last read, which the form test uses to
        // show that a refused tap stayed on the same screen.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by a full second of looper time, so work the click posts has run
        // before the test looks at the result.
        idle();
    }

    /** Fills the register form for new@example.com, accepts the terms and asks for the code. */
    private static void register(RegisterActivity form) {
        type(form, R.id.et_register_account, "new@example.com");
        type(form, R.id.et_register_pwd, "pass123");
        type(form, R.id.et_register_pwd_again, "pass123");
        // Ticks the terms box; without this tap tv_register stops at the agreement error, as the
        // last row of the field-order test shows.
        tap(form, R.id.rl_register_check);
        tap(form, R.id.tv_register);
    }

    private static SplashActivity loginForm() {
        SplashActivity splash = start(SplashActivity.class, null);
        // A second idle on top of the one in start, so anything the splash screen posts with a
        // delay has run before its buttons are tapped.
        idle();
        return splash;
    }

    @Test
    public void registerWithAVerificationCode() {
        SplashActivity splash = loginForm();
        tap(splash, R.id.tv_welcome_register);
        RegisterActivity form = follow(splash, RegisterActivity.class);
        register(form);

        RegisterVerifyCodeActivity verify = follow(form, RegisterVerifyCodeActivity.class);
        // The code is looked up under country code "1", which the register form uses without the
        // test choosing it.
        String code = TuyaStandIn.sentCode("1", "new@example.com");
        // Only the caption's text up to "Resend(" is checked, so whatever follows the bracket
        // doesn't affect the test.
        assertTrue(((TextView) verify.findViewById(R.id.register_verification_code_phone)).getText().toString()
                .contains("1-new@example.com, Resend("));
        // Typing the whole code into lineField submits it; no button is tapped.
        type(verify, R.id.lineField, code);
        idle();
        // The new account is the signed-in user once the code is accepted, so the SDK's current
        // user carries its email.
        assertEquals("new@example.com", TuyaHomeSdk.getUserInstance().getUser().getEmail());
        assertEquals(WIFI_HOME, next(verify));
    }

    @Test
    public void aTurnedCodeScreenKeepsTheCodeAlreadySent() {
        RegisterActivity form = start(RegisterActivity.class, null);
        register(form);
        // Built through a controller rather than start because recreate is called on the
        // controller.
        ActivityController<RegisterVerifyCodeActivity> verify =
                Robolectric.buildActivity(RegisterVerifyCodeActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        idle();
        // The code is read before the rebuild and typed after it, so the test passes only if the
        // rebuilt screen still accepts the code from the first request.
        String code = TuyaStandIn.sentCode("1", "new@example.com");

        verify.recreate();   // the phone is turned while the code is on its way
        idle();
        assertTrue(((TextView) verify.get().findViewById(R.id.register_verification_code_phone)).getText().toString()
                .contains("1-new@example.com, Resend("));
        type(verify.get(), R.id.lineField, code);
        idle();
        assertEquals("new@example.com", TuyaHomeSdk.getUserInstance().getUser().getEmail());
    }

    @Test
    public void theRegisterFormChecksEachFieldInTurn() {
        RegisterActivity form = start(RegisterActivity.class, null);
        // Each row holds account, password, repeated password and the toast the tap must show.
        // Fields fill in one at a time, which fixes the order of checks. For example, row three
        // has a password but an empty repeat and still gets the password-empty message. Row four's
        // repeat differs by one digit and gets the mismatch message. Row five is complete but the
        // terms are unticked.
        String[][] steps = {
                {"", "", "", form.getString(R.string.sign_register_error_username_empty)},
                {"5550100", "", "", form.getString(R.string.sign_register_error_password_empty)},
                {"5550100", "pass123", "", form.getString(R.string.sign_register_error_password_empty)},
                {"5550100", "pass123", "pass124", form.getString(R.string.sign_register_error_password_twice)},
                {"5550100", "pass123", "pass123", form.getString(R.string.sign_register_error_agreement)}};
        for (String[] step : steps) {
            type(form, R.id.et_register_account, step[0]);
            type(form, R.id.et_register_pwd, step[1]);
            type(form, R.id.et_register_pwd_again, step[2]);
            tap(form, R.id.tv_register);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            // A refused tap must not start another screen.
            assertNull(next(form));
        }
        // The last row's values are still in the fields, so ticking the terms is the only change
        // needed for the form to go through.
        tap(form, R.id.rl_register_check);
        tap(form, R.id.tv_register);
        Intent verify = shadowOf(form).getNextStartedActivity();
        // Country code, account and password reach the code screen as string extras under these
        // keys.
        assertEquals("1", verify.getStringExtra("register_verify_code_activity_country_code"));
        assertEquals("5550100", verify.getStringExtra("register_verify_code_activity_username"));
        assertEquals("pass123", verify.getStringExtra("register_verify_code_activity_password"));
    }

    @Test
    public void resetAForgottenPasswordWithAVerificationCode() {
        // Seeds an existing account with the old password so the reset has something to change.
        TuyaStandIn.addAccount("1", "cook@example.com", "old", false);
        SplashActivity splash = loginForm();
        tap(splash, R.id.tv_welcome_forgot);
        LoginForgotPwdActivity form = follow(splash, LoginForgotPwdActivity.class);
        type(form, R.id.et_forgot_account, "cook@example.com");
        type(form, R.id.et_forgot_pwd, "new123");
        type(form, R.id.et_forgot_pwd_again, "new123");
        tap(form, R.id.tv_forgot_continue);

        LoginForgotPwdVerifyCodeActivity verify = follow(form, LoginForgotPwdVerifyCodeActivity.class);
        type(verify, R.id.lineField, TuyaStandIn.sentCode("1", "cook@example.com"));
        idle();
        assertEquals(verify.getString(R.string.personal_reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // A successful reset goes back to the splash screen instead of signing in.
        assertEquals(SplashActivity.class.getName(), next(verify));

        // A one-element array lets the anonymous callback hand the user out, since a captured
        // local must be effectively final.
        final User[] user = new User[1];
        // Logging in with the new password shows that the reset reached the account. onError
        // leaves user[0] null, so a failed login ends in a NullPointerException at the assertion.
        TuyaHomeSdk.getUserInstance().loginWithEmail("1", "cook@example.com", "new123", new ILoginCallback() {
            @Override
            public void onSuccess(User u) {
                user[0] = u;
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        idle();
        assertEquals("cook@example.com", user[0].getEmail());
    }

    @Test
    public void logInWithAVerificationCode() {
        TuyaStandIn.addAccount("1", "5550100", "secret1", false);
        LoginViaCodeActivity form = start(LoginViaCodeActivity.class, null);
        // The country row shows its region before anything is typed, and code lookups below use
        // that "1".
        assertEquals("United States +1", ((TextView) form.findViewById(R.id.tv_via_locale)).getText().toString());
        type(form, R.id.et_via_account, "5550100");
        tap(form, R.id.tv_via_continue);

        LoginViaCodeInputActivity verify = follow(form, LoginViaCodeInputActivity.class);
        type(verify, R.id.lineField, TuyaStandIn.sentCode("1", "5550100"));
        idle();
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
        assertEquals(WIFI_HOME, next(verify));

        // an email account gets its code by email and logs in with it
        TuyaStandIn.addAccount("1", "cook@example.com", "secret2", false);
        // A new form for the second account, started while the first account is still signed in.
        LoginViaCodeActivity emailForm = start(LoginViaCodeActivity.class, null);
        type(emailForm, R.id.et_via_account, "cook@example.com");
        tap(emailForm, R.id.tv_via_continue);
        LoginViaCodeInputActivity emailVerify = follow(emailForm, LoginViaCodeInputActivity.class);
        type(emailVerify, R.id.lineField, TuyaStandIn.sentCode("1", "cook@example.com"));
        idle();
        assertEquals("cook@example.com", TuyaHomeSdk.getUserInstance().getUser().getEmail());
        assertEquals(WIFI_HOME, next(emailVerify));
    }
}
