package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Long press in the file picker: picks the pressed item too (a folder only where folders may be
 * chosen) and returns the selection.
 */
public class FilePickerLongClickListener implements AdapterView.OnItemLongClickListener {

	private final FilePickerActivity activity;

	public FilePickerLongClickListener(FilePickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The pressed item is added only when allowed and not already picked, so an already picked
		// item is never toggled off.
		File file = (File) parent.getItemAtPosition(position);
		// selection mode 1 takes files only
		if ((file.isFile() || activity.selectionMode != 1)
				&& !activity.adapter.getSelectedFiles().contains(file.getAbsolutePath()))
			activity.adapter.toggleSelection(file);
		// The selection is returned even when the pressed item was not added.
		activity.finishWithSelection();
		return true;
	}
}
