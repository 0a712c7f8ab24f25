/*
 * Lists the restore browser's files and folders in the framework's activated-row layout, with "/"
 * after folder names. At most one file is marked: each row is drawn activated only when its file
 * equals the selected one.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the restore browser: each file or folder by name, folders ending in "/"; the selected
 * file is marked.
 */
public class FileListAdapter extends ArrayAdapter<File> {

	private final RestoreActivity activity;
	/**
	 * The marked file, or null for none; it is compared with equals, so another File with the same
	 * path still matches.
	 */
	private File selected;

	public FileListAdapter(RestoreActivity activity, Context context, List<File> entries) {
		super(context, android.R.layout.simple_list_item_activated_1, entries);
		this.activity = activity;
	}

	public void setSelected(File file) {
		selected = file;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list, so rows already drawn keep their mark until the next redraw.
	 */
	public void clearSelection() {
		selected = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
		File file = getItem(position);
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		convertView.setActivated(file.equals(selected));
		return convertView;
	}
}
