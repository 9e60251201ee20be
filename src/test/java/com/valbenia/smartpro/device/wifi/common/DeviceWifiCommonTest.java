package com.valbenia.smartpro.device.wifi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.common.activity.AddShareActivity;
import com.valbenia.smartpro.device.wifi.common.activity.CommonDeviceActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceInfoActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceLocationActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceSharedActivity;
import com.valbenia.smartpro.device.wifi.common.activity.HomeReceivedShareActivity;
import com.valbenia.smartpro.device.wifi.common.activity.SharingDetailsActivity;
import com.valbenia.smartpro.device.wifi.itc308.activity.ITC308Activity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceWifiCommonTest {
    /**
     * Device id carried by every intent's devId extra and used in every data-instance lookup in
     * these tests.
     */
    static final String DEV = "dev-lamp";
    /**
     * Four dps with ids 1 to 4; controlAnyProductThroughItsDataPoints reads list rows 0 to 3 as
     * the bool, value, enum and raw points in this order, and the value range 0..100 leaves room
     * for the step from 40 to 41.
     */
    static final String SCHEMA = "[{\"id\":\"1\",\"name\":\"Power\",\"property\":{\"type\":\"bool\"}},"
            + "{\"id\":\"2\",\"name\":\"Level\",\"property\":{\"type\":\"value\",\"min\":0,\"max\":100}},"
            + "{\"id\":\"3\",\"name\":\"Mode\",\"property\":{\"type\":\"enum\",\"range\":[\"low\",\"high\"]}},"
            + "{\"id\":\"4\",\"name\":\"Raw\",\"type\":\"raw\",\"property\":{\"type\":\"raw\"}}]";

    final Context app = RuntimeEnvironment.getApplication();
    long homeId;

    @Before
    public void ownerWithDevice() {
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "owner@example.com", "secret1", true);
        // Starting values that the tests compare against: power off, level 40 (one tap of add
        // gives 41), mode low, raw "00".
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", false);
        dps.put("2", 40);
        dps.put("3", "low");
        dps.put("4", "00");
        // The product id belongs to no known model, so DeviceUtils.startDeviceActivity sends it to
        // CommonDeviceActivity, as the data-point test checks.
        TuyaStandIn.addDevice(homeId, DEV, "unknownProduct1", "Lamp", dps, SCHEMA);
        // as the home tab does before any device page opens
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
            }

            @Override
            public void onError(String code, String error) {
                // Throwing makes a failed home load fail the test instead of leaving the device
                // unloaded.
                throw new AssertionError(error);
            }
        });
        // Runs the queued callbacks so that the home detail is loaded before the test body starts.
        idle();
    }

    /**
     * Five rounds, each advancing the main looper clock by one second and running what is due, so
     * delayed posts up to about five seconds run, as do tasks that earlier tasks post.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Points the intent at the activity class, runs create, start and resume through setup, then
     * idles so the page's SDK callbacks have arrived before the checks.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        idle();
        return activity;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a list row shows in one of its views. */
    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter with no recycled view, so it shows the adapter's
        // current data even when no row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text (for the android:onClick buttons, which have no id). */
    static View withText(View root, String text) {
        // Depth-first search in child order: the first TextView whose text equals the label
        // exactly is returned, and null is returned when none matches.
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

    /** Types into the latest dialog's name field and confirms it. */
    static void renameInDialog(String name) {
        // The rename dialog must be the one shown most recently, or these ids are not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.room_rename_edittext)).setText(name);
        dialog.findViewById(R.id.room_rename_confirm).performClick();
        idle();
    }

    /**
     * A one-element array holds the result because the anonymous callback can only capture
     * effectively final locals; the result is null when onSuccess has not run by the end of idle,
     * and onError fails the test.
     */
    static <T> T answer(java.util.function.Consumer<ITuyaResultCallback<T>> call) {
        Object[] box = new Object[1];
        call.accept(new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                box[0] = result;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        // Unchecked cast: the box holds whatever onSuccess received for this T.
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    /**
     * Same pattern as answer: returns the new room's id, or 0 when the callback has not run by the
     * end of idle.
     */
    long addRoom(String name) {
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
        idle();
        return id[0];
    }

    /** The intent a device page sends to DeviceMoreActivity and its sub-screens. */
    static Intent more(long home) {
        // Both extras are needed: the more page and its sub-screens find the device by devId
        // within the home given by homeId.
        return new Intent().putExtra("homeId", home).putExtra("devId", DEV);
    }

    /** Confirms the remove dialog; the app goes back to the Wi-Fi home. */
    static void confirmRemoveDialog(Activity a) {
        // Confirming must start WifiActivity next and finish this page; the two assertions check
        // both.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_device_confirm).performClick();
        idle();
        assertEquals(WifiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** The owner shares the lamp with a second account, which then signs in. Returns its home. */
    long shareWithSecondAccountAndSignIn() {
        // A second account with region code 44 and a phone number; its home id is returned for
        // opening pages as that user.
        long otherHome = TuyaStandIn.addAccount("44", "7700900123", "secret2", false);
        // The share names the owner's home, the account's region code and number, and the list of
        // device ids to share; answer idles so the share exists before sign-in.
        this.<SharedUserInfoBean>answer(cb -> TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, "44",
                "7700900123", Arrays.asList(DEV), cb));
        TuyaStandIn.signIn("44", "7700900123");
        return otherHome;
    }

    @Test
    public void theCheckedRoomGetsTheDevice() {
        // Rooms are added Kitchen then Hall; the test expects list position 1 to be Hall.
        addRoom("Kitchen");
        addRoom("Hall");
        DeviceLocationActivity a = start(DeviceLocationActivity.class,
                new Intent().putExtra("homeId", homeId).putExtra("devId", DEV));
        ((ListView) a.findViewById(R.id.device_location_list)).performItemClick(null, 1, 1);
        // Save has no id (it is an android:onClick view), so it is found by its text.
        withText(a.getWindow().getDecorView(), "Save").performClick();
        idle();
        assertEquals("Hall", TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getName());
        assertTrue(a.isFinishing());
        // opened again on the device's room and saved unchanged: it stays there
        long hall = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getRoomId();
        // Opening with roomId set to the device's current room and saving unchanged must leave the
        // device in Hall.
        a = start(DeviceLocationActivity.class, new Intent().putExtra("homeId", homeId).putExtra("devId", DEV)
                .putExtra("roomId", hall));
        withText(a.getWindow().getDecorView(), "Save").performClick();
        idle();
        assertEquals("Hall", TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareWithAnAccountOfThePickedRegion() {
        TuyaStandIn.addAccount("44", "7700900123", "secret2", false);
        AddShareActivity a = start(AddShareActivity.class, new Intent().putExtra("homeId", homeId).putExtra("devId", DEV));
        a.findViewById(R.id.add_share_region).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Finds the index of code 44 in the default country list, which the picker returns as
        // "position"; if 44 were absent the loop would run past the end and throw.
        int uk = 0;
        while (!CommonUtils.getDefaultCountryData().get(uk).getCode().equals("44")) {
            uk++;
        }
        // Plays the region picker answering RESULT_OK with that index, which the page shows as +44
        // at the end of the code field.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("position", uk));
        assertTrue(text(a, R.id.add_share_country_code).endsWith("+44"));
        ((EditText) a.findViewById(R.id.add_share_account)).setText("7700900123");
        withText(a.getWindow().getDecorView(), "Done").performClick();
        idle();
        assertTrue(a.isFinishing());
        List<SharedUserInfoBean> shares = answer(cb -> TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(DEV, cb));
        // The share is listed under region code and account joined by a hyphen: 44 and 7700900123
        // give "44-7700900123".
        assertEquals("44-7700900123", shares.get(0).getUserName());
    }

    @Test
    public void infoShowsTheDeviceAndCopiesItsId() {
        DeviceInfoActivity a = start(DeviceInfoActivity.class, new Intent().putExtra("devId", DEV));
        assertEquals(DEV, text(a, R.id.tv_dev_info_devid));
        // Signal as a negative number followed by dBm, for example -55dBm.
        assertTrue(text(a, R.id.tv_dev_info_dev_signal).matches("-\\d+dBm"));
        // Four dot-separated groups of digits, as in a dotted IPv4 address.
        assertTrue(text(a, R.id.tv_dev_info_devip).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // Six lowercase hex pairs joined by colons, as in a MAC address.
        assertTrue(text(a, R.id.tv_dev_info_devmac).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        a.findViewById(R.id.tv_copy_devid).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEV, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void receivedSharesShowTheSharerWhoseNoteCanBeRenamed() {
        // Signed in as the receiver, the received-share list shows the owner's account as the
        // sharer.
        shareWithSecondAccountAndSignIn();
        HomeReceivedShareActivity list = start(HomeReceivedShareActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.received_share_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("owner@example.com", rowText(rows, 0, R.id.tv_share_name));
        // The row click starts the details page; its intent is taken from the list page and opened
        // directly.
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        SharingDetailsActivity details = start(SharingDetailsActivity.class, next);
        assertEquals("owner@example.com", text(details, R.id.tv_share_from));
        ListView devices = details.findViewById(R.id.device_list);
        assertEquals("Lamp", rowText(devices, 0, R.id.tv_device_name));
        details.findViewById(R.id.tv_note).performClick();
        renameInDialog("Uncle Bob");
        assertEquals("Uncle Bob", text(details, R.id.tv_note));
        // The note must reach the SDK as the remark name, not only the screen.
        assertEquals("Uncle Bob", this.<List<SharedUserInfoBean>>answer(cb ->
                TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(cb)).get(0).getRemarkName());
    }

    @Test
    public void renameTheDevice() {
        DeviceMoreActivity a = start(DeviceMoreActivity.class, more(homeId));
        a.findViewById(R.id.common_name_layout).performClick();
        renameInDialog("Desk lamp");
        assertEquals("Desk lamp", text(a, R.id.common_device_name));
        assertEquals("Desk lamp", TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getName());
    }

    @Test
    public void revokeAShare() {
        TuyaStandIn.addAccount("44", "7700900123", "secret2", false);
        this.<SharedUserInfoBean>answer(cb -> TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, "44",
                "7700900123", Arrays.asList(DEV), cb));
        DeviceSharedActivity a = start(DeviceSharedActivity.class, more(homeId));
        ListView list = a.findViewById(R.id.share_list);
        assertEquals("44-7700900123", rowText(list, 0, R.id.tv_account));
        // The delete view of a freshly built row still reaches the adapter's handler; after idle
        // the list is empty and shows its empty view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(0, this.<List<SharedUserInfoBean>>answer(cb ->
                TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(DEV, cb)).size());
    }

    @Test
    public void removeTheDevice() {
        DeviceMoreActivity a = start(DeviceMoreActivity.class, more(homeId));
        a.findViewById(R.id.common_device_remove).performClick();
        confirmRemoveDialog(a);
        assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(DEV));
    }

    @Test
    public void factoryResetTheDevice() {
        // A dp is changed from the device side before the reset, and the device must be gone
        // afterwards.
        TuyaStandIn.reportDps(DEV, Collections.singletonMap("2", 90));
        DeviceMoreActivity a = start(DeviceMoreActivity.class, more(homeId));
        a.findViewById(R.id.common_device_restore).performClick();
        // The restore confirmation reuses the remove dialog layout with its own notice text.
        assertEquals(a.getString(R.string.common_device_restore_notice),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remove_device_notice)).getText().toString());
        confirmRemoveDialog(a);
        assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(DEV));
    }

    @Test
    public void giveBackASharedDevice() {
        // As the receiver, the more page shows the share section with the owner's name and hides
        // the owner-only section.
        long otherHome = shareWithSecondAccountAndSignIn();
        DeviceMoreActivity a = start(DeviceMoreActivity.class, more(otherHome));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_share_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_common_layout).getVisibility());
        assertEquals("owner@example.com", text(a, R.id.common_share_name));
        a.findViewById(R.id.common_share_remove).performClick();
        confirmRemoveDialog(a);
        assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(DEV));
    }

    @Test
    public void controlAnyProductThroughItsDataPoints() {
        // A plain activity starts the device page through DeviceUtils; the intent it sends is read
        // from the application's record of started activities.
        Activity caller = Robolectric.setupActivity(Activity.class);
        DeviceUtils.startDeviceActivity(caller, "unknownProduct1", DEV, homeId, true);
        CommonDeviceActivity a = start(CommonDeviceActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Lamp", text(a, R.id.common_device_name));
        ListView list = a.findViewById(R.id.common_device_data_list);
        // Each click goes through a freshly built row: the switch turns power on, add raises 40 to
        // 41, and the enum button opens a choice dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sb_boolean).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_add).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_enum_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choice is found by its text "high", then confirmed.
        withText(dialog.getWindow().getDecorView(), "high").performClick();
        dialog.findViewById(R.id.enum_confirm).performClick();
        idle();
        Map<String, Object> dps = TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps();
        assertEquals(Arrays.asList(true, 41, "high"), Arrays.asList(dps.get("1"), dps.get("2"), dps.get("3")));
        assertTrue(((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.sb_boolean)).isChecked());
        assertEquals("high", rowText(list, 2, R.id.tv_enum));
        // A report from the device side must refresh the value row after idle, showing "55".
        TuyaStandIn.reportDps(DEV, Collections.singletonMap("2", 55));
        idle();
        assertEquals("55", rowText(list, 1, R.id.tv_number));
        View raw = list.getAdapter().getView(3, null, list);
        ((TextView) raw.findViewById(R.id.et_input)).setText("0a0b");
        raw.findViewById(R.id.tv_input_send).performClick();
        idle();
        assertEquals("0a0b", TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps().get("4"));
    }

    @Test
    public void devicePageTellsOfflineAndRemoved() {
        Map<String, Object> dps = new HashMap<>();
        dps.put("101", "C");
        dps.put("106", 250);
        dps.put("104", 231);
        dps.put("116", 736);
        dps.put("115", "0");
        dps.put("12", "0");
        // An ITC308 device added with an empty schema, so its page is opened directly with home
        // and device extras.
        TuyaStandIn.addDevice(homeId, "dev-308", "B0eP8qYAdpUo4yR9", "Fridge", dps, "[]");
        ITC308Activity a = start(ITC308Activity.class, new Intent().putExtra("homeId", homeId).putExtra("devId", "dev-308"));
        // While online, the offline banner is hidden; going offline shows it.
        assertEquals(View.GONE, a.findViewById(R.id.rl_device_offline).getVisibility());
        TuyaStandIn.setOnline("dev-308", false);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_device_offline).getVisibility());
        // Used for the removals below; an error fails the test.
        IResultCallback ok = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess() {
            }
        };
        TuyaHomeSdk.newDeviceInstance("dev-308").removeDevice(ok);  // removed from another phone
        idle();
        // Removal from elsewhere shows a notice dialog whose confirm button finishes the page.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.device_remove_notice),
                ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());
        notice.findViewById(R.id.tv_notice_confirm).performClick();
        assertTrue(a.isFinishing());

        // the generic device page tells the same
        CommonDeviceActivity c = start(CommonDeviceActivity.class, more(homeId));
        // The generic page tells offline through a notice dialog rather than a banner, and removal
        // through a second notice.
        TuyaStandIn.setOnline(DEV, false);
        idle();
        notice = ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string.normal_offline), ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());
        notice.findViewById(R.id.tv_notice_confirm).performClick();
        TuyaHomeSdk.newDeviceInstance(DEV).removeDevice(ok);
        idle();
        notice = ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string.device_remove_notice), ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());
        notice.findViewById(R.id.tv_notice_confirm).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void readOnlyPointsOfferNoControl() {
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", false);
        dps.put("3", "low");
        // Both dps are marked "mode":"ro", so the page must offer no control for them.
        TuyaStandIn.addDevice(homeId, "dev-door", "unknownProduct2", "Door", dps,
                "[{\"id\":\"1\",\"name\":\"Open\",\"mode\":\"ro\",\"property\":{\"type\":\"bool\"}},"
                + "{\"id\":\"3\",\"name\":\"Battery\",\"mode\":\"ro\",\"property\":{\"type\":\"enum\",\"range\":[\"low\",\"high\"]}}]");
        Activity caller = Robolectric.setupActivity(Activity.class);
        DeviceUtils.startDeviceActivity(caller, "unknownProduct2", "dev-door", homeId, true);
        CommonDeviceActivity a = start(CommonDeviceActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = a.findViewById(R.id.common_device_data_list);
        // Uses the laid-out row, not a fresh getView, so the touch meets the view's own enabled
        // and clickable state.
        CompoundButton open = list.getChildAt(0).findViewById(R.id.sb_boolean);
        long now = SystemClock.uptimeMillis();
        // A real down and up touch, not performClick: CompoundButton.performClick toggles even
        // when the view refuses clicks, while a dispatched touch reaches the listener only if the
        // view takes clicks.
        open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        open.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The switch stays off, so the read-only bool ignored the touch.
        assertFalse(open.isChecked());
        // The read-only enum row hides its button for choosing a value.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_enum_more).getVisibility());
    }
}
