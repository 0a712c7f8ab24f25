/*
 * Refreshes every placed copy of the large home-screen widget, wiring its four image areas to open
 * the backup, install, restore and reboot screens, each launched with "dialog_mode" set to "yes".
 */
package com.evnonor.soft.twrpmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LargeWidgetActivity extends AppWidgetProvider {

	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
		ComponentName thisWidget = new ComponentName(context,
		        LargeWidgetActivity.class);

		// Uses the ids of every widget of this provider rather than the appWidgetIds passed in, so
		// each instance is rebuilt on any update.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int appWidgetId : allWidgetIds) {
			// Create an Intent for each widget button
			Intent backupIntent = new Intent(context, BackupActivity.class);
			backupIntent.putExtra("dialog_mode", "yes");
			// All four PendingIntents use request code 0 with FLAG_UPDATE_CURRENT; they stay
			// distinct because each Intent targets a different activity.
			PendingIntent backupPendingIntent = PendingIntent.getActivity(context, 0,
			        backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent installIntent = new Intent(context, InstallActivity.class);
			installIntent.putExtra("dialog_mode", "yes");
			PendingIntent installPendingIntent = PendingIntent.getActivity(context, 0,
			        installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent restoreIntent = new Intent(context, RestoreActivity.class);
			restoreIntent.putExtra("dialog_mode", "yes");
			PendingIntent restorePendingIntent = PendingIntent.getActivity(context, 0,
			        restoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent rebootIntent = new Intent(context, RebootActivity.class);
			rebootIntent.putExtra("dialog_mode", "yes");
			PendingIntent rebootPendingIntent = PendingIntent.getActivity(context, 0,
			        rebootIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the layout for the App Widget and attach an on-click
			// listener to the button
			System.out.println("Adding views");
			// A fresh RemoteViews is built for each widget; the field only keeps the last one.
			views = new RemoteViews(context.getPackageName(),
			        R.layout.widget_layout_large);
			System.out.println("Adding text");
			views.setOnClickPendingIntent(R.id.blankImageBackup, backupPendingIntent);
			views.setOnClickPendingIntent(R.id.blankImageInstall, installPendingIntent);
			views.setOnClickPendingIntent(R.id.blankImageReboot, rebootPendingIntent);
			views.setOnClickPendingIntent(R.id.blankImageRestore, restorePendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
}
