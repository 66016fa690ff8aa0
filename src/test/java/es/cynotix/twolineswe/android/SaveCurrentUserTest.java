package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.preferences.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveCurrentUserTest {

    @After
    public void tearDown() throws Exception {
        TestHost.deleteHostFolder();
    }

    @Test
    public void savesCurrentUserAndListsIt() throws Exception {
        Application app = TestHost.app();
        TestHost.install(app, TestHost.HOST_PACKAGE, true);
        TestHost.hostSignedIn("+34600111222");

        TwoLinesActivity activity = Robolectric.setupActivity(TwoLinesActivity.class);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        int line = Preferences.getInstance(app).getCurrentLine();
        assertTrue(new File(app.getFilesDir(), line + ".tar").isFile());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView name = (TextView) list.getChildAt(0).findViewById(es.cynotix.twolines.android.core.R.id.backup_name);
        assertEquals("+34600111222", name.getText().toString());
        assertTrue(list.getChildAt(0).isActivated());
        assertEquals("+ Add a new WeChat line", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
