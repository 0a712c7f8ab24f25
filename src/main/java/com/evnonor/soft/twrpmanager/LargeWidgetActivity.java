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

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int appWidgetId : allWidgetIds) {
			// Create an Intent for each widget button
			Intent intent = new Intent(context, BackupActivity.class);
			intent.putExtra("dialog_mode", "yes");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
			        intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intent1 = new Intent(context, InstallActivity.class);
			intent1.putExtra("dialog_mode", "yes");
			PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0,
			        intent1, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intent2 = new Intent(context, RestoreActivity.class);
			intent2.putExtra("dialog_mode", "yes");
			PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0,
			        intent2, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intent3 = new Intent(context, RebootActivity.class);
			intent3.putExtra("dialog_mode", "yes");
			PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0,
			        intent3, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the layout for the App Widget and attach an on-click
			// listener to the button
			System.out.println("Adding views");
			views = new RemoteViews(context.getPackageName(),
			        R.layout.widget_layout_large);
			System.out.println("Adding text");
			views.setOnClickPendingIntent(R.id.blankImageBackup, pendingIntent);
			views.setOnClickPendingIntent(R.id.blankImageInstall, pendingIntent1);
			views.setOnClickPendingIntent(R.id.blankImageReboot, pendingIntent3);
			views.setOnClickPendingIntent(R.id.blankImageRestore, pendingIntent2);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
}
