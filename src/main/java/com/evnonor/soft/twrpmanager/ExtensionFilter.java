package com.evnonor.soft.twrpmanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets folders through, and files whose name ends in one of the extensions (any case); with the
 * activity's autoFilter off every file passes.
 */
public class ExtensionFilter implements FileFilter {

	private final RestoreActivity activity;
	private final String[] extensions;

	public ExtensionFilter(RestoreActivity activity, String[] extensions) {
		this.activity = activity;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory() || !activity.autoFilter)
			return true;
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase(Locale.US)))
				return true;
		}
		return false;
	}
}
