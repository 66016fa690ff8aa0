package es.cynotix.twolines.android.core.backup;

/**
 * Interface that provides methods to create backups of client and host applications.
 */
public interface BackupManager {

  /*
   * Name of the service that provides the current BackupManager to applications.
   */
  public static final String SERVICE = "es.cynotix.twolines.android.backup.BackupManager.SERVICE";

  /**
   * Interface definition for a callback to be invoked when an error occurred
   * while creating backups of the applications.
   */
  public interface OnErrorListener {
    /**
     * The error is passed as a bare int code; this interface defines no codes.
     */
    void onError(int error);
  }


  /**
   * Interface definition for a callback to be invoked when a task
   * has been finished.
   */
  public interface OnFinishTaskListener {
    /**
     * Receives the task's result code: 0 when it succeeded, else the code of the step that failed.
     */
    void onFinishTask(int resultCode);
  }

  /**
   * Sets a callback to be invoked when an error occurred while creating and managing
   * backups of the applications.
   */
  public void setOnErrorListener(OnErrorListener errorListener);

  /**
   * Switches the active line with the one specified by the user.
   *
   * @param backupID             The ID of the line to switch to
   * @param finishTaskListener   Listener for performing actions when the task has been
   *                             finished.
   */
  public void changeLine(int backupID, OnFinishTaskListener finishTaskListener);

  /**
   * Adds a new line.
   *
   * @param finishTaskListener Listener for performing actions when the task has been
   *                           finished.
   */
  public void addNewLine(OnFinishTaskListener finishTaskListener);

  /**
   * Renames a line.
   *
   * @param backupID           The ID of the backup to be renamed
   * @param lineName           The new name of the line
   * @param finishTaskListener Listener for performing actions when the task
   *                           has been finished.
   */
  public void renameLine(int backupID, String lineName, OnFinishTaskListener finishTaskListener);

  /**
   * Creates a backup of the active line.
   *
   * @param phoneNumber        The phone line of the new backup
   * @param finishTaskListener Listener for performing actions when the task has been
   *                           finished.
   */
  public void createBackupActiveLine(String phoneNumber, OnFinishTaskListener finishTaskListener);

  /**
   * @return true if the application is allowed to manage the backups stored on the external SD
   * card.
   */
  public boolean isExternalSDBackupDirectoryAccess();

  /**
   * Moves the backups that were created under a previous package
   * to the current application.
   */
  public void movePreviousBackupsToCurrentApp(String previousPackageName,
                                              OnFinishTaskListener finishTaskListener);

  /**
   * Starts the client application.
   *
   * @param finishTaskListener Listener for performing actions when the task has been
   *                           finished.
   */
  public void startApp(OnFinishTaskListener finishTaskListener);


  /**
   * Removes the files of the backup identified with a copy id.
   *
   * @param copyID             The id of the backup to be deleted
   * @param finishTaskListener Listener for performing actions when the task has been
   *                           finished.
   */
  public void removeAppBackupFiles(int copyID, OnFinishTaskListener finishTaskListener);

}
