/*
 * Tests whether a path exists through the root shell: the test echoes true only on success, and
 * null output counts as absent.
 */
package com.evnonor.soft.library.shell;

public final class PathUtils {

	public static boolean exists(String path) {
		boolean exists = false;
		String cmd = "[ -e " + quote(path) + " ] && echo true";
		String output = RootShell.getSession().execute(cmd);
		if (output != null && output.contains("true")) {
			exists = true;
		}
		return exists;
	}

	private static String quote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
