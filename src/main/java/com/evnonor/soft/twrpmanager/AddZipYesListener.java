package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

import java.io.File;

/**
 * Yes to "add another zip": the zip joins the list to install and the browser stays open for the
 * next one.
 */
public class AddZipYesListener implements DialogInterface.OnClickListener {

	private final InstallActivity activity;
	private final File file;

	public AddZipYesListener(InstallActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing else happens here, so the browser stays where it is and the next zip adds
		// another line.
		activity.selectedPaths.append(file.getAbsolutePath()).append('\n');
	}
}
