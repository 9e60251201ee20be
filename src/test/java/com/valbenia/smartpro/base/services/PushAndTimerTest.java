/*
 * Tests push-token upload and alarm notifications with a signed-in TuyaStandIn account and a local
 * StubServer, whose address is set as ApiClient.API_URL_SETTING before each case and cleared
 * after. Network results are awaited with idleUntil, which advances the main looper and sleeps
 * briefly so work off the main thread can finish; the server's state JSON shows which tokens
 * arrived. appInTheBackground makes the app look like a background process to ActivityManager
 * before alarms are sent.
 */
package com.valbenia.smartpro.base.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.retrofit.ApiClient;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndTimerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server = new StubServer();
    long homeId;

    @Before
    public void signedIn() throws Exception {
        TuyaStandIn.reset();
        server.start(0);
        System.setProperty(ApiClient.API_URL_SETTING, server.url());
        // addAccount returns the id of the account's home, kept for adding devices to it.
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
    }

    @After
    public void stop() {
        System.clearProperty(ApiClient.API_URL_SETTING);
        server.stop();
    }

    static void idleUntil(BooleanSupplier done) {
        // Up to 200 rounds of 100 ms looper time with a 10 ms real sleep each, 20 seconds
        // simulated and at least 2 seconds real, before the final assert fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's process runs in the background, no screen of it open. */
    void appInTheBackground() {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    JSONObject tokens() {
        // Parses the server's state JSON on each call, so every check sees the latest tokens; the
        // tokens object is keyed by token.
        return JSON.parseObject(server.state()).getJSONObject("tokens");
    }

    @Test
    public void aNewPushTokenIsSentForTheUser() {
        FcmIdService service = Robolectric.setupService(FcmIdService.class);
        service.onNewToken("token-1");
        idleUntil(() -> tokens().containsKey("token-1"));
        // The uploaded token must carry the signed-in user's uid under tuya_uid.
        assertEquals(TuyaHomeSdk.getUserInstance().getUser().getUid(),
                tokens().getJSONObject("token-1").getString("tuya_uid"));
        // with push switched off in the settings, a new token stays on the phone
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("push_switch", false).commit();
        service.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!tokens().containsKey("token-2"));
    }

    @Test
    public void twoDevicesTimerNotificationsEachOpenTheirOwnDevice() {
        appInTheBackground();
        for (String devId : new String[]{"grill", "smoker"}) {
            // Both alarms share title, product and number 1 and differ only in devId, so two
            // notifications with distinct taps show the second didn't replace the first.
            Intent alarm = new Intent("TIMER_ACTION").setPackage(app.getPackageName()).putExtra("content", "Done")
                    .putExtra("title", "Alarm").putExtra("devId", devId).putExtra("productId", "x6oarivkdgru1upf")
                    .putExtra("number", 1);
            app.sendBroadcast(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, shown.size());
        // Notifications are checked in posting order; each saved tap intent must carry its own
        // devId.
        assertEquals("grill", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("devId"));
        assertEquals("smoker", shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("devId"));
    }

    @Test
    public void aProbeTimerEndsInANotificationThatOpensTheDevice() {
        HashMap<String, Object> dps = new HashMap<>();
        dps.put("19", "f");
        dps.put("105", 0);
        dps.put("111", 0);
        dps.put("107", 7712);
        TuyaStandIn.addDevice(homeId, "grill", "x6oarivkdgru1upf", "Grill", dps, "[]");
        // Stores a clock time and content for grill's alarm number 2; the test expects the alarm
        // to clear the time entry.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("grill2clock_time", "12:30").putString("grill2clock_content", "Flip the ribs").commit();
        // the app is in the background when the alarm the device page set for probe 2 goes off
        appInTheBackground();
        Intent alarm = new Intent("TIMER_ACTION").setPackage(app.getPackageName()).putExtra("content", "Flip the ribs")
                .putExtra("title", "Alarm for BBQ").putExtra("devId", "grill").putExtra("productId", "x6oarivkdgru1upf")
                .putExtra("number", 2);
        try {
            PendingIntent.getBroadcast(app, 2, alarm, 0).send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Alarm for BBQ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Flip the ribs", notification.extras.getString(Notification.EXTRA_TEXT));
        // The fired alarm must remove the saved time for grill's alarm 2.
        assertNull(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("grill2clock_time", null));
        // its tap starts the app, which the splash screen hands to the home with the device
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The splash's hand-over is skipped: the home is built directly with the tap's productId
        // and devId, as the splash would pass them.
        ActivityController<WifiActivity> home = Robolectric.buildActivity(WifiActivity.class,
                new Intent(app, WifiActivity.class).putExtra("productId", tap.getStringExtra("productId"))
                        .putExtra("devId", tap.getStringExtra("devId"))).setup();
        // Polls until the next started activity is BBQActivity; peekNextStartedActivity leaves it
        // queued so the line below can take it and check its devId.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && BBQActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("grill", shadowOf(app).getNextStartedActivity().getStringExtra("devId"));
        home.pause().stop().destroy();
    }
}
