package com.evnonor.soft.twrpmanager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The scheduler's Friday box: puts the choice into the scheduler's pending edit ("friday"), which
 * Set schedule saves.
 */
public class FridayCheckListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Only the pending edit is held, so nothing is saved until Set schedule commits it.
	 */
	private final SharedPreferences.Editor editor;

	public FridayCheckListener(ScheduleActivity activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The value is written each time the box changes, so the last state before saving wins.
		editor.putBoolean("friday", checked);
	}
}
