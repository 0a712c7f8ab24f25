package com.evnonor.soft.twrpmanager;

import java.io.File;
import java.util.Comparator;

/**
 * Folders before files, each by name regardless of case.
 */
public class FileManagerSortComparator implements Comparator<File> {

	public FileManagerSortComparator(FileManagerActivity activity) {
	}

	@Override
	public int compare(File a, File b) {
		// Folders sort before files. For example, "b/" comes before "a.zip", and "A.zip" sits next
		// to "a.zip".
		if (a.isDirectory() != b.isDirectory())
			return a.isDirectory() ? -1 : 1;
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
