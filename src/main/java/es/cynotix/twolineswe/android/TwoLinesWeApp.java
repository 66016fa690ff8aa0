package es.cynotix.twolineswe.android;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.activities.TwoLinesActivity;
import es.cynotix.twolines.android.core.backup.BackupManager;
import es.cynotix.twolineswe.android.backup.WeChatBackupManager;

/**
 * The WeChat edition: its resources and its backup manager.
 */
public class TwoLinesWeApp extends TwoLinesCoreApp {

    @Override
    protected BackupManager getBackupManager() {
        return new WeChatBackupManager(getApplicationContext());
    }

    @Override
    protected int getAppIconRes() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getMillennialMediaId() {
        return R.string.millennial_media_id;
    }

    @Override
    protected int getInMobiId() {
        return R.string.inmobi_id;
    }

    @Override
    protected Class<?> getMainActivityClass() {
        return TwoLinesActivity.class;
    }

    @Override
    protected int getAboutTextRes() {
        return R.string.about_text;
    }

    @Override
    protected int getAdMobIdRes() {
        return R.string.admob_id;
    }

    @Override
    protected int getAppNameRes() {
        return R.string.app_name;
    }

    @Override
    protected int getAppBigIconRes() {
        return R.drawable.ic_launcher_big;
    }

    @Override
    protected int getGooglePlayHostAppURLRes() {
        return R.string.host_app_google_play_url;
    }

    @Override
    protected int getHostAppProcessNameRes() {
        return R.string.host_app_process_name;
    }

    @Override
    protected int getHostAppNameRes() {
        return R.string.host_app_name;
    }

    @Override
    protected int getAppApiFolderRes() {
        return R.string.app_api_folder;
    }

    @Override
    protected int getWidgetTextViewId() {
        return R.id.widget_text;
    }

    @Override
    protected int getPreviousPackageName() {
        return R.string.previous_package_name;
    }

    @Override
    protected int getPreviousAppName() {
        return R.string.previous_app_name;
    }
}
