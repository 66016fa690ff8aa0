package es.cynotix.twolineswe.android;

import static es.cynotix.twolineswe.android.SaveCurrentUserTest.emptyText;
import static es.cynotix.twolineswe.android.SaveCurrentUserTest.listOf;
import static es.cynotix.twolineswe.android.SaveCurrentUserTest.rowName;
import static es.cynotix.twolineswe.android.SaveCurrentUserTest.runShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.activities.BackupsFragment;
import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.android.core.service.SwitchWidgetProvider;
import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Add, change, rename and remove a line, from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LineOperationsTest extends TestHost {

    static final String FIRST = "+34600000001";
    static final String SECOND = "+34600000002";
    static final File ACCOUNT = new File(HOST_FOLDER, "files/account.txt");

    private Application app;
    private TwoLinesActivity activity;

    /** Line 1 saved earlier, line 2 signed in now: the list shows line 2, then line 1. */
    ListView twoLines() throws Exception {
        app = app();
        install(app, HOST_PACKAGE, true);
        DataProvider dataProvider = DataProvider.get(app);
        hostSignedIn(FIRST);
        Backup line = new Backup();
        line.setName(FIRST);
        dataProvider.insertData(line);
        assertEquals(0, runShell("tar -cf " + new File(app.getFilesDir(), "1.tar") + " " + HOST_FOLDER));
        hostSignedIn(SECOND);
        line.setName(SECOND);
        Preferences.getInstance(app).setCurrentLine((int) dataProvider.insertData(line));

        activity = Robolectric.setupActivity(TwoLinesActivity.class);
        return listOf(activity, 2);
    }

    ActionMode longClick(ListView list, int position) throws Exception {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        Field actionMode = BackupsFragment.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        return (ActionMode) actionMode.get(activity.getSupportFragmentManager().findFragmentByTag(BackupsFragment.TAG));
    }

    @Test
    public void addLineClearsHostAndOpensIt() throws Exception {
        ListView list = twoLines();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        waitUntil(() -> activity.isFinishing());

        assertFalse(ACCOUNT.exists());
        assertTrue(HOST_FOLDER.isDirectory());
        assertTrue(Preferences.getInstance(app).isAddNewLine());
        assertEquals(2, Preferences.getInstance(app).getNextLine());
        assertEquals(HOST_PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void changeLineRestoresTheChosenLine() throws Exception {
        ListView list = twoLines();
        long secondTarTime = new File(app.getFilesDir(), "2.tar").lastModified();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitUntil(() -> activity.isFinishing());

        assertEquals("account of " + FIRST, new String(Files.readAllBytes(ACCOUNT.toPath()), "UTF-8"));
        assertEquals(1, Preferences.getInstance(app).getCurrentLine());
        Cursor second = DataProvider.get(app).fetchItem(2);
        second.moveToFirst();
        assertEquals(secondTarTime, second.getLong(second.getColumnIndex("last_access")));
        assertEquals(SECOND, second.getString(second.getColumnIndex("name")));
        assertEquals(HOST_PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void renameLineShowsTheNewName() throws Exception {
        ListView list = twoLines();
        shadowOf(app).clearStartedServices();
        longClick(list, 1).getMenu().performIdentifierAction(es.cynotix.twolines.android.core.R.id.menu_rename, 0);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(FIRST, input.getText().toString());
        input.setText("Work");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Work".equals(rowName(listOf(activity, 2), 1)));

        Intent widgetUpdate = shadowOf(app).getNextStartedService();
        assertEquals(UpdateSwitchWidgetService.class.getName(), widgetUpdate.getComponent().getClassName());

        longClick(list, 1).getMenu().performIdentifierAction(es.cynotix.twolines.android.core.R.id.menu_rename, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Home");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Work", rowName(listOf(activity, 2), 1));
    }

    @Test
    public void removeCurrentLineDeletesItsBackup() throws Exception {
        ListView list = twoLines();
        longClick(list, 0).getMenu().performIdentifierAction(es.cynotix.twolines.android.core.R.id.menu_delete, 0);
        list = listOf(activity, 1);

        assertEquals(FIRST, rowName(list, 0));
        assertFalse(new File(app.getFilesDir(), "2.tar").exists());
        assertTrue(new File(app.getFilesDir(), "1.tar").exists());
        assertTrue(Preferences.getInstance(app).isDeletedCurrentLine());
    }

    @Test
    public void rootDeniedStopsTheChangeWithError() throws Exception {
        ListView list = twoLines();
        System.setProperty("roottools.shell", "setpriv --reuid=65534 --regid=65534 --clear-groups /bin/sh");
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitUntil(() -> "Root access was denied".equals(emptyText(activity)));

        assertEquals("account of " + SECOND, new String(Files.readAllBytes(ACCOUNT.toPath()), "UTF-8"));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Preferences.getInstance(app).getCurrentLine());
    }

    @Test
    public void failedRestoreClosesTheProgressAndStays() throws Exception {
        ListView list = twoLines();
        File tar = new File(app.getCacheDir(), "bin/tar");
        write(tar, "#!/bin/sh\nkill -9 $PPID\n");
        tar.setExecutable(true);
        System.setProperty("roottools.shell", "env PATH=" + tar.getParent() + ":/usr/sbin:/usr/bin:/sbin:/bin /bin/sh");
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dataProviderKeepsNamesAndOrder() throws Exception {
        DataProvider dataProvider = DataProvider.get(app());
        Backup backup = new Backup();
        backup.setName(FIRST);
        backup.setLastAccess(5);
        assertEquals(1, dataProvider.insertData(backup));
        backup.setName(SECOND);
        assertEquals(2, dataProvider.insertData(backup));

        Backup update = new Backup();
        update.setId(1);
        update.setLastAccess(9);
        assertEquals(1, dataProvider.updateBackup(update));
        update.setId(7);
        assertEquals(0, dataProvider.updateBackup(update));

        Cursor items = dataProvider.fetchItems();
        items.moveToFirst();
        assertEquals(SECOND, items.getString(items.getColumnIndex("name")));
        items.moveToNext();
        assertEquals(FIRST, items.getString(items.getColumnIndex("name")));
        assertEquals(9, items.getLong(items.getColumnIndex("last_access")));

        backup.setId(2);
        assertEquals(1, dataProvider.deleteData(backup));
        assertEquals(0, dataProvider.deleteData(backup));
        assertEquals(1, dataProvider.fetchItems().getCount());
    }

    /** Runs the widget update that was started last and returns the widget's new text. */
    static String widgetText(Application app, int widgetId) throws Exception {
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateSwitchWidgetService.class.getName(), update.getComponent().getClassName());
        Callable<String> text = () -> ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.widget_text)).getText().toString();
        String before = text.call();
        Robolectric.buildService(UpdateSwitchWidgetService.class, update).create().startCommand(0, 1);
        waitUntil(() -> !before.equals(text.call()));
        return text.call();
    }

    @Test
    public void switchWidgetShowsTheCurrentLineAndOpensTheList() throws Exception {
        twoLines();
        shadowOf(app).clearStartedServices();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SwitchWidgetProvider.class,
                R.layout.switch_widget);
        assertEquals(SECOND, widgetText(app, widgetId));

        ListView list = listOf(activity, 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitUntil(() -> activity.isFinishing());
        assertEquals(FIRST, widgetText(app, widgetId));

        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_text).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TwoLinesActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("es.cynotix.android.extra.ON_WIDGET_CLICK", false));
        Robolectric.buildActivity(TwoLinesActivity.class, open).setup();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("sendEvent user/widget_click/null/null")));
    }
}
