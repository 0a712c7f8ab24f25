package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the file manager: each zip or folder by name, folders ending in "/". A tapped file is
 * handed to whatever app views its type.
 */
public class FileManagerAdapter extends ArrayAdapter<File> {

	private final FileManagerActivity activity;

	public FileManagerAdapter(FileManagerActivity activity, Context context, List<File> files) {
		super(context, android.R.layout.simple_list_item_1, files);
		this.activity = activity;
	}

	/**
	 * The listing is being rebuilt, so no item stays picked.
	 */
	public void clearItems() {
		// Clearing the pick here stops an action on a file that is no longer listed.
		activity.selectedPath = null;
	}

	public void openFile(File file) {
		// Lowercasing lets "ROM.ZIP" find the same type as "rom.zip".
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName().toLowerCase(Locale.US));
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "No app can open " + file.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		File file = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return convertView;
	}
}
