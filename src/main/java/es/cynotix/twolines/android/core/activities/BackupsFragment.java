package es.cynotix.twolines.android.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.cynotix.twolines.android.core.Instrumentation;
import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.adapter.BackupsCursorAdapter;
import es.cynotix.twolines.android.core.asynctask.LoadBackupsTask;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.android.core.service.UpdateSwitchWidgetService;
import es.cynotix.twolines.core.android.utils.TwoLinesActionModeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists backups with an extra footer row for adding a new line. A long click starts an action mode
 * for rename and delete. onBackupClick must be set before the user interacts, since the listeners
 * call it without a null check.
 */
public class BackupsFragment extends ListFragment {

    public static final String TAG = "BackupsFragment";

    public interface OnBackupClick {

        public void onAddNewLine();

        public void onChangeLine(int backupId);

        public void onRenameLine(int backupId, String convertedName);

        public void onRemoveLine(int backupId);
    }

    private TextView emptyListViewText;

    private Instrumentation instrumentation;

    private AssetManager assetManager;

    private OnBackupClick onBackupClick;

    private Preferences preferences;

    private ActionMode actionMode;

    public void setBackupClick(OnBackupClick onBackupClick) {
        this.onBackupClick = onBackupClick;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        assetManager = AssetManager.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.two_lines_fragment,
                container,
                false);
        emptyListViewText = (TextView) rootView.findViewById(android.R.id.empty);
        return rootView;
    }

    public void showEmptyListMessage(int messageRes) {
        showEmptyListMessage(getString(messageRes));
    }

    public void showEmptyListMessage(String message) {
        if (emptyListViewText != null) {
            emptyListViewText.setText(message);
        }
    }

    /**
     * Runs from onActivityCreated, after onCreateView has looked up emptyListViewText. A layout
     * without android.R.id.empty would fail here.
     */
    private void initDefaultEmptyText() {
        emptyListViewText.setMovementMethod(LinkMovementMethod.getInstance());
        String customSchemeUrl = getString(R.string.root_device_query_url);
        String defaultEmptyText = getString(R.string.empty_list_text_default,
                customSchemeUrl);
        Linkify.addLinks(emptyListViewText,
                Linkify.WEB_URLS);
        emptyListViewText.setText(Html.fromHtml(defaultEmptyText));
    }

    public void initList() {
        // Holds the rows highlighted during action mode. Both listeners share it, and it is
        // cleared when the mode ends.
        final List<View> selectedView = new ArrayList<View>();

        ListView listview = getListView();

        // initList may run more than once, and this check keeps a single "add line" footer.
        if (listview.getFooterViewsCount() == 0) {
            TextView footerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.last_row_add_backup,
                    listview,
                    false);
            String hostAppName = getString(assetManager.getHostAppNameRes());
            footerView.setText(getString(R.string.add_line,
                    hostAppName));
            listview.addFooterView(footerView);
        }

        // The adapter starts with no cursor, and refresh fills it.
        setListAdapter(new BackupsCursorAdapter(getActivity(),
                null));

        // set on item click listener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                if (TwoLinesCoreApp.debug) {
                    Log.i(getClass().getName(),
                            "onItemClick on item " + id);
                }

                // Clicks do nothing while action mode is active, or when the item id equals the
                // current line from preferences.
                if (actionMode == null
                        && id != preferences.getCurrentLine()) {

                    // The footer sits one past the adapter's last row. With 3 backups, positions 0
                    // to 2 are backups and position 3 is the "add line" row.
                    if (position == getListAdapter().getCount()) {
                        if (TwoLinesCoreApp.debug) {
                            Log.i(getClass().getName(),
                                    "onItemClick at ADD NEW LINE");
                        }
                        instrumentation.sendEvent(R.string.category_user,
                                R.string.action_add_line);
                        onBackupClick.onAddNewLine();
                    } else {
                        instrumentation.sendEvent(R.string.category_user,
                                R.string.action_change_line);
                        // Relies on each row view carrying the backup id as its view id.
                        onBackupClick.onChangeLine(view.getId());
                    }

                } else if (selectedView != null
                        && selectedView.size() > 0) {
                    // in action mode, reselect the last selected item
                    selectedView.get(0).setSelected(true);
                }
            }
        });

        // set on item long click listener
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           final View view,
                                           int position,
                                           final long id) {
                boolean consumed;
                // Same footer test as in the click listener.
                if (position == getListAdapter().getCount()) {
                    // don't handle long click on the "add new line" footer row
                    consumed = true;
                } else if (actionMode != null) {
                    consumed = false;
                } else {
                    instrumentation.sendEvent(R.string.category_user,
                            R.string.action_action_mode_start);
                    actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new TwoLinesActionModeCallback(getActivity()) {
                        @Override
                        public boolean onActionItemClicked(ActionMode mode,
                                                           MenuItem item) {
                            boolean consumed;
                            if (item.getItemId() == R.id.menu_rename) {
                                instrumentation.sendEvent(R.string.category_user,
                                        R.string.action_rename_line);
                                TextView textView = (TextView) view.findViewById(R.id.backup_name);
                                showRenameDialog(view.getId(),
                                        textView == null ? "" : String.valueOf(textView.getText()));
                                consumed = true;
                            } else if (item.getItemId() == R.id.menu_delete) {
                                instrumentation.sendEvent(R.string.category_user,
                                        R.string.action_remove_line);
                                // The long-clicked row's adapter item id, narrowed to int.
                                onBackupClick.onRemoveLine((int) id);
                                consumed = true;
                            } else {
                                consumed = false;
                            }
                            return consumed;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            instrumentation.sendEvent(R.string.category_user,
                                    R.string.action_action_mode_done);
                            super.onDestroyActionMode(mode);

                            // Clearing the highlight and resetting actionMode restores normal
                            // click and long-click handling.
                            for (View selected : selectedView) {
                                selected.setSelected(false);
                            }
                            selectedView.clear();
                            actionMode = null;
                        }
                    });

                    // Keeps the pressed row highlighted while the action mode is open.
                    view.setSelected(true);
                    selectedView.add(view);

                    consumed = false;
                }
                return consumed;
            }
        });
    }

    public void refresh() {
        // Ending the mode first drops selections on rows that are about to be reloaded.
        if (actionMode != null) {
            // finish the action mode if is visible
            actionMode.finish();
        }
        // Loads the backups in the background into the adapter set by initList, so initList must
        // have run first.
        new LoadBackupsTask(new DataProvider(getActivity()),
                (CursorAdapter) getListAdapter()).execute();
    }

    private void showRenameDialog(final int backupID,
                                  String backupName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.menu_rename));

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setFocusable(true);
        input.setPadding(20,
                20,
                20,
                20);

        if (!TextUtils.isEmpty(backupName)) {
            input.setText(backupName);
        }

        // automatically focus in the edittext
        input.requestFocus();
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The typed text is passed unchecked, so it may be empty.
                        onBackupClick.onRenameLine(backupID,
                                input.getText().toString());
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        instrumentation.sendEvent(R.string.category_user,
                                R.string.action_cancel_rename);
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDefaultEmptyText();
        // The click listeners use instrumentation and preferences, so they must not fire before
        // this point.
        instrumentation = Instrumentation.getInstance(getActivity());
        preferences = Preferences.getInstance(getActivity());
        // Only launches carrying the widget extra are counted as widget clicks.
        if (getActivity().getIntent() != null
                && getActivity().getIntent().getBooleanExtra(UpdateSwitchWidgetService.EXTRA_ON_WIDGET_CLICK,
                false)) {
            // activity is switching here from the widget
            instrumentation.sendEvent(R.string.category_user,
                    R.string.action_widget_click);
        }
    }
}
