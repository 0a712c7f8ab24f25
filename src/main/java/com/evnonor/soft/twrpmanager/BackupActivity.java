/*
 * Runs a slide-to-confirm backup screen: the user drags a seek bar, and on release its position
 * decides between snapping back to zero and asking for a backup name. The name dialog hands off to
 * BackupNameListener on Ok or BackupCancelListener on Cancel. On create it makes sure the recovery
 * directory exists and removes any leftover recovery script, and leaving with Back removes the
 * script again.
 */
package com.evnonor.soft.twrpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	SeekBar seekBar;
	
	private SharedPreferences prefs;
	CheckBox bootCheck; 
	CheckBox modemCheck; 
	CheckBox cacheCheck;
	CheckBox dataCheck; 
	CheckBox wipeCheck; 
	CheckBox recoveryCheck; 
	CheckBox sdcardCheck; 
	CheckBox systemCheck;
	RadioGroup radioGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Launches that carry the dialog_mode extra, as the home-screen widget sends, keep their
		// declared theme, while others get Holo. setTheme has to come before super.onCreate to
		// apply to the window.
		if (!getIntent().hasExtra("dialog_mode")) {
            super.setTheme(android.R.style.Theme_Holo);
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.backup_layout);
        
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        
        RecoveryUtils.createRecoveryDir();
        
        RecoveryUtils.removeRecoveryScript();
        
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Ads load unless the disableAds preference is true; it defaults to false, so ads show
		// when it was never set.
		if (!prefs.getBoolean("disableAds", false)) {
            //Populate the AdMob ad banner view (adView) with ads
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest();
            adView.loadAd(adRequest);
        }
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The secondary progress keeps a copy of where the thumb was released.
		this.seekBar.setSecondaryProgress(seekBar.getProgress());
		//get selected progress to check if it reached 90
		int progress = this.seekBar.getProgress();
		//init edittext
		final EditText edit = new EditText(this);
		// Releasing below 90 snaps the bar back to 0, so a partial drag never starts a backup. For
		// example, 89 resets the bar and 90 opens the naming dialog.
		if(progress < 90){
			this.seekBar.setProgress(0);
		}else{
			//at or above 90, ask for a backup name
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle("Backup Name");
		    alert.setMessage("Set your backup name:");
		    Date date = new Date();
	        // The suggested name uses year-month-day--hour-minute-second with only hyphens as
	        // separators, so it contains no colons or spaces.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
	        edit.setText(sdf.format(date));
		    alert.setView(edit);
		    alert.setPositiveButton("Ok", new BackupNameListener(this, edit));
		    alert.setNegativeButton("Cancel", new BackupCancelListener(this));
		    alert.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Removes the recovery script before finishing, matching the cleanup done in onCreate.
		RecoveryUtils.removeRecoveryScript();
    	finish();
	}
	
}
