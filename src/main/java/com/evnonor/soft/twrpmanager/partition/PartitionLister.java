/*
 * Builds a list of labelled partitions by reading the by-name directory under /dev through a root
 * shell. listPartitions finds the directory with find and runs ls -al on it. It takes each entry's
 * name and link target from whitespace-split columns and keeps only names that partitionLabel
 * recognises. For each parsed entry it asks blockdev for the byte size and turns it into a KB, MB
 * or GB string. The directory and size helpers catch and print their failures and return null.
 */
package com.evnonor.soft.twrpmanager.partition;

import android.os.Build;
import android.os.Environment;

import com.evnonor.soft.library.shell.RootShell;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Lists the known partitions found in the by-name
 * directory under /dev.
 * 
 * */
public final class PartitionLister {
	/**
	 * Replaced with a new list on each listPartitions call that finds the directory, and handed to
	 * the caller as is.
	 */
	private ArrayList<PartitionInfo> partitions;
	
	/**
	 * Takes a byte count and scales it to MB, switching to GB above 1024 MB. For example,
	 * 3221225472 bytes is 3072 MB and prints "3 GB", while 10485760 bytes prints "10 MB". Only
	 * zero or negative sizes reach the KB branch. Output uses the default locale with at most one
	 * decimal, rounded half-even.
	 */
	private static String formatSize(double size) {
		NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(0);
        formatter.setRoundingMode(RoundingMode.HALF_EVEN);
        size = size / 1024 / 1024;
        
        if(size > 1024) {
        	size = size / 1024;
        	return formatter.format(size) + " GB";
        } else if (size > 0) {
        	return formatter.format(size) + " MB";
        } else {
        	size = size * 1024;
        	return formatter.format(size) + " KB";
        }
	}
	
	/**
	 * Maps known by-name entries to display labels. Any other name, including one that differs
	 * only in case, yields null, and listPartitions uses that null to drop the entry.
	 */
	private static String partitionLabel(String partitionName) {
		String partitionLabel = null;
		if (partitionName.equals("aboot")) {
    		partitionLabel = "Secondary Bootloader AP";
    	} else if (partitionName.equals("rpm")) {
    		partitionLabel = "Primary Bootloader";
    	} else if (partitionName.equals("sbl1")) {
    		partitionLabel = "Secondary Bootloader";
    	} else if (partitionName.equals("boot")) {
    		partitionLabel = "Boot (Kernel)";
    	} else if (partitionName.equals("recovery")) {
    		partitionLabel = "Recovery";
    	} else if (partitionName.equals("system")) {
    		partitionLabel = "System";
    	} else if (partitionName.equals("oem")) {
    		partitionLabel = "OEM";
    	} else if (partitionName.equals("cache")) {
    		partitionLabel = "Cache";
    	} else if (partitionName.equals("persist")) {
    		partitionLabel = "Persist";
    	} else if (partitionName.equals("frp")) {
    		partitionLabel = "Persistent";
    	} else if (partitionName.equals("modem")) {
    		partitionLabel = "Modem (Firmware)";
    	} else if (partitionName.equals("mdm1m9kefs1")) {
    		partitionLabel = "EFS Data 1";
    	} else if (partitionName.equals("mdm1m9kefs2")) {
    		partitionLabel = "EFS Data 2";
    	} else if (partitionName.equals("mdm1m9kefs3")) {
    		partitionLabel = "EFS Data 3";
    	} else if (partitionName.equals("mdm1m9kefsc")) {
    		partitionLabel = "EFS Data Checksum";
    	} else if (partitionName.equals("utags")) {
    		partitionLabel = "UTags";
    	} else if (partitionName.equals("tz")) {
    		partitionLabel = "Trust Zone";
    	} else if (partitionName.equals("sdi")) {
    		partitionLabel = "SBI/SDI";
    	} else if (partitionName.equals("ddr")) {
    		partitionLabel = "DDR";
    	} else if (partitionName.equals("versions")) {
    		partitionLabel = "Versions";
    	} else if (partitionName.equals("logo")) {
    		partitionLabel = "Logo";
    	} else if (partitionName.equals("sec")) {
    		partitionLabel = "SEC";
    	} else if (partitionName.equals("efs")) {
    		partitionLabel = "EFS";
    	} else if (partitionName.equals("fota")) {
    		partitionLabel = "Fota";
    	}
		
		return partitionLabel;
	}
	
