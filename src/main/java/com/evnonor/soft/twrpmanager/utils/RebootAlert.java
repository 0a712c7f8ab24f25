/*
 * Confirmation screen for a reboot action. It shows the message from the intent extras, and when
 * the reboot button is pressed it calls the RecoveryUtils method chosen by the rebootType extra.
 * The cancel button only closes the screen.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.R;

public class RebootAlert extends Activity {
	
	private String message;
	private int rebootType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reboot_alert);
	
		Bundle bundle = getIntent().getExtras();
		
		// Without extras the message stays null and rebootType stays 0, so the button calls
		// rebootDevice. The title is set only when extras exist.
		if (bundle != null) {
			message = bundle.getString("message");
			rebootType = bundle.getInt("rebootType");
			setTitle("Reboot");
		}
		
		TextView msg = (TextView) findViewById(R.id.rebootMessage);
		msg.setText(message);
		
		Button rebootButton = (Button) findViewById(R.id.btnReboot);
		// Reboot code
		
		rebootButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
						// 0 reboots the device, 1 the bootloader, 2 recovery, and 3 powers off;
						// any other value does nothing. The screen stays open after the call, and
						// a failure is only printed.
						switch (rebootType) {
						case 0:
							RecoveryUtils.rebootDevice(getApplicationContext());
							break;
						case 1:
							RecoveryUtils.rebootBootloader(getApplicationContext());
							break;
						case 2:
							RecoveryUtils.rebootRecovery(getApplicationContext());
							break;
						case 3:
							RecoveryUtils.powerOff(getApplicationContext());
							break;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close this activity
				finish();
			}
		});
		
	}
	
}
