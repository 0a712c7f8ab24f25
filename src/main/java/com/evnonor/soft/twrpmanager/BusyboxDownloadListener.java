package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

import com.evnonor.soft.library.shell.RootShell;

/**
 * Yes to the old live backup's busybox question: installs the app's own busybox, which the backup
 * commands then use.
 */
public class BusyboxDownloadListener implements DialogInterface.OnClickListener {

	private final LiveBackupActivity activity;

	public BusyboxDownloadListener(LiveBackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The install runs before the dialog closes, and it runs on the UI thread.
		RootShell.installBusybox(activity);
		dialog.dismiss();
	}
}
