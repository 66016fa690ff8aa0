/*
 * Stand-in for Google Analytics v2's EasyTracker, an analytics service that isn't rebuilt here:
 * screen starts and stops are written to the log under the tag "Analytics".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.i("Analytics", "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i("Analytics", "activityStop " + activity.getClass().getSimpleName());
    }
}
