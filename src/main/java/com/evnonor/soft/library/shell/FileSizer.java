/*
 * Measures and checksums a path through the shared root shell session. listFiles turns ls output
 * into one FileSizer per child that still exists, totalSize adds each child's du -sk figure in
 * kilobytes, and writeChecksum appends the md5sum hash to the path plus .md5.
 */
package com.evnonor.soft.library.shell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FileSizer {
	public final String path;

	public FileSizer(String path) {
		this.path = path;
	}

	/**
	 * Runs du -sk (the total, on one line) through the root shell and reads the number printed
	 * before the path. Any failure yields 0.
	 */
	private int getDiskUsageKb() {
		int size = 0;
		try {
			String cmd = "du -sk " + quote(path);
			String output = RootShell.getSession().execute(cmd);
			// du prints the size, whitespace, then the path; for example "1024\t/sdcard/x" split
			// on "/sdcard/x" leaves "1024".
			String sizeText = output.split(Pattern.quote(path))[0].trim();
			size = Integer.valueOf(sizeText);
			return size;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return size;
	}

	public List<FileSizer> listFiles() {
		List<FileSizer> list = new ArrayList<>();
		String cmd = "ls " + quote(path);
		String output = RootShell.getSession().execute(cmd);
		if (output != null) {
			String[] names = output.split("\\r?\\n");
			for (String name : names) {
				// Each name costs one more root call to confirm it exists, so a listing of n names
				// takes n+1 shell calls.
				if (name != null && !name.isEmpty() && PathUtils.exists(path + "/" + name)) {
					list.add(new FileSizer(path + "/" + name));
				}
			}
		}
		return list;
	}

	public long totalSize() {
		long size = 0;
		try {
			List<FileSizer> list = listFiles();
			for (FileSizer file : list) {
				// A child whose du fails adds 0 rather than stopping the sum.
				size += file.getDiskUsageKb();
			}
			return size;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return size;
	}

	public void writeChecksum() {
		File file = new File(path + ".md5");
		if (!file.exists()) {
			String cmd = "touch " + quote(file.getAbsolutePath());
			RootShell.getSession().execute(cmd);
		}

		String cmd = "dirname " + quote(path);
		String parentDir = RootShell.getSession().execute(cmd);
		cmd = "cd " + quote(parentDir) + " && md5sum " + quote(this.path);
		String md5Output = RootShell.getSession().execute(cmd);
		// md5sum prints the hash and then the file name; only the first space-separated token is
		// kept, and >> appends, so repeated calls add lines.
		cmd = "echo " + quote(md5Output.split(" ")[0]) + " >> " + quote(file.getAbsolutePath());
		RootShell.getSession().execute(cmd);
	}

	private static String quote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	@Override
	public String toString() {
		return this.path;
	}
}
