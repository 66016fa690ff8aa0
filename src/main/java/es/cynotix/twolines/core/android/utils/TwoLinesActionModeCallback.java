package es.cynotix.twolines.core.android.utils;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.Menu;

import es.cynotix.twolines.android.core.R;

/**
 * Action mode of a selected line, with its Rename and Delete items. Subclasses handle the clicks.
 */
public abstract class TwoLinesActionModeCallback implements ActionMode.Callback {

    private Activity activity;

    public TwoLinesActionModeCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.line_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
