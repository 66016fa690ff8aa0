package es.cynotix.twolines.android.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.octo.android.robospice.SpiceManager;
import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolines.android.core.backup.BroadcastBackupManager;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.robospice.CoreSpiceManager;

/**
 * Base application for host apps. Subclasses supply the resource ids and the backup manager. The
 * shared objects are handed out through getSystemService under custom names.
 */
public abstract class TwoLinesCoreApp extends Application {

    public static boolean debug;

    private DataProvider dataProvider;

    // host apps provide the backup manager wrapped by the broadcast backup manager
    protected abstract BackupManager getBackupManager();

    private SpiceManager spiceManager;

    private BackupManager backupManager;

    private AssetManager assetManager;

    protected abstract int getAppIconRes();

    protected abstract int getMillennialMediaId();

    protected abstract int getInMobiId();

    protected abstract Class<?> getMainActivityClass();

    protected abstract int getAboutTextRes();

    protected abstract int getAdMobIdRes();

    protected abstract int getAppNameRes();

    protected abstract int getAppBigIconRes();

    protected abstract int getGooglePlayHostAppURLRes();

    protected abstract int getHostAppProcessNameRes();

    protected abstract int getHostAppNameRes();

    protected abstract int getAppApiFolderRes();

    protected abstract int getWidgetTextViewId();

    protected abstract int getPreviousPackageName();

    protected abstract int getPreviousAppName();

    @Override
    public void onCreate() {
        super.onCreate();
        // True only for debuggable builds. Other classes read this static flag for logging, and
        // Instrumentation's constructor reads it for analytics debug mode, so it is set before
        // anything else here.
        debug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        RootTools.debugMode = debug;
        dataProvider = new DataProvider(getApplicationContext());
        // The provider stays open for the life of the process and is closed only in onTerminate.
        dataProvider.open();
        // The backup service hands out this broadcast wrapper, not the host app's manager
        // directly.
        backupManager = new BroadcastBackupManager(getApplicationContext(), getBackupManager());
        spiceManager = new CoreSpiceManager();
        initAssetManager();
    }

    /**
     * Copies every id from the abstract getters into one AssetManager, which the UI helpers then
     * read through AssetManager.getInstance.
     */
    private void initAssetManager() {
        assetManager = new AssetManager();
        assetManager.setAppIconRes(getAppIconRes());
        assetManager.setMainActivityClass(getMainActivityClass());
        assetManager.setAppBigIconRes(getAppBigIconRes());
        assetManager.setAboutTextRes(getAboutTextRes());
        assetManager.setAdMobIdRes(getAdMobIdRes());
        assetManager.setAppNameRes(getAppNameRes());
        assetManager.setGooglePlayHostAppURLRes(getGooglePlayHostAppURLRes());
        assetManager.setHostAppProcessNameRes(getHostAppProcessNameRes());
        assetManager.setHostAppNameRes(getHostAppNameRes());
        assetManager.setAppApiFolder(getAppApiFolderRes());
        assetManager.setPreviousPackageName(getPreviousPackageName());
        assetManager.setPreviousAppName(getPreviousAppName());
        assetManager.setMillennialMediaIdRes(getMillennialMediaId());
        assetManager.setInMobiIdRes(getInMobiId());
        assetManager.setWidgetTextViewId(getWidgetTextViewId());
    }

    @Override
    public void onTerminate() {
        dataProvider.close();
        // After termination the data provider lookup returns null.
        dataProvider = null;
        super.onTerminate();
    }

    @Override
    public Object getSystemService(String name) {
        // Each custom name maps to one app-wide object, and any other name falls through to the
        // platform services. These fields stay null until onCreate has run.
        if (DataProvider.SERVICE.equals(name)) {
            return dataProvider;
        } else if (BackupManager.SERVICE.equals(name)) {
            return backupManager;
        } else if (AssetManager.SERVICE.equals(name)) {
            return assetManager;
        } else if (CoreSpiceManager.SERVICE.equals(name)) {
            return spiceManager;
        }
        return super.getSystemService(name);
    }

}
