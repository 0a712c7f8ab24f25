package com.evnonor.soft.twrpmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.evnonor.soft.library.receivers.BootReceiver;
import com.evnonor.soft.library.schedule.ScheduleStore;

import java.util.Locale;

/**
 * Set schedule: saves the scheduler's pending edit, stores the chosen days and time as a row of
 * the live-backup schedules (name and options as the scheduler was given them) and sets its
 * weekly alarms.
 */
public class SetScheduleClickListener implements View.OnClickListener {

	private static final String[] DAY_KEYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
	private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	private final ScheduleActivity activity;
	private final SharedPreferences.Editor editor;

	public SetScheduleClickListener(ScheduleActivity activity, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// Committed synchronously before the day flags are read below, so the boxes just ticked
		// count.
		editor.commit();
		// Days as the schedule table holds them, e.g. "Mon,Thu".
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < DAY_KEYS.length; i++) {
			if (activity.preferences.getBoolean(DAY_KEYS[i], false))
				days.append(days.length() > 0 ? "," : "").append(DAY_NAMES[i]);
		}
		// With no day chosen, no row is stored and the screen stays open. The pending edit has
		// already been saved.
		if (days.length() == 0) {
			Toast.makeText(activity, "Choose at least one day", Toast.LENGTH_SHORT).show();
			return;
		}
		// 24-hour HH:MM with ASCII digits, e.g. 7 and 5 give "07:05".
		String time = String.format(Locale.US, "%02d:%02d", activity.timePicker.getCurrentHour(), activity.timePicker.getCurrentMinute());
		SQLiteDatabase db = new ScheduleStore().new ScheduleDbHelper(activity).getWritableDatabase();
		// The values are bound as parameters, so quotes in the name or options need no escaping.
		db.execSQL("insert into livebackupschedule (name, days, options, time) values (?, ?, ?, ?)",
				new Object[]{activity.scheduleName, days.toString(), activity.options, time});
		db.close();
		// The alarms are set as at boot: one weekly alarm per day of each stored schedule.
		new BootReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Toast.makeText(activity, "Backup scheduled", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
