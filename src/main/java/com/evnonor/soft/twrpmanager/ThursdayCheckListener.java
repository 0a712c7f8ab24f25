package com.evnonor.soft.twrpmanager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The scheduler's Thursday box: puts the choice into the scheduler's pending edit ("thursday"), which
 * Set schedule saves.
 */
public class ThursdayCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final SharedPreferences.Editor editor;

	public ThursdayCheckListener(ScheduleActivity activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the pending edit changes; the stored value stays as it was until Set schedule
		// commits the edit.
		editor.putBoolean("thursday", checked);
	}
}
