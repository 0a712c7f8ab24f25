/*
 * Confirms and queues a recovery flash for either one ZIP opened through a VIEW intent or a list
 * of paths passed in the "path" extra. onCreate decides which: a VIEW intent puts the ZIP path,
 * with any known storage prefix removed, into the window title, while a "path" list is shown in
 * the file list and kept in filePaths. Releasing the slider at 90 or more queues the checked
 * wipes, then one install per file, then reboots to recovery through RecoveryUtils. When no list
 * was passed, the title itself is read back as the install path, so onCreate and
 * onStopTrackingTouch must stay in step.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.io.File;
import java.util.List;

public class InstallAlert extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar installSlider;
	private CheckBox wipeDataBox;
	private CheckBox wipeCacheBox;
	private CheckBox wipeDalvikBox;
	private CheckBox backupBox;
	/**
	 * Stays null unless the launching intent carries a "path" string list; onStopTrackingTouch
	 * takes null to mean "install the single file named in the title".
	 */
	List<String> filePaths;
	EditText pathInput;

	/**
	 * Request code 1 is the only code onActivityResult acts on; BackupActivity receives "no" in
	 * its "reboot" extra.
	 */
	public void getBackup(View view) {
		Intent intent = new Intent(this, BackupActivity.class);
		intent.putExtra("reboot", "no");
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
		backupBox = (CheckBox) findViewById(R.id.backup);
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The result must carry "GetFileName"; when it is null the checkbox label is left
				// unchanged and the saved "install" preference is not restored.
				String path = intent.getStringExtra("GetFileName");
				if (path != null) {
					// Path is not null so the process was successful
					backupBox.setText("Backup: " + path);

					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					String restoreFile = settings.getString("install", null);
					if (restoreFile != null) {
						pathInput.setText(restoreFile);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation clears the recovery script through RecoveryUtils before the activity
		// closes.
		RecoveryUtils.removeRecoveryScript();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_alert);

		String message;

		installSlider = (SeekBar) findViewById(R.id.seek_bar);
		installSlider.setOnSeekBarChangeListener(this);

		// Check for a ZIP intent
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			if (getIntent().getData().getPath() != null) {
				File zipFile = new File(getIntent().getData().getPath());
				// Set alert text
				message = zipFile.toString();
				// Each known mount prefix is stripped in turn, so "/sdcard/Download/x.zip" becomes
				// "Download/x.zip"; because "/sdcard/" is tried first, "/sdcard/ext_sd/x.zip" is
				// already "ext_sd/x.zip" before the later checks run.
				if (message.toLowerCase().contains("/sdcard/".toLowerCase())) {
					message = message.toString().replace("/sdcard/", "");
				}
				if (message.toLowerCase().contains("/storage/sdcard0"
				        .toLowerCase())) {
					message = message.toString().replace("/storage/sdcard0/",
					        "");
				}
				if (message.toLowerCase().contains("/storage/sdcard1/"
				        .toLowerCase())) {
					message = message.toString().replace("/storage/sdcard1/",
					        "");
				}
				if (message.toLowerCase().contains("/storage/extSDCard/"
				        .toLowerCase())) {
					message = message.toString().replace("/storage/extSDCard/",
					        "");
				}
				if (message.toLowerCase().contains("/mnt/external_sd/"
				        .toLowerCase())) {
					message = message.toString().replace("/mnt/external_sd/",
					        "");
				}
				if (message.toLowerCase().contains("/sdcard/external_sd/"
				        .toLowerCase())) {
					message = message.toString().replace("/sdcard/external_sd/",
					        "");
				}
				if (message.toLowerCase().contains("/sdcard/ext_sd/"
				        .toLowerCase())) {
					message = message.toString().replace("/sdcard/ext_sd/", "");
				}
				// The title doubles as the install path that onStopTrackingTouch reads when no
				// path list was passed.
				this.setTitle(message);
			}
		}

		backupBox = (CheckBox) findViewById(R.id.backup);
		backupBox.setOnClickListener(new BackupCheckListener(this, backupBox));

		Bundle extras = getIntent().getExtras();
		// A path list replaces the title with "Installing Files..."; filePaths is then non-null,
		// so the title is no longer read as a path.
		if (extras != null && extras.getStringArrayList("path") != null) {
			filePaths = extras.getStringArrayList("path");
			StringBuilder paths = new StringBuilder();
			// iterate through the passed array and make a list
			for (String path : filePaths) {
				// One path per line in the scrollable list.
				paths.append(path + '\n');
			}
			// set the TV to the string
			TextView filesPath = (TextView) findViewById(R.id.fileList);
			filesPath.setMovementMethod(new ScrollingMovementMethod());
			filesPath.setText(paths.toString());
			this.setTitle("Installing Files...");
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
	        boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		installSlider.setSecondaryProgress(seekBar.getProgress());
		int progress = installSlider.getProgress();
		wipeDataBox = (CheckBox) findViewById(R.id.wipedata);
		wipeCacheBox = (CheckBox) findViewById(R.id.wipecache);
		wipeDalvikBox = (CheckBox) findViewById(R.id.wipedalvik);
		// Anything short of 90 snaps the slider back to zero and queues nothing, so a partial drag
		// never starts a flash.
		if (progress < 90) {
			installSlider.setProgress(0);
			return;
		} else {
			// Wipe commands are queued before the install commands, so the wipes come first and
			// the flashes after them.
			if (wipeDataBox.isChecked()) {
				RecoveryUtils.addWipeDataCommand();
			}
			if (wipeCacheBox.isChecked()) {
				RecoveryUtils.addWipeCacheCommand();
			}
			if (wipeDalvikBox.isChecked()) {
				RecoveryUtils.addWipeDalvikCommand();
			}
			// Flash incoming ZIP
			if (filePaths == null) {
				String filePath = this.getTitle().toString();
				RecoveryUtils.addInstallCommand(filePath);
			}
			else {
				for (String path : filePaths) {
					RecoveryUtils.addInstallCommand(path);
				}
			}
			// Rebooting comes last, after every command has been queued.
			RecoveryUtils.rebootRecovery(this);
		}
	}
}
