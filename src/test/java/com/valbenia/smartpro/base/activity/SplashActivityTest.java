/*
 * Exercises the splash activity's routing and sign-in form under Robolectric, with accounts added
 * per case. launch builds the activity and idles two seconds, next reads which activity it
 * started, logIn fills and submits the form, and shows searches a view tree for a text. Cases
 * cover a stored login, a remembered Bluetooth launch, each validation toast in order, region
 * choice through the country list, and the two agreement links.
 */
package com.valbenia.smartpro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.login.activity.CountryListActivity;
import com.valbenia.smartpro.login.activity.RegisterPrivacyPolicyActivity;
import com.valbenia.smartpro.login.activity.RegisterServiceAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String WIFI_HOME = "com.valbenia.smartpro.home.wifi.activity.WifiActivity";
    private static final String BLE_HOME = "com.valbenia.smartpro.home.ble.activity.BlueToothActivity";

    @Before
    public void setUp() {
        // Each case starts from an empty TuyaStandIn, so an account added in one case can't change
        // the route taken in another.
        TuyaStandIn.reset();
    }

    /** Waits a second: the splash animation ends, callbacks arrive, and the next start isn't a double tap. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        idle();
        return splash;
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts made
        // after the previous one; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void logIn(SplashActivity splash, String account, String password, boolean agree) {
        ((EditText) splash.findViewById(R.id.et_welcome_account)).setText(account);
        ((EditText) splash.findViewById(R.id.et_welcome_pwd)).setText(password);
        // The agreement row is tapped only when agree is true, and the tick stays between calls:
        // the last logIn in theLoginFormChecksEachFieldInTurn passes false yet succeeds on the
        // earlier tick.
        if (agree) {
            splash.findViewById(R.id.rl_welcome_check).performClick();
        }
        splash.findViewById(R.id.tv_welcome_login).performClick();
        // One idle lets the login answer arrive and spaces this tap from the next logIn so it
        // isn't taken as a double tap.
        idle();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView whose entire text equals the given string; partial
        // matches don't count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aStoredLoginGoesStraightToTheWifiHome() {
        TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        // With a signed-in account the splash starts the Wi-Fi home without showing the form;
        // launch(null) is a plain launcher start with no extras.
        assertEquals(WIFI_HOME, next(launch(null)));
    }

    @Test
    public void aBluetoothLaunchIsRememberedAndNoLoginShowsTheForm() {
        SplashActivity splash = launch(new Intent().putExtra("address", "AA:BB:CC:DD:EE:FF"));
        // The address extra makes the splash route to the Bluetooth home and pass the same address
        // on.
        Intent ble = shadowOf(splash).getNextStartedActivity();
        assertEquals(BLE_HOME, ble.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:FF", ble.getStringExtra("address"));
        // A later plain launch still goes to the Bluetooth home, so the choice outlives the
        // activity.
        assertEquals(BLE_HOME, next(launch(null)));

        // a Wi-Fi notification switches back; with nobody logged in the login form comes up
        splash = launch(new Intent().putExtra("devId", "dev1").putExtra("productId", "x6oarivkdgru1upf"));
        // Nothing is started: with no one signed in the form stays, showing the default region
        // United States +1.
        assertNull(next(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_login).getVisibility());
        assertEquals("United States +1", ((TextView) splash.findViewById(R.id.tv_welcome_locale)).getText().toString());
    }

    @Test
    public void logInWithEmailAndPassword() {
        TuyaStandIn.addAccount("1", "cook@example.com", "secret1", false);
        SplashActivity splash = launch(null);
        logIn(splash, "cook@example.com", "secret1", true);
        // The check goes through TuyaHomeSdk's user instance, so it confirms the login reached the
        // SDK, not just the screen change.
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
        assertEquals(WIFI_HOME, next(splash));
    }

    @Test
    public void theLoginFormChecksEachFieldInTurn() {
        // A phone-number account under region 1, the form's default region, so the final login
        // needs no region change.
        TuyaStandIn.addAccount("1", "5550100", "secret1", false);
        SplashActivity splash = launch(null);
        logIn(splash, "", "", false);
        // Each submit fills one more field, and the toast names the first check still failing:
        // empty account, then empty password, then the unticked agreement.
        assertEquals(splash.getString(R.string.sign_register_error_username_empty), ShadowToast.getTextOfLatestToast());
        logIn(splash, "5550100", "", false);
        assertEquals(splash.getString(R.string.sign_register_error_password_empty), ShadowToast.getTextOfLatestToast());
        logIn(splash, "5550100", "wrong", false);
        assertEquals(splash.getString(R.string.sign_register_error_agreement), ShadowToast.getTextOfLatestToast());
        // ticked now: the phone account is asked for with the locale's region, and the password fails
        logIn(splash, "5550100", "wrong", true);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(next(splash));
        logIn(splash, "5550100", "secret1", false);
        assertEquals(WIFI_HOME, next(splash));
    }

    @Test
    public void chooseTheRegionByItsLetterIndex() {
        // A number under region 49, so the login only succeeds after the region is changed from
        // the default +1.
        TuyaStandIn.addAccount("49", "1701234567", "secret1", false);
        SplashActivity splash = launch(null);
        splash.findViewById(R.id.rl_welcome_region_selection).performClick();
        // The region row opens the country list for a result; its request code and intent are kept
        // to deliver the answer back below.
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(0x11, pick.requestCode);
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, pick.intent).setup().get();
        idle();

        View bar = list.findViewById(R.id.siderbar);
        // Touches the side bar at 6.5/26 of its height, the middle of the seventh of 26 equal
        // slots; counting A as slot 0 that is G, which the assertions below expect.
        float g = bar.getHeight() * 6.5f / 26;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, g, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, g, 0));
        idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The first visible row after the jump must be Gabon, carrying the G section header, and
        // Germany must sit three rows further down.
        int first = ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
        View gabon = rows.findViewHolderForAdapterPosition(first).itemView;
        assertEquals("G", ((TextView) gabon.findViewById(R.id.section_title)).getText().toString());
        assertEquals("Gabon", ((TextView) gabon.findViewById(R.id.country_list_item_textview)).getText().toString());
        View germany = rows.findViewHolderForAdapterPosition(first + 3).itemView;
        assertEquals("Germany", ((TextView) germany.findViewById(R.id.country_list_item_textview)).getText().toString());
        germany.findViewById(R.id.country_list_item_layout).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list's result code and intent are handed to the splash by hand, under the original
        // request intent, as the system would on return.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Germany +49", ((TextView) splash.findViewById(R.id.tv_welcome_locale)).getText().toString());
        logIn(splash, "1701234567", "secret1", true);
        assertEquals(WIFI_HOME, next(splash));
    }

    @Test
    public void readTheAgreementAndThePolicyFromTheirLinks() {
        SplashActivity splash = launch(null);
        TextView links = splash.findViewById(R.id.tv_welcome_agreement);
        Spanned text = (Spanned) links.getText();
        Object[][] pages = {
                {R.string.sign_agreement_subtext_agreement, RegisterServiceAgreementActivity.class, R.string.sign_service_agreement_content},
                {R.string.sign_agreement_subtext_privacy_policy, RegisterPrivacyPolicyActivity.class, R.string.sign_privacy_policy_content}};
        for (Object[] page : pages) {
            // Finds the first occurrence of each link's label in the agreement text and clicks the
            // ClickableSpan covering its first character.
            int at = text.toString().indexOf(splash.getString((Integer) page[0]));
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(links);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) page[1];
            // Each click must start the matching page, which is then built and searched for its
            // full content string.
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
            assertTrue(shows(shown.getWindow().getDecorView(), splash.getString((Integer) page[2])));
            // Idles a second before the next link so the second click isn't taken as a double tap.
            idle();
        }
    }
}
