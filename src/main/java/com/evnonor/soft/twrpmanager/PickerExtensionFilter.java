package com.evnonor.soft.twrpmanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets through folders, and files whose name ends in one of the accepted extensions (any case).
 */
public class PickerExtensionFilter implements FileFilter {

	private final String[] extensions;

	public PickerExtensionFilter(FilePickerActivity activity, String[] extensions) {
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		// Locale.US keeps the lowercasing the same whatever the device language.
		String name = file.getName().toLowerCase(Locale.US);
		// With an empty extensions array, only folders pass.
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase(Locale.US)))
				return true;
		}
		return false;
	}
}
