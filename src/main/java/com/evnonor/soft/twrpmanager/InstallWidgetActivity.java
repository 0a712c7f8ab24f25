package com.evnonor.soft.twrpmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget with one Install button that opens InstallActivity with "dialog_mode" set to
 * "yes".
 */
public class InstallWidgetActivity extends AppWidgetProvider {

	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
		ComponentName thisWidget = new ComponentName(context,
		        InstallWidgetActivity.class);

		// Refreshes every instance of this provider, not only the ids passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int appWidgetId : allWidgetIds) {
			// Create an Intent to launch InstallActivity
			Intent intent = new Intent(context, InstallActivity.class);
			intent.putExtra("dialog_mode", "yes");
			// Request code 0 with FLAG_UPDATE_CURRENT gives all instances one shared PendingIntent
			// whose extras are replaced in place.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
			        intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the layout for the App Widget and attach an on-click
			// listener to the button
			System.out.println("Adding views");
			views = new RemoteViews(context.getPackageName(),
			        R.layout.widget_layout);
			System.out.println("Adding text");
			views.setTextViewText(R.id.myImageViewText, "Install");
			views.setOnClickPendingIntent(R.id.blankImage, pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
}
