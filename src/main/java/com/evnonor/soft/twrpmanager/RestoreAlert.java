/*
 * Lets the user choose which parts of a backup folder to restore, then queues that restore.
 * onCreate reads the folder path and display name from the intent and disables all six checkboxes.
 * It then enables and ticks each box whose keyword appears in the name of a file in the folder.
 * The restore button turns the ticked boxes into a letter string and passes it, with the window
 * title, to RecoveryUtils.addRestoreCommand. It then asks through DialogHelper whether to reboot.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.rey.material.widget.CheckBox;

import java.io.File;

public class RestoreAlert extends Activity {
	private CheckBox systemCheck;
	private CheckBox bootCheck;
	private CheckBox dataCheck;
	private CheckBox cacheCheck;
	private CheckBox secureCheck;
	private CheckBox recoveryCheck;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_alert);
				
		dataCheck = ((CheckBox)findViewById(R.id.chkdata));
		systemCheck = ((CheckBox)findViewById(R.id.chksystem));
		bootCheck = ((CheckBox)findViewById(R.id.chkboot));
		cacheCheck = (CheckBox)findViewById(R.id.chkcache);
		secureCheck = (CheckBox)findViewById(R.id.chkandsecure);
		recoveryCheck = ((CheckBox)findViewById(R.id.chkrecovery));
		
		Bundle extras = getIntent().getExtras();
		String backupName = null;
		String path = null;
		if (extras != null) {
		    path = extras.getString("path");
		    backupName = extras.getString("stripped");
		    String title = "Error";
		    if(backupName != null)
		    	title = backupName.substring(backupName.lastIndexOf('/')+1).trim();
		    setTitle(title);
		}
		File backupFolder = null;
		if(path != null)
			backupFolder = new File(path);
		
		// Boxes start disabled, so a part with no matching file in the folder cannot be chosen.
		bootCheck.setEnabled(false);
		systemCheck.setEnabled(false);
		dataCheck.setEnabled(false);
		cacheCheck.setEnabled(false);
		secureCheck.setEnabled(false);
		recoveryCheck.setEnabled(false);
		
		if(backupFolder != null) {
			for(File f : backupFolder.listFiles()) {
				String name = f.getName();
				// Matching is by substring on each file name, e.g. "boot.emmc.win" enables boot,
				// and one name can enable several boxes.
				if(name.contains("boot")){
					bootCheck.setEnabled(true);
					bootCheck.setChecked(true);
				}
				if(name.contains("system")){
					systemCheck.setEnabled(true);
					systemCheck.setChecked(true);
				}
				if(name.contains("data")){
					dataCheck.setEnabled(true);
					dataCheck.setChecked(true);
				}
				if(name.contains("cache")){
					cacheCheck.setEnabled(true);
					cacheCheck.setChecked(true);
				}
				// recovery.log also contains "recovery". It is excluded by its exact name, so a
				// log file on its own does not offer a recovery restore.
				if(name.contains("recovery") && !name.equals("recovery.log")){
					recoveryCheck.setEnabled(true);
					recoveryCheck.setChecked(true);
				}
				if(name.contains("and-sec")){
					secureCheck.setEnabled(true);
					secureCheck.setChecked(true);
				}
			}
		}
		
		context = this;
		
		Button restore = (Button) findViewById(R.id.restore);
		
		restore.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Both strings start with a space. With system and data ticked, msg becomes " SD"
	        	// and path is a space followed by the title. Letters always follow the order S, B,
	        	// D, C, R, A, whatever order the files were listed in.
	        	String msg = " ";
	        	String path = " "+getTitle();
	        	if(systemCheck.isChecked())
	        		msg += "S";
	        	if(bootCheck.isChecked())
	        		msg += "B";
	        	if(dataCheck.isChecked())
	        		msg += "D";
	        	if(cacheCheck.isChecked())
	        		msg += "C";
	        	if(recoveryCheck.isChecked())
	        		msg += "R";
	        	if(secureCheck.isChecked())
	        		msg += "A";
				// A failure here is only printed, and the reboot prompt below still appears.
				try {
					RecoveryUtils.addRestoreCommand(path,msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	DialogHelper.showRebootConfirm(context);
	        }
   
	    });

	}
	
}
