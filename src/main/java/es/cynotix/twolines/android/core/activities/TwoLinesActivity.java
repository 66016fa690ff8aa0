/*
 * Main screen that lists saved lines of a host app and switches between them through BackupManager
 * tasks. onCreate sends the user to SecurityActivity when a PIN is set and the intent carries no
 * valid unlock token. It then registers this activity as the listener of BackupManager,
 * ConfigManager and RootUtils, and installs a BackupsFragment whose clicks start backup tasks.
 * Each onStart requests the remote config, answered in onValidConfig. Each onResume asks for root
 * access, and the RootListener callbacks lead to initBackups once root, BusyBox and
 * checkRequirements all pass. Results go through onError, onSuccess and onInfo, and switching or
 * adding a line ends by launching the host app.
 */
package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.config.ConfigManager;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;
import es.cynotix.twolines.core.android.utils.RootUtils;
import es.cynotix.twolines.core.android.utils.Utils;

public class TwoLinesActivity extends ActionBarActivity implements BackupManager.OnErrorListener,
        ConfigManager.OnConfigListener, RootUtils.RootListener {

    private AssetManager assetManager;
    private BackupManager backupManager;
    private BackupsFragment backupsFragment;
    private ConfigManager configManager;
    private FragmentManager fragmentManager;
    private Instrumentation instrumentation;
    private BackupsFragment.OnBackupClick onBackupClick;
    private Preferences preferences;
    private ProgressDialog progressDialog;
    private RootUtils rootUtils;

    /**
     * Host app display name, resolved once in onCreate and inserted into messages and dialog
     * texts.
     */
    private String hostAppName;

    @Override
    protected void onResume() {
        super.onResume();

        // Root is requested on every resume, so coming back to this screen reruns the whole chain
        // of root, requirements and backup start. The answer arrives through OnRootDenied,
        // OnBusyboxError, OnPreviousAppInstalled or OnRootAndBusyBoxOk.
        rootUtils.askForRootAccess(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = Preferences.getInstance(this);
        // isUnlockToken compares the extra with the last token SecurityActivity issued, so a
        // missing extra or one from an earlier unlock gives false.
        boolean isValidPassword = SecurityActivity.isUnlockToken(
                getIntent().getStringExtra(SecurityActivity.IS_VALID_PASSWORD));

        // An empty stored PIN means no lock. With a PIN and no valid token, the PIN screen is
        // started and this activity is finished.
        if (!TextUtils.isEmpty(preferences.getSecurityPinCode()) && !isValidPassword) {
            Intent intent = new Intent(getApplicationContext(), SecurityActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_main);

        new AdMobHelper(this);
        new MillennialMediaHelper(this);
        new InMobiHelper(this);

        rootUtils = new RootUtils(this);
        assetManager = AssetManager.getInstance(this);
        configManager = new ConfigManager(this, assetManager.getAppApiFolder());
        instrumentation = Instrumentation.getInstance(getApplicationContext());

        // Obtained through the application's getSystemService under BackupManager.SERVICE.
        // Registering this activity routes task errors to onError(int).
        backupManager = (BackupManager) getApplication()
                .getSystemService(BackupManager.SERVICE);
        backupManager.setOnErrorListener(this);

        hostAppName = getString(assetManager.getHostAppNameRes());

        // Fragment click handlers. Each one starts an asynchronous BackupManager task and reacts
        // in onFinishTask, where these handlers treat a result of 0 as success.
        onBackupClick = new BackupsFragment.OnBackupClick() {
            @Override
            public void onRemoveLine(int lineNum) {
                // Removing and renaming only refresh the list, whatever result the task reports.
                backupManager.removeAppBackupFiles(lineNum, new BackupManager.OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int result) {
                        backupsFragment.refresh();
                    }
                });
            }

            @Override
            public void onChangeLine(int lineNum) {
                // The progress dialog opened here is closed by gotoHostApp on success, or directly
                // when the task fails.
                showLoadingLine();
                backupManager.changeLine(lineNum, new BackupManager.OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int result) {
                        if (result == 0) {
                            gotoHostApp();
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAddNewLine() {
                showLoadingLine();

                backupManager.addNewLine(new BackupManager.OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int result) {
                        // The line counter moves forward only after the backup manager reports
                        // that the new line is done. This happens before leaving for the host app.
                        if (result == 0) {
                            preferences.addNextLine();

                            gotoHostApp();
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onRenameLine(int lineNum, String newName) {
                backupManager.renameLine(lineNum, newName, new BackupManager.OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int result) {
                        backupsFragment.refresh();
                    }
                });
            }
        };

        fragmentManager = getSupportFragmentManager();

        // The fragment manager keeps the fragment under TAG across recreation, so it is looked up
        // first to avoid adding a second copy.
        backupsFragment = (BackupsFragment) fragmentManager.findFragmentByTag(BackupsFragment.TAG);

        if (backupsFragment == null) {
            backupsFragment = new BackupsFragment();
            fragmentManager.beginTransaction().add(R.id.content_frame, backupsFragment, BackupsFragment.TAG).commit();
        }

        // Set on both paths, because the listener is a new object tied to this activity instance
        // while the fragment may be a reused one.
        backupsFragment.setBackupClick(onBackupClick);

    }

    @Override
    protected void onStop() {
        if (instrumentation != null) {
            instrumentation.activityStop(this);
        }

        if (configManager != null) {
            configManager.onStop();
        }

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (instrumentation != null) {
            instrumentation.activityStart(this);
        }

        // ConfigManager's onStart here and its onStop in onStop bracket the visible period. A
        // config is requested on every start, and its answer arrives in onValidConfig.
        if (configManager != null) {
            configManager.onStart();
            configManager.requestConfig(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.two_lines, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            instrumentation.sendEvent(R.string.category_user, R.string.action_about);
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);

        } else if (item.getItemId() == R.id.menu_settings) {
            instrumentation.sendEvent(R.string.category_user, R.string.action_settings);
            Intent settingsIntent = new Intent(this, PreferencesActivity.class);

            startActivity(settingsIntent);
        }

        // Returns the superclass result even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each message both replaces the fragment's empty-list text and shows a Crouton. The ALERT,
     * CONFIRM and INFO styles tell errors, successes and information apart.
     */
    public void onError(String error) {
        if (backupsFragment != null) {
            backupsFragment.showEmptyListMessage(error);
        }

        Crouton.makeText(this, error, Style.ALERT).show();
    }

    @Override
    public void onError(int error) {
        // Resolves a string resource id. BackupManager reports its errors through this overload.
        onError(getString(error));
    }

    public void onSuccess(String message) {
        if (backupsFragment != null) {
            backupsFragment.showEmptyListMessage(message);
        }

        Crouton.makeText(this, message, Style.CONFIRM).show();
    }

    public void onSuccess(int message) {
        onSuccess(getString(message));
    }

    public void onInfo(String message) {
        if (backupsFragment != null) {
            backupsFragment.showEmptyListMessage(message);
        }
        Crouton.makeText(this, message, Style.INFO).show();
    }

    public void onInfo(int message) {
        onInfo(getString(message));
    }

    /**
     * Starts the backup manager and reacts to its result code. On -6 the list is still loaded but
     * an error names the host app. On 0 a success message is shown and the list is loaded. On -1
     * only the root error is shown. Any other code is only logged.
     */
    private void initBackups() {
        backupManager.startApp(new BackupManager.OnFinishTaskListener() {
            @Override
            public void onFinishTask(int result) {
                Log.i(getClass().getName(), "initBackups.onFinishTask() " + result);
                switch (result) {
                    // no new line configured in the host app
                    case -6:
                        backupsFragment.initList();
                        backupsFragment.refresh();
                        onError(getString(R.string.error_no_new_line_configured, hostAppName));


                        break;

                    // current user saved
                    case 0:
                        onSuccess(getString(R.string.empty_list_current_user_saved, hostAppName));
                        backupsFragment.initList();
                        backupsFragment.refresh();
                        break;
                    // no root access
                    case -1:
                        onError(R.string.error_no_root_access);
                        break;
                }
            }
        });
    }


    /**
     * The launch intent is looked up by the package named in the process-name resource, and it is
     * null when the package manager has none. The progress dialog is closed first on both
     * branches. This activity finishes only after launching the host app; otherwise the store
     * dialog is offered.
     */
    public void gotoHostApp() {
        String hostAppProcessName = getString(assetManager.getHostAppProcessNameRes());
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(hostAppProcessName);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (launchIntent != null) {
            startActivity(launchIntent);

            finish();
        } else {
            showGooglePlayDialog();
        }
    }

    /**
     * Declining closes this activity; accepting opens the host app's store URL through
     * goToGooglePlay.
     */
    private void showGooglePlayDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(getString(R.string.play_dialog_title, hostAppName));

        TextView messageTextView = (TextView) getLayoutInflater().inflate(R.layout.play_dialog, null);
        messageTextView.setText(getString(R.string.play_dialog_msg, hostAppName));

        alertBuilder.setView(messageTextView);
        alertBuilder.setNegativeButton(R.string.play_dialog_no_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertBuilder.setPositiveButton(R.string.play_dialog_yes_msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToGooglePlay();
            }
        });


        alertBuilder.show();
    }

    /**
     * A forced config makes the dialog non-cancelable and has no negative button, so the only
     * choice is the upgrade button. An optional config adds a button that just dismisses the
     * dialog.
     */
    private void showConfigDialog(final Config config) {
        String appName = getString(assetManager.getAppNameRes());
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(getString(R.string.config_dialog_title, appName));

        TextView messageTextView = (TextView) getLayoutInflater().inflate(R.layout.play_dialog, null);

        Drawable compoundDrawable = getResources().getDrawable(assetManager.getAppIconRes());
        messageTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, compoundDrawable);

        if (config.isForce()) {
            messageTextView.setText(getString(R.string.config_dialog_app_needs_upgrade_msg, appName));
            alertBuilder.setCancelable(false);
        } else {
            messageTextView.setText(getString(R.string.config_dialog_app_optional_upgrade_msg, appName));

            alertBuilder.setNegativeButton(R.string.config_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertBuilder.setView(messageTextView);

        alertBuilder.setPositiveButton(R.string.config_dialog_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                instrumentation.sendEvent(R.string.category_user, R.string.action_config_goto_upgrade_app);
                openUrl(config.getUrl());
            }
        });


        alertBuilder.show();
    }

    /**
     * Shown when BusyBox is missing. Accepting offers BusyBox through RootTools and finishes the
     * given activity; declining finishes this one, so both choices close the screen.
     */
    private void showBusyBoxDialog(final Activity activity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(R.string.busybox_dialog_title);
        alertBuilder.setView(LayoutInflater.from(this).inflate(R.layout.busybox_dialog, null));

        alertBuilder.setNegativeButton(R.string.busybox_dialog_no_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertBuilder.setPositiveButton(R.string.busybox_dialog_yes_msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                RootTools.offerBusyBox(activity);
                activity.finish();
            }
        });


        alertBuilder.show();

    }


    /**
     * Not cancelable, so a choice is required. Declining continues the normal flow through
     * OnRootAndBusyBoxOk. Accepting hands the restore of the previous app's data to RootUtils.
     */
    private void showRestoreDialog() {
        String previousAppName = getString(assetManager.getPreviousAppName());
        String appName = getString(assetManager.getAppNameRes());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(getString(R.string.restore_dialog_title, appName));

        TextView messageTextView = (TextView) getLayoutInflater().inflate(R.layout.play_dialog, null);

        Drawable compoundDrawable = getResources().getDrawable(assetManager.getAppIconRes());
        messageTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, compoundDrawable);

        // The previous app name is passed twice to fill both placeholders of the message.
        messageTextView.setText(getString(R.string.restore_dialog_msg, previousAppName, previousAppName));
        alertBuilder.setCancelable(false);

        alertBuilder.setNegativeButton(R.string.restore_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OnRootAndBusyBoxOk();
            }
        });


        alertBuilder.setPositiveButton(R.string.restore_dialog_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                instrumentation.sendEvent(R.string.category_user, R.string.action_restore_data);
                rootUtils.restorePreviousDataApp(backupManager, getApplicationContext());
            }
        });
        alertBuilder.setView(messageTextView);
        alertBuilder.show();
    }

    private void goToGooglePlay() {
        instrumentation.sendEvent(R.string.category_user, R.string.action_goto_google_play);
        String googlePlayUrl = getString(assetManager.getGooglePlayHostAppURLRes());
        openUrl(googlePlayUrl);
    }

    /**
     * The view intent starts in a new task. The activity finishes only if some app accepted the
     * URL. If none did, the scheme is logged, a toast shows the URL and the activity stays open.
     */
    private void openUrl(String url) throws ActivityNotFoundException {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        try {
            startActivity(intent);
            finish();

        } catch (ActivityNotFoundException e) {
            Log.e(getClass().getSimpleName(), String.format("No activity able to open %s urls was found", uri.getScheme()), e);
            Toast.makeText(getApplicationContext(), getString(R.string.error_open_url, url), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Kept in a field so task callbacks and gotoHostApp can dismiss it. Each call replaces the
     * previous reference.
     */
    private void showLoadingLine() {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading_change_the_line));
    }

    @Override
    public void onValidConfig(Config config) {
        try {
            String versionName = Utils.getVersionName(this);
            // Plain string equality, so any difference, older or newer, triggers the dialog. For
            // example, a config version of "1.2" against an installed "1.2.0" counts as different.
            if (!TextUtils.equals(config.getVersion(), versionName)) {
                instrumentation.sendEvent(R.string.category_app, R.string.action_config_app_needs_upgrade);
                showConfigDialog(config);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name is only logged in debug builds and no dialog is shown.
            if (TwoLinesCoreApp.debug) {
                Log.e(getClass().getName(), "Error getting version name: " + e.getMessage());
            }
        }

    }

    @Override
    public void OnBusyboxError() {
        showBusyBoxDialog(this);
    }

    @Override
    public void OnRootDenied() {
        // Root denied only shows an error, and the backup list is not started.
        onError(R.string.error_no_root_or_no_busybox);
    }

    @Override
    public void OnRootAndBusyBoxOk() {
        // The backup flow starts only when checkRequirements passes.
        if (checkRequirements()) {
            initBackups();
        }
    }

    /**
     * Checks run in order. If the host app is not installed, the store dialog is shown. If the
     * external backup directory cannot be reached, an error is shown. Only when both checks pass
     * does it show an info message and return true. Each outcome sends an analytics event carrying
     * "true" or "false".
     */
    private boolean checkRequirements() {
        boolean allowed = false;
        String processName = getString(assetManager.getHostAppProcessNameRes());

        if (!Utils.isAppInstalled(processName, getPackageManager())) {
            instrumentation.sendEvent(R.string.category_user, R.string.action_whatsapp_installed, "false");
            showGooglePlayDialog();
        } else {
            instrumentation.sendEvent(R.string.category_user, R.string.action_whatsapp_installed, "true");
            if (!backupManager.isExternalSDBackupDirectoryAccess()) {
                instrumentation.sendEvent(R.string.category_app, R.string.action_external_sdcard, "false");
                onError(R.string.error_no_external_sd_access);
            } else {
                instrumentation.sendEvent(R.string.category_app, R.string.action_external_sdcard, "true");
                onInfo(getString(R.string.empty_list_saving_current_user, hostAppName));
                allowed = true;
            }
        }
        return allowed;
    }

    @Override
    public void OnPreviousAppInstalled() {
        // When a previous app is detected, the restore dialog decides whether data is restored or
        // the normal flow continues.
        showRestoreDialog();
    }
}
