/*
 * Looks up one partition in the by-name directory under /dev through a root shell. findByNameDir
 * locates the directory with find. findDeviceLink then lists it with ls -al and returns the link
 * target from the first line whose name column matches the alias exactly.
 */
package com.evnonor.soft.twrpmanager.partition;

import android.os.Build;

import com.evnonor.soft.library.shell.RootShell;

/**
 * Resolves a partition name to the path its by-name
 * entry links to, or "false" when it is not found.
 * 
 */
public final class PartitionResolver {
	/**
	 * Unlike the lister's copy, only the find error text is checked here, so empty output comes
	 * back as an empty string rather than null.
	 */
	private static String findByNameDir() {
		String partitionDir = null;
		
		try {
			String byNamePath;
			byNamePath = RootShell.getSession().execute("find /dev -name by-name");
			if (!byNamePath.contains("No such file or directory")) {
				partitionDir = byNamePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return partitionDir;
	}

	public static String findDeviceLink(String partitionAlias) {
		// The string "false" is returned when there is no directory, no matching entry, or a
		// failed shell call.
		String devicePath = "false";
		String partitionDir = findByNameDir();
		if (partitionDir != null) {
			try {
				final String command = "ls -al " + partitionDir;
				String output = RootShell.getSession().execute(command);

				String[] lines = output.split("\\r?\\n");
				for (String line : lines) {
					String partitionName = null, linkPath = null;
					String[] columns = line.split("\\s+");
					// Same column layout as the lister: name at 7 and target at 9 above API M,
					// otherwise 5 and 7. Short lines are printed and skipped.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
						try {
							partitionName = columns[7];
							linkPath = columns[9];
						} catch (Exception ex) {
							System.out.println(line);
							partitionName = null;
						}
					} else {
						try {
							partitionName = columns[5];
							linkPath = columns[7];
						} catch (Exception ex) {
							System.out.println(line);
							partitionName = null;
						}
					}

					if(partitionName != null && partitionName.equals(partitionAlias)) {
						return linkPath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return devicePath;
	}

}
