package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The remote config check.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends TestHost {

    static String message(AlertDialog dialog) {
        return ((TextView) shadowOf(dialog).getView()).getText().toString();
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpgrade() throws Exception {
        HttpServer server = serveConfig(new File("stubs/config-server"));
        try {
            install(app(), HOST_PACKAGE, true);
            TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version of Two Lines for WeChat", shadowOf(dialog).getTitle().toString());
            assertEquals("A new version of Two Lines for WeChat is out. Upgrade now?", message(dialog));
            assertTrue(shadowOf(dialog).isCancelable());
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            Intent upgrade = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=es.cynotix.twolineswe.android",
                    upgrade.getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void forcedUpgradeHasNoWayOutAndSameVersionShowsNothing() throws Exception {
        install(app(), HOST_PACKAGE, true);
        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        Gson gson = new Gson();

        activity.onValidConfig(gson.fromJson("{\"version\":\"1.0\",\"force\":true,\"url\":\"https://x.example\"}",
                Config.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onValidConfig(gson.fromJson("{\"version\":\"0.9\",\"force\":true,\"url\":\"https://x.example\"}",
                Config.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version of Two Lines for WeChat no longer works: please upgrade it.", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
