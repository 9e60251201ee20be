package com.valbenia.smartpro.device.wifi.c929;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.home.wifi.WifiHomeTest;
import com.weigan.loopview.LoopView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the controller pages' tests share: a signed-in owner with one device, the pages, dialogs and history. */
public final class ControllerKit {
    public static final String DEV = "dev-ctl";

    private ControllerKit() {
    }

    /** The device in the owner's home, loaded as the home tab loads it before a device page opens. */
    public static long ownerWith(String productId, String name, Map<String, Object> dps, String schema) {
        TuyaStandIn.reset();
        long homeId = TuyaStandIn.addAccount("1", "owner@example.com", "secret1", true);
        TuyaStandIn.addDevice(homeId, DEV, productId, name, dps, schema);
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
        return homeId;
    }

    /** dps from pairs: "101", "C", "104", 253, ... */
    public static Map<String, Object> dps(Object... pairs) {
        Map<String, Object> dps = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            dps.put((String) pairs[i], pairs[i + 1]);
        }
        return dps;
    }

    public static Object dp(String id) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps().get(id);
    }

    /** Another phone renames the device, then removes it from the home. */
    public static void renamedThenRemovedElsewhere(String name) {
        ITuyaDevice otherPhone = TuyaHomeSdk.newDeviceInstance(DEV);
        otherPhone.renameDevice(name, WifiHomeTest.OK);
        otherPhone.removeDevice(WifiHomeTest.OK);
        idle();
    }

    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Idles the main looper until the condition holds (an HTTP answer arrives on another thread), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        idle();
        return activity;
    }

    /** The page the activity started last, opened with the intent it sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertNotNull(sent);
        if (!type.getName().equals(sent.getComponent().getClassName())) {
            throw new AssertionError("started " + sent.getComponent().getClassName());
        }
        return start(type, sent);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text (the android:onClick buttons: Back, More, Share, Save). */
    public static void tap(Activity a, String label) {
        View found = withText(a.getWindow().getDecorView(), label);
        assertNotNull(label, found);
        found.performClick();
        idle();
    }

    private static View withText(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger taps the view: it reaches the view's listener only while the view takes clicks. */
    public static void press(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Turns a dialog's wheel to an item as a user does: a tap next to the middle row moves it there and tells the page. */
    public static void turn(int wheelId, int index) {
        LoopView wheel = dialog().findViewById(wheelId);
        idle();
        int from = index > 0 ? index - 1 : index + 1;
        wheel.setCurrentPosition(from);
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, wheel.getResources().getDisplayMetrics());
        float y = wheel.getHeight() / 2f + (index - from) * row;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        assertEquals(index, wheel.getSelectedItem());
    }

    /** A schema with these value dps (JSON objects) and the other writable dps by id. */
    public static String schema(String values, String... others) {
        StringBuilder json = new StringBuilder("[").append(values);
        for (String id : others) {
            json.append(",{\"id\":\"").append(id).append("\",\"name\":\"dp").append(id).append("\",\"property\":{\"type\":\"string\"}}");
        }
        return json.append(']').toString();
    }

    /** A value dp in tenths whose lowest is kept in ℃ and highest in ℉, as these controllers' schemas are. */
    public static String tenths(String id, int min, int max) {
        return "{\"id\":\"" + id + "\",\"name\":\"dp" + id + "\",\"property\":{\"type\":\"value\",\"min\":" + min
                + ",\"max\":" + max + ",\"scale\":1}}";
    }

    public static void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** A moment of today (days 0) or an earlier day (days -1, ...) in the phone's time zone. */
    public static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The vendor's history server with these points of one dp: time, value, time, value, ... */
    public static StubServer history(String dpId, long... points) throws Exception {
        StringBuilder json = new StringBuilder("{\"history\":[");
        for (int i = 0; i < points.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"dev_id\":\"").append(DEV).append("\",\"dp_id\":").append(dpId)
                    .append(",\"dp_value\":").append(points[i + 1]).append(",\"dateline\":").append(points[i]).append('}');
        }
        StubServer server = new StubServer();
        server.load(json.append("]}").toString());
        server.start(0);
        System.setProperty("smartpro.api.url", server.url());
        return server;
    }

    /**
     * The trend job from a device page: its trend row opens the 7-day chart with history from the
     * vendor server (one earlier day and today), the earlier day opens on its own chart and is
     * exported twice. Returns the second CSV, which must hold that export alone.
     */
    public static String trendJob(Activity page, int trendRow, Class<? extends Activity> trendPage,
                                  Class<? extends Activity> dayPage, String dpId, long... points) throws Exception {
        StubServer server = history(dpId, points);
        try {
            Activity trend = trend(page, trendRow, trendPage);
            ListView days = trend.findViewById(R.id.history_date_list);
            assertEquals(View.VISIBLE, trend.findViewById(R.id.chartview).getVisibility());
            assertEquals(1, days.getAdapter().getCount());
            View row = days.getAdapter().getView(0, null, days);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(at(-1, 0, 0)),
                    ((TextView) row.findViewById(R.id.tv_history_date)).getText().toString());
            days.performItemClick(row, 0, 0);
            Activity day = follow(trend, dayPage);
            assertEquals(View.VISIBLE, day.findViewById(R.id.chartview).getVisibility());
            exportCsv(day);
            return exportCsv(day);
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    /** The 7-day trend page, opened from the device page's trend row, once its list of days has come. */
    public static <T extends Activity> T trend(Activity page, int trendRow, Class<T> trendPage) throws InterruptedException {
        page.findViewById(trendRow).performClick();
        T trend = follow(page, trendPage);
        ListView days = trend.findViewById(R.id.history_date_list);
        waitFor(() -> days.getAdapter().getCount() > 0);
        return trend;
    }

    /**
     * A trend chart (natively drawn) of a lone 75 at 00:00 and a lone 25 at 00:30 from a map that
     * gives 00:30 first. Whether the left dot is drawn above the right one.
     */
    public static boolean leftDotAbove(View chart) throws Exception {
        Map<String, Double> value = new LinkedHashMap<>();
        value.put("00:30", 25.0);
        value.put("00:00", 75.0);
        chart.layout(0, 0, 400, 300);
        chart.getClass().getMethod("setValue", List.class, List.class, Map.class, String.class).invoke(chart,
                Arrays.asList("00:00", "00:15", "00:30", "00:45"), Arrays.asList(0, 25, 50, 75, 100), value, "℃");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(picture));
        int left = -1, right = -1;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                if (picture.getPixel(x, y) == 0xffed780e) {
                    left = left < 0 ? y : left;
                    right = y;
                }
            }
        }
        return left >= 0 && left < right;
    }

    /**
     * Shares the page's history as a file: storage granted, a share target present, "share" then the
     * file row of the sheet. Returns the CSV the page wrote.
     */
    public static String exportCsv(Activity page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail.example";
        target.activityInfo.name = "mail.example.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), target);
        // the provider keeps its folders from the first test of the run; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        tap(page, "Share");
        click(R.id.share_graph_file_layout);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        File newest = null;
        for (File f : page.getExternalFilesDir("csvFiles").listFiles()) {
            newest = newest == null || f.lastModified() > newest.lastModified() ? f : newest;
        }
        byte[] bytes = Files.readAllBytes(newest.toPath());
        return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
    }
}
