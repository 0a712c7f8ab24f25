/*
 * Shows a backup progress screen that cannot be dismissed, posts an ongoing notification that
 * reopens it, and starts a BackupTask with the "argument" extra from the launching intent. The
 * "dir" extra is only displayed, in the screen text and in the notification. Both values stay
 * empty strings only when the intent carries no extras at all.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class LiveBackupProgress extends Activity {

	int progress = 0;

	/**
	 * Back presses are swallowed so the screen stays up while the backup task runs.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_backup_progress_layout);

		Bundle extras = getIntent().getExtras();
		String argument = "";
		String name = "";
		if (extras != null) {
			argument = extras.getString("argument");
			name = extras.getString("dir");
		}

		TextView txtBackup = (TextView) findViewById(R.id.txtBackup);

		setTitle("Backing up. Please wait...");
		txtBackup.setText("Backing up: " + name);

		// When shown as a dialog, a touch outside the window does not finish the activity.
		setFinishOnTouchOutside(false);

		// Send Notification that we're Backing up so user knows if they
		// minimize the app
		Intent notificationIntent = new Intent(this, LiveBackupProgress.class);
		// SINGLE_TOP makes a tap on the notification reuse this screen when it is already on top,
		// instead of stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification notification = new Notification.Builder(this)
				.setContentTitle("TWRP Manager - Live Backup")
				.setContentText("Backing up: " + name)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher).build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_NO_CLEAR keeps the notification through clear-all; notifying again with id 0
		// replaces it rather than adding a second one.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(0, notification);
		BackupTask backupTask = new BackupTask(this);
		backupTask.execute(argument);

	}
}
