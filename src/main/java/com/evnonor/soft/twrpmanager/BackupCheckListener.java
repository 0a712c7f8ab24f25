package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.CheckBox;

/**
 * Ticking "Backup" on the install screen opens the backup screen to queue a backup first.
 */
public class BackupCheckListener implements View.OnClickListener {

	private final InstallAlert activity;
	private final CheckBox box;

	public BackupCheckListener(InstallAlert activity, CheckBox box) {
		this.activity = activity;
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		if (box.isChecked())
			activity.getBackup(v);
	}
}
