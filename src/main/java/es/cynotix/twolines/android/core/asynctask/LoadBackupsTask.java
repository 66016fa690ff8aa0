package es.cynotix.twolines.android.core.asynctask;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

/**
 * Loads the backups in the background and hands them to the adapter.
 */
public class LoadBackupsTask extends SafeAsyncTask<Cursor> {

    private final DataProvider dataProvider;
    private final CursorAdapter adapter;

    public LoadBackupsTask(DataProvider dataProvider, CursorAdapter adapter) {
        this.dataProvider = dataProvider;
        this.adapter = adapter;
    }

    @Override
    public Cursor call() throws Exception {
        Cursor cursor = dataProvider.fetchItems();
        // runs the query here, off the main thread
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onSuccess(Cursor cursor) throws Exception {
        adapter.changeCursor(cursor);
    }
}
