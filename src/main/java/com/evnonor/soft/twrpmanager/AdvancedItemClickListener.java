/*
 * Opens one screen per tapped cell of the advanced grid, chosen by the cell's position, with the
 * grid activity as the starting context.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Cells of the advanced grid, by position: file manager, install recovery, live backup.
 */
public class AdvancedItemClickListener implements AdapterView.OnItemClickListener {

	private final AdvancedActivity activity;

	public AdvancedItemClickListener(AdvancedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 2 must match the order of the grid's cells; any other position does
		// nothing.
		switch (position) {
			case 0:
				activity.startActivity(new Intent(activity, FileManagerActivity.class));
				break;
			case 1:
				activity.startActivity(new Intent(activity, InstallRecovery.class));
				break;
			case 2:
				activity.startActivity(new Intent(activity, LiveBackupActivity.class));
				break;
		}
	}
}
