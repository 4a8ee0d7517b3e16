package com.talnelin.dispatcher.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in start order; BaseActivity pushes in onCreate and pops in
 * onDestroy, so the last one is the current screen.
 */
public class BaseAppHelper {

    private static final BaseAppHelper INSTANCE = new BaseAppHelper();
    private static final List<Activity> activities = new ArrayList<>();

    public static BaseAppHelper Instance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The current activity, or null when none is alive. */
    public static Activity getActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
