/*
 * Stand-in for Google Analytics v2's Tracker (see EasyTracker in stubs/): events are written to the
 * log under the tag "Analytics".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Analytics", "sendEvent " + category + "/" + action + "/" + label + "/" + value);
    }
}
