/*
 * Home-screen widget provider. On each update it gives every placed instance the widget layout
 * labelled "Reboot", with a tap target that opens RebootActivity carrying the "dialog_mode" extra
 * so it shows in its dialog theme.
 */
package com.evnonor.soft.twrpmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class RebootWidgetActivity extends AppWidgetProvider {
	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Queries every id registered for this provider instead of using the appWidgetIds
		// argument, so all instances are refreshed together.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, RebootWidgetActivity.class));

		for (int widgetId : allWidgetIds) {
			Intent intent = new Intent(context, RebootActivity.class);
			intent.putExtra("dialog_mode", "yes");

			// Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent whose extras
			// are updated in place, rather than one per widget.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			System.out.println("Adding views");
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			System.out.println("Adding text");
			views.setTextViewText(R.id.myImageViewText, "Reboot");
			views.setOnClickPendingIntent(R.id.blankImage, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}
}
