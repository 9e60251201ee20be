/*
 * Tests which alarm state WifiDataService posts on EventBus when devices of a TuyaStandIn home
 * report data points. A home with five devices is set up, a Listener is registered on the default
 * EventBus before the service is created, and each check reports dps, idles three seconds and
 * expects exactly one alarm event for that home and device. The service is destroyed and the
 * listener unregistered after each case.
 */
package com.valbenia.smartpro.base.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tuya.smart.home.sdk.TuyaStandIn;
import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.services.bean.WifiAlarmEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WifiDataServiceTest {
    public static class Listener {
        final List<WifiAlarmEvent> alarms = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            // Only event type 1 is collected and its message cast to WifiAlarmEvent; events of
            // other types are ignored rather than cast.
            if (event.getEventType() == 1) {
                alarms.add((WifiAlarmEvent) event.getMessage());
            }
        }
    }

    final Listener listener = new Listener();
    ServiceController<WifiDataService> service;
    long homeId;

    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Reads the arguments as key, value pairs: dps("105", 2) maps 105 to 2. Keys must be Strings,
     * an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, Object> dps(Object... pairs) {
        Map<String, Object> dps = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            dps.put((String) pairs[i], pairs[i + 1]);
        }
        return dps;
    }

    @Before
    public void watchAHome() {
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, "bbq", "x6oarivkdgru1upf", "Grill", dps("105", 0, "111", 0), "[]");
        TuyaStandIn.addDevice(homeId, "ith", "uhfbevmti9jwoymb", "Cellar", dps("102", 0, "126", true), "[]");
        TuyaStandIn.addDevice(homeId, "smoker", "s6xz314im2e1glep", "Smoker", dps("108", 0, "109", true), "[]");
        TuyaStandIn.addDevice(homeId, "itc", "B0eP8qYAdpUo4yR9", "Fridge", dps("12", 0), "[]");
        // The lamp's product has no alarm rule, so its reports must post nothing.
        TuyaStandIn.addDevice(homeId, "lamp", "unknownProduct1", "Lamp", dps("1", false), "[]");
        // Registered before the service starts so no event posted during start-up is missed; idle
        // then gives the service time to load the home.
        EventBus.getDefault().register(listener);
        service = Robolectric.buildService(WifiDataService.class).create();
        idle();
    }

    @After
    public void stop() {
        service.destroy();
        EventBus.getDefault().unregister(listener);
    }

    /** The alarm state the service posts for the device after it reports dps. */
    boolean alarmAfter(String devId, Map<String, Object> dps) {
        // Cleared first so only events caused by this report are counted.
        listener.alarms.clear();
        TuyaStandIn.reportDps(devId, dps);
        idle();
        // Exactly one event: a second posting, e.g. from a leftover service, fails here.
        assertEquals(1, listener.alarms.size());
        assertEquals(homeId, listener.alarms.get(0).getHomeId());
        assertEquals(devId, listener.alarms.get(0).getDevId());
        return listener.alarms.get(0).isAlarm();
    }

    @Test
    public void aThermometerAlarmReachesTheServiceAndIsPosted() {
        assertTrue(alarmAfter("bbq", dps("105", 2)));
        assertFalse(alarmAfter("bbq", dps("105", 0)));
        // a product without an alarm rule posts nothing
        listener.alarms.clear();
        TuyaStandIn.reportDps("lamp", dps("1", true));
        idle();
        assertTrue(listener.alarms.isEmpty());
    }

    @Test
    public void aServiceStoppedBeforeItsHomesLoadedHearsNothing() {
        // stopped at once, as the Wi-Fi home does when it opens, before the home list came back
        WifiDataService stopped = Robolectric.buildService(WifiDataService.class).get();
        // get() skips the controller's lifecycle, so onCreate and onDestroy are called directly
        // with nothing in between.
        stopped.onCreate();
        stopped.onDestroy();
        // Idling lets anything the stopped instance started finish, so if it still listened, a
        // second event would fail alarmAfter's single-event check below.
        idle();
        // only the running service posts the alarm
        assertTrue(alarmAfter("bbq", dps("105", 2)));
    }

    @Test
    public void alarmRulesOfTheSensorSmokerAndControllers() {
        // ITH sensors: an even fault code above 1 while dp 126 is true
        assertTrue(alarmAfter("ith", dps("102", 4)));
        // 3 is odd and 1 isn't above 1, so neither is an alarm even while 126 is true.
        assertFalse(alarmAfter("ith", dps("102", 3)));
        assertFalse(alarmAfter("ith", dps("102", 1)));
        assertFalse(alarmAfter("ith", dps("102", 4, "126", false)));
        // smoker: bit 2, 4, 8 or 128 of dp 108 while dp 109 is true; bit 16 alone is no alarm
        assertTrue(alarmAfter("smoker", dps("108", 130, "109", true)));
        // 16 sets no alarm bit, and in the next report bit 8 is set but dp 109 is false, so both
        // are no alarm; the true case above had 130, which is 128 + 2.
        assertFalse(alarmAfter("smoker", dps("108", 16)));
        assertFalse(alarmAfter("smoker", dps("108", 8, "109", false)));
        // controllers: any fault in dp 12
        assertTrue(alarmAfter("itc", dps("12", 128)));
        assertFalse(alarmAfter("itc", dps("12", 0)));
    }
}
