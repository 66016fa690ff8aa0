/*
 * Gates the app behind a PIN. The typed text is hashed and compared with the hash held in
 * preferences, and a match opens TwoLinesActivity carrying a fresh random token. The token lives
 * in a synchronized static field, so TwoLinesActivity, in the same package, can call isUnlockToken
 * to check that the intent it received came from a real unlock and not from an arbitrary extra.
 * The unlock button and the keyboard's done action both lead to validatePassword. A mismatch only
 * shows an alert and leaves this screen open.
 */
package es.cynotix.twolines.android.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.core.android.utils.Utils;

public class SecurityActivity extends FragmentActivity {

    /**
     * Intent extra key. The value stored under it is the unlock token string from newUnlockToken,
     * not a boolean.
     */
    public static final String IS_VALID_PASSWORD = "isValidPassword";

    /**
     * Stays null until the first successful unlock in this process, so a fresh process rejects
     * every token. Each unlock replaces it, so only the most recently issued token matches.
     */
    private static String unlockToken;

    /**
     * Synchronized on the class, as is newUnlockToken, so a check sees the token last written by
     * any thread. A null or older token returns false.
     */
    static synchronized boolean isUnlockToken(String token) {
        return unlockToken != null && unlockToken.equals(token);
    }

    private static synchronized String newUnlockToken() {
        unlockToken = UUID.randomUUID().toString();
        return unlockToken;
    }

    private AssetManager assetManager;
    private EditText inputPassword;
    private Instrumentation instrumentation;
    private InputMethodManager inputMethodManager;
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetManager = AssetManager.getInstance(this);
        instrumentation = Instrumentation.getInstance(this);

        preferences = Preferences.getInstance(getApplicationContext());

        setContentView(R.layout.activity_security);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Opens the soft keyboard at once, so the PIN can be typed without tapping the field
        // first.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        inputPassword = (EditText) findViewById(R.id.security_input_password);

        TextView securityIcon = (TextView) findViewById(R.id.security_input_password_text);
        securityIcon.setCompoundDrawablesWithIntrinsicBounds(0, assetManager.getAppIconRes(), 0, 0);

        Button unblockButton = (Button) findViewById(R.id.security_button_login_password);
        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePassword(inputPassword.getText().toString());
            }
        });
        initInputPassword();
    }

    private void initInputPassword() {
        inputPassword.requestFocus();
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                boolean consumeAction = false;

                // Only the done action validates and reports the event as consumed. Any other
                // action returns false and keeps its default handling.
                switch (actionId) {

                    case EditorInfo.IME_ACTION_DONE: {
                        validatePassword(inputPassword.getText().toString());
                        consumeAction = true;
                    }
                    break;
                    default:
                        break;
                }

                return consumeAction;
            }
        });
    }

    private void validatePassword(String inputPassword) {
        // The stored PIN is a hash, so the input is hashed the same way before the comparison.
        // TextUtils.equals accepts null on either side.
        String inputPasswordMd5 = Utils.getMd5Of(inputPassword);

        if (TextUtils.equals(inputPasswordMd5, preferences.getSecurityPinCode())) {

            Intent intent = new Intent(getApplicationContext(), TwoLinesActivity.class);
            // A new token is issued only here, after a match, and it replaces any earlier one.
            intent.putExtra(SecurityActivity.IS_VALID_PASSWORD, newUnlockToken());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            // Finishing removes the PIN screen, so it is not left behind the unlocked activity.
            finish();
        } else {
            showError();
        }
    }

    public void showError() {
        Crouton.makeText(this, getString(R.string.security_error_bad_password), Style.ALERT).show();
    }

    @Override
    protected void onStop() {
        instrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        instrumentation.activityStart(this);
    }
}
