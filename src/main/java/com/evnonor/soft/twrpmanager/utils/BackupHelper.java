package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;

import com.evnonor.soft.library.backup.BackupRunner;
import com.evnonor.soft.library.shell.FileSizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The old live backup's side of the live-backup engine: BackupRunner makes the backup folder and
 * the tar and dd command of each partition, FileSizer measures the folders and writes the md5
 * files.
 */
public class BackupHelper {

	/**
	 * This is null until prepareBackup runs. Every other method except hasBusybox reads it, so
	 * prepareBackup must be called first.
	 */
	private BackupRunner runner;

	/**
	 * True when a busybox that answers as one is on the phone.
	 */
	public boolean hasBusybox() {
		return RecoveryUtils.hasBusybox();
	}

	/**
	 * Makes (or empties) the backup folder on the chosen storage ("Internal" or "External") and
	 * tells whether the folders to back up fit into its free space.
	 */
	public boolean prepareBackup(ArrayList<String> targets, ArrayList<String> imageTargets, String location,
			boolean compress, boolean skipMd5, Context context, String name) {
		// Each call replaces the runner, so later commands use the latest location, flags and
		// name.
		runner = new BackupRunner(context, location, compress, !skipMd5, name);
		long neededKb = 0;
		for (String target : targets)
			neededKb += new FileSizer("/" + target).totalSize();
		// Free space is converted from bytes to KiB, floored by integer division, so totalSize is
		// compared as KiB. For example, 2 GiB free gives 2097152.
		return new File(runner.backupPath).getUsableSpace() / 1024 >= neededKb;
	}

	/**
	 * The tar command that backs up the folder /name.
	 */
	public String getPartitionArgument(String name) {
		return runner.buildTarCommand("/" + name);
	}

	/**
	 * The dd command that copies the partition /name to an image; empty when the recovery log
	 * names no device for it.
	 */
	public String getImageArgument(String name) {
		return runner.buildDdCommand("/" + name);
	}

	public String getBackupPath() {
		return runner.backupPath;
	}

	/**
	 * Writes name.md5 beside the backup file name.
	 */
	public void generateMd5(String name) throws IOException {
		// The checksum is written for the file of that name inside the backup folder.
		new FileSizer(getBackupPath() + "/" + name).writeChecksum();
	}
}
