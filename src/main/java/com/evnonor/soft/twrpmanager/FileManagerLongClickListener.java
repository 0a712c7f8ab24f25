package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Long press on a zip or folder of the file manager: picks it and opens FileModAlert for it.
 */
public class FileManagerLongClickListener implements AdapterView.OnItemLongClickListener {

	private final FileManagerActivity activity;

	public FileManagerLongClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position);
		// The pick is kept on the activity so FileModAlert's actions act on this path.
		activity.selectedPath = file.getAbsolutePath();
		activity.launchFileModAlert(activity.selectedPath);
		// Returning true consumes the press, so no ordinary click follows it.
		return true;
	}
}
