package com.evnonor.soft.twrpmanager.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.R;

/**
 * Home screen widget whose single button opens MainActivity with the "fragment" extra set to 2.
 */
public class BackupWidget extends AppWidgetProvider {
	RemoteViews views;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Get all ids
		ComponentName thisWidget = new ComponentName(context,
				BackupWidget.class);
		// Refreshes every instance of this provider, not only the appWidgetIds passed in, so no
		// widget is left without its click handler.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("fragment", 2);
			// The request code is the fragment number, so the Backup, Install and Restore widgets
			// each keep their own PendingIntent and no update replaces another's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 2,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the text
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			views.setTextViewText(R.id.btnWidget, "Backup");
			views.setOnClickPendingIntent(R.id.btnWidget, pendingIntent);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(widgetId, views);
		}

	}
}
