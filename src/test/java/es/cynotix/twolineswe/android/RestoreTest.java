/*
 * Checks the first-run offer to move an earlier package's saved lines, preferences and database
 * into this package. restoreDialog installs the host as launchable and the earlier package as not
 * launchable, and writes a backup, a preferences file and a database into the earlier package's
 * data folder. It then starts the main activity and waits for the non-cancelable question, and
 * each test answers it. Both tests then wait for the no-line message, which shows that startup has
 * gone on, before checking the files. The @After step wipes both data folders, which are real
 * folders on the machine running the tests.
 */
package es.cynotix.twolineswe.android;

import static es.cynotix.twolineswe.android.SaveCurrentUserTest.emptyText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Process;

import es.cynotix.twolines.android.core.activities.TwoLinesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * On the first run, the previous package's data can be moved over.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends TestHost {

    static final String PREVIOUS = "es.cynotix.twolineswe";
    /**
     * Absolute paths like a device's, but they are created on the local disk, so
     * deletePackagesData must remove them after every test.
     */
    static final File PREVIOUS_DATA = new File("/data/data/" + PREVIOUS);
    static final File CURRENT_DATA = new File("/data/data/es.cynotix.twolineswe.android");
    /**
     * Both tests wait on this text, because no host sign-in is written here, so startup ends on
     * the no-line state once the dialog is handled.
     */
    static final String NO_LINE = "No new line is set up in WeChat: open it and sign in first";

    private Application app;
    private File previousBackup;

    @After
    public void deletePackagesData() {
        delete(PREVIOUS_DATA);
        delete(CURRENT_DATA);
    }

    /** The previous package installed, with a backup, preferences and a database. */
    TwoLinesActivity restoreDialog() throws Exception {
        app = app();
        install(app, HOST_PACKAGE, true);
        install(app, PREVIOUS, false);
        // The files dir's parent is the app's data folder and its grandparent is the folder
        // holding every package, so this resolves to files/1.tar inside the earlier package's
        // folder.
        previousBackup = new File(app.getFilesDir().getParentFile().getParentFile(), PREVIOUS + "/files/1.tar");
        write(previousBackup, "backup of line 1");
        write(new File(PREVIOUS_DATA, "shared_prefs/" + PREVIOUS + "_preferences.xml"), "<map />");
        write(new File(PREVIOUS_DATA, "databases/2lines"), "database");
        // Created empty, so only the move can put the preferences and database into them;
        // noGoesOnWithoutMoving checks that the database stays absent.
        new File(CURRENT_DATA, "shared_prefs").mkdirs();
        new File(CURRENT_DATA, "databases").mkdirs();

        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        // The dialog appears asynchronously, so the main looper is run until one exists.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Two Lines (old WeChat edition) is installed. Move the lines saved by "
                + "Two Lines (old WeChat edition) to this app?", ConfigTest.message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        return activity;
    }

    @Test
    public void yesMovesThePreviousDataAndGoesOn() throws Exception {
        TwoLinesActivity activity = restoreDialog();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> NO_LINE.equals(emptyText(activity)));

        assertEquals("backup of line 1", new String(Files.readAllBytes(new File(app.getFilesDir(), "1.tar").toPath())));
        // The preferences file arrives renamed after the current package, with its content
        // unchanged.
        assertEquals("<map />", new String(Files.readAllBytes(
                new File(CURRENT_DATA, "shared_prefs/es.cynotix.twolineswe.android_preferences.xml").toPath())));
        assertTrue(new File(CURRENT_DATA, "databases/2lines").canWrite());
        Path database = new File(CURRENT_DATA, "databases/2lines").toPath();
        // The moved database must be readable and writable by owner and group and owned by this
        // process's uid, so the move sets permissions and owner and does not only copy bytes.
        assertEquals("rw-rw----", PosixFilePermissions.toString(Files.getPosixFilePermissions(database)));
        assertEquals(Process.myUid(), Files.getAttribute(database, "unix:uid"));
    }

    @Test
    public void noGoesOnWithoutMoving() throws Exception {
        TwoLinesActivity activity = restoreDialog();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> NO_LINE.equals(emptyText(activity)));

        // Declining leaves the backup and database where they were.
        assertFalse(new File(app.getFilesDir(), "1.tar").exists());
        assertFalse(new File(CURRENT_DATA, "databases/2lines").exists());
    }
}
