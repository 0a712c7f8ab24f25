package com.evnonor.soft.twrpmanager;

import android.view.View;

import com.evnonor.soft.twrpmanager.utils.FindStorage;

import java.io.File;

/**
 * External button of the file picker: to the external SD card found by FindStorage ("sdcard1" in
 * the TWRP preferences).
 */
public class FilePickerExternalListener implements View.OnClickListener {

	private final FilePickerActivity activity;

	public FilePickerExternalListener(FilePickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File external = FindStorage.externalStorage(activity);
		if (external == null)
			return;
		activity.currentDir = external;
		// Without an external card the method has already returned, and the title shows the full
		// path.
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
