/*
 * Stores Backup records in the backups table and reads them back as Cursors, delegating all SQL to
 * a DbAdapter that the constructor opens for writing. Callers get an instance through get, which
 * asks the given context's getSystemService for SERVICE and then falls back to the application
 * context. Writes map Backup getters to column names from DbAdapter.Columns. Reads return raw
 * Cursors over every column. close releases the database, and open reopens it only when it is not
 * already open, so call open after close before any further insert, update, delete or fetch.
 */
package es.cynotix.twolines.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import es.cynotix.twolines.android.core.model.Backup;

public class DataProvider {
    /**
     * Used by the app to initialise the DataProvider
     */
    public static final String SERVICE = "es.cynotix.twolinescore.android.DataProvider.SERVICE";

    //Database adapter
    private DbAdapter dbAdapter;

    public DataProvider(Context context) {
        dbAdapter = new DbAdapter(context);
        // A new adapter has no database yet, so this opens it writable; on first use the helper's
        // onCreate builds the backups table.
        if (!dbAdapter.isOpen()) {
            dbAdapter.openWritable();
        }
    }

    public void close() {
        dbAdapter.close();
    }

    /**
     * Needed after close, because every other method here works through the adapter's database and
     * expects it open.
     */
    public void open() {
        if (!dbAdapter.isOpen()) {
            dbAdapter.openWritable();
        }
    }

    /**
     * Get a DataProvider instance from within an Activity or Service
     *
     * @param context the application context
     * @return the provider
     * @throws IllegalStateException if the provider cannot be retrieved
     */
    public static DataProvider get(Context context) {
        DataProvider dataProvider = (DataProvider) context.getSystemService(SERVICE);
        if (dataProvider != null) {
            return dataProvider;
        }

        // Reached when the given context, such as an Activity, yields null for SERVICE; the
        // application context is tried before giving up.
        dataProvider = (DataProvider) context.getApplicationContext().getSystemService(SERVICE);

        if (dataProvider == null) {
            throw new IllegalStateException("DataProvider not available");
        }

        return dataProvider;
    }

    /**
     * The _id is not written: SQLite assigns it and insert returns it, or -1 on error. The phone
     * column is left null.
     */
    public long insertData(Backup backup) {
        ContentValues values = new ContentValues();
        values.put(DbAdapter.Columns.Items.NAME, backup.getName());
        values.put(DbAdapter.Columns.Items.CREATED, backup.getCreated());
        values.put(DbAdapter.Columns.Items.LAST_ACCESS, backup.getLastAccess());

        return dbAdapter.insertBackup(values);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    public int deleteData(Backup backup) {
        return dbAdapter.deleteBackup(backup.getId());
    }

    public Cursor fetchItems() {
        // Every column is returned, with the highest _id, that is the most recently inserted row,
        // first.
        return dbAdapter.query(DbAdapter.Tables.BACKUPS, null, null, null, null, String.format("%s DESC", DbAdapter.Columns.ID), null);
    }

    /**
     * Matches at most one row, since _id is the primary key.
     */
    public Cursor fetchItem(long id) {
        String selection = String.format("%s = ?", DbAdapter.Columns.ID);
        String[] selectionArgs = new String[] { String.valueOf( id )};

        return dbAdapter.query(DbAdapter.Tables.BACKUPS, selection, selectionArgs, null, null, String.format("%s DESC", DbAdapter.Columns.Items.CREATED), null);
    }

    public int updateBackup(Backup backup) {
        //Only update name (when set) and last access
        ContentValues values = new ContentValues();

        // A null or empty name leaves the stored name unchanged; for example, a Backup with name
        // "" updates only last_access.
        if(!TextUtils.isEmpty(backup.getName())) {
            values.put(DbAdapter.Columns.Items.NAME, backup.getName());
        }
        values.put(DbAdapter.Columns.Items.LAST_ACCESS, backup.getLastAccess());

        // Returns the number of rows changed, 0 if the id does not exist.
        return dbAdapter.updateBackup(backup.getId(), values);
    }
}
