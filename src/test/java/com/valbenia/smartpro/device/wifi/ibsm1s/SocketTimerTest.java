/*
 * Drives the schedule and countdown screens of one socket channel through Robolectric and checks
 * what they leave in the Tuya timer manager. hub() runs before each test and registers a single
 * device, m1s. channel() builds the intent every screen opens with, carrying that id and channel
 * 3. After each click the tests call idle() so posted work and SDK callbacks finish. They then
 * read the stored timers back with timers(), under the task names ibsm1s3timing or
 * ibsm1s3countdown.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.CountDownActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.TimerSettingActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.TimingActivity;
import com.weigan.loopview.LoopView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Schedules and countdown of a socket channel of the IBS-M1S hub. */
@RunWith(RobolectricTestRunner.class)
public class SocketTimerTest {

    /**
     * Advances the main-looper clock by one second three times, three seconds in all. Each step
     * runs every task that falls due, including tasks posted by earlier steps, so callbacks and
     * delayed UI updates queued after a click have run before the next assertion.
     */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Asks the timer manager for the task's timers on device m1s and copies them into a local list
     * in onSuccess. idle() runs before returning so a callback queued on the main looper has
     * filled the list. onError does nothing, so an empty result means either no timers or a failed
     * lookup.
     */
    static List<Timer> timers(String task) {
        List<Timer> out = new ArrayList<>();
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask(task, "m1s", new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                out.addAll(timerTask.getTimerList());
            }

            @Override
            public void onError(String s, String s1) {
            }
        });
        idle();
        return out;
    }

    /**
     * The device id matches the one added in hub(), and channel number 3 matches the 3 inside the
     * task names read back below.
     */
    static Intent channel(Class<?> c) {
        return new Intent().setClassName("com.valbenia.smartpro", c.getName()).putExtra("devId", "m1s").putExtra("chNum", 3);
    }

    /**
     * Calls TuyaStandIn.reset() first, then adds the account and the m1s device to that account's
     * home with empty dps and an empty schema list. The home id returned by addAccount is what
     * attaches the device.
     */
    @Before
    public void hub() {
        TuyaStandIn.reset();
        long homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "m1s", "ibsm1sProduct", "Hub", new HashMap<>(), "[]");
    }

    /**
     * Takes one schedule through its whole life: created from the list screen, shown in the list,
     * switched from its row, reopened for editing and deleted.
     */
    @Test
    public void addEditAndDeleteASchedule() {
        ActivityController<TimingActivity> list = Robolectric.buildActivity(TimingActivity.class, channel(TimingActivity.class)).setup();
        idle();
        list.get().findViewById(R.id.timing_add).performClick();
        // Robolectric only records the started intent instead of launching the activity, so the
        // test builds TimerSettingActivity itself from that recorded intent.
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(TimerSettingActivity.class.getName(), add.getComponent().getClassName());

        TimerSettingActivity set = Robolectric.buildActivity(TimerSettingActivity.class, add).setup().get();
        idle();
        ((LoopView) set.findViewById(R.id.timer_set_minute)).setCurrentPosition(7);
        ((LoopView) set.findViewById(R.id.timer_set_second)).setCurrentPosition(5);
        ((CheckBox) set.findViewById(R.id.timer_set_spinner_mon)).setChecked(true);
        ((CheckBox) set.findViewById(R.id.timer_set_spinner_fri)).setChecked(true);
        ((RadioButton) set.findViewById(R.id.timer_set_status_on)).setChecked(true);
        // Minute position 7 and second position 5 give the stored time 07:05. With Monday and
        // Friday checked, the loops string is 0100010: the ones sit at positions 1 and 5, so
        // position 0 is Sunday.
        set.findViewById(R.id.timer_set_ok).performClick();
        idle();
        assertTrue(set.isFinishing());
        List<Timer> kept = timers("ibsm1s3timing");
        assertEquals(1, kept.size());
        assertEquals("07:05", kept.get(0).getTime());
        assertEquals("0100010", kept.get(0).getLoops());

        // The settings activity was built on its own and returned no result to the list, so
        // pausing and resuming the list is what lets it pick up the new timer.
        list.pause().resume();
        idle();
        RecyclerView rv = list.get().findViewById(R.id.timing_list);
        // RecyclerView creates no child rows until it is measured and laid out, so it gets an
        // exact 1080 by 1920 size before row 0 is read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getChildAt(0);
        assertEquals("07:05", ((TextView) row.findViewById(R.id.timingList_clockTime)).getText().toString());
        assertEquals("ON", ((TextView) row.findViewById(R.id.timingList_action)).getText().toString());
        // The row shows only the days present in the loops string: Monday visible, Sunday gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.monday_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.sunday_layout).getVisibility());

        // One click on the row's switch must leave the stored timer with isOpen false, read back
        // through a fresh timers() call.
        row.findViewById(R.id.timingList_switch).performClick();
        idle();
        assertFalse(timers("ibsm1s3timing").get(0).isOpen());

        // The row body opens the same settings activity for editing, filled from the stored timer,
        // so the repeat summary reads Mon, Fri and the Friday box starts checked.
        row.findViewById(R.id.timer_layout).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        TimerSettingActivity editing = Robolectric.buildActivity(TimerSettingActivity.class, edit).setup().get();
        idle();
        assertEquals("Mon, Fri", ((TextView) editing.findViewById(R.id.timer_set_repeat_notice)).getText().toString());
        assertTrue(((CheckBox) editing.findViewById(R.id.timer_set_spinner_fri)).isChecked());
        // Delete on the edit screen removes the only timer, so the task's list comes back empty.
        editing.findViewById(R.id.text_timer_delete).performClick();
        idle();
        assertTrue(timers("ibsm1s3timing").isEmpty());
    }

    /**
     * Sets hour position 1, minute position 30 and the off action, starts the countdown, then
     * cancels it.
     */
    @Test
    public void countdownStartsAndCancels() {
        Activity a = Robolectric.buildActivity(CountDownActivity.class, channel(CountDownActivity.class)).setup().get();
        idle();
        ((LoopView) a.findViewById(R.id.count_down_hour)).setCurrentPosition(1);
        ((LoopView) a.findViewById(R.id.count_down_minute)).setCurrentPosition(30);
        ((RadioButton) a.findViewById(R.id.count_down_rb_off)).setChecked(true);
        // Starting stores exactly one timer under the countdown task whose value text holds the
        // quoted string "102". It also shows the progress image and relabels the button with
        // normal_suspend.
        a.findViewById(R.id.count_down_switch).performClick();
        idle();
        List<Timer> kept = timers("ibsm1s3countdown");
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getValue().contains("\"102\""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_count_down_progress).getVisibility());
        assertEquals(a.getString(R.string.normal_suspend), ((TextView) a.findViewById(R.id.count_down_switch_tv)).getText().toString());

        // Cancel deletes the stored countdown and returns the screen to its picker group with the
        // hour wheel back at item 0.
        a.findViewById(R.id.count_down_cancel).performClick();
        idle();
        assertTrue(timers("ibsm1s3countdown").isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.count_down_LoopGroup).getVisibility());
        assertEquals(0, ((LoopView) a.findViewById(R.id.count_down_hour)).getSelectedItem());
    }

    /**
     * A second start on the same screen after a cancel must work again, and it must leave one
     * stored countdown, not two.
     */
    @Test
    public void countdownStartsAgainAfterCancel() {
        Activity a = Robolectric.buildActivity(CountDownActivity.class, channel(CountDownActivity.class)).setup().get();
        idle();
        ((LoopView) a.findViewById(R.id.count_down_minute)).setCurrentPosition(30);
        a.findViewById(R.id.count_down_switch).performClick();
        idle();
        a.findViewById(R.id.count_down_cancel).performClick();
        idle();
        ((LoopView) a.findViewById(R.id.count_down_minute)).setCurrentPosition(45);
        a.findViewById(R.id.count_down_switch).performClick();
        idle();
        assertEquals(1, timers("ibsm1s3countdown").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_count_down_progress).getVisibility());
    }
}
