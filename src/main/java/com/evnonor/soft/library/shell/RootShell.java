/*
 * Runs shell commands as root through one long-lived su process shared by the whole app.
 * getSession hands out that session, replacing it after an error; execute writes a command plus a
 * marker echo and reads until the marker returns, and the synchronized method keeps callers from
 * mixing their output. Helpers on top of it detect su, copy a bundled busybox asset into the files
 * directory and mark it executable, and choose between that binary and the one on PATH.
 */
package com.evnonor.soft.library.shell;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class RootShell {

	/**
	 * Shared by every caller; only getSession creates or replaces it.
	 */
	private static ShellSession session;

	/**
	 * Probes the copy in the app's files directory. Unless its output shows busybox usage text,
	 * or when it cannot be started (not installed yet), this falls back to plain busybox on PATH.
	 */
	public static String getBusyboxPath(Context context) {
		String filesDir = "/data/data/" + context.getPackageName() + "/files";
		String bbPath = filesDir + "/busybox";
		try {
			// Started with no arguments, a working busybox prints its usage text, which is what
			// the checks below look for.
			Process exec = Runtime.getRuntime().exec(bbPath);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(exec.getInputStream()));

			int read;
			char[] charBuff = new char[4096];
			StringBuffer stdOut = new StringBuffer();
			while ((read = stdInput.read(charBuff)) > 0) {
				stdOut.append(charBuff, 0, read);
			}
			stdInput.close();

			if (stdOut.toString().contains("Usage: busybox [function [arguments]...]")) {
				System.out.println("Using our busybox as the default");
			} else if (stdOut.toString().contains("CANNOT LINK EXECUTABLE")) {
				System.out.println("Cannot use our busybox, reverting to default busybox");
				bbPath = "busybox";
			} else if (stdOut.toString().contains("cannot locate symbol")) {
				System.out.println("Cannot use our busybox, reverting to default busybox");
				bbPath = "busybox";
			} else {
				bbPath = "busybox";
			}
			// Output is read to the end before waiting, so the process cannot block on a full
			// pipe.
			exec.waitFor();
		} catch (IOException e) {
			bbPath = "busybox";
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return bbPath;
	}

	public static boolean hasSu() {
		String paths = System.getenv("PATH");
		String[] pathArray = paths.split(":");
		boolean found = false;
		for (String path : pathArray) {
			// Adds a trailing slash so "dir" and "dir/" both yield "dir/su".
			if (!path.endsWith("/")) {
				path += "/";
			}
			File file = new File(path + "su");
			// Each directory is checked both by the app and through the root shell, which can see
			// paths the app cannot.
			if (file.exists() || PathUtils.exists(path + "su")) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Copies the arm64 or generic asset only when no file exists yet; a copy that fails is removed,
	 * so the next call copies it again. chmod runs only when su is found.
	 */
	public static void installBusybox(Context context) {
		String dir = context.getFilesDir().getPath();
		File bb = new File(dir + "/busybox");
		BufferedOutputStream bbOut = null;
		BufferedInputStream bbIn = null;
		try {
			// An existing file is kept as is, even from an earlier install.
			if (!bb.exists()) {
				bb.createNewFile();
				bbOut = new BufferedOutputStream(new FileOutputStream(bb));
				// The ABI comes from the root shell; a null reply selects the generic asset.
				String abiList = RootShell.getSession().execute("getprop ro.product.cpu.abi");
				if (abiList != null && abiList.contains("arm64")) {
					bbIn = new BufferedInputStream(context.getAssets().open("busybox64"));
				} else {
					bbIn = new BufferedInputStream(context.getAssets().open("busybox"));
				}

				int nextChar;
				while ((nextChar = bbIn.read()) != -1) {
					bbOut.write(nextChar);
				}
				bbOut.flush();
				bbOut.close();
				bbIn.close();
			}
		} catch (IOException e) {
			try {
				if (bbOut != null)
					bbOut.close();
				if (bbIn != null)
					bbIn.close();
			} catch (IOException ignored) {
			}
			// Removing the partial file lets the exists check above retry the copy next time.
			bb.delete();
		}
		if (hasSu()) {
			String cmd;
			cmd = "/system/bin/chmod +x " + dir + "/busybox";
			RootShell.getSession().execute(cmd);
			cmd = "/system/bin/chmod 755 " + dir + "/busybox";
			RootShell.getSession().execute(cmd);
		}
	}

	public static boolean isRootAccessible() {
		ShellSession session = RootShell.getSession();
		String response = session.execute("echo /testRoot/");
		// Success means the echo finished without the session setting failed; the reply text is
		// not checked.
		if (!session.failed) {
			return true;
		}
		return false;
	}

	public final static class ShellSession {

		private Process process;
		private BufferedReader reader;
		private BufferedWriter writer;
		private final boolean enabled = true;
		/**
		 * failed and ioError are read by getSession, which replaces the session when either is
		 * set.
		 */
		boolean failed;
		boolean ioError;
		private boolean busy;

		public ShellSession() {
			try {
				Log.i("KernelAdiutorPlugin", "SU initialized");
				// busy stays true only until the first command completes, so an IOException marks
				// the session failed only before any command has succeeded.
				busy = true;
				process = Runtime.getRuntime().exec("su");
				writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			} catch (IOException ignored) {
				Log.e("KernelAdiutorPlugin", "Failed to run shell as su");
				failed = true;
				ioError = true;
			}
		}

		public synchronized String execute(String cmd) {
			try {
				StringBuilder buff = new StringBuilder();
				String end = "/shellCallback/";
				// The echo after the command prints a marker, which tells the reader where this
				// command's output ends.
				writer.write(cmd + "\necho " + end + "\n");
				writer.flush();
				int read;
				char[] buffer = new char[256];
				while (true) {
					read = reader.read(buffer);
					// At end of stream read returns -1, which append rejects; the handlers below
					// then set failed.
					buff.append(buffer, 0, read);
					// The marker may arrive split across reads, so the whole buffer is searched
					// after each read.
					int idx = buff.indexOf(end);
					if (idx > -1) {
						buff.delete(idx, idx + end.length());
						break;
					}
				}
				// Trimming drops the newline echo printed after the marker, along with surrounding
				// whitespace.
				String output = buff.toString().trim();
				busy = false;
				return output;
			} catch (IOException ex) {
				ioError = true;
				ex.printStackTrace();
				if (busy) {
					failed = true;
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				failed = true;
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
	}

	/**
	 * Starts a fresh su process on first use, or after ioError or failed was set; the failed one is
	 * ended first.
	 */
	public static ShellSession getSession() {
		// A replaced session's process is destroyed first, so at most one su process stays open.
		if (session == null) {
			session = new ShellSession();
		} else if (session.ioError || session.failed) {
			if (session.process != null)
				session.process.destroy();
			session = new ShellSession();
		}
		return session;
	}
}
