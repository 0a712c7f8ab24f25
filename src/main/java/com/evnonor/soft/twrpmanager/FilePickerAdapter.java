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
 * Rows of the file picker, folders ending in "/"; holds the files picked in the folder shown,
 * which the list checks as they are tapped.
 */
public class FilePickerAdapter extends ArrayAdapter<File> {

	private final FilePickerActivity activity;
	/**
	 * The list keeps the order in which files were picked, which getSelectedFiles returns.
	 */
	private final ArrayList<File> selected = new ArrayList<File>();

	public FilePickerAdapter(FilePickerActivity activity, Context context, List<File> files) {
		super(context, android.R.layout.simple_list_item_multiple_choice, files);
		this.activity = activity;
	}

	public void toggleSelection(File file) {
		// remove returns false when the file was not picked, so a second toggle of the same file
		// unpicks it.
		if (!selected.remove(file))
			selected.add(file);
	}

	/**
	 * The picked files' absolute paths, in the order they were picked.
	 */
	public ArrayList<String> getSelectedFiles() {
		// A new list of path strings is returned, so the caller cannot change the selection.
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : selected)
			paths.add(file.getAbsolutePath());
		return paths;
	}

	/**
	 * Another folder is being listed: nothing stays picked or checked.
	 */
	public void clearItems() {
		selected.clear();
		// The list's checks are cleared too, or checked rows would carry over to the next folder.
		activity.getListView().clearChoices();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		File file = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return convertView;
	}
}
