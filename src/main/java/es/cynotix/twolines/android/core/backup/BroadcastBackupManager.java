/*
 * Wraps another BackupManager and forwards each call to it with the same arguments. After each
 * call that can change the lines or their backups, it also starts UpdateSwitchWidgetService so the
 * switch widget is refreshed. Setting the error listener, checking SD card access and starting the
 * app are forwarded without starting the service.
 */
package es.cynotix.twolines.android.core.backup;

import android.content.Context;
import android.content.Intent;

import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;

/**
 * Use a decorator pattern to call the {@link es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService}
 * whenever the backups change
 */
public class BroadcastBackupManager implements BackupManager {

  private BackupManager backupManager;
  private Context context;

  public BroadcastBackupManager(Context context, BackupManager backupManager) {
    this.backupManager = backupManager;
    this.context = context;
  }

  @Override
  public void changeLine(int lineNumber, OnFinishTaskListener finishTaskListener) {
    // The service is started as soon as the delegate call returns, not when finishTaskListener
    // fires, so it starts whatever result code the listener later receives; if the delegate
    // throws, it is not started.
    backupManager.changeLine(lineNumber, finishTaskListener);
    onBackupsUpdated();
  }

  @Override
  public void addNewLine(OnFinishTaskListener finishTaskListener) {
    backupManager.addNewLine(finishTaskListener);
    onBackupsUpdated();
  }

  @Override
  public void renameLine(int lineNumber, String newName, OnFinishTaskListener finishTaskListener) {
    backupManager.renameLine(lineNumber, newName, finishTaskListener);
    onBackupsUpdated();
  }

  @Override
  public void createBackupActiveLine(String phoneNumber, OnFinishTaskListener finishTaskListener) {
    backupManager.createBackupActiveLine(phoneNumber, finishTaskListener);
    onBackupsUpdated();
  }

  @Override
  public void setOnErrorListener(OnErrorListener errorListener) {
    backupManager.setOnErrorListener(errorListener);
  }

  @Override
  public boolean isExternalSDBackupDirectoryAccess() {
    return backupManager.isExternalSDBackupDirectoryAccess();
  }

  private void onBackupsUpdated() {
    // Start the service that updates the switch widget
    Intent updateWidgetIntent = new Intent(context.getApplicationContext(), UpdateSwitchWidgetService.class);
    context.startService(updateWidgetIntent);
  }

  @Override
  public void startApp(OnFinishTaskListener finishTaskListener) {
    backupManager.startApp(finishTaskListener);
  }

  @Override
  public void removeAppBackupFiles(int copyID, OnFinishTaskListener finishTaskListener) {
    backupManager.removeAppBackupFiles(copyID, finishTaskListener);
    onBackupsUpdated();
  }

  @Override
  public void movePreviousBackupsToCurrentApp(String previousPackageName, OnFinishTaskListener finishTaskListener) {
    backupManager.movePreviousBackupsToCurrentApp(previousPackageName, finishTaskListener);
    onBackupsUpdated();
  }
}
