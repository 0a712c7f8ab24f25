/*
 * Gives each reboot widget four buttons, and each button sends a broadcast back to this provider
 * with its own action string. onReceive matches that action and opens RebootAlert with a prompt
 * and a rebootType from 0 to 3. Broadcasts with any other action get only the base class handling.
 */
package com.evnonor.soft.twrpmanager.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.RebootAlert;

public class RebootWidget extends AppWidgetProvider {
	RemoteViews views;
	/**
	 * These strings are both the button broadcast actions and the values onReceive compares
	 * against, so changing one side alone leaves that button doing nothing.
	 */
	private final String rebootAction = "REBOOT";
	private final String bootloaderAction = "REBOOTBL";
	private final String recoveryAction = "REBOOTR";
	private final String shutdownAction = "REBOOTS";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Get all ids
		ComponentName thisWidget = new ComponentName(context,
				RebootWidget.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			System.out.println("Adding views");
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_reboot);
			System.out.println("Adding text");
			views.setOnClickPendingIntent(R.id.btnReboot,
					createActionIntent(context, rebootAction));
			views.setOnClickPendingIntent(R.id.btnRebootBootloader,
					createActionIntent(context, bootloaderAction));
			views.setOnClickPendingIntent(R.id.btnRebootRecovery,
					createActionIntent(context, recoveryAction));
			views.setOnClickPendingIntent(R.id.btnShutdown,
					createActionIntent(context, shutdownAction));

			appWidgetManager.updateAppWidget(widgetId, views);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base call still routes standard widget broadcasts such as updates to onUpdate; the
		// custom actions pass through it and reach the checks below.
		super.onReceive(context, intent);

		Intent reboot = new Intent(context, RebootAlert.class);
		if (rebootAction.equals(intent.getAction())) {
			reboot.putExtra("message", "Reboot Device?");
			reboot.putExtra("rebootType", 0);
			// A broadcast receiver's context has no activity task, so starting an activity from
			// here needs a new task.
			reboot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(reboot);
		} else if (bootloaderAction.equals(intent.getAction())) {
			reboot.putExtra("message", "Reboot into bootloader?");
			reboot.putExtra("rebootType", 1);
			reboot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(reboot);
		} else if (recoveryAction.equals(intent.getAction())) {
			reboot.putExtra("message", "Reboot into recovery?");
			reboot.putExtra("rebootType", 2);
			reboot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(reboot);
		} else if (shutdownAction.equals(intent.getAction())) {
			reboot.putExtra("message", "Shutdown Device?");
			reboot.putExtra("rebootType", 3);
			reboot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(reboot);
		}

	}

	protected PendingIntent createActionIntent(Context context, String action) {

		// The explicit target class makes the broadcast return to this same provider.
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// All four buttons share request code 0 but differ by action, so the system keeps four
		// separate PendingIntents instead of reusing one.
		return PendingIntent.getBroadcast(context, 0, intent, 0);

	}

}
