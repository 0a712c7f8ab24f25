/*
 * Static helpers that find where partitions live and how they are mounted, reading a copied
 * recovery log, /proc/mounts or the mount command's output. They also prepare a backup folder
 * before files are written to it. Nothing is cached: each call reads its source afresh. Read
 * failures are printed and turned into empty results rather than thrown, apart from closing
 * /proc/mounts.
 */
package com.evnonor.soft.library.backup;

import android.content.Context;

import com.evnonor.soft.library.shell.FileSizer;
import com.evnonor.soft.library.shell.RootShell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

public final class MountUtils {

    /**
     * Resolves a block device by scanning a copied recovery log in the files dir; returns "" when
     * the log is missing or no line matches.
     */
    public static String findDevicePath(Context context, String partition, String recovery) {
        String device = "";
        File file = new File(context.getFilesDir().getPath() + "/last_log");
        // The /recovery partition is resolved through RecoveryInfo instead of the log, even when
        // the log file is missing.
        if (partition.equals("/recovery")) {
            device = RecoveryInfo.getRecoveryDevice();
        } else if (file.exists()) {
            try (FileReader fileReader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String line = "";
                while (true) {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        // For TWRP, the first space-separated field must equal the partition, and
                        // the device is the third field. Other recoveries take the sixth field of
                        // the first line that merely contains the partition. A line with too few
                        // fields throws, and the catch turns that into the empty result.
                        if (recovery.equals("TWRP")) {
                            String[] fields = line.split(" ");
                            if (fields != null && fields.length > 0 && fields[0].equals(partition)) {
                                return fields[2];
                            }
                        } else if (line.contains(partition)) {
                            String[] cwmFields = line.split(" ");
                            return cwmFields[5];
                        }
                    } else {
                        return device;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return device;
    }



    /**
     * Returns the third field (the filesystem type in /proc/mounts) of the last line containing
     * the given string, or "" when no line does or the file is absent. Matching is by substring,
     * so /data also matches lines for mount points below it, and the last such line wins.
     */
    public static String getFilesystemType( String device) throws IOException {

        String filesystemType = "";
        File mounts = new File("/proc/mounts");
        BufferedReader mountReader = null;

        if (mounts.exists()) {
            try {

                FileReader freader = new FileReader(mounts);
                mountReader = new BufferedReader(freader);
                String line = "";

                while ((line = mountReader.readLine()) != null) {
                    if (line.contains(device)) {
                        filesystemType = (line.split(" ")[2]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mountReader != null)
                mountReader.close();

        }
        return filesystemType;
    }

    public static HashSet<String> listMountedVolumes() {
        HashSet<String> result = new HashSet<>();
        String[] parts;
        String output ="";
        try{
            // waitFor comes before the read, so output is collected only after mount exits. On any
            // failure the output stays empty and the result is an empty set.
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            output = "";

            int count;
            while ((count = is.read(buffer)) != -1) {
                output = output + new String(buffer, 0, count);
            }

            is.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        for (String line : output.split("\n")) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                // Keeps read-write, vold-managed volumes of the listed filesystems. From such a
                // line, every token starting with / is kept unless it contains vold, so the device
                // node drops out and the mount point remains. The set removes duplicates.
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/")) {
                            if (part.toLowerCase(Locale.US).contains("vold")) {
                                continue;
                            } else {
                                result.add(part);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static void clearDirectory(String path) {
        File directory = new File(path);
        if (directory.exists()) {
            //wipe existing files before backup
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // File.delete removes files and empty subfolders only; a non-empty subfolder
                    // stays.
                    file.delete();
                }
            }
        } else {
            if (RootShell.isRootAccessible()) {
                // Single quotes wrap the path, and each embedded quote becomes '\'' so the shell
                // reads it literally: a'b becomes 'a'\''b'. Without root, nothing is created.
                String mkdirCommand = "mkdir -p '" + path.replace("'", "'\\''") + "'";
                RootShell.getSession().execute(mkdirCommand);
            }

        }
    }
}
