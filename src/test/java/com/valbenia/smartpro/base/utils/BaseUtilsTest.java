/*
 * Checks the guard that drops an activity start coming too soon after the last accepted one. It
 * covers plain starts and starts for a result alike. Time is moved with Robolectric's system clock
 * shadow, so no real waiting happens.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valbenia.smartpro.base.activity.BaseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    /**
     * Builds an explicit Intent that Robolectric records without launching, so n only tells the
     * recorded starts apart.
     */
    private Intent screen(int n) {
        return new Intent().setClassName("com.valbenia.smartpro", "Screen" + n);
    }

    @Test
    public void aStartRightAfterAnotherIsDropped() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.startActivity(screen(1));
        activity.startActivity(screen(2));   // a double tap 0 ms later
        assertEquals("Screen1", shadow.getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call removes the Intent it returns, so null here means the
        // second start was never recorded.
        assertNull(shadow.getNextStartedActivity());

        // The 400 ms start is dropped, yet the 600 ms start goes through only 200 ms after it. So
        // dropped attempts do not restart the window, and the window ends somewhere between 400
        // and 600 ms after the accepted start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        activity.startActivityForResult(screen(3), 7);
        assertNull(shadow.getNextStartedActivity());

        ShadowSystemClock.advanceBy(Duration.ofMillis(200));   // 600 ms after the first start
        activity.startActivityForResult(screen(4), 7);
        assertEquals("Screen4", shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
