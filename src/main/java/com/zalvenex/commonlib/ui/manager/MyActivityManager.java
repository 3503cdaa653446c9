package com.zalvenex.commonlib.ui.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Remembers every activity that registers itself, so that all of them can be closed at once
 * (exit, logout). Held weakly: a closed activity is simply gone from the list.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null)
            instance = new MyActivityManager();
        return instance;
    }

    public void pushOneActivity(Activity a) {
        activities.add(new WeakReference<Activity>(a));
    }

    public void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing())
                a.finish();
        }
        activities.clear();
    }
}
