/*
 * Robolectric tests that walk the Wi-Fi pairing screens from end to end. They cover choosing a
 * model by category, following its guide or help page, entering the network name and password,
 * pairing in EZ or AP mode, failing and retrying, and then naming the device and putting it in a
 * room. Before every test, ownerOnHomeWifi resets TuyaStandIn, registers an owner whose home id is
 * kept in homeId, and sets the shadowed phone on a 2.4 GHz network with location on and fine
 * location granted. Screens are built with open or start, and started reads the next launched
 * intent back, which is often fed into the next start to chain one screen to the next. Delayed
 * work on the main looper runs only when the test advances it through idle, so each step that
 * waits on a callback or timer idles first.
 */
package com.valbenia.smartpro.config.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.config.wifi.bbq.BBQConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.bbq.BBQConfigSelectActivity;
import com.valbenia.smartpro.config.wifi.bbq.BBQSlowHelpActivity;
import com.valbenia.smartpro.config.wifi.common.activity.AddDeviceActivity;
import com.valbenia.smartpro.config.wifi.common.activity.AddFailureActivity;
import com.valbenia.smartpro.config.wifi.common.activity.AddSucceedActivity;
import com.valbenia.smartpro.config.wifi.common.activity.ApConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.common.activity.ConfigModeSelectActivity;
import com.valbenia.smartpro.config.wifi.common.activity.EnterWifiActivity;
import com.valbenia.smartpro.config.wifi.common.activity.WifiConfigActivity;
import com.valbenia.smartpro.config.wifi.common.activity.WifiDeviceTypeActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;
import com.valbenia.smartpro.config.wifi.ibsm1.IbsConfigNoticeActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigWifiTest {
    /**
     * Product id that the IBBQ-4T tile hands on, which the BBQ guide screens expect. It is also
     * the product id given to devices switched on near the phone, so extras can be compared with
     * it.
     */
    static final String BBQ = "x6oarivkdgru1upf";
    /**
     * Application context, used for system services to shadow, for string resources in assertions
     * and for sending broadcasts.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in ownerOnHomeWifi from addAccount; it is the home that tokens, rooms and added devices
     * belong to in most tests.
     */
    long homeId;

    @Before
    public void ownerOnHomeWifi() {
        // Reset comes before any account is added, so ids, devices and rooms from an earlier test
        // do not carry into this one.
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "owner@example.com", "secret1", true);
        // 2437 MHz is inside the 2.4 GHz band, so by default the phone passes the 2.4 GHz check
        // (wifiChecksNeedAJoined24GHzNetwork asserts this first).
        wifi(true, "HomeNet", 2437);
        location(true);
        // Android only reveals the joined network's SSID to apps holding location permission, so
        // the name field can fill in only with this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The phone's Wi-Fi: on and joined to ssid on the frequency (MHz), or off. */
    void wifi(boolean connected, String ssid, int frequency) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only the adapter state is set here. Whether the phone counts as joined comes from the
        // network info set below, as the last part of wifiChecksNeedAJoined24GHzNetwork shows.
        shadowOf(wm).setWifiState(connected ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        // A fresh WifiInfo on every call, so SSID, fixed BSSID and frequency all change together;
        // wifi(false, "", 0) leaves an empty SSID at 0 MHz.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setFrequency(frequency);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager is updated too, so code that asks it rather than WifiManager sees
        // the same connected or disconnected state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    void location(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so the screen sees the same state whichever
        // provider it checks.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Advances simulated time in one-second steps, so idle(6) runs six ticks covering six seconds
     * and idle(0) runs nothing.
     */
    static void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setClass changes the caller's intent in place to name type. setup runs the lifecycle
        // through resume, and two idle seconds let work posted during start-up run before the test
        // looks at the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        idle(2);
        return c;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return open(type, intent).get();
    }

    /** The screen the activity started last, checked to be of the given class. */
    static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the launch after this one, or null when there is none.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView, so a wrong id fails the test
        // at once.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View withText(View root, String text) {
        // Depth-first search that checks the root before its children and returns the first match
        // in child order. contentEquals compares characters, so styled text matches as well; if
        // nothing matches, the result is null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity a, String text) {
        // If no view shows the text, withText returns null and this throws, failing the test. One
        // idle second follows every tap.
        withText(a.getWindow().getDecorView(), text).performClick();
        idle(1);
    }

    static Dialog dialog() {
        // The latest dialog created, which may already be dismissed, so tests check isShowing
        // where that matters.
        return ShadowDialog.getLatestDialog();
    }

    String token() {
        // A one-element array lets the anonymous callback hand out its value. The one-second idle
        // gives a posted callback time to run, and if it never does, null is returned.
        String[] token = new String[1];
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String t) {
                token[0] = t;
            }

            @Override
            public void onFailure(String code, String error) {
                // Throwing inside the callback fails the test at the point the token request is
                // refused.
                throw new AssertionError(error);
            }
        });
        idle(1);
        return token[0];
    }

    /** The extras EnterWifiPresenter hands on once it has the token. */
    Intent pairing(int mode) {
        // Extras WifiConfigActivity needs: home, network HomeNet with password pass1234, a newly
        // fetched token, device_type 2, and the mode (addDeviceInEzMode passes 0,
        // addDeviceInApMode 1).
        return new Intent().putExtra("homeId", homeId).putExtra("wifiId", "HomeNet").putExtra("pwd", "pass1234")
                .putExtra("token", token()).putExtra("device_type", 2).putExtra("mode", mode);
    }

    @Test
    public void chooseModelByCategory() {
        WifiDeviceTypeActivity a = start(WifiDeviceTypeActivity.class, new Intent().putExtra("homeId", homeId));
        GridView grid = a.findViewById(R.id.device_type_list);
        // With no category picked, the grid lists all 12 models. Picking a category swaps the
        // adapter's contents on the same GridView, so grid stays valid.
        assertEquals(12, grid.getAdapter().getCount());

        a.findViewById(R.id.tv_bbq_type).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // The tile is built straight from the adapter, so no layout pass is needed to get a child
        // view.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("IBBQ-4T", text(tile, R.id.device_type_name));
        // For BBQ the click goes to the inner layout; for the later categories the tile view
        // itself is clicked.
        tile.findViewById(R.id.device_type_layout).performClick();
        Intent notice = started(a, BBQConfigNoticeActivity.class);
        assertEquals(homeId, notice.getLongExtra("homeId", 0));
        assertEquals(BBQ, notice.getStringExtra("productId"));
        idle(1);

        a.findViewById(R.id.tv_temp_humi_type).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        started(a, IbsConfigNoticeActivity.class);
        idle(1);

        // a model without a guide of its own
        a.findViewById(R.id.tv_humidity_type).performClick();
        View ihc = grid.getAdapter().getView(0, null, grid);
        assertEquals("IHC-200-WIFI", text(ihc, R.id.device_type_name));
        ihc.performClick();
        // A model with no guide of its own goes to the generic AddDeviceActivity and still carries
        // its product id.
        assertEquals("bgh5e3njvsvllkz8", started(a, AddDeviceActivity.class).getStringExtra("productId"));
    }

    @Test
    public void followGuideAndHelpPage() {
        BBQConfigNoticeActivity notice = start(BBQConfigNoticeActivity.class, new Intent().putExtra("homeId", homeId).putExtra("productId", BBQ));
        notice.findViewById(R.id.tv_add_bbq_next).performClick();
        // The select screen is built from the intent the notice launched, so homeId and productId
        // pass through as they would in the app.
        BBQConfigSelectActivity select = start(BBQConfigSelectActivity.class, started(notice, BBQConfigSelectActivity.class));

        select.findViewById(R.id.rl_rapidly).performClick();
        select.findViewById(R.id.tv_c929_help_next).performClick();
        Intent fast = started(select, EnterWifiActivity.class);
        // The rapid option leads to mode 0, the same mode addDeviceInEzMode pairs with.
        assertEquals(0, fast.getIntExtra("mode", -1));
        assertEquals(homeId, fast.getLongExtra("homeId", 0));
        idle(1);

        // the indicator stays on: the help dialog, then the slow-blink help page
        select.findViewById(R.id.rl_stay_wifi).performClick();
        select.findViewById(R.id.tv_c929_help_next).performClick();
        dialog().findViewById(R.id.tv_help_slow).performClick();
        // The help page is started for a result, so the select screen can continue only once the
        // page reports back.
        IntentForResult help = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(BBQSlowHelpActivity.class.getName(), help.intent.getComponent().getClassName());
        BBQSlowHelpActivity page = start(BBQSlowHelpActivity.class, help.intent);
        assertTrue(text(page.getWindow().getDecorView(), R.id.tv_fast_step5).endsWith("Wi-Fi indicator blinks slowly."));
        click(page, "Next");
        assertTrue(page.isFinishing());
        // The two activities are built separately and nothing delivers the result between them, so
        // the page's result code is passed back by hand with no data.
        shadowOf(select).receiveResult(help.intent, shadowOf(page).getResultCode(), null);
        Intent slow = started(select, EnterWifiActivity.class);
        // After the help page, the slow path goes on with mode 1 and device_type 2.
        assertEquals(1, slow.getIntExtra("mode", -1));
        assertEquals(2, slow.getIntExtra("device_type", -1));
    }

    @Test
    public void chooseApModeForModelWithoutGuide() {
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent().putExtra("homeId", homeId).putExtra("productId", "bgh5e3njvsvllkz8"));
        add.findViewById(R.id.goAp).performClick();
        IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The mode picker is expected to come back under request code 25; receiveResult below
        // reuses its intent.
        assertEquals(25, pick.requestCode);
        ConfigModeSelectActivity mode = start(ConfigModeSelectActivity.class, pick.intent);
        mode.findViewById(R.id.rl_mode_ap).performClick();
        mode.findViewById(R.id.tv_mode_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());

        // The picker's own result intent is handed back, so AddDeviceActivity reads the chosen
        // mode from it and switches its wording to the AP texts.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(mode).getResultIntent());
        assertEquals(app.getString(R.string.add_device_ap_notice), text(add.getWindow().getDecorView(), R.id.add_device_notice));
        assertEquals(app.getString(R.string.add_device_ap_confirm), text(add.getWindow().getDecorView(), R.id.device_confirm));
        idle(1);
        add.findViewById(R.id.add_device_confirm).performClick();
        Intent enter = started(add, EnterWifiActivity.class);
        // The AP choice reaches EnterWifiActivity as mode 1, the same mode pairing(1) uses.
        assertEquals(1, enter.getIntExtra("mode", -1));
        assertEquals(homeId, enter.getLongExtra("homeId", 0));
    }

    @Test
    public void enterWifiNameAndPassword() {
        Intent fromSelect = new Intent().putExtra("homeId", homeId).putExtra("mode", 0).putExtra("device_type", 2);
        EnterWifiActivity a = start(EnterWifiActivity.class, fromSelect);
        // The screen reads the network name when a connectivity broadcast arrives, so one is sent
        // and delivered with an idle before the name is checked.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals("HomeNet", text(a.getWindow().getDecorView(), R.id.enter_wifi_name_edit));

        ((EditText) a.findViewById(R.id.enter_wifi_pwd_edit)).setText("pass1234");
        a.findViewById(R.id.enter_wifi_confirm).performClick();
        idle(1);
        Intent config = started(a, WifiConfigActivity.class);
        assertEquals("HomeNet", config.getStringExtra("wifiId"));
        assertEquals("pass1234", config.getStringExtra("pwd"));
        assertEquals(0, config.getIntExtra("mode", -1));
        assertEquals(2, config.getIntExtra("device_type", -1));
        // A non-empty token shows the screen fetched one before opening the pairing screen.
        assertFalse(config.getStringExtra("token").isEmpty());

        // the password is remembered for this network
        EnterWifiActivity again = start(EnterWifiActivity.class, fromSelect);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals("pass1234", text(again.getWindow().getDecorView(), R.id.enter_wifi_pwd_edit));
    }

    @Test
    public void aRefusedPairingTokenClosesTheSpinnerAndSaysWhy() {
        // a plain member of someone else's home may not add devices to it
        long shared = TuyaStandIn.addAccount("1", "host@example.com", "secret1", false);
        TuyaStandIn.addMember(shared, "1", "owner@example.com", 0);
        EnterWifiActivity a = start(EnterWifiActivity.class, new Intent().putExtra("homeId", shared).putExtra("mode", 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        ((EditText) a.findViewById(R.id.enter_wifi_pwd_edit)).setText("pass1234");
        a.findViewById(R.id.enter_wifi_confirm).performClick();
        idle(1);
        // The progress dialog is closed, the refusal is shown as a toast, and no pairing screen is
        // started.
        assertFalse(dialog().isShowing());
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
    }

    @Test
    public void enterWifiWarnsOfEmptyOrSpacedPasswordAnd5GHz() {
        // No connectivity broadcast is sent, so the name field stays empty throughout the first
        // two warnings.
        EnterWifiActivity a = start(EnterWifiActivity.class, new Intent().putExtra("homeId", homeId));
        EditText name = a.findViewById(R.id.enter_wifi_name_edit);
        EditText pwd = a.findViewById(R.id.enter_wifi_pwd_edit);
        View confirm = a.findViewById(R.id.enter_wifi_confirm);

        // The empty password is reported first, ahead of the empty name.
        confirm.performClick();
        assertEquals(app.getString(R.string.add_device_wifi_pwd_empty), text(dialog().getWindow().getDecorView(), R.id.wifi_notice_content));
        dialog().findViewById(R.id.wifi_notice_back).performClick();

        // a password with spaces is only a warning: continue, but no network name yet
        pwd.setText("pass 1234");
        confirm.performClick();
        assertEquals(app.getString(R.string.add_device_wifi_pwd_space), text(dialog().getWindow().getDecorView(), R.id.wifi_notice_content));
        // Continuing past the spaced-password warning leads straight to the next check, which
        // finds the name empty.
        dialog().findViewById(R.id.wifi_notice_continue).performClick();
        assertEquals(app.getString(R.string.add_device_wifi_name_empty), text(dialog().getWindow().getDecorView(), R.id.connect_notice_content));
        dialog().findViewById(R.id.wifi_connect_go).performClick();

        // 5180 MHz is a 5 GHz channel, so the 2.4 GHz check fails even though name and password
        // are now filled in.
        wifi(true, "HomeNet-5G", 5180);
        name.setText("HomeNet-5G");
        pwd.setText("pass1234");
        confirm.performClick();
        assertEquals(app.getString(R.string.add_device_wifi_only_24g), text(dialog().getWindow().getDecorView(), R.id.wifi_notice_content));
        // The 5 GHz warning blocks the pairing screen; only its back button acts, opening the
        // Wi-Fi settings.
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
        dialog().findViewById(R.id.wifi_notice_back).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void enterWifiAsksForWifiAndLocation() {
        // Adapter off with empty SSID and 0 MHz, so confirming asks the user to connect first.
        wifi(false, "", 0);
        EnterWifiActivity a = start(EnterWifiActivity.class, new Intent().putExtra("homeId", homeId));
        a.findViewById(R.id.enter_wifi_confirm).performClick();
        assertNotNull(dialog().findViewById(R.id.wifi_connect_go));
        dialog().findViewById(R.id.wifi_connect_go).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // back on Wi-Fi, but location is off: the name can't be read
        wifi(true, "HomeNet", 2412);
        location(false);
        // A change in location providers is sent as a broadcast so the screen checks location
        // again; idle delivers it.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(1);
        // Even on Wi-Fi, with location off the screen shows the notice that the name cannot be
        // read, plus a dialog leading to location settings.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wif_name_notice).getVisibility());
        dialog().findViewById(R.id.wifi_location_confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        location(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(1);
        // With location back on, the notice hides and the name fills in from the joined network.
        assertEquals(View.GONE, a.findViewById(R.id.tv_wif_name_notice).getVisibility());
        assertEquals("HomeNet", text(a.getWindow().getDecorView(), R.id.enter_wifi_name_edit));
    }

    @Test
    public void wifiChecksNeedAJoined24GHzNetwork() {
        // Both checks hold for the 2437 MHz network set up before the test.
        assertTrue(WifiConfigUtils.isWifiEnabled(app));
        assertTrue(WifiConfigUtils.isWifi24G(app));
        // 2484 MHz is the top of the 2.4 GHz band and still counts as 2.4 GHz.
        wifi(true, "HomeNet", 2484);
        assertTrue(WifiConfigUtils.isWifi24G(app));
        // 5745 MHz lies in the 5 GHz band and does not.
        wifi(true, "HomeNet", 5745);
        assertFalse(WifiConfigUtils.isWifi24G(app));
        // switched on, but not joined to a network
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi(false, "", 0);
        // The adapter is switched back on while the network info still says disconnected; both
        // checks then fail, so being joined is needed, not just being enabled.
        shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(WifiConfigUtils.isWifiEnabled(app));
        assertFalse(WifiConfigUtils.isWifi24G(app));
    }

    @Test
    public void addDeviceInEzMode() {
        // A device with this id, BBQ product and name is switched on near the phone, so pairing
        // can find it.
        TuyaStandIn.switchOnNearPhone("dev-bbq1", BBQ, "IBBQ-4T", new HashMap<>(), "[]");
        WifiConfigActivity a = start(WifiConfigActivity.class, pairing(0));
        // The step icons have drawables as soon as the screen opens, before any pairing progress.
        assertNotNull(((ImageView) a.findViewById(R.id.config_status_step1)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.config_status_step3)).getDrawable());
        // Six simulated seconds are enough for the device near the phone to pair and the success
        // screen to start.
        idle(6);
        Intent done = started(a, AddSucceedActivity.class);
        assertEquals("dev-bbq1", done.getStringExtra("devId"));
        assertEquals("IBBQ-4T", done.getStringExtra("devName"));
        assertEquals(homeId, done.getLongExtra("homeId", 0));
        // After success, the device is also in the SDK's data cache under its id.
        assertNotNull(TuyaHomeSdk.getDataInstance().getDeviceBean("dev-bbq1"));
    }

    @Test
    public void addDeviceInApMode() {
        TuyaStandIn.switchOnNearPhone("dev-bbq2", BBQ, "IBBQ-4T", new HashMap<>(), "[]");
        Intent fromEnterWifi = pairing(1);
        // The notice screen gets no mode extra; the pairing screen it starts still carries mode 1,
        // so the notice supplies it.
        fromEnterWifi.removeExtra("mode");
        // The controller is kept so the test can pause and resume the screen as if the user left
        // for settings.
        ActivityController<ApConfigNoticeActivity> c = open(ApConfigNoticeActivity.class, fromEnterWifi);
        ApConfigNoticeActivity notice = c.get();
        notice.findViewById(R.id.hotspot_connect_now).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(notice).getNextStartedActivity().getAction());
        idle(1);

        // in the system settings the phone joins the device's hotspot, then comes back
        wifi(true, "SmartLife-5A3C", 2437);
        // Resuming with the hotspot joined makes the notice start pairing and finish. The network
        // handed on is still HomeNet from the extras, not the hotspot.
        c.pause().resume();
        Intent config = started(notice, WifiConfigActivity.class);
        assertTrue(notice.isFinishing());
        assertEquals(1, config.getIntExtra("mode", -1));
        assertEquals("HomeNet", config.getStringExtra("wifiId"));

        WifiConfigActivity a = start(WifiConfigActivity.class, config);
        idle(6);
        assertEquals("dev-bbq2", started(a, AddSucceedActivity.class).getStringExtra("devId"));
    }

    @Test
    public void failedPairingAndRetry() {
        // Opened first so the test can check that retrying returns to this screen rather than
        // closing it.
        WifiDeviceTypeActivity types = start(WifiDeviceTypeActivity.class, new Intent().putExtra("homeId", homeId));
        // no device switched on near the phone: the ring runs out after the 100 s timeout
        WifiConfigActivity a = start(WifiConfigActivity.class, pairing(1));
        // One hundred one-second steps cover the full timeout; with nothing near the phone,
        // pairing ends on the failure screen.
        idle(100);
        Intent failed = started(a, AddFailureActivity.class);
        AddFailureActivity f = start(AddFailureActivity.class, failed);
        // Mode 1 makes the failure screen show the AP-mode hints.
        assertEquals(app.getString(R.string.add_device_ap_failure_notice1), text(f.getWindow().getDecorView(), R.id.tv_config_failure_notice1));
        assertEquals(app.getString(R.string.add_device_ap_failure_notice2), text(f.getWindow().getDecorView(), R.id.tv_config_failure_notice2));

        // Retry closes both the failure screen and the pairing screen but leaves the model list
        // open.
        f.findViewById(R.id.tv_add_device_failure_retry).performClick();
        assertTrue(f.isFinishing());
        assertTrue(a.isFinishing());
        assertFalse(types.isFinishing());
    }

    @Test
    public void nameDeviceAndPutInRoom() {
        TuyaStandIn.addDevice(homeId, "dev-bbq1", BBQ, "IBBQ-4T", new HashMap<>(), "[]");
        // Rooms are added in this order, so Patio appears second, at index 1 of the room grid.
        addRoom("Kitchen");
        long patio = addRoom("Patio");
        // The home detail is fetched once before the screen opens; its result is not used, and
        // only an error fails the test.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle(1);
        AddSucceedActivity a = start(AddSucceedActivity.class, new Intent().putExtra("homeId", homeId)
                .putExtra("devId", "dev-bbq1").putExtra("devImage", "").putExtra("devName", "IBBQ-4T"));
        assertEquals("IBBQ-4T", text(a.getWindow().getDecorView(), R.id.device_name));

        a.findViewById(R.id.device_edit_name).performClick();
        ((EditText) dialog().findViewById(R.id.room_rename_edittext)).setText("Grill");
        dialog().findViewById(R.id.room_rename_confirm).performClick();
        idle(1);
        assertEquals("Grill", text(a.getWindow().getDecorView(), R.id.device_name));
        // The new name shows on the screen and is also stored on the device in the SDK's data
        // cache.
        assertEquals("Grill", TuyaHomeSdk.getDataInstance().getDeviceBean("dev-bbq1").getName());

        GridView rooms = a.findViewById(R.id.room_grid);
        assertEquals(2, rooms.getAdapter().getCount());
        // The row view comes straight from the adapter; clicking its name picks Patio.
        View row = rooms.getAdapter().getView(1, null, rooms);
        assertEquals("Patio", text(row, R.id.grid_room_name));
        row.findViewById(R.id.grid_room_name).performClick();
        // Done is found by its text, not by id.
        click(a, "Done");
        assertEquals("dev-bbq1", TuyaHomeSdk.getDataInstance().getRoomDeviceList(patio).get(0).getDevId());
        // After saving, the success screen goes on to WifiActivity.
        started(a, WifiActivity.class);
    }

    long addRoom(String name) {
        // Same pattern as token: the callback stores the room id, the idle lets it run, and 0
        // comes back if it never did.
        long[] id = new long[1];
        TuyaHomeSdk.newHomeInstance(homeId).addRoom(name, new ITuyaRoomResultCallback() {
            @Override
            public void onSuccess(RoomBean bean) {
                id[0] = bean.getRoomId();
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle(1);
        return id[0];
    }
}
