package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;

/**
 * Adds an InMobi banner sized to the largest slot that fits the screen, using the same adFrame
 * rule as the other ad helpers. Nothing is added when the id resource is 0.
 */
public class InMobiHelper {

    private Activity activity;

    private AssetManager assetManager;

    public InMobiHelper(Activity activity) {
        this.activity = activity;
        assetManager = AssetManager.getInstance(activity);
        addAdView();
    }

    private void addAdView() {
        FrameLayout adsLayout = (FrameLayout) activity.findViewById(R.id.adFrame);
        if (adsLayout == null) {
            throw new IllegalStateException("This activity requires a FrameLayout with R.id.adFrame as ID");
        }
        if (assetManager.getInMobiIdRes() != 0) {
            String inMobiId = activity.getString(assetManager.getInMobiIdRes());
            InMobi.initialize(activity,
                    inMobiId);
            IMBanner imbanner = getOptimalIMBannerSlotSize(inMobiId);
            adsLayout.addView(imbanner);
            // The banner is put in the layout before it starts loading.
            imbanner.loadBanner();
        }
    }

    private IMBanner getOptimalIMBannerSlotSize(String inMobiId) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        double density = displayMetrics.density;
        double screenWidth = displayMetrics.widthPixels;
        double screenHeight = displayMetrics.heightPixels;

        // banner slot size, width and height in dp, largest first
        int[][] bannerSlots = { { 11, 728, 90 },
                { 12, 468, 60 },
                { 15, 320, 50 }
        };
        for (int i = 0; i < bannerSlots.length; i++) {
            // Both dimensions are compared in pixels after scaling by density. At density 2.0, the
            // 468 by 60 slot needs 936 by 120 pixels.
            if (bannerSlots[i][1] * density <= screenWidth && bannerSlots[i][2] * density <= screenHeight) {
                IMBanner imBanner = new IMBanner(activity,
                        inMobiId,
                        bannerSlots[i][0]);
                // Adding 0.5 before the cast rounds to the nearest pixel. At density 0.75, 50 dp
                // gives 37.5 plus 0.5, so 38.
                int width = (int) (bannerSlots[i][1] * density + 0.5);
                int height = (int) (bannerSlots[i][2] * density + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                        height);
                imBanner.setLayoutParams(params);
                return imBanner;
            }
        }

        // if none fits, show this banner type anyway
        IMBanner imBanner = new IMBanner(activity,
                inMobiId,
                15);
        int width = (int) (320 * density + 0.5);
        int height = (int) (50 * density + 0.5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                height);
        imBanner.setLayoutParams(params);
        return imBanner;
    }

}
