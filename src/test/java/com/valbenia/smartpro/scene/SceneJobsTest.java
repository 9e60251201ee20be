/*
 * Drives the scene tab and the scene and automation editors under Robolectric against TuyaStandIn,
 * then reads the saved scenes back through the scene manager. Before every test, TuyaStandIn is
 * reset and given a lamp with a Power switch and a Target value, plus one cover image. It also
 * gets two scenes that share a task turning Power on: "Movie night" with null conditions and
 * "Morning" with an empty condition list. sceneTab opens the tab in a bare FragmentActivity. The
 * editors send the test through chains of activities that it starts one by one from queued
 * intents. Each finished screen's result is handed back by giveBack in reverse order, innermost
 * first, so every onActivityResult in the chain runs as it would on a phone.
 */
package com.valbenia.smartpro.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.home.wifi.fragment.WifiSceneFragment;
import com.valbenia.smartpro.scene.activity.AddAutomationActivity;
import com.valbenia.smartpro.scene.activity.AddSceneActivity;
import com.valbenia.smartpro.scene.activity.DeviceFunctionActivity;
import com.valbenia.smartpro.scene.activity.FunctionSetActivity;
import com.valbenia.smartpro.scene.activity.ScheduleConditionActivity;
import com.valbenia.smartpro.scene.activity.SelectActionActivity;
import com.valbenia.smartpro.scene.activity.SelectCityActivity;
import com.valbenia.smartpro.scene.activity.SelectConditionActivity;
import com.valbenia.smartpro.scene.activity.SelectRepeatActivity;
import com.valbenia.smartpro.scene.activity.TaskNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Scene tab, manual scenes and automations, played against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    /**
     * Lamp functions by dp id: "1" is Power, a boolean, and "2" is Target, a whole number from 0
     * to 100 in steps of 1; both can be read and written.
     */
    static final String SCHEMA = "[{\"id\":\"1\",\"name\":\"Power\",\"mode\":\"rw\",\"type\":\"obj\",\"property\":{\"type\":\"bool\"}},"
            + "{\"id\":\"2\",\"name\":\"Target\",\"mode\":\"rw\",\"type\":\"obj\",\"property\":{\"type\":\"value\",\"min\":0,\"max\":100,\"scale\":0,\"step\":1,\"unit\":\"\"}}]";
    /**
     * Id of the owner's home, set up before each test and passed to every scene call and editor.
     */
    long homeId;
    /**
     * The activity holding the fragment from the latest sceneTab call; each call replaces it, and
     * tests take started intents from it.
     */
    FragmentActivity host;

    @Before
    public void homeWithALampAndTwoScenes() {
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        Map<String, Object> dps = new HashMap<>();
        // Starting values: Power off and Target at 20, so running a scene that sets dp 1 is
        // visible in getDps.
        dps.put("1", false);
        dps.put("2", 20);
        TuyaStandIn.addDevice(homeId, "lamp", "lampProduct", "Lamp", dps, SCHEMA);
        // Registers the cover that scene editing offers; a new scene saved without choosing one
        // ends up with this background.
        TuyaStandIn.addSceneCover("https://covers.example/1.png");
        Map<String, Object> on = new HashMap<>();
        on.put("1", true);
        SceneTask task = SceneTask.createDpTask("lamp", on);
        // The display map gives the action its readable text; the run dialog shows it as "Power :
        // On".
        Map<String, List<String>> display = new HashMap<>();
        display.put("1", Arrays.asList("Power", "On"));
        task.setActionDisplayNew(display);
        TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, "Movie night", true, "https://covers.example/1.png",
                null, new ArrayList<>(Arrays.asList(task)), 2, ignore());
        TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, "Morning", false, "https://covers.example/1.png",
                new ArrayList<SceneCondition>(), new ArrayList<>(Arrays.asList(task)), 1, ignore());
        // commit writes at once, so the home id is stored under the package name before any screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(),
                Context.MODE_PRIVATE).edit().putLong("homeId", homeId).commit();
        loadHome();
    }

    void loadHome() {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        idle();
    }

    static <T> ITuyaResultCallback<T> ignore() {
        // A callback that drops the result, for calls whose effect tests read back afterwards with
        // scenes().
        return new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
            }

            @Override
            public void onError(String code, String msg) {
            }
        };
    }

    /** Runs what is queued; the clock moves a second, past the app's guard against double starts. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // idleFor also runs tasks posted with delays of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    List<SceneBean> scenes() {
        final List<SceneBean> out = new ArrayList<>();
        // The list is filled only when the callback runs during idle; after an error it stays
        // empty.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                out.addAll(result);
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        idle();
        return out;
    }

    SceneBean scene(String name) {
        for (SceneBean s : scenes()) {
            // First scene with that exact name; null when none, which tests use to show a scene
            // was renamed away or deleted.
            if (name.equals(s.getName())) return s;
        }
        return null;
    }

    RecyclerView sceneTab() {
        // A new host each time makes the fragment load scenes again, so changes made since the
        // last call show up.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before returning, so its views exist for the idle and
        // findViewById below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WifiSceneFragment()).commitNow();
        idle();
        RecyclerView list = host.findViewById(R.id.intelligent_list);
        // Measuring and laying out gives the list real children, which row and head search; 4000
        // pixels of height fits every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of the scene tab whose name reads name. */
    static View row(RecyclerView list, String name) {
        // Only attached children are searched, so a row outside the laid-out height is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_scene_name);
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The header row whose title reads title. */
    static View head(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_group_name);
            if (tv != null && title.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static <A extends Activity> A start(Class<A> cls, Intent intent) {
        // This start does not move the clock itself; the second that idle passes does that.
        A a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void giveBack(Activity from, Activity to, Intent request) {
        // A screen that did not finish fails here rather than later with a missing result.
        assertTrue(from.isFinishing());
        // The result goes back under the same request intent, so the receiving screen sees the
        // request it made.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void clickText(Activity a, String text) {
        // Starts at the decor view, so dialogs' own windows are not searched; the result is
        // ignored.
        clickText(a.getWindow().getDecorView(), text);
    }

    static boolean clickText(View v, String text) {
        // Only a TextView that has a click listener counts, so a plain label with the same text is
        // passed over and the search continues.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            // Depth-first over children; stops at the first click that is handled.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position, so rows scrolled off screen can be
            // searched too.
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                // The click goes through the ListView with the position also as the id; the first
                // row holding the text wins.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean contains(View v, String text) {
        // True when the view or any descendant is a TextView whose text equals text exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void sceneTabListsScenesAndAutomationsAndStopsAMember() {
        RecyclerView list = sceneTab();
        // Both group headers exist, the manual scene is listed, and Morning's row carries an
        // on/off switch.
        assertNotNull(head(list, host.getString(R.string.scenepage_list_title1)));
        assertNotNull(head(list, host.getString(R.string.scenepage_list_title2)));
        assertNotNull(row(list, "Movie night"));
        assertNotNull(row(list, "Morning").findViewById(R.id.tb_scene_switch));

        TuyaStandIn.addAccount("1", "guest@example.com", "secret2", false);
        // A guest with role 0 signs in; the tab opened afterwards belongs to that guest.
        TuyaStandIn.addMember(homeId, "1", "guest@example.com", 0);
        TuyaStandIn.signIn("1", "guest@example.com");
        loadHome();
        list = sceneTab();
        // Editing as a member brings up the dialog with the not-admin confirm button instead of
        // the editor.
        host.findViewById(R.id.scenepage_edit).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(notice.findViewById(R.id.tv_not_admin_confirm));
    }

    @Test
    public void runningAManualSceneSwitchesTheLampAndListsWhatItDid() {
        RecyclerView list = sceneTab();
        // Tapping the scene's icon runs it and opens the dialog that lists each action.
        row(list, "Movie night").findViewById(R.id.iv_scene_icon).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Movie night", ((TextView) dialog.findViewById(R.id.scene_name)).getText().toString());
        ListView actions = dialog.findViewById(R.id.action_list);
        View action = actions.getAdapter().getView(0, null, actions);
        assertEquals("Power : On", ((TextView) action.findViewById(R.id.tv_actoin)).getText().toString());
        // The run reached the lamp: dp 1 went from false to true.
        assertEquals(true, TuyaHomeSdk.getDataInstance().getDeviceBean("lamp").getDps().get("1"));
    }

    @Test
    public void runningASceneWhoseLampWasRemovedShowsItsActionNotDone() {
        // The lamp leaves the home before the tab opens; its callback runs during the idle in
        // sceneTab.
        TuyaHomeSdk.newDeviceInstance("lamp").removeDevice(new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        RecyclerView list = sceneTab();
        row(list, "Movie night").findViewById(R.id.iv_scene_icon).performClick();
        idle();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_list);
        View action = actions.getAdapter().getView(0, null, actions);
        // The action is no longer in progress and its status shows scene_execute_ill, because its
        // device is gone.
        assertEquals(View.GONE, action.findViewById(R.id.pb_execute_action).getVisibility());
        assertEquals(R.mipmap.scene_execute_ill, shadowOf(((ImageView) action.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchingAnAutomationOffReachesTheCloud() {
        RecyclerView list = sceneTab();
        ToggleButton toggle = row(list, "Morning").findViewById(R.id.tb_scene_switch);
        // Morning starts switched on.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        idle();
        // The switch sent the change; the saved scene is now disabled.
        assertFalse(scene("Morning").isEnabled());
        // bound again, as when scrolled back into view, the row shows the state the cloud took
        RecyclerView.ViewHolder morning = list.getChildViewHolder(row(list, "Morning"));
        // Rebinding the same holder at its own position must keep the switch as the cloud left it.
        list.getAdapter().bindViewHolder(morning, morning.getAdapterPosition());
        assertFalse(toggle.isChecked());
        // Switching back on reaches the cloud as well.
        toggle.performClick();
        idle();
        assertTrue(scene("Morning").isEnabled());
    }

    // a member who may not change automations switches one off: the switch springs back and says why
    @Test
    public void refusedAutomationSwitchSpringsBack() {
        TuyaStandIn.addAccount("1", "guest@example.com", "secret2", false);
        TuyaStandIn.addMember(homeId, "1", "guest@example.com", 0);
        TuyaStandIn.signIn("1", "guest@example.com");
        loadHome();
        RecyclerView list = sceneTab();
        ToggleButton toggle = row(list, "Morning").findViewById(R.id.tb_scene_switch);
        toggle.performClick();
        idle();
        // The saved scene and the switch both stay on after the refusal, and a toast is shown.
        assertTrue(scene("Morning").isEnabled());
        assertTrue(toggle.isChecked());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    // a row that showed an automation switched on, reused for one switched off, switches neither
    @Test
    public void reusedAutomationRowLeavesTheOtherAutomationAlone() {
        // A third scene with an empty condition list joins Morning in the automation group.
        TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, "Evening", false, "https://covers.example/1.png",
                new ArrayList<SceneCondition>(), new ArrayList<SceneTask>(), 1, ignore());
        idle();
        // Evening's own switch turns it off first, so it and Morning differ.
        row(sceneTab(), "Evening").findViewById(R.id.tb_scene_switch).performClick();
        idle();
        RecyclerView list = sceneTab();
        RecyclerView.ViewHolder morning = list.getChildViewHolder(row(list, "Morning"));
        // Binds Morning's holder to Evening's position, as recycling does; binding must not send
        // any switch change.
        list.getAdapter().bindViewHolder(morning, list.getChildAdapterPosition(row(list, "Evening")));
        idle();
        assertTrue(scene("Morning").isEnabled());
        assertFalse(scene("Evening").isEnabled());
        // The reused switch shows Evening's off state, while Morning stays on in the cloud.
        assertFalse(((ToggleButton) morning.itemView.findViewById(R.id.tb_scene_switch)).isChecked());
    }

    /** Picks the lamp's Power function and its On value through the action picker; returns the picker's result. */
    Intent pickLampPowerOn(Activity editor) {
        // The editor must have just started the picker; this takes that intent.
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        SelectActionActivity picker = start(SelectActionActivity.class, toPicker);
        ListView devices = picker.findViewById(R.id.scene_device_list);
        clickItem(devices, "Lamp");
        // Choosing the lamp must open its function list and nothing else.
        Intent toFunctions = shadowOf(picker).getNextStartedActivity();
        assertEquals(DeviceFunctionActivity.class.getName(), toFunctions.getComponent().getClassName());
        DeviceFunctionActivity functions = start(DeviceFunctionActivity.class, toFunctions);
        clickItem((ListView) functions.findViewById(R.id.function_list), "Power");
        Intent toSet = shadowOf(functions).getNextStartedActivity();
        FunctionSetActivity set = start(FunctionSetActivity.class, toSet);
        clickItem((ListView) set.findViewById(R.id.function_value_list), "On");
        // Next on the value screen ends the chain: the chosen value goes back down through the
        // function list and the picker.
        clickText(set, set.getString(R.string.normal_next));
        // Results go back innermost first, so each screen gets its child's result before it
        // finishes in turn.
        giveBack(set, functions, toSet);
        giveBack(functions, picker, toFunctions);
        giveBack(picker, editor, toPicker);
        // Callers do not use the returned intent.
        return toPicker;
    }

    void nameIt(String name) {
        // The latest dialog is the one opened by the tap just before, the name editor.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_scene_edit_name)).setText(name);
        dialog.findViewById(R.id.tv_scene_edit_confirm).performClick();
        idle();
    }

    @Test
    public void createEditAndDeleteAManualScene() {
        RecyclerView list = sceneTab();
        // The expand icon of the manual-scene header opens an empty scene editor.
        head(list, host.getString(R.string.scenepage_list_title1)).findViewById(R.id.iv_expand).performClick();
        AddSceneActivity editor = start(AddSceneActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView rows = editor.findViewById(R.id.rv_add_scene);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        // Row 0 of the editor holds both the name edit icon and the add-action button.
        rows.getChildAt(0).findViewById(R.id.iv_scene_edit).performClick();
        nameIt("Dinner");
        rows.getChildAt(0).findViewById(R.id.iv_add_action).performClick();
        pickLampPowerOn(editor);
        clickText(editor, editor.getString(R.string.normal_save));
        idle();
        assertTrue(editor.isFinishing());
        SceneBean dinner = scene("Dinner");
        // A manual scene is saved with null conditions, and the background is the registered
        // cover.
        assertNull(dinner.getConditions());
        assertEquals("https://covers.example/1.png", dinner.getBackground());
        assertEquals(1, dinner.getActions().size());
        assertEquals("lamp", dinner.getActions().get(0).getEntityId());
        // The one action sets the lamp's dp 1 to true, as picked.
        assertEquals(true, dinner.getActions().get(0).getExecutorProperty().get("1"));

        // edit: rename; then delete
        list = sceneTab();
        // Opening the editor from a row loads that scene; a rename then saves under the new name
        // only.
        row(list, "Dinner").findViewById(R.id.iv_scene_edit).performClick();
        editor = start(AddSceneActivity.class, shadowOf(host).getNextStartedActivity());
        rows = editor.findViewById(R.id.rv_add_scene);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        rows.getChildAt(0).findViewById(R.id.iv_scene_edit).performClick();
        nameIt("Late dinner");
        clickText(editor, editor.getString(R.string.normal_save));
        idle();
        assertNull(scene("Dinner"));
        assertNotNull(scene("Late dinner"));
        list = sceneTab();
        row(list, "Late dinner").findViewById(R.id.iv_scene_edit).performClick();
        editor = start(AddSceneActivity.class, shadowOf(host).getNextStartedActivity());
        rows = editor.findViewById(R.id.rv_add_scene);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        // The last row holds delete; the confirm dialog must be tapped before the scene goes.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.delete_smart_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_scene_confirm_layout).performClick();
        idle();
        assertNull(scene("Late dinner"));
    }

    @Test
    public void createAnAutomationOnASchedule() {
        RecyclerView list = sceneTab();
        // The automation header's icon opens the automation editor.
        head(list, host.getString(R.string.scenepage_list_title2)).findViewById(R.id.iv_expand).performClick();
        AddAutomationActivity editor = start(AddAutomationActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView rows = editor.findViewById(R.id.rv_add_automation);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        rows.getChildAt(0).findViewById(R.id.iv_scene_edit).performClick();
        nameIt("Weekdays");

        // condition: 07:30 on Monday and Friday
        rows.getChildAt(0).findViewById(R.id.iv_add_condition).performClick();
        Intent toConditions = shadowOf(editor).getNextStartedActivity();
        SelectConditionActivity conditions = start(SelectConditionActivity.class, toConditions);
        // The Schedule choice leads to the time and repeat screen.
        clickItem((ListView) conditions.findViewById(R.id.condition_list), "Schedule");
        Intent toSchedule = shadowOf(conditions).getNextStartedActivity();
        ScheduleConditionActivity schedule = start(ScheduleConditionActivity.class, toSchedule);
        schedule.findViewById(R.id.repeat_layout).performClick();
        Intent toRepeat = shadowOf(schedule).getNextStartedActivity();
        SelectRepeatActivity repeat = start(SelectRepeatActivity.class, toRepeat);
        repeat.findViewById(R.id.monday_check).performClick();
        repeat.findViewById(R.id.friday_check).performClick();
        clickText(repeat, repeat.getString(R.string.normal_done));
        giveBack(repeat, schedule, toRepeat);
        // The repeat row joins the chosen days' names with a comma, Monday before Friday.
        assertEquals(schedule.getString(R.string.normal_monday) + "," + schedule.getString(R.string.normal_friday),
                ((TextView) schedule.findViewById(R.id.tv_timer_repeat)).getText().toString());
        ((android.widget.NumberPicker) schedule.findViewById(R.id.timer_condition_picker_left)).setValue(7);
        ((android.widget.NumberPicker) schedule.findViewById(R.id.timer_condition_picker_right)).setValue(30);
        // Hour 7 and minute 30 from the two pickers give the time 07:30.
        clickText(schedule, schedule.getString(R.string.normal_next));
        giveBack(schedule, conditions, toSchedule);
        giveBack(conditions, editor, toConditions);

        // action: the lamp on
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        assertEquals(schedule.getString(R.string.normal_monday) + "," + schedule.getString(R.string.normal_friday),
                ((TextView) rows.findViewById(R.id.scene_condition_name)).getText().toString());
        View taskHead = null;
        // Keeps the last row with an add-action button, the one under which actions are listed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.iv_add_action) != null) taskHead = rows.getChildAt(i);
        }
        taskHead.findViewById(R.id.iv_add_action).performClick();
        pickLampPowerOn(editor);

        // action: a notification on the phone, whose row says so
        taskHead.findViewById(R.id.iv_add_action).performClick();
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        SelectActionActivity picker = start(SelectActionActivity.class, toPicker);
        picker.findViewById(R.id.rl_notification).performClick();
        Intent toNotify = shadowOf(picker).getNextStartedActivity();
        Activity notify = start(TaskNotificationActivity.class, toNotify);
        // Ticking receive and pressing next adds a notification action.
        notify.findViewById(R.id.receive_layout).performClick();
        clickText(notify, notify.getString(R.string.normal_next));
        giveBack(notify, picker, toNotify);
        giveBack(picker, editor, toPicker);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        assertTrue(contains(rows, editor.getString(R.string.scenepage_notification)));
        clickText(editor, editor.getString(R.string.normal_save));
        idle();

        SceneBean weekdays = scene("Weekdays");
        assertEquals(1, weekdays.getConditions().size());
        SceneCondition timer = weekdays.getConditions().get(0);
        // The schedule condition is saved with entity type 6.
        assertEquals(6, timer.getEntityType());
        String expr = String.valueOf(timer.getExpr());
        // The chosen days appear as 0100010 and the time as 07:30 in the expression; the
        // expression is printed when this fails.
        assertTrue(expr, expr.contains("0100010") && expr.contains("07:30"));
        assertEquals("lamp", weekdays.getActions().get(0).getEntityId());
        // A newly saved automation is switched on.
        assertTrue(weekdays.isEnabled());

        // a weather condition offers the cities of the phone's country
        TuyaStandIn.addCity(1, "US", "Springfield", 13.4, 52.5);
        // Only the one city registered under US is offered.
        SelectCityActivity cities = start(SelectCityActivity.class, new Intent().putExtra("homeId", homeId));
        assertEquals(1, ((ListView) cities.findViewById(R.id.select_city_list)).getAdapter().getCount());
    }

    // a row that showed an already chosen function, reused for a free one, is not greyed
    @Test
    public void freeFunctionInAReusedRowIsNotGreyed() {
        Map<String, Object> on = new HashMap<>();
        on.put("1", true);
        Intent intent = new Intent().putExtra("devId", "lamp")
                .putExtra("issueTasks", new ArrayList<>(Arrays.asList(SceneTask.createDpTask("lamp", on))));
        DeviceFunctionActivity functions = start(DeviceFunctionActivity.class, intent);
        ListView list = functions.findViewById(R.id.function_list);
        // Row 0 is not Power; its colour is the one a free function has.
        int free = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_function_name)).getCurrentTextColor();
        View row = list.getAdapter().getView(1, null, list);
        TextView name = row.findViewById(R.id.tv_function_name);
        assertEquals("Power", name.getText().toString());
        assertFalse(free == name.getCurrentTextColor());
        // Passing the Power row as convertView rebuilds it for position 0; its colour must return
        // to the free colour.
        list.getAdapter().getView(0, row, list);
        assertEquals(free, name.getCurrentTextColor());
    }

    // Device state: the lamp switched on, picked through the same device tabs
    @Test
    public void deviceStateConditionComesFromTheChosenValue() {
        SelectConditionActivity conditions = start(SelectConditionActivity.class, new Intent().putExtra("homeId", homeId));
        // Device leads into the same device, function and value screens that the action picker
        // uses.
        clickItem((ListView) conditions.findViewById(R.id.condition_list), "Device");
        pickLampPowerOn(conditions);
        assertTrue(conditions.isFinishing());
        // The conditions screen returns the device condition as a serializable extra named
        // condition.
        SceneCondition c = (SceneCondition) shadowOf(conditions).getResultIntent().getSerializableExtra("condition");
        assertEquals(1, c.getEntityType());
        assertEquals("lamp", c.getEntityId());
        assertEquals("Power : On", c.getExprDisplay());
        // The first part of the expression compares dp 1 with true.
        assertEquals("[dp1, ==, true]", String.valueOf(c.getExpr().get(0)));
    }
}
