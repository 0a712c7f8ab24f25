package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

import java.io.File;

/**
 * No to "add another zip": the zip joins the list to install and the list goes to InstallAlert.
 */
public class AddZipNoListener implements DialogInterface.OnClickListener {

	private final InstallActivity activity;
	private final File file;

	public AddZipNoListener(InstallActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each path ends in a newline, so the list holds one path per line, in the order the zips
		// were chosen.
		activity.selectedPaths.append(file.getAbsolutePath()).append('\n');
		// Only after this zip is added does the whole list go on to be installed.
		activity.startInstallAlert();
	}
}
