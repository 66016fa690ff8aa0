package es.cynotix.twolines.android.core;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Process-wide singleton around the analytics tracker. Every getInstance call points both this
 * object and EasyTracker at the context just passed in.
 */
public final class Instrumentation {

    private static Instrumentation instance;

    private Context context;

    private Instrumentation(Context context) {
        GoogleAnalytics.getInstance(context).setDebug(TwoLinesCoreApp.debug);
        this.context = context;
    }

    public static Instrumentation getInstance(Context context) {
        if (instance == null) {
            instance = new Instrumentation(context);
        }
        // This runs on every call, not only the first, so sendEvent resolves strings through the
        // most recent caller's context.
        instance.setContext(context);

        EasyTracker.getInstance().setContext(context);

        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void activityStart(Activity activity) {
        EasyTracker.getInstance().activityStart(activity);
    }

    public void activityStop(Activity activity) {
        EasyTracker.getInstance().activityStop(activity);
    }

    public void sendEvent(int categoryRes,
                          int actionRes) {
        sendEvent(categoryRes,
                actionRes,
                null,
                null);
    }

    public void sendEvent(int categoryRes,
                          int actionRes,
                          String label) {
        sendEvent(categoryRes,
                actionRes,
                label,
                null);
    }

    public void sendEvent(int categoryRes,
                          int actionRes,
                          String label,
                          Long value) {
        // categoryRes and actionRes are string resource ids resolved through the stored context.
        // label and value may be null.
        EasyTracker.getTracker().sendEvent(context.getString(categoryRes),
                context.getString(actionRes),
                label,
                value);
    }

}
