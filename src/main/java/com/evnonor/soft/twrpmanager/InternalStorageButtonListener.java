package com.evnonor.soft.twrpmanager;

import android.os.Environment;
import android.view.View;

/**
 * Internal button of the restore browser: back to the internal storage, or its TWRP backups
 * folder when there is one.
 */
public class InternalStorageButtonListener implements View.OnClickListener {

	private final RestoreActivity activity;

	public InternalStorageButtonListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.currentDir = Environment.getExternalStorageDirectory();
		// findBackupDir may move currentDir, so rootDir is copied only after it runs and takes the
		// folder it leaves.
		activity.findBackupDir();
		activity.rootDir = activity.currentDir;
		activity.setTitle(activity.currentDir.getName());
		activity.refreshList();
	}
}
