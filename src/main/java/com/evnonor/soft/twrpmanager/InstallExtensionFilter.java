package com.evnonor.soft.twrpmanager;

import java.io.File;

/**
 * Lets through files whose name ends in one of the extensions (any case), and folders while the
 * activity shows folders.
 */
public class InstallExtensionFilter extends PickerExtensionFilter {

	private final InstallActivity activity;

	public InstallExtensionFilter(InstallActivity activity, String[] extensions) {
		super(null, extensions);
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		// Folders pass only while showFolders is on, and files are judged by extension alone.
		if (file.isDirectory())
			return activity.showFolders;
		return super.accept(file);
	}
}
