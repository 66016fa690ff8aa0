/*
 * Stand-in for InMobi's IMBanner, an ad service that isn't rebuilt here: a plain banner view that can
 * be added to a layout; loading a banner only writes it to the log.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class IMBanner extends View {

    private final String appId;
    private final int slotSize;

    public IMBanner(Activity activity, String appId, int slotSize) {
        super(activity);
        this.appId = appId;
        this.slotSize = slotSize;
    }

    public void loadBanner() {
        Log.i("InMobi", "loadBanner " + appId + " slot " + slotSize);
    }
}
