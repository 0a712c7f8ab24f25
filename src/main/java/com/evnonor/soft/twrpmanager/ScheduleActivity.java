/*
 * A dialog for choosing which weekdays and what time a backup runs. onCreate restores seven day
 * flags from the default SharedPreferences into checkboxes. It then gives one shared Editor to
 * each day listener, the time-picker listener and the Set button listener. Last, it reads options,
 * name and storage from the launching intent.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

public class ScheduleActivity extends Activity{
	private CheckBox sundayBox;
	private CheckBox mondayBox;
	private CheckBox tuesdayBox;
	private CheckBox wednesdayBox;
	private CheckBox thursdayBox;
	private CheckBox fridayBox;
	private CheckBox saturdayBox;
	
	/**
	 * Filled only at the end of onCreate, after every listener is attached. These three fields
	 * stay null if the intent has no extras.
	 */
	String options;
	String scheduleName;
	private String storage;
	
	/**
	 * Assigned first in onCreate because the theme and the day flags are both read from it.
	 */
	SharedPreferences preferences;
	TimePicker timePicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A single Editor is shared by all the listeners below, so edits from any of them collect
		// in the same pending set.
		SharedPreferences.Editor editor = preferences.edit();
		
		String _theme = preferences.getString("Theme", "");
		if (_theme.equalsIgnoreCase("AF.Theme.Light"))
			this.setTheme(R.style.AF_Theme_Light_Dialog);
		if (_theme.equalsIgnoreCase("AF.Theme.Dark"))
			this.setTheme(R.style.AF_Theme_Dark_Dialog);
		
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Light"))
			this.setTheme(R.style.AF_Theme_Material_Light_Dialog);
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Dark"))
			this.setTheme(R.style.AF_Theme_Material_Dark_Dialog);
		// The dialog theme must be set before this call so the layout inflates with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity);
		setTitle("Backup Scheduler");
		
		sundayBox = (CheckBox) this.findViewById(R.id.chkSu);
		mondayBox = (CheckBox) this.findViewById(R.id.chkMo);
		tuesdayBox = (CheckBox) this.findViewById(R.id.chkTu);
		wednesdayBox = (CheckBox) this.findViewById(R.id.chkWe);
		thursdayBox = (CheckBox) this.findViewById(R.id.chkTh);
		fridayBox = (CheckBox) this.findViewById(R.id.chkFr);
		saturdayBox = (CheckBox) this.findViewById(R.id.chkSat);
		
		// Keys run from "sunday" to "saturday", and a missing key leaves the box unchecked. The
		// boxes are restored before listeners are attached on the lines below, so restoring them
		// raises no listener callbacks.
		if (preferences.getBoolean("sunday", false))
			sundayBox.setChecked(true);
		if (preferences.getBoolean("monday", false))
			mondayBox.setChecked(true);
		if (preferences.getBoolean("tuesday", false))
			tuesdayBox.setChecked(true);
		if (preferences.getBoolean("wednesday", false))
			wednesdayBox.setChecked(true);
		if (preferences.getBoolean("thursday", false))
			thursdayBox.setChecked(true);
		if (preferences.getBoolean("friday", false))
			fridayBox.setChecked(true);
		if (preferences.getBoolean("saturday", false))
			saturdayBox.setChecked(true);
		
		sundayBox.setOnCheckedChangeListener(new SundayCheckListener(this, editor));
		mondayBox.setOnCheckedChangeListener(new MondayCheckListener(this, editor));
		tuesdayBox.setOnCheckedChangeListener(new TuesdayCheckListener(this, editor));
		wednesdayBox.setOnCheckedChangeListener(new WednesdayCheckListener(this, editor));
		thursdayBox.setOnCheckedChangeListener(new ThursdayCheckListener(this, editor));
		fridayBox.setOnCheckedChangeListener(new FridayCheckListener(this, editor));
		saturdayBox.setOnCheckedChangeListener(new SaturdayCheckListener(this, editor));
		
		Button setButton = (Button) this.findViewById(R.id.btnSetSched);
		setButton.setOnClickListener(new SetScheduleClickListener(this, editor));
		
		timePicker = (TimePicker) this.findViewById(R.id.timePicker);
		// The picker's starting time is not loaded from preferences here. Only later changes reach
		// the listener and the shared editor.
		timePicker.setOnTimeChangedListener(new TimeChangedListener(this, editor));
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			options = extras.getString("options");
			scheduleName = extras.getString("name");
			storage = extras.getString("storage");
		}
	}
}
