/*
 * Shows the zip browser's files and folders, with "/" after folder names, and keeps a list of
 * toggled files that decides which rows are drawn activated. Toggling redraws at once, but
 * clearItems does not, so rows keep their look until the next redraw.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the zip browser: each zip or folder by name, folders ending in "/"; the zips toggled
 * since the last clearItems are the selection and are marked.
 */
public class InstallAdapter extends ArrayAdapter<File> {

	private final InstallActivity activity;
	private final ArrayList<File> selected = new ArrayList<File>();

	public InstallAdapter(InstallActivity activity, Context context, List<File> files) {
		super(context, android.R.layout.simple_list_item_activated_1, files);
		this.activity = activity;
	}

	/**
	 * remove returns false when the file is absent, so one call picks a file and the next unpicks
	 * it. For example, toggling a.zip twice leaves the selection empty.
	 */
	public void toggleSelection(File file) {
		if (!selected.remove(file))
			selected.add(file);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so a caller's changes alter the selection itself.
	 */
	public ArrayList<File> getSelected() {
		return selected;
	}

	public void clearItems() {
		selected.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
		File file = getItem(position);
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		convertView.setActivated(selected.contains(file));
		return convertView;
	}
}
