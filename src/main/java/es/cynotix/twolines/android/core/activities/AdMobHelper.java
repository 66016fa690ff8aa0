package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;

/**
 * Adds an AdMob banner to the activity's ad frame when an AdMob id is configured.
 */
public class AdMobHelper {

    private Activity activity;

    private AssetManager assetManager;

    public AdMobHelper(Activity activity) {
        this.activity = activity;
        assetManager = AssetManager.getInstance(activity);
        addAdView();
    }

    /**
     * The layout must contain a FrameLayout with id adFrame, or construction throws. No banner is
     * added when the id resource is 0 or its string is empty.
     */
    private void addAdView() {
        FrameLayout adsLayout = (FrameLayout) activity.findViewById(R.id.adFrame);
        if (adsLayout == null) {
            throw new IllegalStateException("This activity requires a FrameLayout with R.id.adFrame as ID");
        }
        if (assetManager.getAdMobIdRes() != 0) {
            String adMobId = activity.getString(assetManager.getAdMobIdRes());
            if (!TextUtils.isEmpty(adMobId)) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adMobId);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adsLayout.addView(adView);
            }
        }
    }
}
