package es.cynotix.twolines.core.android.utils;

import android.app.Activity;
import android.content.Context;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.preferences.Preferences;

/**
 * Asks for root access and BusyBox off the main thread and answers through a RootListener on it.
 */
public class RootUtils {

    public interface RootListener {
        void OnRootDenied();

        void OnBusyboxError();

        void OnPreviousAppInstalled();

        void OnRootAndBusyBoxOk();
    }

    public enum RootStatus {
        ROOT_NOT_ANSWERED(0), ROOT_GRANT(1), ROOT_DENIED(2);

        private final int value;

        RootStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RootStatus fromInt(int value) {
            for (RootStatus rootStatus : values()) {
                if (rootStatus.value == value) {
                    return rootStatus;
                }
            }
            return ROOT_NOT_ANSWERED;
        }
    }

    private Activity activity;
    private RootListener rootListener;

    public RootUtils(Activity activity) {
        this.activity = activity;
    }

    public void askForRootAccess(final RootListener listener) {
        rootListener = listener;
        new SafeAsyncTask<RootStatus>() {
            private boolean busyboxAvailable;

            @Override
            public RootStatus call() throws Exception {
                if (!RootTools.isAccessGiven()) {
                    return RootStatus.ROOT_DENIED;
                }
                busyboxAvailable = RootTools.isBusyboxAvailable();
                return RootStatus.ROOT_GRANT;
            }

            @Override
            protected void onSuccess(RootStatus rootStatus) throws Exception {
                Preferences preferences = Preferences.getInstance(activity);
                // The previous app is offered only on the first answer.
                boolean firstRun = preferences.getRootAccess() == RootStatus.ROOT_NOT_ANSWERED;
                preferences.setRootAccess(rootStatus);
                if (rootStatus != RootStatus.ROOT_GRANT) {
                    listener.OnRootDenied();
                } else if (!busyboxAvailable) {
                    listener.OnBusyboxError();
                } else if (firstRun && Utils.isAppInstalled(getPreviousPackageName(activity),
                        activity.getPackageManager())) {
                    listener.OnPreviousAppInstalled();
                } else {
                    listener.OnRootAndBusyBoxOk();
                }
            }
        }.execute();
    }

    /**
     * Moves the previous package's data over, then goes on as with root and BusyBox confirmed.
     */
    public void restorePreviousDataApp(BackupManager backupManager, Context context) {
        backupManager.movePreviousBackupsToCurrentApp(getPreviousPackageName(context),
                new BackupManager.OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int result) {
                        rootListener.OnRootAndBusyBoxOk();
                    }
                });
    }

    private static String getPreviousPackageName(Context context) {
        return context.getString(AssetManager.getInstance(context).getPreviousPackageName());
    }
}
