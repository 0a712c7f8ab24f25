/*
 * Home-screen widget provider whose update pass rebinds every placed instance of this widget, not
 * only the ids passed in. Each instance gets a layout whose tap opens BackupActivity in dialog
 * mode.
 */
package com.evnonor.soft.twrpmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class BackupWidgetActivity extends AppWidgetProvider {
	
	RemoteViews views;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ComponentName me = new ComponentName(context, BackupWidgetActivity.class);
		// Looking up ids for this component covers all placed instances; the appWidgetIds argument
		// is not used.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(me);
		for (int widgetId : allWidgetIds) {
			//handling clicks
			Intent intent = new Intent(context, BackupActivity.class);
			// The dialog_mode extra makes BackupActivity skip forcing the Holo theme. Request code
			// 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent whose extras
			// are refreshed.
			intent.putExtra("dialog_mode", "yes");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			System.out.println("Adding views");
			views =  new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			System.out.println("Adding text");
			views.setTextViewText(R.id.myImageViewText, "Backup");
			views.setOnClickPendingIntent(R.id.blankImage, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}
	
}
