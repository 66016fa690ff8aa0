/*
 * Stand-in for the InMobi SDK's entry point, an ad service that isn't rebuilt here: initializing it
 * only writes to the log.
 */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
        Log.i("InMobi", "initialize " + appId);
    }
}
