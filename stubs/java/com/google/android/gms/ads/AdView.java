/*
 * Stand-in for Google Mobile Ads' AdView, an ad service that isn't rebuilt here: a plain banner view
 * that can be added to a layout; loading an ad only writes it to the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdMob", "loadAd " + adUnitId + " " + adSize);
    }
}
