/*
 * Drives the sous vide cooker's screens under Robolectric with the ControllerKit helpers. The
 * screens covered are the main page with its pop-up pickers, the delayed-start timer, the preset
 * list with its edit, sort and food-type screens, and the settings screen. The pickers live in
 * PopupWindows, so popup finds their views through the window manager's root views, and drag moves
 * them with touch events rather than setters. Screens opened for a result are built through follow
 * or by hand, and answered through lastForResult and answer. The checks read the dps the page
 * wrote, or the texts it shows after idle.
 */
package com.valbenia.smartpro.device.wifi.sousVide;

import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.DEV;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dialog;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dp;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.dps;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.follow;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.idle;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.start;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.tap;
import static com.valbenia.smartpro.device.wifi.c929.ControllerKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideEditPresetActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideFoodTypeActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVidePresetActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideSetActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideSortActivity;
import com.valbenia.smartpro.device.wifi.sousVide.view.NumberPickerView;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SousVideJobsTest {
    /**
     * Set in cookerInHome and passed to the page as its homeId extra.
     */
    long homeId;

    /** An ISV-100W in the home, off: water 25.0 ℃, target 60.0 ℃ for 90 min, unit ℃, no fault (107 = 1). */
    @Before
    public void cookerInHome() {
        // Temperatures are in tenths of a degree: 600 shows as 60.0 and 250 as 25.0.
        homeId = ControllerKit.ownerWith("iPiqkMPG2lOUtpqB", "Sous vide", dps("101", false, "102", "stop", "103", 600,
                "104", 250, "105", 90, "106", 90, "107", 1, "108", true, "109", 0, "110", 0), null);
    }

    /** As DeviceUtils.startDeviceActivity opens it from the device list. */
    SousVideActivity page() {
        return start(SousVideActivity.class, new Intent().putExtra("isOnline", true).putExtra("homeId", homeId)
                .putExtra("devId", DEV));
    }

    /**
     * isShown also requires every parent to be visible, so a view inside a hidden panel counts as
     * not shown.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** A view in the newest pop-up window holding it (the pickers' pop-ups are PopupWindows). */
    @SuppressWarnings("unchecked")
    static <T extends View> T popup(int id) {
        // WindowManagerGlobal is a hidden class, so it is loaded by name, and its mViews list of
        // window root views is read by reflection; each pop-up window adds a root there.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                SousVideJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        // Newest roots come first, so an id also present in an older window does not hide the
        // current pop-up's view.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        throw new AssertionError("no pop-up holds " + id);
    }

    /** Drags a picker by whole rows as a finger does: up (positive rows) moves to later values. */
    static void drag(int pickerId, int rows) {
        drag((NumberPickerView) popup(pickerId), rows);
    }

    static void drag(NumberPickerView picker, int rows) {
        // One row is taken as 20 sp × 1.8 in pixels. At a scale of 1 that is 36 px, so rows = 5
        // puts the finger down at y 2000 and lifts it at 1820; a negative count lifts it lower.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, picker.getResources().getDisplayMetrics()) * 1.8f;
        long now = SystemClock.uptimeMillis();
        // Only a down and an up are sent, 50 ms apart, with no moves between them.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 2000 - rows * row, 0));
    }

    static void press(int popupButtonId) {
        // idle lets the confirm's dp write and the page refresh run.
        popup(popupButtonId).performClick();
        idle();
    }

    static View row(Activity a, int listId, int position, int id) {
        View found = a.findViewById(listId);
        RecyclerView list = found instanceof DragListView ? ((DragListView) found).getRecyclerView() : (RecyclerView) found;
        // A DragListView wraps its RecyclerView, so that is unwrapped first; the fixed 1080 × 4000
        // size leaves room for holders at the positions the tests ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The newest intent started for a result. */
    static Intent lastForResult(Activity a) {
        // Robolectric consumes the record it returns, so this is called once per screen started.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static void answer(Activity to, Intent data) {
        // Delivers RESULT_OK and the data to the screen's onActivityResult, as if the started
        // screen had finished.
        shadowOf(to).receiveResult(lastForResult(to), Activity.RESULT_OK, data);
        idle();
    }

    /** FileProvider keeps the folders it resolved in a static cache; each test has its own. */
    static void clearFileProviderCache() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void watchAndStartOrPauseCooking() {
        SousVideActivity a = page();
        assertEquals("Sous vide", text(a, R.id.tv_device_name));
        assertEquals("25.0", text(a, R.id.tv_curent_temp));
        assertEquals("60.0", text(a, R.id.tv_target_temp));
        assertEquals("01:30", text(a, R.id.tv_sous_set_time));
        // Start writes true to dp 101.
        a.findViewById(R.id.rl_sous_vide_online_start).performClick();
        idle();
        assertEquals(true, dp("101"));
        // A working report: 598 tenths show as 59.8, and dp 106 at 61 shows as 01:01 remaining.
        TuyaStandIn.reportDps(DEV, dps("102", "working", "104", 598, "106", 61));
        idle();
        assertEquals(a.getString(R.string.sous_vide_status_cooking), text(a, R.id.tv_sous_vide_status));
        assertEquals("59.8", text(a, R.id.tv_curent_temp));
        assertEquals("01:01", text(a, R.id.tv_sous_remain_time));
        assertTrue(shown(a, R.id.ll_sous_vide_pause));
        // Pause writes false to dp 101 and brings the start button back.
        a.findViewById(R.id.ll_sous_vide_pause).performClick();
        idle();
        assertEquals(false, dp("101"));
        assertTrue(shown(a, R.id.rl_sous_vide_online_start));
    }

    @Test
    public void targetTemperatureInBothUnitsAndTime() {
        SousVideActivity a = page();
        a.findViewById(R.id.ll_sous_set_temp).performClick();
        idle();
        // Starting from 60.0, five rows on the whole-degree picker and five on the tenths picker
        // give 65.5, written to dp 103 as 655.
        drag(R.id.np_sous_set_temp1, 5);
        drag(R.id.np_sous_set_temp2, 5);
        press(R.id.tv_sous_set_temp_confirm);
        assertEquals(655, dp("103"));
        assertEquals("65.5", text(a, R.id.tv_target_temp));
        // Dp 108 false switches the page to ℉: 65.5 × 9 / 5 + 32 = 149.9, shown as 150.
        TuyaStandIn.reportDps(DEV, dps("108", false));
        idle();
        assertEquals("150", text(a, R.id.tv_target_temp));
        a.findViewById(R.id.ll_sous_set_temp).performClick();
        idle();
        // Ten rows down from 150 ℉ gives 140 ℉, stored as 600 because 140 ℉ is exactly 60.0 ℃.
        drag(R.id.np_sous_set_temp_f, -10);
        press(R.id.tv_sous_set_temp_confirm);
        assertEquals(600, dp("103"));
        assertEquals("140", text(a, R.id.tv_target_temp));
        a.findViewById(R.id.ll_sous_set_time).performClick();
        idle();
        // Starting from 01:30, one hour row and fifteen minute rows give 02:45, written to dp 105
        // as 165 minutes.
        drag(R.id.np_sous_set_time_hour, 1);
        drag(R.id.np_sous_set_time_min, 15);
        press(R.id.tv_sous_set_time_confirm);
        assertEquals(165, dp("105"));
        assertEquals("02:45", text(a, R.id.tv_sous_set_time));
    }

    Timer delayTimer() {
        // A one-element array, because the anonymous callback can only assign through an
        // effectively final local.
        Timer[] found = new Timer[1];
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("SousVide", DEV, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {
                // The newest timer is the last one in the list.
                found[0] = task.getTimerList().get(task.getTimerList().size() - 1);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        // idle runs the callback if it was posted; found[0] stays null if it never ran.
        idle();
        return found[0];
    }

    /** Switches the delayed start on in its pop-up, 2 h 30 min from now. */
    static void delayStart(SousVideActivity a) {
        a.findViewById(R.id.rl_sous_vide_delayed).performClick();
        idle();
        ((Switch) popup(R.id.sous_delay_switch)).setChecked(true);
        drag(R.id.np_sous_set_time_hour, 2);
        drag(R.id.np_sous_set_time_min, 30);
        press(R.id.tv_sous_set_time_confirm);
    }

    @Test
    public void delayedStartIsATimerThatTurnsTheCookerOn() {
        SousVideActivity a = page();
        delayStart(a);
        Timer timer = delayTimer();
        // The timer's action turns dp 101 on and sets dp 109 to 2.
        assertEquals("{\"101\":true,\"109\":2}", timer.getValue());
        assertTrue(timer.isOpen());
        // the page hears the timer change through dp 109 and counts down to it
        assertEquals(1, dp("109"));
        String left = text(a, R.id.tv_sous_vide_delayed);
        // idle has run five seconds past the confirm, so the minute shown may already have dropped
        // to 02:29.
        assertTrue(left, left.equals("02:30") || left.equals("02:29"));
        a.findViewById(R.id.rl_sous_vide_delayed).performClick();
        idle();
        ((Switch) popup(R.id.sous_delay_switch)).setChecked(false);
        // Confirming with the switch off closes the timer, and the label falls back to the plain
        // delayed-start text.
        press(R.id.tv_sous_set_time_confirm);
        assertTrue(!delayTimer().isOpen());
        assertEquals(a.getString(R.string.sous_vide_work_delay), text(a, R.id.tv_sous_vide_delayed));
    }

    @Test
    public void delayedStartClosedOnAnotherPhoneStopsTheCountdown() {
        SousVideActivity a = page();
        delayStart(a);
        // the other phone closes the timer and flips dp 109's timer bit, as this page does
        TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask("SousVide", DEV, delayTimer().getTimerId(), false,
                new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        TuyaStandIn.reportDps(DEV, dps("109", 0));
                    }

                    @Override
                    public void onError(String code, String error) {
                        throw new AssertionError(error);
                    }
                });
        idle();
        // The label returns to the plain text at once and is still plain two minutes later, so no
        // countdown keeps running.
        assertEquals(a.getString(R.string.sous_vide_work_delay), text(a, R.id.tv_sous_vide_delayed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(a.getString(R.string.sous_vide_work_delay), text(a, R.id.tv_sous_vide_delayed));
    }

    SousVidePresetActivity presets(SousVideActivity a) {
        a.findViewById(R.id.rl_sous_vide_preset).performClick();
        return follow(a, SousVidePresetActivity.class);
    }

    static String firstName(Activity presets) {
        return ((TextView) row(presets, R.id.rv_sous_vide_preset, 0, R.id.tv_preset_name)).getText().toString();
    }

    @Test
    public void cookFromAPresetAndResetThePresets() {
        SousVideActivity a = page();
        SousVidePresetActivity p = presets(a);
        // The first default preset is Tender steaks at 55.0; its start button writes 550 to dp 103
        // and 45 minutes to dp 105, then closes the list.
        assertEquals("Tender steaks", firstName(p));
        assertEquals("55.0", ((TextView) row(p, R.id.rv_sous_vide_preset, 0, R.id.tv_preset_temp)).getText().toString());
        row(p, R.id.rv_sous_vide_preset, 0, R.id.tv_preset_start).performClick();
        idle();
        assertEquals(550, dp("103"));
        assertEquals(45, dp("105"));
        assertTrue(p.isFinishing());
        assertEquals("00:45", text(a, R.id.tv_sous_set_time));
        // delete the first preset, then restore the defaults from "more"
        p = presets(a);
        // The settings icon, a tap on row 0 and the delete row with its confirmation remove Tender
        // steaks, which leaves Tender roasts first.
        p.findViewById(R.id.iv_setting_preset).performClick();
        row(p, R.id.rv_sous_vide_preset, 0, R.id.ll_preset).performClick();
        p.findViewById(R.id.rl_preset_delete).performClick();
        dialog().findViewById(R.id.sovider_preset_confirm).performClick();
        idle();
        assertEquals("Tender roasts", firstName(p));
        // Done ends that mode; "more" then offers the reset, whose confirmation brings Tender
        // steaks back to the top.
        tap(p, "Done");
        p.findViewById(R.id.rl_preset_more).performClick();
        idle();
        press(R.id.tv_more_reset);
        dialog().findViewById(R.id.sovider_preset_confirm).performClick();
        idle();
        assertEquals("Tender steaks", firstName(p));
    }

    /** The camera the edit screen opens for a new photo: camera and storage granted, the camera row of its sheet. */
    static Intent openCamera(SousVideEditPresetActivity e) {
        // The camera row of the sheet needs the camera and storage permissions granted beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared so that FileProvider resolves its folders against this test's directories.
        clearFileProviderCache();
        e.findViewById(R.id.iv_preset_camera).performClick();
        dialog().findViewById(R.id.rl_select_bg_camera).performClick();
        return lastForResult(e);
    }

    @Test
    public void createAPresetWithPhotoTemperatureTimeAndType() throws Exception {
        SousVidePresetActivity p = presets(page());
        p.findViewById(R.id.iv_add_preset).performClick();
        SousVideEditPresetActivity e = follow(p, SousVideEditPresetActivity.class);
        ((EditText) e.findViewById(R.id.tv_preset_name)).setText("Custard");
        e.findViewById(R.id.ll_sous_set_time).performClick();
        // Two hour rows give the 02:00 checked later; the temperature picker moves end at 82.5.
        drag(R.id.np_sous_set_time_hour, 2);
        press(R.id.tv_sous_set_time_confirm);
        e.findViewById(R.id.ll_sous_set_temp).performClick();
        drag(R.id.np_sous_set_temp1, 62);
        drag(R.id.np_sous_set_temp2, 5);
        press(R.id.tv_sous_set_temp_confirm);
        assertEquals("82.5", text(e, R.id.tv_target_temp));
        e.findViewById(R.id.ll_sous_set_type).performClick();
        SousVideFoodTypeActivity types = follow(e, SousVideFoodTypeActivity.class);
        // Food-type row 5 is Egg; Back returns the choice as that screen's result, which is fed to
        // the edit screen by hand.
        row(types, R.id.food_type_list, 5, R.id.food_type_layout).performClick();
        tap(types, "Back");
        answer(e, shadowOf(types).getResultIntent());
        assertEquals("Egg", text(e, R.id.tv_sous_set_type));
        // the photo: the camera writes where FileProviderCompat points it, the crop into the preset's file
        Intent camera = openCamera(e);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content URI from FileProvider, not to a file path.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        idle(); // the photo takes a moment
        // The camera result carries no data; the page then asks for a crop of the shot it pointed
        // the camera at.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = lastForResult(e);
        assertEquals(shot, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so the test writes a 30 × 10 PNG to the output the crop was given.
        try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, null);
        clearFileProviderCache();
        tap(e, "Save");
        assertTrue(e.isFinishing());
        // The preset list gets a plain OK from the edit screen, and the new preset then shows
        // first.
        answer(p, null);
        assertEquals("Custard", firstName(p));
        assertEquals("82.5", ((TextView) row(p, R.id.rv_sous_vide_preset, 0, R.id.tv_preset_temp)).getText().toString());
        assertEquals("02:00", ((TextView) row(p, R.id.rv_sous_vide_preset, 0, R.id.tv_preset_time)).getText().toString());
        // Presets are stored as JSON under the device id plus cookBook. The new one's picture file
        // carries 14, and its food type is saved as 6 for the row 5 chosen above.
        String stored = p.getSharedPreferences(p.getPackageName(), 0).getString(DEV + "cookBook", "");
        assertTrue(stored, stored.contains("\"image\":\"" + DEV + "14cookbook.png\"") && stored.contains("\"foodType\":6"));
    }

    @Test
    public void aCancelledCropKeepsThePresetsPicture() throws Exception {
        // a preset saved earlier with its own picture (the only preset, so its file is slot 0's)
        File picture = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), DEV + "0cookbook.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // The stored JSON names the picture file, so the edit screen opens on that existing file.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString(DEV + "cookBook", "[{\"name\":\"Custard\",\"image\":\"" + picture.getName()
                        + "\",\"temp\":825,\"time\":120,\"foodType\":6,\"isDefault\":false}]").commit();
        SousVidePresetActivity p = presets(page());
        row(p, R.id.rv_sous_vide_preset, 0, R.id.ll_preset).performClick();
        SousVideEditPresetActivity e = follow(p, SousVideEditPresetActivity.class);
        // a new photo, then the crop screen is left with back
        Intent camera = openCamera(e);
        idle();
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        // Back from the crop screen gives RESULT_CANCELED. The old picture must still decode at
        // its 30 px width, neither removed nor overwritten by the new shot.
        shadowOf(e).receiveResult(lastForResult(e), Activity.RESULT_CANCELED, null);
        Bitmap kept = BitmapFactory.decodeFile(picture.getPath());
        assertTrue(kept != null && kept.getWidth() == 30);
    }

    /** The list laid out as wide as the screen, so its rows' swipe menus start hidden. */
    static RecyclerView laidOut(DragListView list) {
        int width = list.getResources().getDisplayMetrics().widthPixels;
        // The fixed 4000 px height lays out rows well down the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 4000);
        return list.getRecyclerView();
    }

    /** Drags a row of a drag list by its handle, by this many rows (positive: down). */
    static void dragRow(DragListView list, int position, int handleId, float rows) {
        View row = laidOut(list).findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(handleId);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The centre of the handle in the list's own coordinates: the handle's window position
        // minus the list's, plus half the handle's size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 25 moves 20 ms apart, each after advancing the looper by the same 20 ms, so timed drag
        // handling sees a finger moving for 500 ms. The finger ends rows × row height away; for
        // example, -2.5 with 100 px rows ends 250 px above the start.
        for (int i = 1; i <= 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + i * rows * row.getHeight() / 25, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 520, MotionEvent.ACTION_UP, x, y + rows * row.getHeight(), 0));
        idle();
    }

    static String name(DragListView list, int position, int nameId) {
        return ((TextView) laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(nameId)).getText().toString();
    }

    @Test
    public void renameAndDeletePresetsAndAddAFoodType() {
        SousVidePresetActivity p = presets(page());
        p.findViewById(R.id.iv_setting_preset).performClick();
        p.findViewById(R.id.rl_preset_sort).performClick();
        SousVideSortActivity s = follow(p, SousVideSortActivity.class);
        // Row 0's edit button renames the preset through the name dialog; deleting row 1 then
        // drops Tender roasts, so Tough cuts moves up to second.
        row(s, R.id.sort_list, 0, R.id.rl_sort_preset_edit).performClick();
        ((EditText) dialog().findViewById(R.id.et_food_type_name)).setText("Rib-eye");
        dialog().findViewById(R.id.tv_food_type_save).performClick();
        row(s, R.id.sort_list, 1, R.id.rl_sort_preset_delete).performClick();
        dialog().findViewById(R.id.sovider_preset_confirm).performClick();
        tap(s, "Done");
        // Done finishes the sort screen, and its result reaches the preset list through answer.
        answer(p, null);
        assertEquals("Rib-eye", firstName(p));
        assertEquals("Tough cuts", ((TextView) row(p, R.id.rv_sous_vide_preset, 1, R.id.tv_preset_name)).getText().toString());
        p.findViewById(R.id.rl_preset_category).performClick();
        SousVideFoodTypeActivity t = follow(p, SousVideFoodTypeActivity.class);
        t.findViewById(R.id.iv_add_preset).performClick();
        ((EditText) dialog().findViewById(R.id.et_food_type_name)).setText("Game");
        dialog().findViewById(R.id.tv_food_type_save).performClick();
        tap(t, "Back");
        answer(p, null);
        android.widget.ListView categories = p.findViewById(R.id.lv_food_type);
        // The added type shows as the next-to-last row of the category list.
        View last = categories.getAdapter().getView(categories.getAdapter().getCount() - 2, null, categories);
        assertEquals("Game", ((TextView) last.findViewById(R.id.tv_preset_type_name)).getText().toString());
    }

    @Test
    public void aFoodTypeAddedAfterADeleteIsTheOneThatIsDragged() {
        SousVidePresetActivity p = presets(page());
        p.findViewById(R.id.rl_preset_category).performClick();
        SousVideFoodTypeActivity t = follow(p, SousVideFoodTypeActivity.class);
        DragListView types = t.findViewById(R.id.food_type_list);
        // last is the row count before adding, so Game lands at position last and Offal at last +
        // 1.
        int last = types.getAdapter().getItemCount();
        for (String name : new String[]{"Game", "Offal"}) {
            t.findViewById(R.id.iv_add_preset).performClick();
            ((EditText) dialog().findViewById(R.id.et_food_type_name)).setText(name);
            dialog().findViewById(R.id.tv_food_type_save).performClick();
        }
        // "Game" has no preset, so it can be deleted; then one more type is added
        row(t, R.id.food_type_list, last, R.id.rl_food_type_delete).performClick();
        dialog().findViewById(R.id.sovider_preset_confirm).performClick();
        // After the delete, Offal sits at last and Pasta is added at last + 1.
        t.findViewById(R.id.iv_add_preset).performClick();
        ((EditText) dialog().findViewById(R.id.et_food_type_name)).setText("Pasta");
        dialog().findViewById(R.id.tv_food_type_save).performClick();
        // the new last row is dragged up past the row above it
        dragRow(types, last + 1, R.id.food_type_drag, -2.5f);
        // The row that moved is Pasta, the one the finger held, and it now sits just above Offal.
        assertEquals("Pasta", name(types, last, R.id.food_type_name));
        assertEquals("Offal", name(types, last + 1, R.id.food_type_name));
    }

    @Test
    public void tappingASortRowWithItsMenuOpenClosesTheMenu() {
        SousVidePresetActivity p = presets(page());
        p.findViewById(R.id.iv_setting_preset).performClick();
        p.findViewById(R.id.rl_preset_sort).performClick();
        SousVideSortActivity s = follow(p, SousVideSortActivity.class);
        // The row's HorizontalScrollView starts with its menu scrolled out of view.
        HorizontalScrollView row = laidOut(s.findViewById(R.id.sort_list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.hsc_sovider_sort_preset);
        // swipe the row to the left: its menu opens
        float y = row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The swipe goes down 40 px from the right edge, then 20 moves of 10 px left at 20 ms
        // apart, then up 200 px left of the start; a positive scrollX means the menu slid in.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() - 40, y, 0));
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, row.getWidth() - 40 - i * 10, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 420, MotionEvent.ACTION_UP, row.getWidth() - 240, y, 0));
        idle();
        assertTrue(row.getScrollX() > 0);
        // a tap on the row closes it
        now = SystemClock.uptimeMillis();
        // A short tap near the left edge: 80 ms long, with no move.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 40, y, 0));
        idle();
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void unitAndCalibration() {
        SousVideActivity a = page();
        a.findViewById(R.id.iv_sous_vide_setting).performClick();
        SousVideSetActivity s = follow(a, SousVideSetActivity.class);
        // In ℃ each add writes 1 to dp 110, shown as 0.1. Switching to ℉ writes false to dp 108
        // and zeroes the calibration, and a ℉ press then writes 10, shown as 1℉.
        s.findViewById(R.id.iv_temp_calibration_add).performClick();
        idle();
        assertEquals(1, dp("110"));
        assertEquals("0.1", text(s, R.id.tv_temp_calibration));
        s.findViewById(R.id.bbq_unit_switch).performClick();
        idle();
        assertEquals(false, dp("108"));
        assertEquals(0, dp("110"));
        s.findViewById(R.id.iv_temp_calibration_add).performClick();
        idle();
        assertEquals(10, dp("110"));
        assertEquals("1℉", text(s, R.id.tv_temp_calibration) + text(s, R.id.tv_temp_calibration_unit));
    }

    @Test
    public void alertsAreShownAndAcknowledged() {
        SousVideActivity a = page();
        // Dp 107 at 3 shows the no-water panel with the water temperature; its confirm hides the
        // panel at once, without idle, and shows the work panel.
        TuyaStandIn.reportDps(DEV, dps("107", 3));
        idle();
        assertTrue(shown(a, R.id.ll_sous_vide_no_water));
        assertEquals("25.0℃", text(a, R.id.tv_no_water_temp) + text(a, R.id.tv_no_water_unit));
        a.findViewById(R.id.tv_no_water_confirm).performClick();
        assertTrue(!shown(a, R.id.ll_sous_vide_no_water) && shown(a, R.id.ll_sous_vide_work));
        // Dp 107 at 5 shows the probe-error panel.
        TuyaStandIn.reportDps(DEV, dps("107", 5));
        idle();
        assertTrue(shown(a, R.id.ll_sous_vide_probe_error));
        a.findViewById(R.id.tv_probe_error_confirm).performClick();
        assertTrue(!shown(a, R.id.ll_sous_vide_probe_error));
        // With dp 107 back at 1, dp 102 complete and the cooker still on, the completed panel
        // shows; its confirm writes false to dp 101.
        TuyaStandIn.reportDps(DEV, dps("107", 1, "101", true, "102", "complete"));
        idle();
        assertTrue(shown(a, R.id.ll_sous_vide_complete));
        a.findViewById(R.id.tv_complete_confirm).performClick();
        idle();
        assertEquals(false, dp("101"));
    }
}
