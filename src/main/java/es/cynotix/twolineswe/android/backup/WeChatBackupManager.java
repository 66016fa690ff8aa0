package es.cynotix.twolineswe.android.backup;

import android.content.Context;
import android.util.Log;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.asynctask.RunShellCommandTask;
import es.cynotix.twolines.android.core.backup.BackupManagerImpl;
import es.cynotix.twolineswe.android.R;
import es.cynotix.twolineswe.android.utils.WeChatXMLHandler;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * Backs up WeChat's private data folder. The active line is named by the phone number in WeChat's
 * shared preferences.
 */
public class WeChatBackupManager extends BackupManagerImpl {

    private Context context;
    private String hostPreferencesPath;

    public WeChatBackupManager(Context context) {
        super(context, "/data/data/" + context.getString(R.string.host_app_process_name),
                context.getString(R.string.host_app_process_name));
        this.context = context;
        String hostPackage = context.getString(R.string.host_app_process_name);
        hostPreferencesPath = "/data/data/" + hostPackage + "/shared_prefs/" + hostPackage + "_preferences.xml";
    }

    /**
     * Copies WeChat's preferences through the root shell, reads the phone number from them and
     * backs up the active line.
     */
    @Override
    public void startApp(final OnFinishTaskListener onFinishTaskListener) {
        final File preferencesCopy = new File(context.getFilesDir(), new File(hostPreferencesPath).getName());
        new RunShellCommandTask("rm -f " + preferencesCopy, getCopyCommand(hostPreferencesPath, preferencesCopy.getPath()),
                getOwnByAppCommand(preferencesCopy.getPath())) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                if (resultCode == 0) {
                    createBackupActiveLine(readPhoneNumber(preferencesCopy), onFinishTaskListener);
                } else {
                    // the start screen reads -1 as no root access
                    onFinishTaskListener.onFinishTask(-1);
                }
            }
        }.execute();
    }

    private String readPhoneNumber(File preferences) {
        WeChatXMLHandler handler = new WeChatXMLHandler(context.getString(R.string.wechat_phone_number_attribute));
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // the handler matches elements by their local name
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(preferences, handler);
        } catch (Exception e) {
            // no readable preferences: no number
            if (TwoLinesCoreApp.debug) {
                Log.e(getClass().getName(), "readPhoneNumber() ", e);
            }
        }
        return handler.getPhoneNumber();
    }
}
