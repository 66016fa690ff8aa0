/*
 * Stand-in for Millennial Media's MMAdView, an ad service that isn't rebuilt here: a plain banner view
 * that can be added to a layout; getting an ad only writes it to the log.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MMAdView extends View {

    private String apid;
    private int width;
    private int height;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void getAd() {
        Log.i("MillennialMedia", "getAd " + apid + " " + width + "x" + height);
    }
}
