/*
 * Wraps the default SharedPreferences as a single shared instance holding the PIN hash, the
 * current line id, the next line counter, the root access status and a version for the stored
 * format. On first creation it compares the stored version with CURRENT_VERSION and, if it is
 * older, runs PreferencesMigrator, which converts old values and then stores the new version.
 * Every setter commits synchronously. The current line uses two sentinels: -1 means a new line is
 * to be added, and -2 means the current line was deleted.
 */
package es.cynotix.twolines.android.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import es.cynotix.twolines.core.android.utils.RootUtils;
import es.cynotix.twolines.core.android.utils.Utils;

public class Preferences {

    public static final String SECURITY_PIN = "security_pin_key";
    private static final String SECURITY_PIN_DEFAULT = "";

    private static final String CURRENT_LINE = "current_line";
    /**
     * -1 is also what getCurrentLine returns before any line is set, so a fresh install reads as
     * adding a new line.
     */
    private static final int CURRENT_LINE_DEFAULT = -1;
    private static final int CURRENT_LINE_DELETED = -2;
    private static final String NEXT_LINE_NUMBER = "next_line_number";
    private static final int NEXT_LINE_NUMBER_DEFAULT = 1;

    /**
     * Package-visible so that PreferencesMigrator can read the old boolean stored under this same
     * key.
     */
    static final String ROOT_ACCESS = "root_access";

    private static final String VERSION = "version";
    private static final int VERSION_DEFAULT = 0;
    /**
     * Raising this needs a matching case in PreferencesMigrator.migrate; otherwise only the
     * version number is updated.
     */
    private static final int CURRENT_VERSION = 1;

    private static Preferences instance;

    private SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A fresh install has no version stored, so it reads 0 and is migrated; the migrator then
        // stores 1, and later runs skip this branch.
        if (getVersion() < CURRENT_VERSION) {
            PreferencesMigrator preferencesMigrator = new PreferencesMigrator(context, this);
            preferencesMigrator.migrate(getVersion(), CURRENT_VERSION);
        }
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the same
     * instance.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null)
            instance = new Preferences(context);
        return instance;
    }

    private int getVersion() {
        return preferences.getInt(VERSION, VERSION_DEFAULT);
    }

    public void setVersion(int value) {
        preferences.edit().putInt(VERSION, value).commit();
    }

    /**
     * Returns the stored hash, not the PIN, or an empty string when no PIN is set.
     */
    public String getSecurityPinCode() {
        return preferences.getString(SECURITY_PIN, SECURITY_PIN_DEFAULT);
    }

    public void setSecurityPinCode(String pinCode) {
        // A null or empty PIN stores an empty string, which reads back the same as the default;
        // any other PIN is stored as the result of Utils.getMd5Of.
        String pinCodeHash = !TextUtils.isEmpty(pinCode)?
                Utils.getMd5Of(pinCode):
                "";

        preferences.edit().putString(SECURITY_PIN, pinCodeHash).commit();
    }

    public int getCurrentLine() {
        return preferences.getInt(CURRENT_LINE, CURRENT_LINE_DEFAULT);
    }

    public void setCurrentLine(int id) {
        preferences.edit().putInt(CURRENT_LINE, id).commit();
    }

    public int getNextLine() {
        return preferences.getInt(NEXT_LINE_NUMBER, NEXT_LINE_NUMBER_DEFAULT);
    }

    public void addNextLine() {
        // Reads and then writes the counter; for example, an unset counter reads 1 and this stores
        // 2.
        preferences.edit().putInt(NEXT_LINE_NUMBER, getNextLine() + 1).commit();
    }

    public RootUtils.RootStatus getRootAccess() {
        // When nothing is stored, the default is ROOT_NOT_ANSWERED's int value, which fromInt maps
        // back to a status.
        int rootRawValue = preferences.getInt(ROOT_ACCESS, RootUtils.RootStatus.ROOT_NOT_ANSWERED.getValue());
        return RootUtils.RootStatus.fromInt(rootRawValue);
    }

    public void setRootAccess(RootUtils.RootStatus rootStatus) {
        preferences.edit().putInt(ROOT_ACCESS, rootStatus.getValue()).commit();
    }
    public void resetCurrentLine() {
        preferences.edit().putInt(CURRENT_LINE, CURRENT_LINE_DEFAULT).commit();
    }

    public void deleteCurrentLine() {
        preferences.edit().putInt(CURRENT_LINE, CURRENT_LINE_DELETED).commit();
    }

    public boolean isDeletedCurrentLine() {
        return getCurrentLine() == CURRENT_LINE_DELETED;
    }

    public boolean isAddNewLine() {
        return getCurrentLine() == CURRENT_LINE_DEFAULT;
    }

}
