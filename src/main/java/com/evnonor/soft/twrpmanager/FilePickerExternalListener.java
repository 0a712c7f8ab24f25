package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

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
		String external = activity.getSharedPreferences("TWRP", Context.MODE_PRIVATE).getString("sdcard1", null);
		if (external == null) {
			Toast.makeText(activity, "No external storage found", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.currentDir = new File(external);
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
