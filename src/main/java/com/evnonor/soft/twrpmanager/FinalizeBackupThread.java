package com.evnonor.soft.twrpmanager;

import android.app.Activity;

import com.evnonor.soft.library.shell.RootShell;

/**
 * Finalizing the old live backup: writes what the backups left in the caches to the storage, then
 * ends the screen, whose result has the md5 files written.
 */
public class FinalizeBackupThread extends Thread {

	private final FinalizingBackupProgress activity;

	public FinalizeBackupThread(FinalizingBackupProgress activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// sync runs on this thread, and the screen ends only after it returns.
		RootShell.getSession().execute("sync");
		// Finishing has to happen on the UI thread, so it is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		});
	}
}
