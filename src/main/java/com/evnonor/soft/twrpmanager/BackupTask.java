package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.os.AsyncTask;

import com.evnonor.soft.library.shell.RootShell;

/**
 * Runs one partition's backup command of the old live backup as root, then ends its progress
 * screen, which hands the chain on to the next partition.
 */
public class BackupTask extends AsyncTask<String, Void, Void> {

	private final LiveBackupProgress activity;

	public BackupTask(LiveBackupProgress activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... commands) {
		// Only the first argument is run. It runs off the UI thread because a backup can take
		// long.
		RootShell.getSession().execute(commands[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs on the UI thread once the command returns. RESULT_OK is what lets the caller
		// start the next partition.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
