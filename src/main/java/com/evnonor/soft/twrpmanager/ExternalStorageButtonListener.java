package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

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
		String external = activity.getSharedPreferences("TWRP", Context.MODE_PRIVATE).getString("sdcard1", null);
		if (external == null) {
			Toast.makeText(activity, "No external storage found", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.currentDir = new File(external);
		activity.findBackupDir();
		activity.rootDir = activity.currentDir;
		activity.setTitle(activity.currentDir.getName());
		activity.refreshList();
	}
}
