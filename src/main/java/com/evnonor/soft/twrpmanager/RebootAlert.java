/*
 * A dialog-styled activity that asks the user to confirm a reboot. It shows the message passed in
 * the launching intent. The Reboot and Cancel buttons get listeners that are each given this
 * activity.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

public class RebootAlert extends Activity {
	private String message;
	
	/**
	 * Like message, stays at its default (0, or null for message) when the intent has no extras.
	 */
	int rebootType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String _theme = PreferenceManager.getDefaultSharedPreferences(this).getString("Theme", "");
		if (_theme.equalsIgnoreCase("AF.Theme.Light"))
			this.setTheme(R.style.AF_Theme_Light_Dialog);
		if (_theme.equalsIgnoreCase("AF.Theme.Dark"))
			this.setTheme(R.style.AF_Theme_Dark_Dialog);
		
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Light"))
			this.setTheme(R.style.AF_Theme_Material_Light_Dialog);
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Dark"))
			this.setTheme(R.style.AF_Theme_Material_Dark_Dialog);
		
		// The theme calls above must come before super.onCreate and setContentView so the dialog
		// style applies to the inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reboot_alert);
		Bundle extras = getIntent().getExtras();

		 if(extras !=null) {
			 message = extras.getString("message");
			 rebootType = extras.getInt("rebootType");
			 // The title is set only when extras arrive; otherwise the activity keeps its default
			 // title.
			 setTitle("Reboot");
		 }
		
		TextView messageText = (TextView) this.findViewById(R.id.rebootMessage);
		messageText.setText(message);
		
		Button rebootButton = (Button) this.findViewById(R.id.btnReboot);
		rebootButton.setOnClickListener(new RebootClickListener(this));
		
		Button cancelButton = (Button) this.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new CancelRebootClickListener(this));
	}
}
