/*
 * Holds a static, ordered list of live activities. Creation appends to it, destruction removes
 * from it, finishAll closes every entry and empties it, and getTopActivity reads it from the
 * newest end.
 */
package com.caldatec.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are alive (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), so logout and exit can finish them all at once.
 */
public class ActivityController {

    /**
     * The list keeps a reference to each activity until removeActivity is called for it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // The contains check stops an activity that is added twice from appearing twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every registered screen; a copy is walked because onDestroy removes entries. */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing here empties the list even before the finished screens reach onDestroy.
        activities.clear();
    }

    /** The most recently created screen that is neither finishing nor destroyed, or null. */
    public static Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
