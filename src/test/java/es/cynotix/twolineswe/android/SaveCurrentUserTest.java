/*
 * Drives the main activity through its startup checks: host installed, root granted, host signed
 * in, then saving the signed-in user as a line and listing the saved lines. emptyText, listOf and
 * rowName read the list screen. listOf waits for the expected row count plus one and then lays the
 * list out so its child views exist. Root is granted or refused through the roottools.shell
 * property, which TestHost clears after each test. The last tests check the shell task's result
 * codes, the host preferences parser and the line-state flags of Preferences on their own.
 */
package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.asynctask.RunShellCommandTask;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.core.android.utils.RootUtils;
import es.cynotix.twolineswe.android.utils.WeChatXMLHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * The root check, the requirements, saving the current user and the list of lines.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCurrentUserTest extends TestHost {

    /**
     * An id from the core library's R, not from this package's.
     */
    static final int ROW_NAME = es.cynotix.twolines.android.core.R.id.backup_name;

    static String emptyText(TwoLinesActivity activity) {
        return ((TextView) activity.findViewById(android.R.id.empty)).getText().toString();
    }

    static ListView listOf(TwoLinesActivity activity, int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // rows + 1 because the last item is the add-new-line entry; for example, two saved lines
        // give three items.
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        // Without a measure and layout pass the list has no child views and getChildAt returns
        // null; the list is laid out in a fixed 480 by 1600 area.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static String rowName(ListView list, int position) {
        // position is a child index, so it is valid only for rows that listOf's layout has
        // created.
        return ((TextView) list.getChildAt(position).findViewById(ROW_NAME)).getText().toString();
    }

    @Test
    public void savesCurrentUserAndListsLinesNewestFirst() throws Exception {
        Application app = TestHost.app();
        TestHost.install(app, TestHost.HOST_PACKAGE, true);
        TestHost.hostSignedIn("+34600111222");
        Backup older = new Backup();
        older.setName("+34600000001");
        // 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours back, which the row renders as "Modified
        // 3 hr. ago".
        older.setLastAccess(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        DataProvider.get(app).insertData(older);

        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        // Two rows: the older line inserted above and the current user saved during startup.
        ListView list = listOf(activity, 2);

        assertEquals("The current WeChat user is saved", emptyText(activity));
        int line = Preferences.getInstance(app).getCurrentLine();
        assertEquals(RootUtils.RootStatus.ROOT_GRANT, Preferences.getInstance(app).getRootAccess());
        // The saved user's backup is a tar file in the files folder, named after the current line
        // number.
        assertTrue(new File(app.getFilesDir(), line + ".tar").isFile());
        assertEquals("+34600111222", rowName(list, 0));
        // Only the current line's row is activated; the older one is not.
        assertTrue(list.getChildAt(0).isActivated());
        assertEquals("+34600000001", rowName(list, 1));
        assertFalse(list.getChildAt(1).isActivated());
        assertEquals("Modified 3 hr. ago", ((TextView) list.getChildAt(1)
                .findViewById(es.cynotix.twolines.android.core.R.id.backup_modified)).getText().toString());
        assertEquals("+ Add a new WeChat line", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void noNumberInHostPreferencesShowsError() throws Exception {
        Application app = TestHost.app();
        TestHost.install(app, TestHost.HOST_PACKAGE, true);
        // With null, the host preferences hold no phone number entry, so startup finds no number
        // to save.
        TestHost.hostSignedIn(null);

        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        listOf(activity, 0);

        assertEquals("No new line is set up in WeChat: open it and sign in first", emptyText(activity));
        // When no number is found, the add-new-line state stays set.
        assertTrue(Preferences.getInstance(app).isAddNewLine());
    }

    @Test
    public void hostNotInstalledOffersGooglePlay() throws Exception {
        // The host package is not installed, so startup's first check fails and offers the store
        // page.
        TestHost.app();
        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        TestHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tencent.mm", play.getDataString());
        assertTrue(activity.isFinishing());

        // Cleared so that the wait below sees the second activity's dialog and not the first one,
        // which is still held as the latest.
        ShadowAlertDialog.reset();
        TwoLinesActivity declined = Robolectric.setupActivity(TwoLinesActivity.class);
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TestHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        assertEquals(null, shadowOf(declined).getNextStartedActivity());
    }

    @Test
    public void rootDeniedShowsError() throws Exception {
        Application app = TestHost.app();
        TestHost.install(app, TestHost.HOST_PACKAGE, true);
        // The shell command now runs as an unprivileged uid, so the root request is refused.
        System.setProperty("roottools.shell", "setpriv --reuid=65534 --regid=65534 --clear-groups /bin/sh");

        final TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        TestHost.waitUntil(() -> Preferences.getInstance(app).getRootAccess() == RootUtils.RootStatus.ROOT_DENIED);

        assertEquals("This phone is not rooted or root access was denied", emptyText(activity));
    }

    @Test
    public void busyBoxMissingOffersBusyBox() throws Exception {
        TestHost.app();
        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        // The busybox failure path is called directly rather than reached through a real check.
        activity.OnBusyboxError();
        TestHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=stericson.busybox", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        TwoLinesActivity declined = Robolectric.setupActivity(TwoLinesActivity.class);
        declined.OnBusyboxError();
        TestHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
    }

    static int runShell(String... commands) throws Exception {
        // A one-element array lets the anonymous subclass hand back the code; null means no answer
        // yet.
        final Integer[] result = new Integer[1];
        new RunShellCommandTask(commands) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                result[0] = resultCode;
            }
        }.execute();
        // The task answers asynchronously, so the main looper is idled until onSuccess has stored
        // a code.
        TestHost.waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void shellTaskAnswersByHowTheShellEnded() throws Exception {
        Application app = TestHost.app();
        File ran = new File(app.getFilesDir(), "ran");
        // the failing command's exit code does not count; the null one is skipped
        assertEquals(0, runShell("false", null, "touch " + ran));
        assertTrue(ran.isFile());

        System.setProperty("roottools.shell", "setpriv --reuid=65534 --regid=65534 --clear-groups /bin/sh");
        // A shell without root gives -5, and a shell that cannot start gives -1; the file still
        // exists afterwards, so neither shell ran rm.
        assertEquals(-5, runShell("rm " + ran));
        System.setProperty("roottools.shell", "/nonexistent/sh");
        assertEquals(-1, runShell("rm " + ran));
        assertTrue(ran.isFile());
    }

    @Test
    public void phoneNumberIsTheNamedStringOnly() throws Exception {
        WeChatXMLHandler handler = new WeChatXMLHandler("login_bind_mobile");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // An int entry with the same name and strings before and after it must be ignored; only
        // the matching string element counts, and its text is trimmed from "\n +34600 " to
        // "+34600".
        factory.newSAXParser().parse(new ByteArrayInputStream(("<map><int name=\"login_bind_mobile\" value=\"1\" />"
                + "<string name=\"other\">+1</string><string name=\"login_bind_mobile\">\n +34600 </string>"
                + "<string name=\"next\">+2</string></map>").getBytes("UTF-8")), handler);
        assertEquals("+34600", handler.getPhoneNumber());
    }

    @Test
    public void preferencesKeepTheLineStates() throws Exception {
        // A fresh instance starts in the add-new-line state. Setting a line clears that state,
        // deleting the line marks it deleted without returning to add-new-line, and reset returns
        // to it.
        Preferences preferences = Preferences.getInstance(TestHost.app());
        assertTrue(preferences.isAddNewLine());
        preferences.setCurrentLine(3);
        assertFalse(preferences.isAddNewLine());
        preferences.deleteCurrentLine();
        assertTrue(preferences.isDeletedCurrentLine());
        assertFalse(preferences.isAddNewLine());
        preferences.resetCurrentLine();
        assertTrue(preferences.isAddNewLine());
        preferences.addNextLine();
        // One addNextLine from the fresh state yields 2.
        assertEquals(2, preferences.getNextLine());
    }
}
