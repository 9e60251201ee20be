package com.valbenia.smartpro.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's own record of its open screens, oldest first. BaseActivity adds each screen as it is
 * created; finished screens are dropped from the record as it is used.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getAppManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        removeFinished();
        activities.add(activity);
    }

    /**
     * Finishes every open screen that is not of the given class, e.g. everything but the home
     * screen after login.
     */
    public void finishAllActivityExcept(Class<?> cls) {
        removeFinished();
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * Finishes screens from the newest down until one of the given class is on top; that one
     * stays open. If none is open, every screen is finished.
     */
    public void finishUntilActivity(Class<?> cls) {
        removeFinished();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                break;
            }
            activity.finish();
            activities.remove(i);
        }
    }

    private void removeFinished() {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }
}
