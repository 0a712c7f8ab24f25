package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

/**
 * Ok of the backup name dialog: queues "backup <letters> <name>" in the recovery script, one letter
 * per ticked part. Opened with the extra reboot=no (from InstallAlert) it hands the name back as
 * "GetFileName" instead of rebooting to recovery.
 */
public class BackupNameListener implements DialogInterface.OnClickListener {

	private final BackupActivity activity;
	private final EditText edit;

	public BackupNameListener(BackupActivity activity, EditText edit) {
		this.activity = activity;
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The boxes are looked up on every Ok instead of being kept from an earlier lookup.
		activity.dataCheck = (CheckBox) activity.findViewById(R.id.chk_data);
		activity.systemCheck = (CheckBox) activity.findViewById(R.id.chk_system);
		activity.bootCheck = (CheckBox) activity.findViewById(R.id.chk_boot);
		activity.cacheCheck = (CheckBox) activity.findViewById(R.id.chk_cache);
		activity.recoveryCheck = (CheckBox) activity.findViewById(R.id.chk_recovery);
		activity.sdcardCheck = (CheckBox) activity.findViewById(R.id.chk_sdcard);
		// The letters always come in the order D S B C R A. With data and boot ticked, the result
		// is "backup DB <name>". With nothing ticked, the letters are empty and two spaces
		// separate "backup" from the name.
		String letters = "";
		if (activity.dataCheck.isChecked())
			letters += "D";
		if (activity.systemCheck.isChecked())
			letters += "S";
		if (activity.bootCheck.isChecked())
			letters += "B";
		if (activity.cacheCheck.isChecked())
			letters += "C";
		if (activity.recoveryCheck.isChecked())
			letters += "R";
		if (activity.sdcardCheck.isChecked())
			letters += "A";
		// Spaces in the name become underscores, as on the classic backup screen.
		String name = edit.getText().toString().replace(" ", "_");
		// A name typed as "my rom" is queued as "backup DB my_rom".
		RecoveryUtils.addScriptCommand("backup " + letters + " " + name);
		// A missing extra is null, which counts as "yes", so the phone reboots to recovery.
		if ("no".equals(activity.getIntent().getStringExtra("reboot"))) {
			Intent result = new Intent();
			result.putExtra("GetFileName", name);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		} else {
			RecoveryUtils.rebootRecovery(activity);
		}
	}
}
