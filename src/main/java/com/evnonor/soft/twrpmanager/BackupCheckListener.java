package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.CheckBox;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

/**
 * Ticking "Backup" on the install screen opens the backup screen to queue a backup first; unticking
 * it drops that backup (the backup screen starts the script anew, so the backup is all it holds)
 * and the name shown on the box.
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
		// The box has already toggled by the time the click arrives, so a ticked box means it was
		// just ticked.
		if (box.isChecked()) {
			activity.getBackup(v);
		} else {
			// The whole script goes, not just the backup line, because the backup screen wrote
			// nothing else to it.
			RecoveryUtils.removeRecoveryScript();
			box.setText(R.string.backup);
		}
	}
}
