package com.evnonor.soft.twrpmanager;

import android.os.Environment;
import android.view.View;

/**
 * Internal button of the file picker: to the phone's internal storage.
 */
public class FilePickerInternalListener implements View.OnClickListener {

	private final FilePickerActivity activity;

	public FilePickerInternalListener(FilePickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The internal storage is whatever the platform reports as the primary external storage
		// directory.
		activity.currentDir = Environment.getExternalStorageDirectory();
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
