/*
 * Converts stored preferences from an older format to the current one when Preferences finds an
 * old version number. migrate chooses steps by the saved version, and the only step so far is for
 * version 0. Whatever the saved version, it ends by writing the new version through Preferences,
 * so the migration does not run again.
 */
package es.cynotix.twolines.android.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.cynotix.twolines.core.android.utils.RootUtils;

class PreferencesMigrator {

    private SharedPreferences sharedPreferences;
    private Preferences preferences;

    public PreferencesMigrator(Context context, Preferences preferences) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = preferences;
    }

    public void migrate(int savedVersion, int currentVersion) {
        // Called with 0 and 1 when a fresh or old install is migrated; equal or lower versions are
        // rejected.
        if (currentVersion <= savedVersion)
            throw new IllegalArgumentException("newVersion must be greater than oldVersion");

        switch (savedVersion) {
            case 0:
                updateRootAccessValue();
                break;
        }

        preferences.setVersion(currentVersion);
    }

    private void updateRootAccessValue() {
        RootUtils.RootStatus rootAccess = RootUtils.RootStatus.ROOT_NOT_ANSWERED;

        // An old true becomes ROOT_GRANT; false or a missing key becomes ROOT_NOT_ANSWERED.
        boolean oldValueBoolean = sharedPreferences.getBoolean(Preferences.ROOT_ACCESS, false);
        if (oldValueBoolean)
            rootAccess = RootUtils.RootStatus.ROOT_GRANT;

        // The boolean is removed first so that the same key can then hold the int status.
        sharedPreferences.edit().remove(Preferences.ROOT_ACCESS).commit();
        preferences.setRootAccess(rootAccess);
    }
}
