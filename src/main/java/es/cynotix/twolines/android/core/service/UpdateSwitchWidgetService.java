package es.cynotix.twolines.android.core.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import es.cynotix.twolines.android.core.R;
import es.cynotix.twolines.android.core.clientassets.AssetManager;
import es.cynotix.twolines.android.core.data.DataProvider;
import es.cynotix.twolines.android.core.data.DbAdapter;
import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.core.android.utils.CursorUtils;

/**
 * Shows the current line's name on every placed switch widget; a tap opens the main activity.
 */
public class UpdateSwitchWidgetService extends IntentService {

    public static final String EXTRA_ON_WIDGET_CLICK = "es.cynotix.android.extra.ON_WIDGET_CLICK";

    public UpdateSwitchWidgetService() {
        super("UpdateSwitchWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AssetManager assetManager = AssetManager.getInstance(this);
        String lineName = getString(assetManager.getAppNameRes());
        Cursor cursor = DataProvider.get(this).fetchItem(Preferences.getInstance(this).getCurrentLine());
        if (cursor.moveToFirst()) {
            lineName = CursorUtils.getString(cursor, DbAdapter.Columns.Items.NAME);
        }
        cursor.close();

        Intent mainIntent = new Intent(this, assetManager.getMainActivityClass());
        mainIntent.putExtra(EXTRA_ON_WIDGET_CLICK, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.switch_widget);
        views.setTextViewText(assetManager.getWidgetTextViewId(), lineName);
        views.setOnClickPendingIntent(assetManager.getWidgetTextViewId(), pendingIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(
                appWidgetManager.getAppWidgetIds(new ComponentName(this, SwitchWidgetProvider.class)), views);
    }
}
