/*
 * Home-screen widget with four buttons, each asking for confirmation before a reboot or shutdown.
 * onUpdate gives every instance of this provider a layout whose buttons send broadcasts back to
 * this same class, each tagged with its own action string. onReceive maps that action to a message
 * and a rebootType from 0 to 3, then starts RebootAlert as a new task to show the prompt. Any
 * other action, including the widget's own update broadcasts, is only handled by the superclass.
 */
package com.evnonor.soft.twrpmanager.Adapters;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.RebootAlert;

public class RebootWidget extends AppWidgetProvider {

	RemoteViews views;

	/**
	 * These action strings are the only link between the buttons and onReceive. Changing one
	 * without the other leaves that button doing nothing.
	 */
	private final String rebootAction = "REBOOT";
	private final String rebootBootloaderAction = "REBOOTBL";
	private final String rebootRecoveryAction = "REBOOTR";
	private final String rebootShutdownAction = "REBOOTS";

	private PendingIntent createPendingIntent(Context cxt, String action) {
		// An explicit intent to this class, so the broadcast is delivered to this provider's
		// onReceive.
		Intent intent = new Intent(cxt, getClass());
		intent.setAction(action);
		// All four use request code 0 and no flags. They still become distinct PendingIntents
		// because their actions differ, and intent matching compares the action.
		return PendingIntent.getBroadcast(cxt, 0, intent, 0);
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Intent rebootIntent = new Intent(context, RebootAlert.class);
		if (rebootAction.equals(intent.getAction())) {
			rebootIntent.putExtra("message", "Reboot Device?");
			rebootIntent.putExtra("rebootType", 0);
			// NEW_TASK is needed because the context handed to a broadcast receiver is not an
			// Activity.
			rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rebootIntent);
		} else if (rebootBootloaderAction.equals(intent.getAction())) {
			rebootIntent.putExtra("message", "Reboot into bootloader?");
			rebootIntent.putExtra("rebootType", 1);
			rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rebootIntent);
		} else if (rebootRecoveryAction.equals(intent.getAction())) {
			rebootIntent.putExtra("message", "Reboot into recovery?");
			rebootIntent.putExtra("rebootType", 2);
			rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rebootIntent);
		} else if (rebootShutdownAction.equals(intent.getAction())) {
			rebootIntent.putExtra("message", "Shutdown Device?");
			rebootIntent.putExtra("rebootType", 3);
			rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rebootIntent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		ComponentName componentName = new ComponentName(context,
				RebootWidget.class);
		// Ignores the appWidgetIds argument and re-reads every id for this provider, so every
		// placed instance is refreshed on each update.
		int[] appWidgetIdArray = appWidgetManager
				.getAppWidgetIds(componentName);
		for (int appWidgetId : appWidgetIdArray) {
			// Perform this loop procedure for each App Widget that belongs to
			// this provider
			System.out.println("Adding views");
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_reboot);
			System.out.println("Adding text");

			views.setOnClickPendingIntent(R.id.btnReboot,
					createPendingIntent(context, rebootAction));
			views.setOnClickPendingIntent(R.id.btnRebootBootloader,
					createPendingIntent(context, rebootBootloaderAction));
			views.setOnClickPendingIntent(R.id.btnRebootRecovery,
					createPendingIntent(context, rebootRecoveryAction));
			views.setOnClickPendingIntent(R.id.btnShutdown,
					createPendingIntent(context, rebootShutdownAction));
			// Until this runs for an instance, its buttons have no click handlers.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
