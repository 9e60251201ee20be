package com.valbenia.smartpro.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.poovam.pinedittextfield.LinePinField;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.bean.message.MessageType;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.fragment.WifiPersonFragment;
import com.valbenia.smartpro.personal.home_management.activity.HomeManageAddHomeActivity;
import com.valbenia.smartpro.personal.home_management.activity.HomeManageSettingActivity;
import com.valbenia.smartpro.personal.home_management.activity.HomeManagementActivity;
import com.valbenia.smartpro.personal.home_management.activity.HomeMemberSettingActivity;
import com.valbenia.smartpro.personal.home_management.activity.MapActivity;
import com.valbenia.smartpro.personal.message_center.MessageCenterActivity;
import com.valbenia.smartpro.personal.personal_info.activity.PersonalChangePwdActivity;
import com.valbenia.smartpro.personal.personal_info.activity.PersonalInfoActivity;
import com.valbenia.smartpro.personal.personal_info.activity.PersonalResetPwdActivity;
import com.valbenia.smartpro.personal.setting.activity.LanguageActivity;
import com.valbenia.smartpro.personal.setting.activity.PersonalSettingsActivity;
import com.valbenia.smartpro.personal.setting.utils.LanguageUtil;
import com.valbenia.smartpro.retrofit.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Person tab jobs inside the WifiActivity compile cycle, against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /**
     * The account each test works as; the person tab and the push server are expected to show and
     * receive this email.
     */
    static final String ME = "cook@example.com";
    /**
     * Id of the home created with ME in signedIn; home tests pass it as the homeId extra and
     * addMember puts the guest into it.
     */
    long homeId;

    @Before
    public void signedIn() {
        TuyaStandIn.reset();
        // With true, addAccount returns a home id; homesListAndAdd expects this to be the single
        // home named My Home.
        homeId = TuyaStandIn.addAccount("1", ME, "secret1", true);
        // as the manifest's FirebaseInitProvider does at start (Robolectric runs no providers)
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Five passes give work that reaches the main queue between passes another chance to run;
        // none of them moves the clock, so posts made with a delay stay queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        // Only start moves the clock, a second per screen, so code comparing times sees time pass
        // from one screen to the next.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return a;
    }

    static <T extends Activity> T start(Class<T> cls) {
        // A plain explicit intent for screens that need no extras.
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static Intent started(Activity from, Class<?> cls) {
        // Removes and returns the next started intent after checking its class, so it can be
        // handed to start with its extras intact.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog confirmDialog() {
        // Idles first so a dialog the click led to is showing, then returns the most recently
        // shown dialog.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    List<String> homeNames() {
        // Reads homes from the SDK's home manager rather than from a screen; the list stays empty
        // if the query fails or hasn't called back by the end of idle.
        List<String> names = new ArrayList<>();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            public void onSuccess(List<HomeBean> list) {
                for (HomeBean h : list) {
                    names.add(h.getName());
                }
            }

            public void onError(String code, String error) {
            }
        });
        idle();
        return names;
    }

    /** The person tab shows the account, and its shop row opens the shop in the browser. */
    @Test
    public void personTabAndShop() {
        // A bare FragmentActivity hosts the tab, so only the fragment's own code runs, without
        // WifiActivity around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WifiPersonFragment tab = new WifiPersonFragment();
        // commitNow attaches the fragment at once, so its views exist before the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        assertEquals(ME, text(host, R.id.person_phone));
        host.findViewById(R.id.person_shop).performClick();
        Intent browse = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://shop.example", browse.getDataString());
    }

    @Test
    public void shopRowOnAPhoneWithoutABrowserLeavesTheAppOpen() {
        WifiActivity home = start(WifiActivity.class);
        // Switches WifiActivity to the person tab so the shop row is on screen.
        home.findViewById(R.id.page_person).performClick();
        idle();
        // no app on this phone opens web links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.person_shop).performClick();
        assertFalse(home.isFinishing());
    }

    /** Rename and switch to Fahrenheit in the profile; the account holds both. */
    @Test
    public void nicknameAndUnit() {
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.profile_name_layout).performClick();
        // The rename dialog is the latest dialog shown after the tap.
        Dialog d = confirmDialog();
        ((EditText) d.findViewById(R.id.personal_rename_edittext)).setText("Pit master");
        d.findViewById(R.id.personal_rename_confirm).performClick();
        idle();
        assertEquals("Pit master", text(info, R.id.personal_info_name));
        assertEquals("Pit master", TuyaHomeSdk.getUserInstance().getUser().getNickName());

        info.findViewById(R.id.profile_unit_layout).performClick();
        d = confirmDialog();
        ((RadioButton) d.findViewById(R.id.unit_fahrenheit)).setChecked(true);
        assertFalse(((RadioButton) d.findViewById(R.id.unit_celsius)).isChecked());
        d.findViewById(R.id.personal_unit_confirm).performClick();
        idle();
        // Fahrenheit is stored on the user as temperature unit 2.
        assertEquals(2, TuyaHomeSdk.getUserInstance().getUser().getTempUnit());
        assertEquals(info.getString(R.string.personal_temperature_fahrenheit), text(info, R.id.personal_info_unit));
    }

    /** The camera takes a picture, the cropper writes its square, and the account's avatar is that file. */
    @Test
    public void avatarFromCamera() throws Exception {
        // Granted beforehand so the camera choice isn't held up by a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // FileProvider keeps the folders it resolved in a static cache; each test has its own external storage
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        info.findViewById(R.id.profile_photo_layout).performClick();
        confirmDialog().findViewById(R.id.change_photo_camera_layout).performClick();
        // Removes the capture request; its EXTRA_OUTPUT is the file URI the camera is asked to
        // write.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Delivers RESULT_OK with no data to onActivityResult under the request's code, as a
        // camera that wrote to EXTRA_OUTPUT would.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop request takes the camera's output file as its input.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        File square = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No cropper runs here, so the test writes a few bytes at the crop's output path itself.
        // The avatar stored on the account must then be that file's URI.
        Files.write(square.toPath(), new byte[]{1, 2, 3});
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        assertEquals(Uri.fromFile(square).toString(), TuyaHomeSdk.getUserInstance().getUser().getHeadPic());
    }

    /** A new password, then the code sent to the email, restarts at the splash screen. */
    @Test
    public void changePasswordWithCode() {
        PersonalResetPwdActivity reset = start(PersonalResetPwdActivity.class);
        ((EditText) reset.findViewById(R.id.personal_reset_newpwd)).setText("newpass1");
        reset.findViewById(R.id.personal_reset_pwd_btn).performClick();
        // Starting the code screen with the intent the reset screen fired carries over whatever
        // extras that screen added.
        PersonalChangePwdActivity code = start(PersonalChangePwdActivity.class, started(reset, PersonalChangePwdActivity.class));
        ((LinePinField) code.findViewById(R.id.lineField)).setText(TuyaStandIn.sentCode("1", ME));
        idle();
        // The splash intent must carry onNeedLogin true; false is the fallback for a missing
        // extra, so an absent extra also fails.
        assertTrue(started(code, SplashActivity.class).getBooleanExtra("onNeedLogin", false));
    }

    /**
     * Log out, and close the account; both leave no one signed in and restart at the splash screen, and drop the
     * push token off the main thread, where Firebase refuses it with MAIN_THREAD.
     */
    @Test
    public void logoutAndCloseAccount() {
        // Each row pairs the profile row that opens a dialog with that dialog's confirm button:
        // logout first, then account closing.
        int[][] rows = {{R.id.profile_logout_layout, R.id.logout_confirm_layout},
                {R.id.profile_close_layout, R.id.close_account_confirm_layout}};
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // stderr is captured across both rows, because the check below looks for MAIN_THREAD in
        // what was printed.
        System.setErr(new PrintStream(err, true));
        for (int[] row : rows) {
            // Signs ME back in each pass, since the previous pass left no one signed in.
            TuyaStandIn.signIn("1", ME);
            PersonalInfoActivity info = start(PersonalInfoActivity.class);
            info.findViewById(row[0]).performClick();
            confirmDialog().findViewById(row[1]).performClick();
            idle();
            started(info, SplashActivity.class);
            assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
        }
        System.setErr(stderr);
        // The captured text is the assertion message, so a failure shows what was printed.
        assertFalse(err.toString(), err.toString().contains("MAIN_THREAD"));
    }

    /** The home list, and a home added through the add screen shows on return. */
    @Test
    public void homesListAndAdd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeManagementActivity.class);
        // phoneNum carries the account name as the home screens read it; for this account it is
        // the email.
        intent.putExtra("phoneNum", ME);
        HomeManagementActivity homes = start(HomeManagementActivity.class, intent);
        ViewGroup list = homes.findViewById(R.id.home_container);
        // Only the home made in signedIn at first.
        assertEquals(1, list.getChildCount());
        homes.findViewById(R.id.home_management_add_home).performClick();
        HomeManageAddHomeActivity add = start(HomeManageAddHomeActivity.class, started(homes, HomeManageAddHomeActivity.class));
        ((EditText) add.findViewById(R.id.add_home_name)).setText("Cabin");
        add.findViewById(R.id.add_home_save).performClick();
        idle();
        assertTrue(add.isFinishing());
        // The add screen finishing doesn't resume the list screen under Robolectric, so onResume
        // is called by reflection to make it reload.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(homes, "onResume");
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals(List.of("My Home", "Cabin"), homeNames());
    }

    /** Rename the home, open a member with the roles sent, then remove (dismiss) the home. */
    @Test
    public void homeSettingsRenameMemberDismiss() {
        TuyaStandIn.addAccount("1", "guest@example.com", "secret2", false);
        // Adds the guest to ME's home with role 1, which the member screen must show as admin.
        TuyaStandIn.addMember(homeId, "1", "guest@example.com", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeManageSettingActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("phoneNum", ME);
        HomeManageSettingActivity s = start(HomeManageSettingActivity.class, intent);

        s.findViewById(R.id.home_setting_name_layout).performClick();
        Dialog d = confirmDialog();
        ((EditText) d.findViewById(R.id.home_rename_edittext)).setText("Beach house");
        d.findViewById(R.id.home_rename_confirm).performClick();
        idle();
        assertEquals("Beach house", text(s, R.id.home_setting_home_name));

        ViewGroup members = s.findViewById(R.id.members_container);
        // ME and the guest; the guest is child 1.
        assertEquals(2, members.getChildCount());
        members.getChildAt(1).findViewById(R.id.home_setting_member_layout).performClick();
        HomeMemberSettingActivity m = start(HomeMemberSettingActivity.class, started(s, HomeMemberSettingActivity.class));
        assertTrue(((android.widget.ToggleButton) m.findViewById(R.id.member_admin_switch)).isChecked());
        // The switch is enabled as well, so ME can change the guest's role.
        assertTrue(m.findViewById(R.id.member_admin_switch).isEnabled());

        s.findViewById(R.id.home_setting_home_remove).performClick();
        confirmDialog().findViewById(R.id.remove_family_confirm_layout).performClick();
        idle();
        // Removing ME's only home leaves the account with no homes.
        assertEquals(List.of(), homeNames());
    }

    /** The map's own-location row tapped, then the map is left before the location client connects. */
    @Test
    public void mapLeftWhileTheLocationClientConnects() {
        // Location is granted so the own-location tap starts the location client instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeManageSettingActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("phoneNum", ME);
        HomeManageSettingActivity s = start(HomeManageSettingActivity.class, intent);
        s.findViewById(R.id.home_setting_location_layout).performClick();
        // Kept as a controller so the map can be taken through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<MapActivity> map =
                Robolectric.buildActivity(MapActivity.class, started(s, MapActivity.class)).setup();
        map.get().findViewById(R.id.location_layout).performClick();
        // there is no Play services app here, so the client never connects
        map.pause().stop().destroy();
        idle();
    }

    /** A device alarm shows in the alarm tab of the message center. */
    @Test
    public void messageCenterAlarms() {
        // A single MSG_REPORT for ME, posted before the message center starts, so the first load
        // includes it.
        TuyaStandIn.postMessage("1", ME, MessageType.MSG_REPORT, null, "Probe 1 high", "Probe 1 reached 95");
        MessageCenterActivity mc = start(MessageCenterActivity.class);
        androidx.recyclerview.widget.RecyclerView alarms = mc.findViewById(R.id.recycler_view_alarm);
        assertTrue(alarms.getAdapter().getItemCount() >= 2);
    }

    /** All alarms deleted, the tabs show no deleted rows and no empty text over another tab's rows. */
    @Test
    public void messageCenterTabsAfterDeletingEveryAlarm() {
        TuyaStandIn.postMessage("1", ME, MessageType.MSG_REPORT, null, "Probe 1 high", "Probe 1 reached 95");
        // A family message too, so the center tab still has a row once the alarm tab is empty.
        TuyaStandIn.postMessage("1", ME, MessageType.MSG_FAMILY, null, "New member", "Guest joined My Home");
        MessageCenterActivity mc = start(MessageCenterActivity.class);
        androidx.recyclerview.widget.RecyclerView alarms = mc.findViewById(R.id.recycler_view_alarm);
        // Tapped in this order, fab, the first alarm row's check, then btn_delete, the single
        // alarm is deleted and the empty text must show.
        mc.findViewById(R.id.fab).performClick();
        alarms.getChildAt(0).findViewById(R.id.btn_check).performClick();
        idle();
        mc.findViewById(R.id.btn_delete).performClick();
        idle();
        android.view.View empty = mc.findViewById(R.id.text_view_when_empty);
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());

        // Switching away and back rebuilds the alarm tab, which must stay at zero rows with the
        // empty text shown.
        mc.findViewById(R.id.tab_center).performClick();
        idle();
        mc.findViewById(R.id.tab_left).performClick();
        idle();
        assertEquals(0, alarms.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        // the tab left is no longer bold
        assertEquals(android.graphics.Typeface.NORMAL,
                ((TextView) mc.findViewById(R.id.tab_center).findViewById(R.id.title)).getTypeface().getStyle());
        // Back on the center tab, which holds the family message, the empty text must be hidden
        // and that tab's list shown.
        mc.findViewById(R.id.tab_center).performClick();
        idle();
        assertEquals(android.view.View.GONE, empty.getVisibility());
        assertEquals(android.view.View.VISIBLE, mc.findViewById(R.id.recycler_view_home).getVisibility());
    }

    /**
     * Switching push off. Under Robolectric Firebase gives no token (MISSING_INSTANCEID_SERVICE), so the tap ends
     * in the network toast with the setting kept; the token Firebase would give is then handed to the screen's next step.
     */
    @Test
    public void pushSwitchOff() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the system pick a free port; server.url() gives the address, and the
        // property below points ApiClient at it.
        server.start(0);
        System.setProperty(ApiClient.API_URL_SETTING, server.url());
        try {
            PersonalSettingsActivity a = start(PersonalSettingsActivity.class);
            SharedPreferences sp = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
            a.findViewById(R.id.iv_push_switch).performClick();
            // The network toast can come from work off the main thread, so idleUntil polls rather
            // than running one fixed idle.
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(a.getString(R.string.homepage_unavailable_network), ShadowToast.getTextOfLatestToast());
            // The preference still reads its default true, so the switch was kept on when no token
            // reached the server.
            assertTrue(sp.getBoolean("push_switch", true));
            // sendToken is private, so reflection calls it with token tok-1 and false; once the
            // server answers, the stored push_switch must turn false.
            ReflectionHelpers.callInstanceMethod(a, "sendToken", ReflectionHelpers.ClassParameter.from(String.class, "tok-1"),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            idleUntil(() -> !sp.getBoolean("push_switch", true));
            // The stub server's state keys received tokens by their value; tok-1's entry must
            // carry ME's email and no uid.
            JSONObject sent = JSON.parseObject(server.state()).getJSONObject("tokens").getJSONObject("tok-1");
            assertEquals(ME, sent.getString("tuya_email"));
            assertTrue(sent.getString("tuya_uid") == null);
        } finally {
            // Runs even when an assertion fails, so later tests see no leftover URL and the port
            // is released.
            System.clearProperty(ApiClient.API_URL_SETTING);
            server.stop();
        }
    }

    /** With the system's notifications blocked the switch shows off, and a tap opens their settings. */
    @Test
    public void pushSwitchWhileNotificationsAreBlocked() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets notifications to ignored for this app's uid through app ops.
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(),
                android.app.AppOpsManager.MODE_IGNORED);
        PersonalSettingsActivity a = start(PersonalSettingsActivity.class);
        a.findViewById(R.id.iv_push_switch).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(a.getPackageName(), settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    static void idleUntil(java.util.function.BooleanSupplier done) {
        // Polls at most 300 times, each pass moving the main looper 100 ms and sleeping 10 ms of
        // real time for other threads, so it gives up after 30 s of looper time; the final
        // assertion fails if done never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Each language picked and confirmed is stored, and the restarted Wi-Fi home shows its words. */
    @Test
    public void switchLanguage() {
        String english = RuntimeEnvironment.getApplication().getString(R.string.home_tab_scenes);
        // Row i+1 of the list is offered[i], so row 0 is never tried.
        String[] offered = {"fr", "it", "ru", "ja", "es", "de", "zh"};
        for (int i = 0; i < offered.length; i++) {
            LanguageActivity lang = start(LanguageActivity.class);
            ListView list = lang.findViewById(R.id.language_list);
            // getView builds row i+1 fresh from the adapter instead of using a laid-out child, and
            // the click goes to that row's language_layout.
            list.getAdapter().getView(i + 1, null, list).findViewById(R.id.language_layout).performClick();
            confirmDialog().findViewById(R.id.change_language_confirm_layout).performClick();
            idle();
            // The choice is stored under language in the package-named preferences as the code
            // itself, e.g. fr for row 1.
            assertEquals(offered[i], lang.getSharedPreferences(lang.getPackageName(), Context.MODE_PRIVATE).getString("language", null));
            // The language screen restarts WifiActivity; its scenes tab must show the translation
            // for the chosen code and differ from the English text.
            WifiActivity home = start(WifiActivity.class, started(lang, WifiActivity.class));
            String shown = text(home, R.id.text_scene);
            assertEquals(inLanguage(offered[i], R.string.home_tab_scenes), shown);
            assertFalse(offered[i], shown.equals(english));
        }
    }

    /** Danish, which neither list offers, follows the phone's language when none was picked. */
    @Test
    public void phoneInDanishShowsDanish() {
        // The default locale stands for the phone's language here; the finally block puts US back
        // so later tests aren't affected.
        Locale.setDefault(new Locale("da", "DK"));
        try {
            WifiActivity home = start(WifiActivity.class);
            assertEquals(inLanguage("da", R.string.home_tab_scenes), text(home, R.id.text_scene));
            assertFalse(text(home, R.id.text_scene).equals(inLanguage("en", R.string.home_tab_scenes)));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    public static String inLanguage(String language, int id) {
        // Looks up a string in a given language through LanguageUtil's code-to-Locale mapping, in
        // a separate configuration context that leaves the application's own configuration
        // unchanged.
        Configuration c = new Configuration();
        c.setLocale(LanguageUtil.getLocaleByLanguage(language));
        return RuntimeEnvironment.getApplication().createConfigurationContext(c).getString(id);
    }

    /** A new password needs a letter and a digit, and only ASCII letters and digits. */
    @Test
    public void newPasswordLettersAndDigits() {
        assertTrue(PersonalResetPwdActivity.isLetterDigit("abc123"));
        // The refused cases are letters only, digits only, a symbol, a non-ASCII letter, and the
        // empty string.
        for (String bad : new String[]{"abcdef", "123456", "abc12!", "\u00e4bc123", ""}) {
            assertFalse(bad, PersonalResetPwdActivity.isLetterDigit(bad));
        }
    }
}
