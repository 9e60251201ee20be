/*
 * Checks that startDeviceActivity picks a page class from a product id and passes the device id,
 * home id and online flag as extras. A LinkedHashMap pairs each id with its expected class in a
 * fixed order. Each call's Intent is then taken from the application's record of started
 * activities, one per call, so every assertion lines up with the id just used. Ids are matched
 * exactly, and an unknown id falls back to the generic page.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valbenia.smartpro.device.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.device.wifi.c929.activity.C929Activity;
import com.valbenia.smartpro.device.wifi.common.activity.CommonDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITH20RActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.IbsM1sActivity;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200Activity;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sActivity;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chActivity;
import com.valbenia.smartpro.device.wifi.itc306a.activity.ITC306Activity;
import com.valbenia.smartpro.device.wifi.itc306t.activity.ITC306tActivity;
import com.valbenia.smartpro.device.wifi.itc308.activity.ITC308Activity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void eachProductOpensItsPageAndOthersTheGenericOne() {
        // Several ids share a page, so the map holds one entry per id rather than one per class.
        Map<String, Class<?>> pages = new LinkedHashMap<>();
        pages.put("B0eP8qYAdpUo4yR9", ITC308Activity.class);
        pages.put("x6oarivkdgru1upf", BBQActivity.class);
        pages.put("4z76Qk33lP8y83Cc", C929Activity.class);
        pages.put("uhfbevmti9jwoymb", ITH20RActivity.class);
        pages.put("rr7zfyzr9o0escuq", ITH20RActivity.class);
        pages.put("s6xz314im2e1glep", SmokerActivity.class);
        for (String id : new String[]{"8nywkxzmyzs68k4t", "btap0qdv9pr0ndcd", "fsx7n1iydrbb0awa", "ngkd4qkexdvvebjp",
                "wynvjn0ztufzrd0p", "ghbew6xfr8tt3dfh"}) {
            pages.put(id, ITC306Activity.class);
        }
        pages.put("iPiqkMPG2lOUtpqB", SousVideActivity.class);
        pages.put("bgh5e3njvsvllkz8", IHC200Activity.class);
        pages.put("aaoptx9aarqxn0xp", IHC200Activity.class);
        pages.put("jchd9jabjcivi1nj", Ipb16sActivity.class);
        pages.put("l1q9zocs0maduga2", ITC306tActivity.class);
        pages.put("wraxjt9tyclarrhu", ITC306tActivity.class);
        pages.put("o1u2i06kq4tdu4ld", IbsM1sActivity.class);
        pages.put("0gyicdxymuf1syts", Ipt2chActivity.class);
        pages.put("b0ep8qyadpuo4yr9", CommonDeviceActivity.class);  // ids are case-sensitive
        pages.put("someNewProduct", CommonDeviceActivity.class);

        Activity caller = Robolectric.setupActivity(Activity.class);
        // Each getNextStartedActivity call removes the Intent it returns, so a missing or extra
        // start would shift every later check.
        for (Map.Entry<String, Class<?>> page : pages.entrySet()) {
            DeviceUtils.startDeviceActivity(caller, page.getKey(), "dev1", 7L, false);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The product id is the failure message, naming the id whose page was wrong.
            assertEquals(page.getKey(), page.getValue().getName(), started.getComponent().getClassName());
            assertEquals("dev1", started.getStringExtra("devId"));
            // Each default passed to a getter differs from the expected value, so a missing extra
            // fails instead of passing by chance: homeId would read 0 instead of 7, and isOnline
            // true instead of false.
            assertEquals(7L, started.getLongExtra("homeId", 0));
            assertEquals(false, started.getBooleanExtra("isOnline", true));
        }
        // the short form opens the page as online, in no home
        DeviceUtils.startDeviceActivity(caller, "x6oarivkdgru1upf", "dev2");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The defaults are again opposite: a missing isOnline would read false and a missing
        // homeId -1. So both extras are proven present, with true and 0.
        assertEquals(true, started.getBooleanExtra("isOnline", false));
        assertEquals(0L, started.getLongExtra("homeId", -1));
    }
}
