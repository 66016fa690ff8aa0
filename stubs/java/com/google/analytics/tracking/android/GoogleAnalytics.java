/*
 * Stand-in for Google Analytics v2's GoogleAnalytics (see EasyTracker in stubs/): its debug flag.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private boolean debug;

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
