package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.AdapterView;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

/**
 * A cell of the reboot grid reboots as it says, in the grid's order: system, power off, recovery,
 * bootloader.
 */
public class RebootGridClickListener implements AdapterView.OnItemClickListener {

	private final RebootActivity activity;

	public RebootGridClickListener(RebootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the grid's cell order, not RebootAlert's rebootType numbers. A position
		// past 3 does nothing.
		switch (position) {
		case 0:
			RecoveryUtils.rebootDevice(activity);
			break;
		case 1:
			RecoveryUtils.powerOff(activity);
			break;
		case 2:
			RecoveryUtils.rebootRecovery(activity);
			break;
		case 3:
			RecoveryUtils.rebootBootloader(activity);
			break;
		}
	}
}
