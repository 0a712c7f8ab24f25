package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

/**
 * No to the old live backup's busybox question: the question closes and nothing is installed.
 */
public class BusyboxCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept, because only the dialog is needed.
	 */
	public BusyboxCancelListener(LiveBackupActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This only closes the question, and the backup commands go on without the app's busybox.
		dialog.cancel();
	}
}
