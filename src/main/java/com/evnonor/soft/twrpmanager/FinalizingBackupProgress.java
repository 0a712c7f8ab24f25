/*
 * Shows a wait screen with a fixed title and message, then starts FinalizeBackupThread with this
 * activity to do the finalizing work.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FinalizingBackupProgress extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.online_backup_progress_layout);
        
        TextView text = (TextView) findViewById(R.id.txtBackup);
        
        //Set title and text
        setTitle("Finalizing. Please Wait...");
        text.setText("Finalizing backup\n\nWriting data to files...");
        
        new FinalizeBackupThread(this).start();
	}
}