	/**
	 * Returns the raw shell output as the directory path, so it assumes find prints exactly one
	 * match; null when it prints none.
	 */
	private static String findByNameDir() {
		String partitionDir = null;
		
		try {
			String byNamePath;
			byNamePath = RootShell.getSession().execute("find /dev -name by-name");
			// Empty output or the find error text leaves the result null, and so does any
			// exception from the shell.
			if (!byNamePath.isEmpty() && !byNamePath.contains("No such file or directory")) {
				partitionDir = byNamePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return partitionDir;
	}
	
	/**
	 * Reads the partition's size in bytes with blockdev and formats it. Returns null if the
	 * command fails or its output does not parse as a number.
	 */
	private static String getPartitionSize(String partitionPath) {
		String partitionSize = null;
		
		try {
			NumberFormat formatter = DecimalFormat.getInstance();
	        formatter.setMaximumFractionDigits(1);
	        formatter.setMinimumFractionDigits(0);
	        formatter.setRoundingMode(RoundingMode.HALF_EVEN);

			final String command = "blockdev --getsize64 " + partitionPath;

			String size = RootShell.getSession().execute(command);

			// Output longer than six characters is parsed as a Double and shorter output as an
			// Integer. Both are widened to double for formatSize.
			if (size.toCharArray().length > 6) {
				partitionSize = formatSize(Double.valueOf(size));
			} else {
				partitionSize = formatSize(Integer.valueOf(size));
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return partitionSize;
	}

	public final ArrayList<PartitionInfo> listPartitions() {
		// Side effect: makes sure a backup folder named after the device serial exists on external
		// storage. The result of mkdirs is not checked.
		File backupDir = new File(Environment.getExternalStorageDirectory() + "/TWRPManager/BACKUPS/" + Build.SERIAL);
		if(!backupDir.exists()) {
			backupDir.mkdirs();
		}
		
		// Stays null when no by-name directory is found, so callers must handle a null list as
		// well as an empty one.
		ArrayList<PartitionInfo> partitionList = null;
		String partitionDir = findByNameDir();
		if (partitionDir != null) {
			partitions = new ArrayList<>();
			final String command = "ls -al " + partitionDir;
			String output = RootShell.getSession().execute(command);
			// Each ls line is one entry. Header lines such as the total count have too few columns
			// and fall into the catch below.
			String[] lines = output.split("\\r?\\n");
			for (int i = 0; i < lines.length; i++) {
				String partitionLabel = null, partitionName = null, devicePath = null;
				PartitionInfo partition = new PartitionInfo();
				String[] columns = lines[i].split("\\s+");
				// Above API level M the code expects the name at index 7 instead of 5. In both
				// layouts the link target is read two columns after the name.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					try {
						partitionName = columns[7];
						devicePath = columns[9];
						partitionLabel = partitionLabel(partitionName);
					} catch (Exception ex) {
						System.out.println(lines[i]);
						ex.printStackTrace();
						partitionName = null;
					}
				} else {
					try {
						partitionName = columns[5];
						devicePath = columns[7];
						partitionLabel = partitionLabel(partitionName);
					} catch (Exception ex) {
						System.out.println(lines[i]);
						ex.printStackTrace();
						partitionName = null;
					}
				}

				// Size is read through the by-name link path, not the resolved device path. It is
				// fetched even for names that later get no label.
				if(partitionName != null && devicePath != null) {
					partition.name = partitionName;
					partition.devicePath = devicePath;
					partition.size = getPartitionSize(partitionDir + "/" + partition.name);
				}

				// Only names that partitionLabel recognises are added to the list.
				if (partitionLabel != null) {
					partition.label = partitionLabel;
					partitions.add(partition);
				}
			}
			
			partitionList = partitions;
		}
		return partitionList;
	}
}
