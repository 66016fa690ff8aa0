package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;

/**
 * Adds a Millennial Media ad banner to the activity's ad frame when a
 * Millennial Media id is configured.
 */
public class MillennialMediaHelper {

    private static final int BANNER_AD_WIDTH = 320;

    private static final int BANNER_AD_HEIGHT = 50;

    private static final int MED_BANNER_WIDTH = 480;

    private static final int MED_BANNER_HEIGHT = 60;

    private static final int IAB_LEADERBOARD_WIDTH = 728;

    private static final int IAB_LEADERBOARD_HEIGHT = 90;

    private AssetManager assetManager;

    /**
     * Starts at the 320 by 50 banner and is widened only when a larger size fits.
     */
    private int placementWidth = BANNER_AD_WIDTH;

    private int placementHeight = BANNER_AD_HEIGHT;

    private Activity activity;

    public MillennialMediaHelper(Activity activity) {
        this.activity = activity;
        assetManager = AssetManager.getInstance(activity);
        addAdView();
    }

    private void addAdView() {
        FrameLayout adsLayout = (FrameLayout) activity.findViewById(R.id.adFrame);
        if (adsLayout == null) {
            throw new IllegalStateException("This activity requires a FrameLayout with R.id.adFrame as ID");
        }
        if (assetManager.getMillenialMediaIdRes() != 0) {
            // The ad view is built on the application context, not the activity.
            MMAdView adView = new MMAdView(activity.getApplicationContext());
            String millennialMediaId = activity.getString(assetManager.getMillenialMediaIdRes());
            // When the id string is empty, the view created above is not added anywhere.
            if (!TextUtils.isEmpty(millennialMediaId)) {
                adView.setApid(millennialMediaId);
                MMRequest request = new MMRequest();
                adView.setMMRequest(request);
                adView.setId(MMSDK.getDefaultAdId());
                // Tries the widest size first, checking width only, never height. At density 2.0,
                // the 728 dp leaderboard needs 1456 pixels of screen width.
                if (canFit(IAB_LEADERBOARD_WIDTH)) {
                    placementWidth = IAB_LEADERBOARD_WIDTH;
                    placementHeight = IAB_LEADERBOARD_HEIGHT;
                } else if (canFit(MED_BANNER_WIDTH)) {
                    placementWidth = MED_BANNER_WIDTH;
                    placementHeight = MED_BANNER_HEIGHT;
                }
                // The SDK gets the size in dp, while the layout params below take pixels.
                adView.setWidth(placementWidth);
                adView.setHeight(placementHeight);
                // The cast truncates. At density 1.33, 50 dp is 66.5 pixels and becomes 66.
                int pixelsWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        placementWidth,
                        activity.getResources().getDisplayMetrics()));
                int pixelsHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        placementHeight,
                        activity.getResources().getDisplayMetrics()));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelsWidth,
                        pixelsHeight);
                adView.setLayoutParams(params);
                adsLayout.addView(adView);
                // The ad is requested only after the view is in the layout.
                adView.getAd();
            }
        }
    }

    /**
     * Converts the ad width from density independent pixels (DP/DIP) to
     * pixel units and checks whether it fits in the screen width, regardless
     * of the pixel density of the Android device.
     */
    protected boolean canFit(int adWidth) {
        // Truncation here can shrink the needed width by under a pixel at fractional densities.
        int adWidthPx = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adWidth,
                activity.getResources().getDisplayMetrics()));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
    }
}
