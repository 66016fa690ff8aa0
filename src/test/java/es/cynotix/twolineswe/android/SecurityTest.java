/*
 * Covers the PIN lock and the two screens reached from the main menu. settingsSetAndClearThePin
 * opens settings through the menu item and calls the PIN preference's change listener directly,
 * then reads what Preferences stored. pinLockOpensTheListWithTheRightPinOnly stores a PIN and
 * follows the intents from the locked main activity to the lock screen and back. Each screen is
 * built from the intent the previous screen started, so the chain mirrors real navigation.
 * TestHost.shows idles the main looper before searching a window for a message.
 */
package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.activities.AboutActivity;
import es.cynotix.twolines.android.core.activities.PreferencesActivity;
import es.cynotix.twolines.android.core.activities.SecurityActivity;
import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The PIN lock, the settings that set the PIN, and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends TestHost {

    /**
     * The settings item's id from the core library's R.
     */
    static final int CORE_ID_MENU_SETTINGS = es.cynotix.twolines.android.core.R.id.menu_settings;

    @Test
    public void settingsSetAndClearThePin() throws Exception {
        Application app = app();
        TwoLinesActivity main = Robolectric.setupActivity(TwoLinesActivity.class);
        shadowOf(main).clickMenuItem(CORE_ID_MENU_SETTINGS);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        @SuppressWarnings("deprecation")
        EditTextPreference pin = (EditTextPreference) activity.findPreference("security_pin_key");
        Preferences preferences = Preferences.getInstance(app);

        // The listener returns false even when it accepts the value, yet the stored PIN changes,
        // so the listener writes it itself. The stored value is not the typed text but the
        // asserted 32-character string.
        assertFalse(pin.getOnPreferenceChangeListener().onPreferenceChange(pin, "1234"));
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", preferences.getSecurityPinCode());
        // Fewer than four characters are refused with a message, and the stored value stays as it
        // was.
        assertFalse(pin.getOnPreferenceChangeListener().onPreferenceChange(pin, "123"));
        assertTrue(shows(activity, "The PIN needs at least 4 characters"));
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", preferences.getSecurityPinCode());

        // An empty PIN is stored as an empty string, and the main activity then opens without
        // finishing, so no lock is applied.
        assertFalse(pin.getOnPreferenceChangeListener().onPreferenceChange(pin, ""));
        assertEquals("", preferences.getSecurityPinCode());
        assertFalse(Robolectric.setupActivity(TwoLinesActivity.class).isFinishing());

        // Robolectric does not record navigateUpTo: Up is checked as handled
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void pinLockOpensTheListWithTheRightPinOnly() throws Exception {
        Preferences.getInstance(app()).setSecurityPinCode("1234");
        // With a PIN set, the main activity finishes at once and starts the lock screen.
        TwoLinesActivity locked = Robolectric.setupActivity(TwoLinesActivity.class);
        assertTrue(locked.isFinishing());
        Intent lock = shadowOf(locked).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), lock.getComponent().getClassName());

        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, lock).setup().get();
        EditText input = (EditText) security.findViewById(es.cynotix.twolines.android.core.R.id.security_input_password);
        input.setText("1111");
        security.findViewById(es.cynotix.twolines.android.core.R.id.security_button_login_password).performClick();
        // A wrong PIN keeps the lock screen open and shows the message.
        assertTrue(shows(security, "Wrong PIN"));
        assertFalse(security.isFinishing());

        input.setText("1234");
        // The keyboard's done action submits just as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(security.isFinishing());
        Intent unlocked = shadowOf(security).getNextStartedActivity();
        // The intent the lock screen starts opens the main activity without locking it again.
        assertFalse(Robolectric.buildActivity(TwoLinesActivity.class, unlocked).setup().get().isFinishing());

        SecurityActivity again = Robolectric.buildActivity(SecurityActivity.class, lock).setup().get();
        ((EditText) again.findViewById(es.cynotix.twolines.android.core.R.id.security_input_password)).setText("1234");
        again.findViewById(es.cynotix.twolines.android.core.R.id.security_button_login_password).performClick();
        assertTrue(again.isFinishing());
        // After a second unlock from the same lock intent, reusing the first unlock intent no
        // longer opens the list: the main activity finishes again.
        assertTrue(Robolectric.buildActivity(TwoLinesActivity.class, unlocked).setup().get().isFinishing());
    }

    @Test
    public void aboutShowsTheEdition() throws Exception {
        app();
        TwoLinesActivity main = Robolectric.setupActivity(TwoLinesActivity.class);
        shadowOf(main).clickMenuItem(es.cynotix.twolines.android.core.R.id.menu_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ImageView icon = (ImageView) about.findViewById(es.cynotix.twolines.android.core.R.id.about_icon);
        // The core about screen shows this package's icon, name and text, taken from this
        // package's resources.
        assertEquals(R.drawable.ic_launcher_big, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Two Lines for WeChat",
                ((TextView) about.findViewById(es.cynotix.twolines.android.core.R.id.about_app_name)).getText().toString());
        assertTrue(shows(about, about.getString(R.string.about_text)));
    }
}
