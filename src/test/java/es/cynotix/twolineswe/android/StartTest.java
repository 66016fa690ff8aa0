/*
 * Checks the start-up wiring. The application is this package's app class, and it hands out data,
 * backup, request and asset services through getSystemService, keyed by each class's SERVICE name.
 * The asset manager answers with this package's resource ids. Starting the main activity must then
 * add the backups fragment, fill the ad frame with three banners in a fixed order, and log an
 * analytics start event.
 */
package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.millennialmedia.android.MMAdView;

import es.cynotix.twolines.android.core.activities.BackupsFragment;
import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.backup.BroadcastBackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.robospice.CoreSpiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestHost {

    @Test
    public void startHandsOutServicesAndShowsListWithAds() throws Exception {
        Application app = TestHost.app();
        assertTrue(app instanceof TwoLinesWeApp);
        assertTrue(app.getSystemService(DataProvider.SERVICE) instanceof DataProvider);
        assertTrue(app.getSystemService(BackupManager.SERVICE) instanceof BroadcastBackupManager);
        assertTrue(app.getSystemService(CoreSpiceManager.SERVICE) instanceof CoreSpiceManager);
        AssetManager assets = (AssetManager) app.getSystemService(AssetManager.SERVICE);
        // Both ids come from this package's R, not from the core library's.
        assertEquals(R.string.host_app_name, assets.getHostAppNameRes());
        assertEquals(R.id.widget_text, assets.getWidgetTextViewId());

        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BackupsFragment.TAG).isAdded());
        ViewGroup adFrame = (ViewGroup) activity.findViewById(es.cynotix.twolines.android.core.R.id.adFrame);
        // Exactly three children, checked by position, so adding a banner or changing the order
        // breaks this test.
        assertEquals(3, adFrame.getChildCount());
        assertTrue(adFrame.getChildAt(0) instanceof AdView);
        assertTrue(adFrame.getChildAt(1) instanceof MMAdView);
        assertTrue(adFrame.getChildAt(2) instanceof IMBanner);
        assertSame(app, activity.getApplication());
        // The analytics start is seen only through log output under the "Analytics" tag, so the
        // message must match exactly.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("activityStart TwoLinesActivity")));
    }
}
