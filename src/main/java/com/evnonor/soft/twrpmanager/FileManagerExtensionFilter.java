package com.evnonor.soft.twrpmanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets through files whose name ends in one of the extensions (any case), and folders while the
 * file manager shows folders.
 */
public class FileManagerExtensionFilter implements FileFilter {

	private final FileManagerActivity activity;
	private final String[] extensions;

	public FileManagerExtensionFilter(FileManagerActivity activity, String[] extensions) {
		this.activity = activity;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return activity.showFolders;
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase(Locale.US)))
				return true;
		}
		return false;
	}
}
