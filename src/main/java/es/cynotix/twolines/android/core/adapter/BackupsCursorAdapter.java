/*
 * Fills list rows with backups from a cursor, one row per backup, showing its name and how long
 * ago it was last accessed. newView inflates a row and stores a ViewHolder of its views as the
 * view's tag. bindView reuses that holder to fill the row from the cursor's current position. The
 * row whose id equals the active line read from Preferences is drawn as activated.
 */
package es.cynotix.twolines.android.core.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.data.DbAdapter;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.core.android.utils.CursorUtils;

import java.util.Calendar;

/**
 * Adapter to populate a List with the content provided by a cursor
 * containing all the backups of this application.
 */
public class BackupsCursorAdapter extends CursorAdapter {

  private LayoutInflater inflater;
  private int activeLine;

  public BackupsCursorAdapter(Context context, Cursor c) {
    // Integer.MIN_VALUE sets neither FLAG_AUTO_REQUERY nor FLAG_REGISTER_CONTENT_OBSERVER, so the
    // adapter neither watches nor requeries its cursor on its own.
    super(context, c, Integer.MIN_VALUE);
    this.inflater = LayoutInflater.from(context);
    // Read only once, so every later bind compares row ids against the line that was current when
    // the adapter was built.
    activeLine = Preferences.getInstance(context).getCurrentLine();
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ViewHolder holder = (ViewHolder) view.getTag();
    // Recycled row views are bound to other rows, so the id is set on every bind.
    view.setId(CursorUtils.getInt(cursor, DbAdapter.Columns.ID));
    // Shows the last-access column; a negative value there makes getRelativeTimeFormattedDate
    // throw, which aborts the bind.
    holder.modified.setText(context.getString(R.string.modified_line, getRelativeTimeFormattedDate(getLastAccessDateMillis(cursor))));

    // Both branches call setActivated so a recycled row that last showed the active line is reset
    // to the plain state.
    if (getBackupId(cursor) == activeLine) {
      holder.setActivated(true, getName(cursor));
    }
    else {
      holder.setActivated(false, getName(cursor));
    }
  }

  @Override
  public View newView(final Context context, Cursor cursor, ViewGroup parent) {
    View view = inflater.inflate(R.layout.row_backup, parent, false);
    ViewHolder holder = new ViewHolder();
    holder.name = (TextView) view.findViewById(R.id.backup_name);
    holder.modified = (TextView) view.findViewById(R.id.backup_modified);
    holder.lastAccess = (TextView) view.findViewById(R.id.backup_last_access);
    holder.container = view;

    view.setTag(holder);


    // Loaded and set on the parent for every new row view, not once per list.
    LayoutAnimationController controller = AnimationUtils
        .loadLayoutAnimation(context, R.anim.layout_anim);
    parent.setLayoutAnimation(controller);
    return view;
  }

  private String getRelativeTimeFormattedDate(long dateMillis) {
    if (dateMillis > -1) {
      // A minResolution of 0 lets spans go down to seconds; e.g. a date 90 000 ms before now
      // counts as 1 minute, shown in abbreviated form.
      return DateUtils.getRelativeTimeSpanString(dateMillis,
          Calendar.getInstance().getTimeInMillis(),
          0l,
          DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
    else {
      throw new IllegalArgumentException("Invalid input date: " + dateMillis + " ms.");
    }
  }

  private String getName(Cursor cursor) {
    return CursorUtils.getString(cursor, DbAdapter.Columns.Items.NAME);
  }

  private long getLastAccessDateMillis(Cursor cursor) {
    return CursorUtils.getLong(cursor, DbAdapter.Columns.Items.LAST_ACCESS);
  }

  private int getBackupId(Cursor cursor) {
    return CursorUtils.getInt(cursor, DbAdapter.Columns.ID);
  }

  static class ViewHolder {
    TextView name;
    TextView modified;
    TextView lastAccess;
    View container;

    @SuppressLint("NewApi")
    private void setActivated(boolean activated, String lineName) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        container.setActivated(activated);
      }
      else {
        // Older devices can't show the activated state, so mark the name instead
        if (activated) {
          // For example, a line named Work is shown through the current_active_line format string
          // with Work as its argument.
          lineName = name.getContext().getString(R.string.current_active_line, lineName);
        }
      }
      name.setText(lineName);
    }
  }
}
