package es.cynotix.twolines.android.core.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.preferences.Preferences;

/**
 * Validates the security PIN as it is edited. The "security_pin_key" key must exist in
 * R.xml.preferences, or findPreference returns null and onCreate fails.
 */
public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    // minimum security code length
    private static final int MINIMUM_PIN_LENGTH = 4;

    private EditTextPreference securityPinCodeEditText;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // set to display home as up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Get the security pin preference instance
        securityPinCodeEditText = (EditTextPreference) findPreference(Preferences.SECURITY_PIN);

        // Set the preference listener for input validation
        securityPinCodeEditText.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference,
                                      Object newValue) {
        if (TextUtils.equals(preference.getKey(),
                Preferences.SECURITY_PIN)) {
            if (newValue != null) {
                // The cast relies on the preference value being a String, as EditTextPreference
                // stores it.
                String newPin = (String) newValue;
                // An empty PIN is accepted, so the PIN can be cleared. Lengths 1 to 3 are
                // rejected, and returning false keeps the previous value.
                if (newPin.length() > 0
                        && newPin.length() < MINIMUM_PIN_LENGTH) {
                    Crouton.makeText(this,
                            R.string.security_pref_error_no_minimum_length_pin,
                            Style.ALERT).show();
                    return false;
                }
                // Stored hashed, as the lock screen compares it; the preference keeps no plain PIN.
                Preferences.getInstance(this).setSecurityPinCode(newPin);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always goes to TwoLinesActivity through this explicit intent.
                NavUtils.navigateUpTo(this,
                        new Intent(this,
                                TwoLinesActivity.class));
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
