/*
 * File browser for choosing a TWRP backup to restore. onCreate starts at /sdcard, and
 * findBackupDir moves into TWRP/Backups or the device-serial folder below it; that folder becomes
 * rootDir. refreshList rebuilds entries from currentDir using the ".zip" filter, the hidden-file
 * rule and filterMode, then sorts them and notifies the adapter. Clicking a directory whose
 * children name a partition opens RestoreAlert; any other directory is entered. Back and a
 * cancelled RestoreAlert both step up to the parent directory.
 */
package com.evnonor.soft.twrpmanager;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RestoreActivity extends ListActivity {

	static SharedPreferences sharedPrefs;
	static int requestCode = 777;
	private static String rootPath = "/sdcard";
	private ListView listView;
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	protected File rootDir;
	protected File startDir;
	protected File currentDir;
	protected FileListAdapter adapter;
	protected String[] extensions;
	protected ArrayList entries;
	protected boolean autoFilter = true; // do we filter the extensions
	protected int filterMode = 2; // default filter mode
									// is ONLY
									// directories
	public String selectedPath = null;
	protected boolean showHidden = false;

	/**
	 * stripped is the text after the last '/': "/sdcard/TWRP/Backups/X/mine" gives "mine", and a
	 * path without '/' is kept whole because lastIndexOf returns -1. The result for request code 1
	 * is handled in onActivityResult.
	 */
	private void startRestore(String path) {

		String stripped;
		stripped = path.substring((path.lastIndexOf("/") + 1), path.length());

		setTitle(stripped);
		Intent intent = new Intent(getBaseContext(), RestoreAlert.class);
		intent.putExtra("path", path);
		intent.putExtra("stripped", stripped);
		startActivityForResult(intent, 1);
	}

	/**
	 * Starting from currentDir, it uses TWRP/Backups if it exists, then narrows to a child of
	 * Backups named exactly Build.SERIAL if one is present. currentDir is left as it was when
	 * there is no "TWRP" child, when Backups is missing, or when the directory is empty or cannot
	 * be listed.
	 */
	public void findBackupDir() {
		String serial = Build.SERIAL.toString();
		File newDir = new File(currentDir.getAbsolutePath());

		// listFiles returns null for a path that is not a readable directory, so the null check
		// must come before the length check.
		if (newDir.exists() && newDir.listFiles() != null && newDir.listFiles().length > 0) {
			File[] twrpDirs = newDir.listFiles();

			for (File f : twrpDirs) {
				if (f.getName().equals("TWRP")) {

					// TWRP backup folder exists. We're interested in the
					// Backups folder...
					File backups = new File(f.getAbsolutePath() + "/Backups");

					if (backups.exists()) {
						// Use the folder named after the device serial, if any
						newDir = backups;
						File[] backupFolders = backups.listFiles();
						for (File b : backupFolders) {
							if (b.getName().equals(serial)) {
								newDir = b;
							}
						}
					} else
						newDir = new File(currentDir.getAbsolutePath());
				}
			}
		}

		currentDir = newDir;
	}

	/**
	 * Entries and the adapter selection are cleared first so nothing from the previous directory
	 * survives. A file reaches entries only when it passes the extension filter, is not hidden
	 * (unless showHidden is set), and filterMode is not 2. In the default mode 2, "a.zip" is
	 * therefore dropped while a folder that passes the filter is kept.
	 */
	protected void refreshList() {
		entries.clear();
		adapter.clearSelection();

		// checking on extensions
		File[] files;
		if (extensions != null && extensions.length > 0) {
			ExtensionFilter filter = new ExtensionFilter(this, extensions);

			// we apply the filter
			files = currentDir.listFiles(filter);
		} else {
			// if no extension filter
			files = currentDir.listFiles();
		}

		// we add every accepted files into our content
		if (files != null && files.length > 0) {
			for (File file : files) {
				// we don't add any hidden file (those with . as first
				// char)
				// if showHidden is false
				if (!file.isHidden() || this.showHidden) {
					// directories are always added, files only when the
					// filter mode is not directories only
					if (!file.isFile() || this.filterMode != 2) {
						entries.add(file);
					}
				}
			}

			// we sort our entries
			Collections.sort(entries, new FileNameComparator(this));
		}

		// notify our adapter that our datas have changed
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onListItemClick has already set currentDir to the chosen backup folder, so a cancelled
		// RestoreAlert steps back up one level and relists. Other result codes leave currentDir on
		// that backup folder.
		if (resultCode == RESULT_CANCELED) {
			if (currentDir.getParentFile() != null) {
				currentDir = currentDir.getParentFile();
				setTitle(currentDir.getAbsolutePath());
				refreshList();
			}
		}
	}

	/**
	 * startDir is set to null in onCreate, and equals(null) is false, so while it stays null only
	 * reaching rootDir ends the screen. Elsewhere back moves up one level, and at the filesystem
	 * root it finishes.
	 */
	@Override
	public void onBackPressed() {
		String start = null;
		if (startDir != null)
			start = startDir.getAbsolutePath();

		String rootDirStr = rootDir.getAbsolutePath();
		String currentStr = currentDir.getAbsolutePath();
		System.out.println(start + " " + currentStr);

		if (currentStr.equals(start) || currentStr.equals(rootDirStr)) {
			this.finish();
		} else if (currentDir.getParentFile() != null) {
			currentDir = currentDir.getParentFile();
			setTitle(currentDir.getAbsolutePath());
			refreshList();
		} else {
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Same theme rule as the reboot screen: the widget passes "dialog_mode", and the theme has
		// to be chosen before super.onCreate.
		if (!getIntent().hasExtra("dialog_mode")) {
			super.setTheme(android.R.style.Theme_Holo);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.restore_layout);

		this.listView = (ListView) this.findViewById(R.id.list);

		startDir = null;

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// ADS
		if (!prefs.getBoolean("disableAds", false)) {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		com.evnonor.soft.twrpmanager.utils.RecoveryUtils.createRecoveryDir();
		com.evnonor.soft.twrpmanager.utils.RootUtils.checkRoot();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.file_picker_empty_view, null);

		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);

		currentDir = new File(rootPath);

		// currentDir has to be set before findBackupDir reads it, and rootDir is taken from its
		// result.
		findBackupDir();

		this.rootDir = currentDir;
		setTitle(currentDir.getName());

		this.entries = new ArrayList();
		this.adapter = new FileListAdapter(this, this, this.entries);
		setListAdapter(this.adapter);

		// extensions ends up as the single-element array {".zip"}, which makes refreshList use
		// ExtensionFilter.
		this.extensions = new String[0];
		ArrayList extensionList = new ArrayList();
		extensionList.add(".zip");
		this.extensions = (String[]) extensionList.toArray(new String[extensionList.size()]);
		this.autoFilter = true;

		this.currentDir = this.rootDir;
		refreshList();

		((Button) findViewById(R.id.btnInternal))
				.setOnClickListener(new InternalStorageButtonListener(this));

		this.getListView().setLongClickable(true);
		this.getListView().setOnItemLongClickListener(
				new RestoreItemLongClickListener(this));

		((Button) findViewById(R.id.btnExternal))
				.setOnClickListener(new ExternalStorageButtonListener(this));

		this.refreshList();
	}

	/**
	 * A file can only be selected in filterMode 0 or 1; in the default mode 2 files are not
	 * listed. For a directory, currentDir moves to it first. The first child whose name contains
	 * boot, data, system, cache, recovery or and-sec starts a restore of that folder. Because the
	 * match is on substrings, a folder holding "system.ext4.win" starts a restore, while one
	 * holding only "notes.txt" is simply entered and listed.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// getting the selected item
		File selection = (File) listView.getItemAtPosition(position);

		// We have a FILE
		if (selection.isFile()) {
			// filter mode is OPEN or SAVE we set the return value
			if (this.filterMode == 0
					|| this.filterMode == 1) {
				adapter.setSelected(selection);
			}
		}
		// we have a DIRECTORY
		else if (selection.isDirectory()) {
			boolean blacklisted = false;

			currentDir = selection;

			File[] files = currentDir.listFiles();

			// An unreadable directory yields null and is treated as empty, so it is entered rather
			// than restored.
			for (File f : files == null ? new File[0] : files) {
				String fileName = f.getName().toString();

				if (fileName.contains("boot")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				} else if (fileName.contains("data")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				} else if (fileName.contains("system")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				} else if (fileName.contains("cache")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				} else if (fileName.contains("recovery")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				} else if (fileName.contains("and-sec")) {
					setTitle(currentDir.getName().toString());
					startRestore(selection.toString());
					blacklisted = true;
					break;
				}
			}
			if (!blacklisted)
				refreshList();
		}
	}
}
