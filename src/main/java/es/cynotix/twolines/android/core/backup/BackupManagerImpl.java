/*
 * Keeps several saved copies, called lines, of another app's private data folder as tar archives
 * and switches between them. It does this by running shell commands through RunShellCommandTask
 * and records each archive as a Backup row through DataProvider. The id of the active line is held
 * in Preferences and updated as the steps run. Each public operation is a chain of asynchronous
 * steps, such as kill the process, wipe the folder, extract or compress, then update the database.
 * Each step hands an int result code to the next listener, and only 0 moves the chain forward. The
 * backup directory is chosen once in the constructor by probing mounted storage volumes. Every
 * archive path is built from that directory.
 */
package es.cynotix.twolines.android.core.backup;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.stericson.RootTools.RootTools;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.asynctask.RunShellCommandTask;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.data.DbAdapter;
import es.cynotix.twolines.android.core.model.Backup;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The code handles result codes 0 (success), -1 (error), -5 (reported to the user as missing root
 * access) and -6 (no new number) in the listeners below. A code outside the set a handler switches
 * on reaches no listener, so the chain it belongs to ends without a callback.
 */
public class BackupManagerImpl implements BackupManager {

    /**
     * Key for the second distinct writable volume found by getAllExternalStorageLocations. The
     * first volume is stored under SD_CARD, and any later ones under sdCard_<index>.
     */
    private static final String EXTERNAL_SD_CARD = "externalSdCard";
    private static final String SD_CARD = "sdCard";
    private DataProvider dataProvider;
    private Preferences preferences;

    /**
     * Folder that holds "<id>.tar" archives and legacy "<id>.tar.gz" archives. It is set once by
     * initBackupDirectory, and every archive, rename and move command is derived from it.
     */
    private String backupDirectory;
    /**
     * Folder that is archived by tar, emptied by rm -R and restored by extraction to the root; it
     * is given by the caller.
     */
    private String appPrivateDataFolder;
    private BackupManager.OnErrorListener onErrorListener;
    /**
     * Name passed to killall so that the target process is stopped before its files are touched.
     */
    private String appProcessName;
    /**
     * Used to build the /data/data/<package> paths for this app's own preferences and database
     * when backups move from another package.
     */
    private String currentPackageName;


    /**
     * The backup directory is resolved here once. A card mounted or removed after construction is
     * not picked up until a new instance is built.
     */
    public BackupManagerImpl(Context context, String appPrivateDataFolder, String appProcessName) {
        super();


        initBackupDirectory(context);
        this.appPrivateDataFolder = appPrivateDataFolder;
        this.appProcessName = appProcessName;

        this.dataProvider = new DataProvider(context);
        this.preferences = Preferences.getInstance(context);

        this.currentPackageName = context.getPackageName();
    }

    /**
     * Asks for volumes relative to this app's external files dir, so each mount is checked at the
     * same /Android/... sub-path. getAllExternalStorageLocations always returns an SD_CARD key, so
     * the internal files-dir fallback is reached when storage is not mounted or that entry is
     * null. When no mount passed the checks, the entry is the external storage root itself, and
     * archives then sit at its top level.
     */
    private void initBackupDirectory(Context context) {
        if (isExternalStorageAvailable(context)) {
            Map<String, File> externalLocations = getAllExternalStorageLocations(context.getExternalFilesDir(null).getAbsolutePath());
            File sdCard = externalLocations.get(SD_CARD);
            if (sdCard != null) {
                backupDirectory = sdCard.getAbsolutePath();
            }

        }
        if (backupDirectory == null) {
            backupDirectory = context.getFilesDir().getAbsolutePath();
        }

    }

