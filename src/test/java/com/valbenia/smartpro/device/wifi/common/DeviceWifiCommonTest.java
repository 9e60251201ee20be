package com.valbenia.smartpro.device.wifi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.common.activity.AddShareActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceInfoActivity;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceLocationActivity;
import com.valbenia.smartpro.device.wifi.common.activity.HomeReceivedShareActivity;
import com.valbenia.smartpro.device.wifi.common.activity.SharingDetailsActivity;

import java.time.Duration;
import java.util.Arrays;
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
    static final String DEV = "dev-lamp";
    static final String SCHEMA = "[{\"id\":\"1\",\"name\":\"Power\",\"property\":{\"type\":\"bool\"}},"
            + "{\"id\":\"2\",\"name\":\"Level\",\"property\":{\"type\":\"value\",\"min\":0,\"max\":100}},"
            + "{\"id\":\"3\",\"name\":\"Mode\",\"property\":{\"type\":\"enum\",\"range\":[\"low\",\"high\"]}}]";

    final Context app = RuntimeEnvironment.getApplication();
    long homeId;

    @Before
    public void ownerWithDevice() {
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "owner@example.com", "secret1", true);
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", false);
        dps.put("2", 40);
        dps.put("3", "low");
        TuyaStandIn.addDevice(homeId, DEV, "unknownProduct1", "Lamp", dps, SCHEMA);
        // as the home tab does before any device page opens
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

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
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text (for the android:onClick buttons, which have no id). */
    static View withText(View root, String text) {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.room_rename_edittext)).setText(name);
        dialog.findViewById(R.id.room_rename_confirm).performClick();
        idle();
    }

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
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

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

    /** The owner shares the lamp with a second account, which then signs in. */
    void shareWithSecondAccountAndSignIn() {
        TuyaStandIn.addAccount("44", "7700900123", "secret2", false);
        this.<SharedUserInfoBean>answer(cb -> TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, "44",
                "7700900123", Arrays.asList(DEV), cb));
        TuyaStandIn.signIn("44", "7700900123");
    }

    @Test
    public void dc2TheCheckedRoomGetsTheDevice() {
        addRoom("Kitchen");
        addRoom("Hall");
        DeviceLocationActivity a = start(DeviceLocationActivity.class,
                new Intent().putExtra("homeId", homeId).putExtra("devId", DEV));
        ((ListView) a.findViewById(R.id.device_location_list)).performItemClick(null, 1, 1);
        withText(a.getWindow().getDecorView(), "Save").performClick();
        idle();
        assertEquals("Hall", TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getName());
        assertTrue(a.isFinishing());
        // opened again on the device's room and saved unchanged: it stays there
        long hall = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getRoomId();
        a = start(DeviceLocationActivity.class, new Intent().putExtra("homeId", homeId).putExtra("devId", DEV)
                .putExtra("roomId", hall));
        withText(a.getWindow().getDecorView(), "Save").performClick();
        idle();
        assertEquals("Hall", TuyaHomeSdk.getDataInstance().getDeviceRoomBean(DEV).getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dc3ShareWithAnAccountOfThePickedRegion() {
        TuyaStandIn.addAccount("44", "7700900123", "secret2", false);
        AddShareActivity a = start(AddShareActivity.class, new Intent().putExtra("homeId", homeId).putExtra("devId", DEV));
        a.findViewById(R.id.add_share_region).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        int uk = 0;
        while (!CommonUtils.getDefaultCountryData().get(uk).getCode().equals("44")) {
            uk++;
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("position", uk));
        assertTrue(text(a, R.id.add_share_country_code).endsWith("+44"));
        ((EditText) a.findViewById(R.id.add_share_account)).setText("7700900123");
        withText(a.getWindow().getDecorView(), "Done").performClick();
        idle();
        assertTrue(a.isFinishing());
        List<SharedUserInfoBean> shares = answer(cb -> TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(DEV, cb));
        assertEquals("44-7700900123", shares.get(0).getUserName());
    }

    @Test
    public void dc5InfoShowsTheDeviceAndCopiesItsId() {
        DeviceInfoActivity a = start(DeviceInfoActivity.class, new Intent().putExtra("devId", DEV));
        assertEquals(DEV, text(a, R.id.tv_dev_info_devid));
        assertTrue(text(a, R.id.tv_dev_info_dev_signal).matches("-\\d+dBm"));
        assertTrue(text(a, R.id.tv_dev_info_devip).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(text(a, R.id.tv_dev_info_devmac).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        a.findViewById(R.id.tv_copy_devid).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEV, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void receivedSharesShowTheSharerWhoseNoteCanBeRenamed() {
        shareWithSecondAccountAndSignIn();
        HomeReceivedShareActivity list = start(HomeReceivedShareActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.received_share_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("owner@example.com", rowText(rows, 0, R.id.tv_share_name));
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        SharingDetailsActivity details = start(SharingDetailsActivity.class, next);
        assertEquals("owner@example.com", text(details, R.id.tv_share_from));
        ListView devices = details.findViewById(R.id.device_list);
        assertEquals("Lamp", rowText(devices, 0, R.id.tv_device_name));
        details.findViewById(R.id.tv_note).performClick();
        renameInDialog("Uncle Bob");
        assertEquals("Uncle Bob", text(details, R.id.tv_note));
        assertEquals("Uncle Bob", this.<List<SharedUserInfoBean>>answer(cb ->
                TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(cb)).get(0).getRemarkName());
    }
}
