/*
 * Owns the SQLite database with its single backups table, which the nested SQLiteOpenHelper
 * creates on first open and drops and recreates when the version changes. Callers must open it,
 * readable or writable, before query, insert, update, delete or deleteTableLines, because these
 * all use the db field directly. close releases both the helper and the database, after which
 * isOpen reports false and another open call rebuilds the connection. Tables and Columns give the
 * names used in SQL. Indexes gives each column's position in a row fetched with all columns,
 * following the order of the create statement.
 */
package es.cynotix.twolines.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;

public class DbAdapter {
    public static final String DATABASE_NAME = "2lines";
    /**
     * Raising this makes the helper call onUpgrade on next open, which drops the table and every
     * stored backup.
     */
    private static final int DATABASE_VERSION = 1;

    //About SQLite create statements, table and column names always should be in lower case and column names with spaces should be quoted.

    private static final String DATABASE_CREATE_BACKUPS = String.format("CREATE TABLE %s ("
                    + "%s integer primary key autoincrement, %s text, %s number, %s number, %s text"
                    + ");",
            Tables.BACKUPS, Columns.ID, Columns.Items.NAME, Columns.Items.CREATED, Columns.Items.LAST_ACCESS, Columns.Items.PHONE);

    private final Context context;
    /**
     * Both stay null until the first open call, so close before any open does nothing.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DbAdapter(Context ctx) {
        this.context = ctx;
    }

    //---opens the database---
    public DbAdapter openReadable() throws SQLException {
        if (!isOpen()) {
            // After close the helper is kept and closed again before reuse; only the first open
            // creates it.
            if (dbHelper != null)
                dbHelper.close();
            else
                dbHelper = new DatabaseHelper(context);

            // getReadableDatabase can still return a writable database; it falls back to read-only
            // only when writing is not possible.
            db = dbHelper.getReadableDatabase();
        }
        return this;
    }

    //---opens the database---
    public DbAdapter openWritable() throws SQLException {
        if (!isOpen()) {
            if (dbHelper != null)
                dbHelper.close();
            else
                dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
        }
        return this;
    }

    //---closes the database---
    public void close() {
        // db is not cleared here, so a later isOpen relies on db.isOpen returning false.
        if (dbHelper == null || db == null)
            return;
        dbHelper.close();
        db.close();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void deleteDb() {
        deleteTableLines();
    }

    /**
     * Drops and recreates the table, leaving it empty; it needs an open, writable database.
     */
    public void deleteTableLines() {
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", DbAdapter.Tables.BACKUPS));
        db.execSQL(DbAdapter.DATABASE_CREATE_BACKUPS);
    }

    /**
     * Runs SELECT DISTINCT over all columns; any null argument leaves that clause out, and
     * distinct removes nothing because each row has a unique _id.
     */
    public Cursor query(String tableName, String queryWhere, String[] whereArgs, String groupBy, String having, String sortOrder, String limit) throws SQLException {
        return db.query(true, tableName, null, queryWhere, whereArgs,
                groupBy, having, sortOrder, limit);
    }

    //---insert a backup into the database---
    public long insertBackup(ContentValues values) {
        // Returns the new row's _id, or -1 if the insert failed.
        return db.insert(DbAdapter.Tables.BACKUPS, null, values);
    }

    //---updates a backup---
    public int updateBackup(long id, ContentValues values) {
        // The id goes in as a bound argument rather than into the SQL text.
        String where = String.format("%s = ?", DbAdapter.Columns.ID);
        String[] whereArgs = new String[] { String.valueOf( id )};

        return db.update(DbAdapter.Tables.BACKUPS, values, where, whereArgs);
    }

    //---deletes a backup---
    public int deleteBackup(long id) {
        String where = String.format("%s = ?", DbAdapter.Columns.ID);
        String[] whereArgs = new String[] { String.valueOf( id )};

        return db.delete(DbAdapter.Tables.BACKUPS, where, whereArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no schema yet.
            db.execSQL(DATABASE_CREATE_BACKUPS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The log line is written only in debug builds of the core app.
            if (TwoLinesCoreApp.debug)
                Log.i(getClass().getName(), "Upgrading database from version "
                        + Integer.toString(oldVersion) + " to "
                        + Integer.toString(newVersion)
                        + ", which will destroy all old data");
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", DbAdapter.Tables.BACKUPS));
            onCreate(db);
        }

    }

    public static final class Tables {
        private Tables() {

        }

        public static final String BACKUPS = "backups";

    }

    public static final class Columns {
        private Columns() {

        }

        public static final String ID = "_id";

        public static final class Items {
            private Items() {

            }

            public static final String NAME = "name";
            public static final String CREATED = "created";
            public static final String LAST_ACCESS = "last_access";
            public static final String PHONE = "phone";
        }
    }

    public static final class Indexes {
        private Indexes() {

        }

        public static final class Items {
            private Items() {

            }

            /**
             * Column positions follow the create statement: _id is 0, name 1, created 2,
             * last_access 3 and phone 4.
             */
            public static final int NAME = 1;
            public static final int CREATED = 2;
            public static final int LAST_ACCESS = 3;
            public static final int PHONE = 4;
        }
    }
}