    /**
     * Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as unavailable and the
     * internal files dir is used instead.
     */
    private boolean isExternalStorageAvailable(Context context) {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * Candidate mount points come from /proc/mounts lines for vold block devices. Only those also
     * declared as dev_mount in /system/etc/vold.fstab are kept. The /Android... tail of
     * androidFolderPath is then appended to each, and only existing, writable directories survive.
     * Volumes that show identical folder listings count as one. Keys are assigned in discovery
     * order: sdCard, externalSdCard, then sdCard_2, sdCard_3 and so on.
     */
    public Map<String, File> getAllExternalStorageLocations(String androidFolderPath) {

        Map<String, File> externalLocations = new HashMap<String, File>(10);
        List<String> mounts = new ArrayList<String>(10);
        List<String> vold = new ArrayList<String>(10);
        List<String> mountHash = new ArrayList<String>(10);


        // /mnt/sdcard is seeded into both lists so it always survives the intersection below. Both
        // parsing loops skip it so it is not added twice.
        mounts.add("/mnt/sdcard");
        vold.add("/mnt/sdcard");
        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                Scanner scanner = new Scanner(mountFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("/dev/block/vold/")) {
                        // Fields are split on single spaces, and the second field is the mount
                        // point. For example, "/dev/block/vold/179:1 /mnt/extSdCard vfat rw"
                        // yields "/mnt/extSdCard".
                        String lines[] = line.split(" ");
                        String mountPoint = lines[1];
                        if (!mountPoint.equals("/mnt/sdcard")) {
                            mounts.add(mountPoint);
                        }
                    }
                }
                scanner.close();
            }
        } catch (Exception e) {
            if (TwoLinesCoreApp.debug) {
                Log.e(getClass().getName(), "getAllStorageLocations() ", e);
            }
        }

        try {
            File fstabFile = new File("/system/etc/vold.fstab");
            if (fstabFile.exists()) {
                Scanner scanner = new Scanner(fstabFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        String lines[] = line.split(" ");
                        // In vold.fstab the third field is the mount point, and it may carry a ":"
                        // suffix that is cut off. For example, "/mnt/extSdCard:auto" becomes
                        // "/mnt/extSdCard", which matches the form read from /proc/mounts.
                        String mountPoint = lines[2];
                        if (mountPoint.contains(":")) {
                            mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                        }
                        if (!mountPoint.equals("/mnt/sdcard")) {
                            vold.add(mountPoint);
                        }
                    }
                }
                scanner.close();
            }
        } catch (Exception e) {
            if (TwoLinesCoreApp.debug) {
                Log.e(getClass().getName(), "getAllStorageLocations() ", e);
            }
        }

        // Keeps only mounts that vold.fstab also lists. The i-- after a removal stops the next
        // element from being skipped. With [/mnt/sdcard, /a, /b] and /a missing from vold,
        // removing at index 1 sets i to 0, and the loop's increment brings it back to 1, which now
        // holds /b.
        for (int i = 0; i < mounts.size(); i++) {
            String mount = mounts.get(i);
            if (!vold.contains(mount)) {
                mounts.remove(i--);
            }
        }
        vold.clear();

        // Path from /Android onwards, to be appended to each mounted volume
        int secondarySlashPosition = TextUtils.indexOf(androidFolderPath, "/Android");
        String secondaryDir = TextUtils.substring(androidFolderPath, secondarySlashPosition, androidFolderPath.length());

        // search for local folders hash in external mounted volumes
        for (String mountPoint : mounts) {
            File extRootFile = new File(mountPoint + secondaryDir);
            if (extRootFile.exists() && extRootFile.isDirectory() && extRootFile.canWrite()) {
                File[] filesInFolder = extRootFile.listFiles();
                // The fingerprint lists each entry's name hash and length. A single file "a" of 10
                // bytes gives "[97:10, ]". The same storage reached through two mount paths
                // produces the same string, so only the first path is kept. Two separate volumes
                // whose folders are both empty also both give "[]", and only the first of them is
                // kept.
                String folderHash = "[";
                if (filesInFolder != null) {
                    for (File file : filesInFolder) {
                        folderHash += file.getName().hashCode() + ":" + file.length() + ", ";
                    }
                }
                folderHash += "]";

                if (!mountHash.contains(folderHash)) {
                    // The key depends on how many volumes are already stored. With 0 stored it is
                    // "sdCard", with 1 it is "externalSdCard", and with 2 the default "sdCard_2"
                    // stands.
                    String key = SD_CARD + "_" + externalLocations.size();
                    if (externalLocations.size() == 0) {
                        key = SD_CARD;
                    } else if (externalLocations.size() == 1) {
                        key = EXTERNAL_SD_CARD;
                    }
                    mountHash.add(folderHash);
                    externalLocations.put(key, extRootFile);
                }

            }
        }
        mounts.clear();

        // When nothing qualified, the primary external storage root is stored under SD_CARD, so
        // callers can always look up that key.
        if (externalLocations.isEmpty()) {
            externalLocations.put(SD_CARD, Environment.getExternalStorageDirectory());
        }

        return externalLocations;
    }

    @Override
    public void startApp(OnFinishTaskListener onFinishTaskListener) {

    }

    /**
     * First refreshes the database record of the current line through saveCurrentLine; this only
     * updates the record and does not archive the live data. Then it sets the target id as
     * current, kills the process, wipes the private folder and extracts the target archive. If the
     * kill or the wipe fails, the previous id is written back. On success, restoreAppCopy sets the
     * current line again once extraction succeeds.
     */
    @Override
    public void changeLine(final int backupID, final OnFinishTaskListener onFinishTaskListener) {
        if (TwoLinesCoreApp.debug) {
            Log.d(getClass().getName(), "changeLine to " + backupID);
        }
        // The host app keeps this line's data until its files are removed
        final int previousLine = preferences.getCurrentLine();


        // The resultCode of the save step is not inspected, so the switch continues whenever
        // updateDatabaseBackup calls back. That includes the -6 or -1 outcomes that come from
        // createBackupToDB.
        saveCurrentLine(new OnFinishTaskListener() {
            @Override
            public void onFinishTask(int resultCode) {
                // The target id is stored before the destructive steps. A successful wipe then
                // calls resetCurrentLine, and the restore step sets the id again, which is why
                // both failure branches restore previousLine explicitly.
                preferences.setCurrentLine(backupID);
                killAppProcess(new OnFinishTaskListener() {
                    @Override
                    public void onFinishTask(int resultCode) {
                        switch (resultCode) {
                            case 0:
                                removeAppPrivateFiles(new OnFinishTaskListener() {
                                    @Override
                                    public void onFinishTask(int resultCode) {
                                        switch (resultCode) {
                                            case 0:
                                                restoreAppCopy(backupID, onFinishTaskListener);
                                                break;
                                            default:
                                                preferences.setCurrentLine(previousLine);
                                                onFinishTaskListener.onFinishTask(resultCode);
                                                break;
                                        }
                                    }
                                });
                                break;
                            default:
                                preferences.setCurrentLine(previousLine);
                                onFinishTaskListener.onFinishTask(resultCode);
                                break;
                        }

                    }
                });

            }
        });

    }

    /**
     * Kills the process and empties its private folder, with no archive and no database row made
     * here. createBackupActiveLine later creates the row and archive when
     * preferences.isAddNewLine() is set.
     */
    @Override
    public void addNewLine(final OnFinishTaskListener onFinishTaskListener) {
        if (TwoLinesCoreApp.debug) {
            Log.d(getClass().getName(), "addNewLine");
        }

        killAppProcess(new OnFinishTaskListener() {
            @Override
            public void onFinishTask(int resultCode) {
                switch (resultCode) {
                    case 0:
                        removeAppPrivateFiles(onFinishTaskListener);
                        break;
                    default:
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                }

            }
        });

    }

    /**
     * Only id, name and lastAccess are set, and lastAccess comes from the archive's modification
     * time, which is 0 when no archive exists. If no row matches the id, updateDatabaseBackup
     * inserts a new record named by the given name through createBackupToDB.
     */
    @Override
    public void renameLine(int backupID, String name, OnFinishTaskListener onFinishTaskListener) {
        if (TwoLinesCoreApp.debug) {
            Log.d(getClass().getName(), "renameLine to " + name);
        }
        Backup backup = new Backup();
        backup.setId(backupID);
        backup.setName(name);
        backup.setLastAccess(getLastModified(backupID));
        updateDatabaseBackup(backup, onFinishTaskListener);
    }

    /**
     * Three cases, checked in order. In add-new-line mode, a database row is created and then
     * archived. When the current line has not been deleted, the process is killed and the live
     * folder is compressed into the current line's archive. Otherwise the call reports 0 at once
     * without touching any files.
     */
    @Override
    public void createBackupActiveLine(String newNumber, final OnFinishTaskListener onFinishTaskListener) {
        if (this.preferences.isAddNewLine()) {
            createBackupToDB(newNumber, onFinishTaskListener);
        } else if (!this.preferences.isDeletedCurrentLine()) {
            killAppProcess(new OnFinishTaskListener() {
                @Override
                public void onFinishTask(int resultCode) {
                    switch (resultCode) {
                        case 0:
                            compressAppPrivateFolder(preferences.getCurrentLine(), onFinishTaskListener);

                            break;
                        default:
                            onFinishTaskListener.onFinishTask(resultCode);
                            break;
                    }

                }
            });


        } else {
            onFinishTaskListener.onFinishTask(0);
        }

    }

    /**
     * Passes an empty number, so in add-new-line mode createBackupToDB finishes with -6 and no row
     * is created.
     */
    protected void updateBackupActiveLine(OnFinishTaskListener onFinishTaskListener) {
        createBackupActiveLine("", onFinishTaskListener);

    }

    /**
     * Builds "tar -cf <backupDirectory>/<id>.tar <appPrivateDataFolder>", so the archive stores
     * the folder under its absolute path, which lets "tar -xf ... -C /" in restoreAppCopy put it
     * back in the same place. Each outcome is forwarded unchanged, and a null listener is allowed.
     */
    public void compressAppPrivateFolder(int backupID, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getCreateCompressBackupCommand(backupID)) {

            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "compressAppPrivateFolder ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "compressAppPrivateFolder ERROR ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "compressAppPrivateFolder OK ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }

                        break;
                }
            }
        }.execute();
    }

    /**
     * Runs "killall <appProcessName>" and forwards 0, -1 or -5 unchanged. Every caller runs this
     * before compressing, wiping or restoring, so files are not changed while the process has them
     * open.
     */
    private void killAppProcess(final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getKillAppCommand()) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "killAppProcess ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "killAppProcess ERROR ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "killAppProcess OK ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                }
            }
        }.execute();

    }

    /**
     * On success the current-line preference is reset, because the live folder no longer holds any
     * line's data. Failures leave the preference as it was.
     */
    public void removeAppPrivateFiles(final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getRemoveHostappPrivateFilesCommand()) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeAppPrivateFiles ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeAppPrivateFiles ERROR ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "removeAppPrivateFiles OK ");
                        }
                        preferences.resetCurrentLine();
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                }
            }
        }.execute();
    }


    /**
     * The task is built with the kill command but overrides call(). super.call() is invoked first
     * and its return value is discarded. Then a row named by newNumber is inserted and its id is
     * stored as the current line. The result is 0 for a positive id, -1 otherwise, and -6 when
     * newNumber is null or empty. This listener is invoked without a null check.
     */
    private void createBackupToDB(final String newNumber, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getKillAppCommand()) {

            @Override
            public Integer call() throws Exception {
                super.call();
                int resultCode;

                if (TwoLinesCoreApp.debug) {
                    Log.d(getClass().getName(), "createBackupToDB START ");
                }
                Calendar currentDate = Calendar.getInstance();

                // Creamos el backup
                Backup backup = new Backup();
                if (!TextUtils.isEmpty(newNumber)) {
                    backup.setName(newNumber);
                    backup.setCreated(currentDate.getTimeInMillis());
                    backup.setLastAccess(currentDate.getTimeInMillis());
                    // insertData returns a long row id that is narrowed to int, and the same value
                    // becomes both the preference and the archive name used below.
                    int newLineToCurrent = (int) dataProvider.insertData(backup);
                    preferences.setCurrentLine(newLineToCurrent);
                    resultCode = newLineToCurrent > 0 ? 0 : -1;
                } else {
                    // no new number configured
                    resultCode = -6;

                }


                return resultCode;
            }

            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -6:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "No new number configured OK ");
                        }
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                    case -1:
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "createBackupToDB OK ");
                        }

                        // After the row exists, the process is killed again and the live folder is
                        // compressed into "<newId>.tar". saveCurrentLine then stamps the row's
                        // lastAccess with that archive's modification time. A failure in any step
                        // is passed straight to the caller.
                        killAppProcess(new OnFinishTaskListener() {
                            @Override
                            public void onFinishTask(int resultCode) {
                                switch (resultCode) {
                                    case 0:
                                        compressAppPrivateFolder(preferences.getCurrentLine(), new OnFinishTaskListener() {
                                            @Override
                                            public void onFinishTask(int resultCode) {
                                                switch (resultCode) {
                                                    case 0:
                                                        saveCurrentLine(onFinishTaskListener);
                                                        break;
                                                    default:
                                                        onFinishTaskListener.onFinishTask(resultCode);
                                                        break;
                                                }

                                            }
                                        });
                                        break;
                                    default:
                                        onFinishTaskListener.onFinishTask(resultCode);
                                        break;
                                }

                            }
                        });

                        break;
                }
            }
        }.execute();


    }

    /**
     * lastAccess is the modification time of the current line's archive, not the present time. It
     * therefore shows when the line was last compressed, and is 0 if it has no archive. A row with
     * no match is handed to createBackupToDB with whatever getName returns for a Backup built
     * without setName. If that is null or empty, the result is -6.
     */
    private void saveCurrentLine(final OnFinishTaskListener onFinishTaskListener) {
        Backup backupCurrent = new Backup();
        int copyId = preferences.getCurrentLine();
        backupCurrent.setId(copyId);
        backupCurrent.setLastAccess(getLastModified(copyId));

        updateDatabaseBackup(backupCurrent, onFinishTaskListener);

    }


    /**
     * Two commands run in sequence: killall, then rm of "<id>.tar". Only the .tar name is
     * targeted, not a legacy .tar.gz. On success, the current-line preference is marked deleted if
     * this id was current, and the row is deleted. The listener is called only on success and only
     * when at least one row was removed.
     */
    @Override
    public void removeAppBackupFiles(final int copyID, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getKillAppCommand(), getRemoveAppBackupCommand(copyID, false)) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeAppBackupFiles ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "removeAppBackupFiles ERROR ");
                        }

                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "removeAppBackupFiles OK ");
                        }

                        if (copyID == preferences.getCurrentLine()) {
                            preferences.deleteCurrentLine();
                        }

                        // Actualizamos la bd
                        Backup backup = new Backup();
                        backup.setId(copyID);

                        int recordDeleted = dataProvider.deleteData(backup);
                        if (recordDeleted > 0) {
                            if (onFinishTaskListener != null) {
                                onFinishTaskListener.onFinishTask(resultCode);
                            }
                        }
                        break;
                }
            }
        }.execute();

    }


    /**
     * getUncompressBackupCommand prefers "<id>.tar" and falls back to the legacy gzip archive.
     * After a successful extraction, any legacy archive still present is deleted. When only the
     * legacy file existed, the line then has no archive until it is next compressed. In that
     * branch the caller receives the rm result instead of the extraction result.
     */
    private void restoreAppCopy(final int copyID, final OnFinishTaskListener onFinishTaskListener) {
        new RunShellCommandTask(getUncompressBackupCommand(copyID)) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "restoreAppCopy ROOT DENIED ");
                        }
                        showError(R.string.error_no_root_access);
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "restoreAppCopy ERROR ");
                        }
                        if (onFinishTaskListener != null) {
                            onFinishTaskListener.onFinishTask(resultCode);
                        }

                        break;
                    case 0:
                        if (TwoLinesCoreApp.debug) {
                            Log.d(getClass().getName(), "restoreAppCopy OK ");
                        }
                        preferences.setCurrentLine(copyID);
                        if (checkLegacyBackupFileExists(copyID)) {
                            new RunShellCommandTask(getRemoveAppBackupCommand(copyID, true)) {
                                @Override
                                protected void onSuccess(Integer resultCode) throws Exception {
                                    super.onSuccess(resultCode);
                                    if (onFinishTaskListener != null) {
                                        onFinishTaskListener.onFinishTask(resultCode);
                                    }
                                }
                            }.execute();

                        } else {
                            if (onFinishTaskListener != null) {
                                onFinishTaskListener.onFinishTask(resultCode);
                            }
                        }
                        break;
                }

            }
        }.execute();
    }


    /**
     * Matches by process name, so every process with that name is signalled.
     */
    private String getKillAppCommand() {
        return "killall " + appProcessName;
    }


    /**
     * Plain "tar -xf" for the current format, and "tar -zxf" for the gzip legacy format.
     * Extraction is relative to the root, so stored absolute paths land back in place. The result
     * is null when neither archive exists.
     */
    private String getUncompressBackupCommand(int copyID) {
        String uncompressBackupCommand = null;
        if (checkBackupFileExists(copyID)) {
            String backupFilename = getBackupFilename(copyID);
            if (backupFilename != null) {
                uncompressBackupCommand = "tar -xf " + backupFilename + " -C /";
            }
        } else if (checkLegacyBackupFileExists(copyID)) {
            String backupFilename = getLegacyBackupFilename(copyID);
            if (backupFilename != null) {
                uncompressBackupCommand = "tar -zxf " + backupFilename + " -C /";
            }
        }
        return uncompressBackupCommand;
    }

    private boolean checkBackupFileExists(int copyID) {
        File file = new File(getBackupFilename(copyID));
        return file.exists();
    }

    private boolean checkLegacyBackupFileExists(int copyID) {
        File file = new File(getLegacyBackupFilename(copyID));
        return file.exists();
    }

    protected String getBackupDirectory() {
        return backupDirectory;
    }

    /**
     * legacyMode chooses between "<id>.tar.gz" and "<id>.tar". For example, id 3 with legacyMode
     * false gives "rm <backupDirectory>/3.tar".
     */
    private String getRemoveAppBackupCommand(int copyId, boolean legacyMode) {
        String removeAppBackupCommand = null;
        String backupFilename;
        if (legacyMode) {
            backupFilename = getLegacyBackupFilename(copyId);
        } else {
            backupFilename = getBackupFilename(copyId);
        }
        if (backupFilename != null) {
            removeAppBackupCommand = "rm " + backupFilename;
        }
        return removeAppBackupCommand;
    }

    private String getRemoveHostappPrivateFilesCommand() {
        return "rm -R " + appPrivateDataFolder + "/*";

    }

    /**
     * Shared by the backup-folder copy and the preference and database copies made during a
     * package move.
     */
    protected String getCopyCommand(String from, String to) {
        return "cp " + from + " " + to;
    }

    /**
     * Uses this process's uid as both owner and group and sets mode 660 so the app can open the
     * file. The && runs chmod only if chown succeeded.
     */
    protected String getOwnByAppCommand(String path) {
        return "chown " + Process.myUid() + ":" + Process.myUid() + " " + path + " && chmod 660 " + path;
    }

    /**
     * New archives are uncompressed ("-cf", no "z"), unlike the legacy ".tar.gz" files that
     * restoreAppCopy still reads.
     */
    private String getCreateCompressBackupCommand(int backupID) {
        String createCompressBackupCommand = null;
        String backupFilename = getBackupFilename(backupID);

        if (backupFilename != null) {
            createCompressBackupCommand = "tar -cf " + backupFilename + " " + appPrivateDataFolder;
        }

        return createCompressBackupCommand;
    }





    /**
     * Measures free space on the primary external storage path through RootTools.getSpace. This
     * can be a different volume from backupDirectory when a secondary card was chosen.
     */
    public static long leftSpaceExternalSdCard() {
        String primarySdCard = Environment.getExternalStorageDirectory().getPath();
        return RootTools.getSpace(primarySdCard);
    }


    /**
     * File.lastModified returns 0 for a file that does not exist, so lines without an archive get
     * 0.
     */
    private long getLastModified(int copyId) {

        File file = new File(getBackupFilename(copyId));

        return file.lastModified();
    }

    /**
     * For example, backupDirectory "/mnt/extSdCard/Android/data/pkg/files" and id 3 give
     * ".../files/3.tar". The null branch reports an error through showError and returns null.
     */
    private String getBackupFilename(int copyID) {
        String backupFilename = null;
        if (backupDirectory != null) {
            backupFilename = backupDirectory + "/" + copyID + ".tar";
        } else {
            showError(R.string.error_open_url);
        }
        return backupFilename;
    }

    private String getLegacyBackupFilename(int copyID) {
        String backupFilename = null;
        if (backupDirectory != null) {
            backupFilename = backupDirectory + "/" + copyID + ".tar.gz";
        } else {
            showError(R.string.error_open_url);
        }
        return backupFilename;
    }


    /**
     * Does nothing when no listener has been set, so errors raised before setOnErrorListener are
     * dropped.
     */
    public void showError(int message) {
        if (onErrorListener != null) {
            onErrorListener.onError(message);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * initBackupDirectory always ends with a path assigned, so this returns true once construction
     * has finished.
     */
    @Override
    public boolean isExternalSDBackupDirectoryAccess() {
        return backupDirectory != null;
    }

    /**
     * Runs the update off the calling thread. If 0 rows match, a new record is inserted through
     * createBackupToDB using the backup's name. For 1 or more rows the listener receives 0, and a
     * negative count produces no callback.
     */
    private void updateDatabaseBackup(final Backup backup, final OnFinishTaskListener onFinishTaskListener) {

        new SafeAsyncTask<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (TwoLinesCoreApp.debug) {
                    Log.d(getClass().getName(), "updateDatabaseBackup to " + backup.getName() + " " + backup.getLastAccess());
                }

                return dataProvider.updateBackup(backup);
            }

            @Override
            protected void onSuccess(Integer recordUpdated) throws Exception {
                super.onSuccess(recordUpdated);
                if (recordUpdated == 0) {
                    createBackupToDB(backup.getName(), onFinishTaskListener);
                } else if (recordUpdated > 0) {
                    if (onFinishTaskListener != null) {
                        onFinishTaskListener.onFinishTask(0);
                    }
                }


            }
        }.execute();
    }

    /**
     * Deletes every entry in the backup directory. movePreviousBackupsToCurrentApp runs it before
     * copying in the other package's archives.
     */
    private String removeBackupsCommand() {
        String otherBackupFilesPath = backupDirectory + "/*";
        return "rm -r " + otherBackupFilesPath;
    }

    /**
     * Expects backupDirectory to end in "/files" under a package-named folder.
     * "/x/Android/data/new.pkg/files" drops "/files", then is cut back to "/x/Android/data", and
     * becomes "/x/Android/data/old.pkg/files" for packageName old.pkg.
     */
    private String copyPreviousBackupsToCurrentCommand(String packageName) {

        String otherPackageBackupDirectory = backupDirectory.substring(0, backupDirectory.length() - "/files".length());
        otherPackageBackupDirectory = TextUtils.substring(otherPackageBackupDirectory, 0, otherPackageBackupDirectory.lastIndexOf("/"));
        String oldBackupDirectory = otherPackageBackupDirectory + "/" + packageName + "/files";

        return getCopyCommand(oldBackupDirectory + "/*", backupDirectory + "/");
    }

    private String removePreferencesCommand() {
        // Points at the default SharedPreferences file, named "<package>_preferences.xml", in this
        // app's data folder.
        String currentPreferencesFilePath = "/data/data/" + currentPackageName + "/shared_prefs/" + currentPackageName + "_preferences.xml";
        return "rm -r " + currentPreferencesFilePath;
    }

    private String copyPreviousPreferencesToCurrent(String previousPackageName) {
        String previousPrivateDataFolder = "/data/data/" + previousPackageName;
        // Copies the other package's default preferences file over this app's own, keeping this
        // app's file name.
        String previousPrivatePreferences = previousPrivateDataFolder + "/shared_prefs/" + previousPackageName + "_preferences.xml";
        String currentPreferencesFilePath = "/data/data/" + currentPackageName + "/shared_prefs/" + currentPackageName + "_preferences.xml";
        return getCopyCommand(previousPrivatePreferences, currentPreferencesFilePath);
    }

    private String removeDatabasesCommand() {
        // Uses DbAdapter.DATABASE_NAME for both packages, so both apps must use the same database
        // file name.
        String currentDatabasePath = "/data/data/" + currentPackageName + "/databases/" + DbAdapter.DATABASE_NAME;
        return "rm -r " + currentDatabasePath;
    }

    private String copyPreviousDatabasesToCurrent(String previousPackageName) {
        String previousPrivateDataFolder = "/data/data/" + previousPackageName;
        String previousPrivateDatabase = previousPrivateDataFolder + "/databases/" + DbAdapter.DATABASE_NAME;
        String currentDatabasePath = "/data/data/" + currentPackageName + "/databases/" + DbAdapter.DATABASE_NAME;
        return getCopyCommand(previousPrivateDatabase, currentDatabasePath);
    }


    /**
     * Only the database file gets the ownership and mode step after the copies.
     */
    private String restorePermissionsDatabase() {
        String currentDatabasePath = "/data/data/" + currentPackageName + "/databases/" + DbAdapter.DATABASE_NAME;
        return getOwnByAppCommand(currentDatabasePath);
    }


    /**
     * Seven commands run in order: wipe the local archives, copy the other package's archives,
     * delete the local database and preferences, copy both files from the other package, then give
     * the database to this app's uid. The listener is invoked without a null check. Only 0, -1 and
     * -5 are forwarded.
     */
    @Override
    public void movePreviousBackupsToCurrentApp(String previousPackageName, final OnFinishTaskListener onFinishTaskListener) {
        if (TwoLinesCoreApp.debug) {
            Log.d(getClass().getName(), "movePreviousBackupsToCurrentApp()");
        }

        new RunShellCommandTask(removeBackupsCommand(), copyPreviousBackupsToCurrentCommand(previousPackageName), removeDatabasesCommand(),
                removePreferencesCommand(), copyPreviousPreferencesToCurrent(previousPackageName), copyPreviousDatabasesToCurrent(previousPackageName), restorePermissionsDatabase()) {
            @Override
            protected void onSuccess(Integer resultCode) throws Exception {
                super.onSuccess(resultCode);
                switch (resultCode) {
                    case -5:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "movePreviousBackupsToCurrentApp ROOT DENIED ");
                        }
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                    case -1:
                        if (TwoLinesCoreApp.debug) {
                            Log.e(getClass().getName(), "movePreviousBackupsToCurrentApp ERROR ");
                        }
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                    case 0:
                        onFinishTaskListener.onFinishTask(resultCode);
                        break;
                }
            }
        }.execute();
    }


}
