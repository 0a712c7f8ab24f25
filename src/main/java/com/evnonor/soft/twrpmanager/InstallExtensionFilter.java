package com.evnonor.soft.twrpmanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets through files whose name ends in one of the extensions (any case), and folders while the
 * activity shows folders.
 */
public class InstallExtensionFilter implements FileFilter {

	private final InstallActivity activity;
	private final String[] extensions;

	public InstallExtensionFilter(InstallActivity activity, String[] extensions) {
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
