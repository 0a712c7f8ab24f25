package com.evnonor.soft.twrpmanager;

import android.view.View;

import com.evnonor.soft.twrpmanager.utils.FindStorage;

import java.io.File;

/**
 * External button of the restore browser: to the external SD card found by FindStorage ("sdcard1"
 * in the TWRP preferences), or its TWRP backups folder when there is one.
 */
public class ExternalStorageButtonListener implements View.OnClickListener {

	private final RestoreActivity activity;

	public ExternalStorageButtonListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File external = FindStorage.externalStorage(activity);
		// Without an external card the button does nothing and the current folder stays.
		if (external == null)
			return;
		activity.currentDir = external;
		// findBackupDir may move currentDir into the backups folder, so rootDir is set only after
		// it.
		activity.findBackupDir();
		// rootDir is where Back stops in this browser.
		activity.rootDir = activity.currentDir;
		activity.setTitle(activity.currentDir.getName());
		activity.refreshList();
	}
}
