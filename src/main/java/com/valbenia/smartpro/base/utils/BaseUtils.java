package com.valbenia.smartpro.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.valbenia.smartpro.SmartApplication;

import java.lang.reflect.Field;

/**
 * Window helpers for BaseActivity, the toast for account errors, and the guards that drop a
 * second screen start made right after the first one from the same screen (a double tap).
 */
public class BaseUtils {
    /**
     * Two starts from one screen closer together than this count as one double tap.
     */
    private static final long MIN_START_INTERVAL_MS = 500;
    private static long lastActivityStart;
    private static long lastFragmentStart;
    private static Class<?> lastActivityStarter;
    private static Class<?> lastFragmentStarter;
    /**
     * The application the two times above belong to; a new one starts with no earlier start.
     */
    private static Context startsOwner;

    private static void forgetStartsOfEarlierApplication() {
        Context application = SmartApplication.getAppContext();
        if (application != startsOwner) {
            startsOwner = application;
            lastActivityStart = 0;
            lastFragmentStart = 0;
        }
    }

    /**
     * True when the previous start through startActivityForResult(Intent, int) came from the same
     * screen less than MIN_START_INTERVAL_MS ago. Each call that is let through becomes the new
     * reference.
     */
    public static boolean isActivityFastDoubleClick(Object screen) {
        forgetStartsOfEarlierApplication();
        long now = SystemClock.uptimeMillis();
        if (lastActivityStart != 0 && screen.getClass() == lastActivityStarter && now - lastActivityStart < MIN_START_INTERVAL_MS) {
            return true;
        }
        lastActivityStart = now;
        lastActivityStarter = screen.getClass();
        return false;
    }

    /**
     * The same guard for startActivityForResult(Intent, int, Bundle), which every start reaches
     * (fragments' starts directly). It keeps its own time, because a start through the
     * two-argument form passes both guards.
     */
    public static boolean isFragmentFastDoubleClick(Object screen) {
        forgetStartsOfEarlierApplication();
        long now = SystemClock.uptimeMillis();
        if (lastFragmentStart != 0 && screen.getClass() == lastFragmentStarter && now - lastFragmentStart < MIN_START_INTERVAL_MS) {
            return true;
        }
        lastFragmentStart = now;
        lastFragmentStarter = screen.getClass();
        return false;
    }

    /**
     * Shows the account service's error message, or its code when the message is empty.
     */
    public static void loginToastMakeText(Activity activity, String code, String error) {
        String text = TextUtils.isEmpty(error) ? code : error;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the screen draw under a translucent status bar.
     */
    public static void steepStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * True when the activity's theme makes its window translucent or floating. Android 8.0 throws
     * when such an activity asks for a fixed orientation.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        // attribute ids in ascending order, as obtainStyledAttributes expects
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean result = array.getBoolean(0, false) || array.getBoolean(1, false);
        array.recycle();
        return result;
    }

    /**
     * Clears the orientation stored in the activity's info, so Android 8.0 does not reject a
     * translucent or floating activity.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
