package com.evnonor.soft.twrpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.utils.BackupHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backs up selected partitions while Android is running, one partition at a time through a chain
 * of LiveBackupProgress screens. onStopTrackingTouch reads the checkboxes, calls
 * BackupHelper.prepareBackup and stores one argument per selected partition in the path fields,
 * leaving the rest null. Each screen's result returns to onActivityResult, which starts the next
 * non-null path in the fixed order system, data, boot, recovery, cache, android-secure, and after
 * the last one starts FinalizingBackupProgress with request code 6. When that returns, an MD5 is
 * generated for every file in the backup folder unless skipped, and a completion notification is
 * posted.
 */
@SuppressLint("SimpleDateFormat")
public class LiveBackupActivity extends Activity implements
        SeekBar.OnSeekBarChangeListener {

	ProgressDialog progressDialog;
	private SeekBar backupSlider;
	private TextView errorText;
	private TextView backupLabel;
	private TextView statusText;
	/**
	 * Null means the partition was not selected or has no argument; onActivityResult uses null to
	 * skip it in the chain.
	 */
	private String systemPath;
	private String dataPath;
	private String bootPath;
	private String recoveryPath;
	private String cachePath;
	private String securePath;
	private CheckBox dataCheck;
	private CheckBox systemCheck;
	private CheckBox bootCheck;
	private CheckBox recoveryCheck;
	private CheckBox cacheCheck;
	private CheckBox secureCheck;
	private CheckBox skipMd5Check;
	private CheckBox compressionCheck;
	private String[] backupTargets;
	private EditText backupNameEdit;
	private RadioGroup locationGroup;
	private BackupHelper backupHelper;
	File lastLogFile;
	/**
	 * Request codes 0 to 5 say which partition just finished; code 6, used literally, marks the
	 * finalizing step.
	 */
	private int systemRequest = 0;
	private int dataRequest = 1;
	private int bootRequest = 2;
	private int recoveryRequest = 3;
	private int cacheRequest = 4;
	private int secureRequest = 5;
	/**
	 * Set on each slider release and read when request 6 returns, so it carries the user's choice
	 * across the whole chain.
	 */
	private boolean skipMd5 = false;

	/**
	 * Notification id 0 means each completion replaces the previous one, and FLAG_AUTO_CANCEL
	 * removes it when tapped.
	 */
	public void notifyBackupCompleted() {
		Notification completeNotification = new Notification.Builder(this)
		        .setContentTitle("TWRP Manager - Live Backup")
		        .setContentText("Backup Completed")
		        .setSmallIcon(R.drawable.ic_launcher).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		completeNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Pass the Notification to the NotificationManager:
		notificationManager.notify(0, completeNotification);
	}

	public void startFinalizingProgress(int requestCode) {
		Intent progressIntent = new Intent(getBaseContext(),
		        FinalizingBackupProgress.class);
		startActivityForResult(progressIntent, requestCode);
	}

	/**
	 * The path goes in "argument" and the partition directory in "dir"; the request code tells
	 * onActivityResult which step returned.
	 */
	public void startLiveBackupProgress(String path, String type,
	        int requestCode) {
		Intent progressIntent = new Intent(getBaseContext(),
		        LiveBackupProgress.class);
		progressIntent.putExtra("argument", path);
		progressIntent.putExtra("dir", type);
		startActivityForResult(progressIntent, requestCode);
	}

	/**
	 * The result code is ignored, so the chain moves on whatever a step reports. Example: with
	 * only boot and cache selected, boot starts with 2; when 2 returns, recovery is null so cache
	 * starts with 4; when 4 returns, secure is null so finalizing starts with 6.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {

		// Process Intent
		if (requestCode == systemRequest) {
			if (dataPath != null) {
				startLiveBackupProgress(dataPath, "/data", dataRequest);
			}

			else if (bootPath != null) {
				startLiveBackupProgress(bootPath, "/boot", bootRequest);
			}

			else if (recoveryPath != null) {
				startLiveBackupProgress(recoveryPath, "/recovery",
				        recoveryRequest);
			}

			else if (cachePath != null) {
				startLiveBackupProgress(cachePath, "/cache", cacheRequest);
			}

			else if (securePath != null) {
				startLiveBackupProgress(securePath, ".android-secure",
				        secureRequest);
			}

			else {
				startFinalizingProgress(6);
			}
		}

		else if (requestCode == dataRequest) {
			if (bootPath != null) {
				startLiveBackupProgress(bootPath, "/boot", bootRequest);
			}

			else if (recoveryPath != null) {
				startLiveBackupProgress(recoveryPath, "/recovery",
				        recoveryRequest);
			}

			else if (cachePath != null) {
				startLiveBackupProgress(cachePath, "/cache", cacheRequest);
			}

			else if (securePath != null) {
				startLiveBackupProgress(securePath, ".android-secure",
				        secureRequest);
			}

			else {
				startFinalizingProgress(6);
			}
		}

		else if (requestCode == bootRequest) {
			if (recoveryPath != null) {
				startLiveBackupProgress(recoveryPath, "/recovery",
				        recoveryRequest);
			}

			else if (cachePath != null) {
				startLiveBackupProgress(cachePath, "/cache", cacheRequest);
			}

			else if (securePath != null) {
				startLiveBackupProgress(securePath, ".android-secure",
				        secureRequest);
			}

			else {
				startFinalizingProgress(6);
			}
		}

		else if (requestCode == recoveryRequest) {
			if (cachePath != null) {
				startLiveBackupProgress(cachePath, "/cache", cacheRequest);
			}

			else if (securePath != null) {
				startLiveBackupProgress(securePath, ".android-secure",
				        secureRequest);
			}

			else {
				startFinalizingProgress(6);
			}
		}

		else if (requestCode == cacheRequest) {
			if (securePath != null) {
				startLiveBackupProgress(securePath, ".android-secure",
				        secureRequest);
			}

			else {
				startFinalizingProgress(6);
			}
		}

		else if (requestCode == secureRequest) {
			startFinalizingProgress(6);
		}

		else if (requestCode == 6) {
			// Names are collected first, then one MD5 is generated per file name; a failure for
			// one file is printed and the rest still run.
			List<String> names = new ArrayList<String>();

			if (!skipMd5) {
				// Uses the BackupHelper created on the last slider release, the one that prepared
				// this backup.
				File backupFolder = new File(backupHelper.getBackupPath());
				File backupFiles[] = backupFolder.listFiles();
				for (File file : backupFiles) {
					names.add(file.getName());
				}

				for (String name : names) {
					try {
						backupHelper.generateMd5(name);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			// Posted whether or not MD5 files were generated.
			notifyBackupCompleted();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_backup_layout);
		backupHelper = new BackupHelper();
		// Get a reference to the SeekBar's
		backupSlider = (SeekBar) findViewById(R.id.seek_bar);

		backupSlider.setOnSeekBarChangeListener(this);

		// Get reference to error TextView
		errorText = (TextView) findViewById(R.id.txtError);

		// Get Checkboxes
		dataCheck = (CheckBox) findViewById(R.id.chkdata);
		systemCheck = (CheckBox) findViewById(R.id.chksystem);
		bootCheck = (CheckBox) findViewById(R.id.chkboot);
		recoveryCheck = (CheckBox) findViewById(R.id.chkrecovery);
		cacheCheck = (CheckBox) findViewById(R.id.chkcache);
		secureCheck = (CheckBox) findViewById(R.id.chkandsecure);
		skipMd5Check = (CheckBox) findViewById(R.id.chkskipmd5);
		compressionCheck = (CheckBox) findViewById(R.id.chkcompression);

		// Get reference to RadioGroup
		locationGroup = (RadioGroup) findViewById(R.id.RadioGroup01);

		// Get reference to backup name EditText
		backupNameEdit = (EditText) findViewById(R.id.etBUName);

		backupLabel = (TextView) findViewById(R.id.lblBackup);

		statusText = (TextView) findViewById(R.id.tv);

		// Set default date and time as backup name
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
		String currentDateTimeString = sdf.format(new Date());
		backupNameEdit.setText(currentDateTimeString);

		// Copies the recovery's last log through a shell command into the app's files directory;
		// the backup controls stay usable only when this copy exists.
		RecoveryUtils.runShellCommand("cp /cache/recovery/last_log " + getFilesDir().getPath() + "/last_log");
		lastLogFile = new File(
		        getFilesDir(), "last_log");
		// Without the copied log, every control is hidden and only the error text is shown.
		if (!lastLogFile.exists()) {
			// Show error and hide necessary views
			backupSlider.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.VISIBLE);
			dataCheck.setVisibility(View.INVISIBLE);
			systemCheck.setVisibility(View.INVISIBLE);
			bootCheck.setVisibility(View.INVISIBLE);
			recoveryCheck.setVisibility(View.INVISIBLE);
			cacheCheck.setVisibility(View.INVISIBLE);
			secureCheck.setVisibility(View.INVISIBLE);
			skipMd5Check.setVisibility(View.INVISIBLE);
			compressionCheck.setVisibility(View.INVISIBLE);
			locationGroup.setVisibility(View.INVISIBLE);
			backupNameEdit.setVisibility(View.INVISIBLE);
			backupLabel.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.INVISIBLE);
		} else {
			// Hide error TextView if no error
			errorText.setVisibility(View.INVISIBLE);
		}

		// When BackupHelper reports no suitable busybox, the user is offered a download, and the
		// two listeners handle the answer.
		if (!backupHelper.hasBusybox()) {
			// Download busybox?
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setTitle("Download File");
			alert.setMessage("You do not have a good version of busybox installed, would you like to download our version?");

			alert.setPositiveButton("Yes", new BusyboxDownloadListener(this));

			alert.setNegativeButton("No", new BusyboxCancelListener(this));
			alert.show();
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
		backupSlider.setSecondaryProgress(seekBar.getProgress());
		int progress = backupSlider.getProgress();

		// Releasing below 90 snaps the slider back and starts nothing.
		if (progress < 90) {
			backupSlider.setProgress(0);
			return;
		}

		else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Backing up");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			backupTargets = new String[6];
			ArrayList<String> targets = new ArrayList<String>();
			ArrayList<String> imageTargets = new ArrayList<String>();

			boolean compress = false;
			skipMd5 = false;
			String fileName = "";
			String backupLocation = "";

			int radioButtonChecked;

			// RadioButton01 selects internal storage and RadioButton02 external; any other
			// selection leaves the location as an empty string.
			radioButtonChecked = locationGroup.getCheckedRadioButtonId();

			switch (radioButtonChecked) {
			case R.id.RadioButton01:
				backupLocation = "Internal";
				break;
			case R.id.RadioButton02:
				backupLocation = "External";
				break;
			}

			// Test for checked partitions

			if (dataCheck.isChecked() == true) {
				// data partition
				targets.add("data");
			}

			// Directory partitions go into targets and boot and recovery into imageTargets,
			// because their arguments are built by different BackupHelper methods below.
			if (systemCheck.isChecked() == true) {
				// system partition
				targets.add("system");
			}

			if (bootCheck.isChecked() == true) {
				// boot partition
				imageTargets.add("boot");
			}

			if (cacheCheck.isChecked() == true) {
				// cache partition
				targets.add("cache");
			}

			if (recoveryCheck.isChecked() == true) {
				// recovery partition
				imageTargets.add("recovery");
			}

			if (secureCheck.isChecked() == true) {
				// android-secure
				targets.add(".android-secure");
			}

			if (compressionCheck.isChecked() == true) {
				// Enable compression
				compress = true;
			}

			if (skipMd5Check.isChecked() == true) {
				// Enable skip md5 generation
				skipMd5 = true;
			}

			if (backupNameEdit.getText() != null) {
				// Spaces become underscores, so "my backup" is saved as "my_backup".
				fileName = backupNameEdit.getText().toString()
				        .replace(" ", "_");
			}

			// Start performing backup

			backupHelper = new BackupHelper();

			// A false result is reported as not enough storage, and no step starts.
			if (backupHelper.prepareBackup(targets, imageTargets,
			        backupLocation, compress, skipMd5, getBaseContext(), fileName)) {

				// Get the backup argument for each selected partition, dropping those of an earlier run
				systemPath = dataPath = bootPath = recoveryPath = cachePath = securePath = null;
				if (targets != null) {
					// Directory targets take their argument from getPartitionArgument, while image
					// targets take theirs from getImageArgument.
					for (String name : targets) {
						if (name == "system") {
							systemPath = backupHelper.getPartitionArgument(name);
						}

						if (name == "data") {
							dataPath = backupHelper.getPartitionArgument(name);
						}

						if (name == "cache") {
							cachePath = backupHelper.getPartitionArgument(name);
						}

						if (name == ".android-secure") {
							securePath = backupHelper.getPartitionArgument(name);
						}
					}
				}

				if (imageTargets != null) {
					for (String name : imageTargets) {
						if (name == "boot") {
							bootPath = backupHelper.getImageArgument(name);
						}

						if (name == "recovery") {
							recoveryPath = backupHelper.getImageArgument(name);
						}
					}
				}

				// Starts the first non-null partition in chain order; if nothing was selected, no
				// step starts and no notification follows.
				if (systemPath != null) {
					startLiveBackupProgress(systemPath, "/system",
					        systemRequest);
				}

				// After activity finishes, start the next live backup

				else if (dataPath != null) {
					startLiveBackupProgress(dataPath, "/data", dataRequest);
				}

				else if (bootPath != null) {
					startLiveBackupProgress(bootPath, "/boot", bootRequest);
				}

				else if (recoveryPath != null) {
					startLiveBackupProgress(recoveryPath, "/recovery",
					        recoveryRequest);
				}

				else if (cachePath != null) {
					startLiveBackupProgress(cachePath, "/cache", cacheRequest);
				}

				else if (securePath != null) {
					startLiveBackupProgress(securePath, ".android-secure",
					        secureRequest);
				}
			} else {
				Toast.makeText(this, "Not enough storage available",
				        Toast.LENGTH_LONG).show();
			}
			// The slider is reset to zero after every full swipe, whether or not the backup
			// started.
			backupSlider.setProgress(0);
		}
	}
}
