package com.evnonor.soft.twrpmanager;

import android.view.View;

/**
 * Internal button of the zip browser: back to the internal storage.
 */
public class InstallInternalListener implements View.OnClickListener {

	private final InstallActivity activity;

	public InstallInternalListener(InstallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// sdcardDir is the internal top folder that the activity set up.
		activity.currentDir = activity.sdcardDir;
		activity.setTitle(activity.currentDir.getAbsolutePath());
		activity.refreshList();
	}
}
