/*
 * Backs up one raw partition to an image file. onCreate takes the device path and size string from
 * the intent and uses the path's last segment as the partition name. It then checks whether
 * BACKUPS/<serial>/<name>.img already exists under TWRPManager on external storage. The backup
 * button builds a dd command from the device path to that file and starts PartitionBackupProgress
 * for a result with request code 1; if an image already exists, it asks first. onActivityResult
 * shows a success dialog and a notification, and closes the screen, only when that request returns
 * RESULT_OK.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.evnonor.soft.twrpmanager.utils.DismissListener;
import com.evnonor.soft.twrpmanager.utils.PartitionBackupProgress;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Date;

public class SelectedPartition extends Activity {

	private Button backupButton;
	private Button cancelButton;
	private String partPath;
	/**
	 * Display string from PartitionAdapter, such as "512.0 MB". It is turned into a number only
	 * when a backup starts.
	 */
	private String backupSize;
	private String partName;
	private File backupDir;
	/**
	 * Computed once in onCreate, so a backup made while this screen stays open does not change it.
	 */
	private boolean hasBackup;
	private Context context;
	private TextView partitionText;

	/**
	 * Takes the number before the first whitespace, written as PartitionLister writes it in the
	 * phone's language, e.g. "512.0 MB" gives 512.0 ("512,0 MB" in German); a non-numeric first
	 * token throws NullPointerException.
	 */
	public static double parseBackupSize(String size) {
		String[] part = size.split("\\s");
		return NumberFormat.getInstance().parse(part[0], new ParsePosition(0)).doubleValue();
	}

	/**
	 * True only when the device's backup folder already holds a file named exactly partName plus
	 * ".img"; false when the folder is missing.
	 */
	private boolean backupExists() {
		boolean hasBackup = false;
		File[] backupList = backupDir.listFiles();
		if (backupList != null && backupList.length > 0) {
			for (int i = 0; i < backupList.length; i++) {
				File backupFile = backupList[i];
				if (backupFile.getName().equals(partName + ".img")) {
					hasBackup = true;
					break;
				}
			}
		}
		return hasBackup;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Request code 1 is the one used when starting the backup progress screen below; a
		// cancelled or failed copy reports nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Uses the light dialog style when the current theme index is 0 and the dark style
			// otherwise. This relies on the ThemeManager.init call in onCreate.
			final SimpleDialog dialog = new SimpleDialog(context, ThemeManager.getInstance().getCurrentTheme() == 0? R.style.SimpleDialogLight : R.style.SimpleDialog);
			dialog.message("You have successfully backed up " + partName).title("Restore?").positiveAction("OK")
					.positiveActionClickListener(new DismissListener(dialog)).show();
			new Date();
			Notification.Builder builder = new Notification.Builder(SelectedPartition.this);
			Notification notification;
			// Below API 16, Notification.Builder has no build(), so getNotification() gives the
			// same notification there.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder
				        .setContentTitle(getString(R.string.app_name))
				        .setContentText(getString(R.string.backupcomplete))
				        .setSmallIcon(R.drawable.backup)
				        .getNotification();
			} else {
				notification = builder
				        .setContentTitle(getString(R.string.app_name))
				        .setContentText(getString(R.string.backupcomplete))
				        .setSmallIcon(R.drawable.backup)
				        .build();
			}
			
			NotificationManager notificationManager = 
			  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// hide the notification after its selected
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The notification id is always 0, so each successful backup replaces the previous
			// notification rather than adding another.
			notificationManager.notify(0, notification);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_partition);
		context = this;
		// Must run before any getCurrentTheme call made while building the dialogs.
		ThemeManager.init(context, 2, 0, null);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			partPath = extras.getString("partPath");
			backupSize = extras.getString("backupSize");
		}
		// Images are kept per device in a folder named after Build.SERIAL, so backups from
		// different devices stay apart.
		backupDir = new File(Environment.getExternalStorageDirectory() + "/TWRPManager/BACKUPS/"+Build.SERIAL);
		// partPath must have been supplied by the caller. Its last segment becomes the name; e.g.
		// "/dev/block/by-name/boot" gives "boot" and the image boot.img.
		String[] parts = partPath.split("/");
		partName = parts[parts.length - 1];
		hasBackup = backupExists();
		partitionText = (TextView) findViewById(R.id.partText);
		backupButton = (Button) findViewById(R.id.btnBackup);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		partitionText.setText(partName.toUpperCase());
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String backupFile = Environment.getExternalStorageDirectory()
						+ "/TWRPManager/BACKUPS/"+Build.SERIAL+"/"
						+ partName + ".img";
				// E.g. "dd if=/dev/block/by-name/boot
				// of=<storage>/TWRPManager/BACKUPS/<serial>/boot.img". It is passed on as the
				// "argument" extra.
				final String argument = "dd if=" + partPath + " of=" + backupFile;
				// Asks before overwriting only if the image existed when onCreate ran.
				if (hasBackup) {
					final SimpleDialog dialog = new SimpleDialog(context, ThemeManager.getInstance().getCurrentTheme() == 0? R.style.SimpleDialogLight : R.style.SimpleDialog);
					dialog.message("You already have a backup of " + partName + " Would you like to overwrite it now?")
							.title("Overwrite?").negativeAction("NO").positiveAction("YES")
							.positiveActionClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// If parseBackupSize throws, the error is printed and no
									// progress screen starts; the dialog stays up.
									try {
										Intent i = new Intent(getApplicationContext(),
												PartitionBackupProgress.class);
										i.putExtra("argument", argument);
										i.putExtra("backupFile", backupFile);
										i.putExtra("partName", partName);
										// Sent as a double without its unit; e.g. "512.0 MB" sends
										// 512.0.
										i.putExtra("backupSize",
												parseBackupSize(backupSize));
										// Request code 1 is the value onActivityResult checks for.
										startActivityForResult(i, 1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).negativeActionClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// NO dismisses only the dialog, and this screen stays open.
									dialog.cancel();
								}
							}).show();
				} else {
					Intent i = new Intent(context,
							PartitionBackupProgress.class);
					i.putExtra("argument", argument);
					i.putExtra("backupFile", backupFile);
					i.putExtra("partName", partName);
					i.putExtra("backupSize", parseBackupSize(backupSize));
					startActivityForResult(i, 1);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
