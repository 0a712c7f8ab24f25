package com.evnonor.soft.twrpmanager;

import android.view.View;

import com.evnonor.soft.twrpmanager.utils.FindStorage;

import java.io.File;

/**
 * External button of the zip browser: to the external SD card found by FindStorage ("sdcard1" in
 * the TWRP preferences), which Back then stops at.
 */
public class InstallExternalListener implements View.OnClickListener {

	private final InstallActivity activity;

	public InstallExternalListener(InstallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File external = FindStorage.externalStorage(activity);
		if (external == null)
			return;
		// externalDir is remembered so that Back stops at the card's top folder.
		activity.externalDir = external;
		activity.currentDir = activity.externalDir;
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
