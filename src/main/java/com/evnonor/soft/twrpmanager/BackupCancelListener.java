package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

/**
 * Cancel of the backup name dialog: nothing is queued and the slider goes back to the start.
 */
public class BackupCancelListener implements DialogInterface.OnClickListener {

	private final BackupActivity activity;

	public BackupCancelListener(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both progress values are reset, so the slider shows no trace of the swipe.
		activity.seekBar.setProgress(0);
		activity.seekBar.setSecondaryProgress(0);
	}
}
