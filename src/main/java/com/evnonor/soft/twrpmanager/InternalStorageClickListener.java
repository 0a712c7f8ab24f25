package com.evnonor.soft.twrpmanager;

import android.view.View;

import java.io.File;

/**
 * Internal button of the file manager: back to /sdcard, where Back closes the screen.
 */
public class InternalStorageClickListener implements View.OnClickListener {

	private final FileManagerActivity activity;

	public InternalStorageClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The title shows the full path here, while the restore browser shows only the folder's
		// name.
		activity.currentDir = new File(FileManagerActivity.rootPath);
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
