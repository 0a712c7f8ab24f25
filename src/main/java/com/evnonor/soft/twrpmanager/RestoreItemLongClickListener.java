package com.evnonor.soft.twrpmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Long press on a folder of the restore browser: restores from that folder even when its parts
 * are not recognised by name, handing it to RestoreAlert as a tap on a backup folder does.
 */
public class RestoreItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final RestoreActivity activity;

	public RestoreItemLongClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		File folder = (File) parent.getItemAtPosition(position);
		// A file is not consumed, so the long press is left to the list.
		if (!folder.isDirectory())
			return false;
		activity.selectedPath = folder.getAbsolutePath();
		activity.currentDir = folder;
		activity.setTitle(folder.getName());
		Intent intent = new Intent(activity.getBaseContext(), RestoreAlert.class);
		intent.putExtra("path", activity.selectedPath);
		// The folder's own name goes as "stripped", whatever its parts are called.
		intent.putExtra("stripped", folder.getName());
		// RestoreAlert answers under request code 1 in the restore browser's result.
		activity.startActivityForResult(intent, 1);
		return true;
	}
}
