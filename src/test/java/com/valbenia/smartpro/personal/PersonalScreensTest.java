/*
 * Drives the personal-section screens under Robolectric against TuyaStandIn and checks both what
 * each screen shows and what TuyaStandIn holds afterwards. The screens covered are the time zone
 * picker, room management, room settings, feedback through support, About and More services.
 * Before every test, signedIn resets TuyaStandIn, creates a signed-in owner and loads that
 * account's home, so no rooms, devices or accounts carry over between tests. Screens are opened
 * directly with start, or by following the intent an earlier screen queued with next. Screens in a
 * chain are started by the test itself, and results are handed back by hand. After changing rooms,
 * devices or the signed-in account, tests call loadHome again before reading the home through
 * getDataInstance.
 */
package com.valbenia.smartpro.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.sdk.bean.DeviceBean;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.personal.home_management.activity.HomeAddOhterRoomActivity;
import com.valbenia.smartpro.personal.home_management.activity.RoomManageActivity;
import com.valbenia.smartpro.personal.home_management.activity.RoomSettingActivity;
import com.valbenia.smartpro.personal.personal_info.activity.PersonalTimeZoneActivity;
import com.valbenia.smartpro.personal.services.AlexaActivity;
import com.valbenia.smartpro.personal.services.GoogleAssistantActivity;
import com.valbenia.smartpro.personal.services.MoreServicesActivity;
import com.valbenia.smartpro.personal.setting.activity.AboutActivity;
import com.valbenia.smartpro.personal.support.activity.FeedBackActivity;
import com.valbenia.smartpro.personal.support.activity.FeedBackMsgActivity;
import com.valbenia.smartpro.personal.support.activity.FeedBackTypeActivity;
import com.valbenia.smartpro.personal.support.activity.SupportActivity;
import com.valbenia.smartpro.personal.support.activity.WriteFeedBackActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Personal screens outside the WifiActivity compile cycle, and the rules under them, against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    /**
     * Id of the home returned by addAccount in signedIn; every helper and every homeId extra uses
     * it.
     */
    long homeId;

    @Before
    public void signedIn() {
        // Clears everything earlier tests left in TuyaStandIn; without this, room and thread
        // counts asserted below would include leftovers.
        TuyaStandIn.reset();
        // The last argument is true here and false for the guest accounts that later tests add as
        // plain members of this home.
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        loadHome();
    }

    /**
     * Several passes of the main looper let callbacks that queue further work finish before a test
     * asserts.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void loadHome() {
        // Both callbacks are empty; what matters is the home state getHomeDetail leaves behind,
        // which tests read later through getDataInstance.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            public void onSuccess(HomeBean bean) {
            }

            public void onError(String code, String error) {
            }
        });
        idle();
    }

    long addRoom(String name) {
        // A one-element array lets the anonymous callback hand the new room id out; it stays 0 if
        // onError runs instead.
        long[] id = new long[1];
        TuyaHomeSdk.newHomeInstance(homeId).addRoom(name, new ITuyaRoomResultCallback() {
            public void onSuccess(RoomBean bean) {
                id[0] = bean.getRoomId();
            }

            public void onError(String code, String error) {
            }
        });
        // The callback only runs when the looper idles, so id[0] is read after this; reloading the
        // home then makes the new room visible to getDataInstance.
        idle();
        loadHome();
        return id[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume, so its views and first loads
        // exist when the test gets it.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        // Past BaseActivity's guard against starts in quick succession.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent the activity queued, so a second call sees the next one; if nothing was
        // started it is null and the following line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the screen opened a different activity than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * Reads one label per child, in child order; every child must hold a TextView with that id, or
     * the cast or getText fails.
     */
    static List<String> texts(ViewGroup container, int id) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            list.add(((TextView) container.getChildAt(i).findViewById(id)).getText().toString());
        }
        return list;
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView makes its rows only when measured and laid out; 1000 by 4000 pixels,
        // exact, is tall enough for the few rows these tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        // Returns null, and so fails on itemView, for a position that was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list comes from the shipped file, the search narrows it, a tap sets the account's zone. */
    @Test
    public void timeZoneSearchAndPick() {
        PersonalTimeZoneActivity a = start(PersonalTimeZoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalTimeZoneActivity.class));
        ListView list = a.findViewById(R.id.time_zone_list);
        // The full list has several hundred zones, so the count only checks that the list was
        // filled.
        assertTrue(list.getAdapter().getCount() > 300);
        ((EditText) a.findViewById(R.id.time_zone_search_edittext)).setText("new_y");
        // "new_y" matches a single zone although its letters differ in case, so the search narrows
        // the list ignoring case.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("America/New_York", list.getAdapter().getItem(0));
        // Tapping the one row left saves that zone on the signed-in user and closes the screen.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("America/New_York", TuyaHomeSdk.getUserInstance().getUser().getTimezoneId());
        assertTrue(a.isFinishing());
    }

    /** Add two rooms through the name screen, drag the second up, delete one in edit mode. */
    @Test
    public void roomsAddReorderDelete() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomManageActivity.class);
        intent.putExtra("homeId", homeId);
        RoomManageActivity rooms = start(RoomManageActivity.class, intent);
        // Each pass taps add, which starts the name screen for a result, saves a name there and
        // hands the result back, so the room list adds the room in onActivityResult.
        for (String name : new String[]{"Kitchen", "Garden"}) {
            rooms.findViewById(R.id.room_edit_add).performClick();
            Intent asked = shadowOf(rooms).getNextStartedActivityForResult().intent;
            HomeAddOhterRoomActivity add = start(HomeAddOhterRoomActivity.class, asked);
            ((EditText) add.findViewById(R.id.add_room_name)).setText(name);
            add.findViewById(R.id.add_room_save).performClick();
            assertTrue(add.isFinishing());
            // receiveResult stands for the system delivering the name screen's result to the room
            // list.
            shadowOf(rooms).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            idle();
        }
        ViewGroup container = rooms.findViewById(R.id.rooms_edit_container);
        // Rooms are listed in the order they were added.
        assertEquals(List.of("Kitchen", "Garden"), texts(container, R.id.edit_room_name));

        // This one text toggles between entering edit mode and finishing it.
        TextView editDone = rooms.findViewById(R.id.edit_and_done_text);
        editDone.performClick();
        DragListView drag = rooms.findViewById(R.id.rooms_edit_list);
        assertEquals(View.VISIBLE, drag.getVisibility());
        // Moving the adapter item from position 1 to 0 does what a drag would do: Garden goes
        // above Kitchen.
        drag.getAdapter().changeItemPosition(1, 0);
        // Leaving edit mode saves the new order, which shows in the list and in the home's room
        // list.
        editDone.performClick();
        idle();
        assertEquals(List.of("Garden", "Kitchen"), texts(container, R.id.edit_room_name));
        List<RoomBean> cloud = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);
        assertEquals("Garden", cloud.get(0).getName());

        editDone.performClick();
        // Position 1 is Kitchen after the reorder; its delete button removes it at once, while
        // edit mode stays open.
        row(drag.getRecyclerView(), 1).findViewById(R.id.rooms_edit_delete).performClick();
        idle();
        assertEquals(1, drag.getAdapter().getItemCount());
        // The back arrow in edit mode closes edit mode rather than the screen: the list shows only
        // Garden and the toggle reads normal_edit again.
        rooms.goBack(null);
        assertEquals(List.of("Garden"), texts(container, R.id.edit_room_name));
        assertEquals(getString(rooms, R.string.normal_edit), editDone.getText().toString());
        // Reloading the home checks that the deletion reached TuyaStandIn, not only the screen.
        loadHome();
        assertEquals(1, TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId).size());
    }

    /** Every room deleted in edit mode, then the back arrow: the list shows none of them. */
    @Test
    public void roomsAllDeletedThenBack() {
        addRoom("Kitchen");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomManageActivity.class);
        intent.putExtra("homeId", homeId);
        RoomManageActivity rooms = start(RoomManageActivity.class, intent);
        ViewGroup container = rooms.findViewById(R.id.rooms_edit_container);
        assertEquals(List.of("Kitchen"), texts(container, R.id.edit_room_name));
        rooms.findViewById(R.id.edit_and_done_text).performClick();
        DragListView drag = rooms.findViewById(R.id.rooms_edit_list);
        // Deletes the only room, leaving the drag list empty.
        row(drag.getRecyclerView(), 0).findViewById(R.id.rooms_edit_delete).performClick();
        idle();
        assertEquals(0, drag.getAdapter().getItemCount());
        rooms.goBack(null);
        // The empty case: after back, the list keeps no row for the deleted room.
        assertEquals(List.of(), texts(container, R.id.edit_room_name));
    }

    /** A plain member reorders the rooms from the home page's room list: the refused order is told, not shown. */
    @Test
    public void roomsReorderRefusedForAMember() {
        addRoom("Kitchen");
        addRoom("Garden");
        // A second account joins the home with role 0 and signs in, replacing the owner for the
        // rest of the test.
        TuyaStandIn.addAccount("1", "guest@example.com", "secret2", false);
        TuyaStandIn.addMember(homeId, "1", "guest@example.com", 0);
        TuyaStandIn.signIn("1", "guest@example.com");
        // The home is reloaded as the guest, so the room screen opens with the guest's rights.
        loadHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomManageActivity.class);
        intent.putExtra("homeId", homeId);
        RoomManageActivity rooms = start(RoomManageActivity.class, intent);
        TextView editDone = rooms.findViewById(R.id.edit_and_done_text);
        editDone.performClick();
        ((DragListView) rooms.findViewById(R.id.rooms_edit_list)).getAdapter().changeItemPosition(1, 0);
        editDone.performClick();
        idle();
        // The save is refused with this toast, and the list keeps the order it had before the
        // drag.
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Kitchen", "Garden"), texts(rooms.findViewById(R.id.rooms_edit_container), R.id.edit_room_name));
    }

    static String getString(Activity a, int id) {
        return a.getString(id);
    }

    /** The settings of the room named Kitchen, opened as the room list opens them. */
    RoomSettingActivity kitchenSettings(long kitchen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomSettingActivity.class);
        intent.putExtra("roomName", "Kitchen");
        intent.putExtra("homeId", homeId);
        intent.putExtra("roomId", kitchen);
        return start(RoomSettingActivity.class, intent);
    }

    /** Renames the room through the settings' rename dialog. */
    static void rename(RoomSettingActivity a, String name) {
        a.findViewById(R.id.room_setting_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.room_rename_edittext)).setText(name);
        dialog.findViewById(R.id.room_rename_confirm).performClick();
        idle();
    }

    /** Rename the room, move a home device into it and save; the stand-in holds both. */
    @Test
    public void roomSettingsRenameAndAddDevice() {
        long kitchen = addRoom("Kitchen");
        // Two devices join the home; only probe1 is put into the room below, so probe2 starts
        // outside it.
        TuyaStandIn.addDevice(homeId, "probe1", "p", "Probe one", new HashMap<>(), "[]");
        TuyaStandIn.addDevice(homeId, "probe2", "p", "Probe two", new HashMap<>(), "[]");
        TuyaHomeSdk.newRoomInstance(kitchen).addDevice("probe1", new IResultCallback() {
            public void onSuccess() {
            }

            public void onError(String code, String error) {
            }
        });
        idle();
        loadHome();
        RoomSettingActivity a = kitchenSettings(kitchen);
        rename(a, "Grill corner");
        assertEquals("Grill corner", ((TextView) a.findViewById(R.id.room_setting_name)).getText().toString());

        RecyclerView list = ((DragListView) a.findViewById(R.id.room_setting_drag_list)).getRecyclerView();
        // Three rows: probe1 in the room, a divider row, then probe2, which is outside the room.
        assertEquals(3, list.getAdapter().getItemCount());
        View probe2 = row(list, 2);
        assertEquals("Probe two", ((TextView) probe2.findViewById(R.id.room_setting_device_name)).getText().toString());
        // The add button on probe2's row moves it into the room; nothing reaches the cloud until
        // save.
        probe2.findViewById(R.id.room_setting_device_add).performClick();
        // save is the layout's click handler called directly; it stores the name and the room's
        // devices, then finishes.
        a.save(null);
        idle();
        assertTrue(a.isFinishing());
        loadHome();
        List<String> inRoom = new ArrayList<>();
        for (com.tuya.smart.sdk.bean.DeviceBean d : TuyaHomeSdk.getDataInstance().getRoomDeviceList(kitchen)) {
            inRoom.add(d.getDevId());
        }
        // Devices in the room come back in the order they were put there: probe1 first, then
        // probe2.
        assertEquals(List.of("probe1", "probe2"), inRoom);
        // The home has only the one room, so each room read back must bear the new name.
        for (RoomBean r : TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId)) {
            assertEquals("Grill corner", r.getName());
        }
    }

    /** After a rename the rename dialog opens with the new name. */
    @Test
    public void roomRenameDialogShowsNewName() {
        long kitchen = addRoom("Kitchen");
        RoomSettingActivity a = kitchenSettings(kitchen);
        rename(a, "Grill corner");
        // Opening the rename dialog again must show the saved name, not the name from the intent.
        a.findViewById(R.id.room_setting_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Grill corner", ((EditText) dialog.findViewById(R.id.room_rename_edittext)).getText().toString());
    }

    /** Support, feedback list, pick a subject, write, read the thread, see it listed. */
    @Test
    public void feedbackThroughSupport() {
        SupportActivity support = start(SupportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class));
        support.findViewById(R.id.support_feedback).performClick();
        FeedBackActivity feedback = next(support, FeedBackActivity.class);
        feedback.findViewById(R.id.add_feedback).performClick();
        FeedBackTypeActivity types = next(feedback, FeedBackTypeActivity.class);
        RecyclerView typeList = types.findViewById(R.id.list_feedback_type);
        // The subject list starts with "other"; the test then taps the subject in the next row.
        assertEquals("other", ((TextView) row(typeList, 0).findViewById(R.id.feedback_type_text)).getText().toString());
        row(typeList, 1).performClick();
        WriteFeedBackActivity write = next(types, WriteFeedBackActivity.class);
        ((EditText) write.findViewById(R.id.edit_issue_description)).setText("The probe reads 3 degrees high");
        // Sending the text opens the thread screen for the new feedback.
        write.findViewById(R.id.edit_feedback_send).performClick();
        idle();
        FeedBackMsgActivity thread = next(write, FeedBackMsgActivity.class);
        RecyclerView msgs = thread.findViewById(R.id.msg_list);
        // The thread holds two messages, and the text just sent is the second one.
        assertEquals(2, msgs.getAdapter().getItemCount());
        assertEquals("The probe reads 3 degrees high",
                ((TextView) row(msgs, 1).findViewById(R.id.feedback_msg_text)).getText().toString());

        // A fresh feedback list reads the threads again and finds exactly the one just created.
        feedback = start(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        ListView threads = feedback.findViewById(R.id.feedback_list);
        assertEquals(1, threads.getAdapter().getCount());
    }

    /** About shows the version; More services opens the Alexa and Google Assistant pages. */
    @Test
    public void aboutAndMoreServices() {
        AboutActivity about = start(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertEquals("Version 3.2.9", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        MoreServicesActivity more = start(MoreServicesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreServicesActivity.class));
        more.findViewById(R.id.ll_alexa).performClick();
        // next takes each queued intent in turn, so the Alexa and Google Assistant taps are
        // checked one at a time.
        next(more, AlexaActivity.class);
        more.findViewById(R.id.ll_google).performClick();
        next(more, GoogleAssistantActivity.class);
    }

    /** A device taken out of the room moves below the divider, and saving takes it out in the stand-in. */
    @Test
    public void deviceTakenOutOfRoom() {
        long kitchen = addRoom("Kitchen");
        for (String id : new String[]{"probe1", "probe2"}) {
            // Each device is named by its id, so the names read from the rows are the ids.
            TuyaStandIn.addDevice(homeId, id, "p", id, new HashMap<>(), "[]");
            TuyaHomeSdk.newRoomInstance(kitchen).addDevice(id, new IResultCallback() {
                public void onSuccess() {
                }

                public void onError(String code, String error) {
                }
            });
            idle();
        }
        loadHome();
        RoomSettingActivity a = kitchenSettings(kitchen);
        RecyclerView list = ((DragListView) a.findViewById(R.id.room_setting_drag_list)).getRecyclerView();
        // Row 0 is probe1; its remove button takes it out of the room on screen only.
        row(list, 0).findViewById(R.id.room_setting_device_remove).performClick();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextView name = row(list, i).findViewById(R.id.room_setting_device_name);
            // Row 1 is the divider, whose name is not read; the removed device now sits below it
            // and the remaining one above.
            order.add(i == 1 ? "divider" : name.getText().toString());
        }
        assertEquals(List.of("probe2", "divider", "probe1"), order);
        // Saving sends the removal, so after a reload only probe2 is left in the room.
        a.save(null);
        idle();
        loadHome();
        List<String> inRoom = new ArrayList<>();
        for (DeviceBean d : TuyaHomeSdk.getDataInstance().getRoomDeviceList(kitchen)) {
            inRoom.add(d.getDevId());
        }
        assertEquals(List.of("probe2"), inRoom);
    }
}
