/*
 * Stand-in for Millennial Media's MMSDK (see MMAdView in stubs/): hands out the view id of the banner.
 */
package com.millennialmedia.android;

import android.view.View;

public final class MMSDK {

    private static final int DEFAULT_AD_ID = View.generateViewId();

    private MMSDK() {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
