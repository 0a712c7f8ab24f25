package com.evnonor.soft.twrpmanager;

import android.content.SharedPreferences;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * The scheduler's time: puts it into the pending edit as "time", HH:MM in 24-hour form.
 */
public class TimeChangedListener implements TimePicker.OnTimeChangedListener {

	private final SharedPreferences.Editor editor;

	public TimeChangedListener(ScheduleActivity activity, SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Locale.US keeps ASCII digits; e.g. 9:30 PM is stored as "21:30". Only the pending edit
		// changes.
		editor.putString("time", String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
	}
}
