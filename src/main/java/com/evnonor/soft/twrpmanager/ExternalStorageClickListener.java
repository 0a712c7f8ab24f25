package com.evnonor.soft.twrpmanager;

import android.view.View;

import com.evnonor.soft.twrpmanager.utils.FindStorage;

import java.io.File;

/**
 * External button of the file manager: to the external SD card found by FindStorage ("sdcard1" in
 * the TWRP preferences), which Back then stops at.
 */
public class ExternalStorageClickListener implements View.OnClickListener {

	private final FileManagerActivity activity;

	public ExternalStorageClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File external = FindStorage.externalStorage(activity);
		// Without an external card the button does nothing.
		if (external == null)
			return;
		activity.currentDir = external;
		// The title shows the full path, not just the folder name.
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
