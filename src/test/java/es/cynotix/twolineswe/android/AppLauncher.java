package es.cynotix.twolineswe.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import es.cynotix.twolines.android.core.activities.TwoLinesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The README's start command: opens the app through its manifest (TwoLinesWeApp, then the launcher
 * TwoLinesActivity) under Robolectric, with the config server stand-in on 127.0.0.1, and prints what
 * the main screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends TestHost {

    @Test
    public void start() throws Exception {
        HttpServer server = serveConfig(new File("stubs/config-server"));
        try {
            app();
            TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
            // the root check, the requirements and the config request answer on the main looper
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
            System.out.println("list: " + ((TextView) activity.findViewById(android.R.id.empty)).getText());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View view = shadowOf((AlertDialog) dialog).getView();
                System.out.println("dialog: " + shadowOf(dialog).getTitle()
                        + (view instanceof TextView ? " - " + ((TextView) view).getText() : ""));
            }
        } finally {
            server.stop(0);
        }
    }
}
