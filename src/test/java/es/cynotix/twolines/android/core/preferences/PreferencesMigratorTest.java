package es.cynotix.twolines.android.core.preferences;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.cynotix.twolines.core.android.utils.RootUtils;
import es.cynotix.twolineswe.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Preferences of version 0 are migrated to version 1 when Preferences is made.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesMigratorTest extends TestHost {

    static Preferences overVersion0(Application app, boolean rootAccess) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putBoolean(Preferences.ROOT_ACCESS, rootAccess).commit();
        dropPreferences();
        return Preferences.getInstance(app);
    }

    @Test
    public void rootAccessFlagBecomesRootStatus() throws Exception {
        Application app = app();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(RootUtils.RootStatus.ROOT_GRANT, overVersion0(app, true).getRootAccess());
        assertEquals(1, shared.getInt("version", 0));
        assertEquals(RootUtils.RootStatus.ROOT_NOT_ANSWERED, overVersion0(app, false).getRootAccess());
        assertEquals(1, shared.getInt("version", 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void migrationMustGrow() throws Exception {
        Application app = app();
        new PreferencesMigrator(app, Preferences.getInstance(app)).migrate(1, 1);
    }
}
