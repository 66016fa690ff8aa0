package es.cynotix.twolines.core.android.utils;

import android.database.Cursor;

/**
 * Reads the current row's values by column name.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
