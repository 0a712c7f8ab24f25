package com.evnonor.soft.twrpmanager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The scheduler's Sunday box: puts the choice into the scheduler's pending edit ("sunday"), which
 * Set schedule saves.
 */
public class SundayCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final SharedPreferences.Editor editor;

	public SundayCheckListener(ScheduleActivity activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the pending edit changes; the stored value stays as it was until Set schedule
		// commits the edit.
		editor.putBoolean("sunday", checked);
	}
}
