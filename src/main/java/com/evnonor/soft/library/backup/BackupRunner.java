/*
 * Builds the shell command strings for one backup: tar archives of mounted folders and dd images
 * of partitions, all aimed at one folder named after the backup. The constructor reads the
 * recovery type from default preferences and the storage root for the chosen destination, then
 * empties or creates that folder. Each build method recomputes backupPath from the same root and
 * name and returns its command without running it. The only work done here is preparing folders
 * and, for CWM, touching a marker file.
 */
package com.evnonor.soft.library.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.evnonor.soft.library.shell.RootShell;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BackupRunner {

    /**
     * Public and rewritten by each build call, so callers read it afterwards as the folder the
     * parts go into.
     */
    public String backupPath = "";
    private String backupDir;
    private SharedPreferences preferences;
    private String recoveryType;
    private String busyboxPath;
    private String externalRoot;
    private boolean compress;
    private String backupName;
    private SharedPreferences twrpPreferences;
    private Context context;
    private MountUtils mountUtils;
    private String backupExtension;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd--HH-mm-ss");
    private String storageLocation = "";
    private boolean verify = true;

    public BackupRunner(Context context, String destination, boolean compression, boolean verification, String name) {
        this.context = context;
        storageLocation = destination;
        compress = compression;
        verify = verification;

        busyboxPath = RootShell.getBusyboxPath(context);

        String storage = "";
        mountUtils = new MountUtils();

        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        recoveryType = preferences.getString("recovery", "");

        // Any recovery value other than TWRP, including the empty default, takes the clockworkmod
        // folder and the .tar extension.
        if (recoveryType.equals("TWRP")) {
            backupDir = "/TWRP/Backups/" + Build.SERIAL;
            backupExtension = ".win";
        } else {
            backupDir = "/clockworkmod/backup";
            backupExtension = ".tar";
        }

        // An empty name falls back to the current time in the same
        // year_month_day--hour-minute-second form.
        if (name.length() > 0) {
            backupName = name;
        } else {
            backupName = dateFormat.format(new Date());
        }

        twrpPreferences = context.getSharedPreferences("TWRP", Context.MODE_PRIVATE);
        SharedPreferences storageList = context.getSharedPreferences("storage", Context.MODE_PRIVATE);

        // Only External and USB-OTG look up a stored root; any other destination, such as
        // Internal, leaves storage null and uses /sdcard. A missing stored value comes back as the
        // empty string, so the path then starts at /TWRP.
        switch (storageLocation) {
            case "External":
                storage = storageList.getString("ExternalSD", "");
                break;
            case "USB-OTG":
                storage = storageList.getString("USB-OTG", "");
                break;
            default:
                storage = null;
                break;
        }
        if (storage == null) {
            backupPath = "/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
            MountUtils.clearDirectory(backupPath);
        }else {
            externalRoot = storage;
            backupPath = externalRoot + "/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
            System.out.println(backupPath);
            MountUtils.clearDirectory(backupPath);
        }
    }

    /**
     * Returns a tar command for one mounted folder that writes the archive into backupPath. For
     * TWRP, /system and compression on, it gives: cd /system && <busybox> tar -czpf
     * <backupPath>//system.<fstype>.win . so archive entries are relative to /system. The CWM form
     * instead archives the absolute path, with .a appended to the file name.
     */
    public String buildTarCommand(String path) {
        String command;
        String excludeArg = "";
        String backupFilename = "";

        if (recoveryType.equals("CWM")) {
            try {
                // For /system this gives "//system.<fstype><ext>". On IOException the name stays
                // empty.
                backupFilename = "/" + path + "." + MountUtils.getFilesystemType(path) + backupExtension + ".a";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                backupFilename = "/" + path + "." + MountUtils.getFilesystemType(path) + backupExtension;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // External and USB-OTG use the root the constructor read; anything else /sdcard.
        if (externalRoot != null) {
            backupPath = externalRoot + "/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
        } else {
            backupPath = "/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
        }

        // The exclusion is written relative, as ./media, matching the entries of the
        // cd-then-archive-dot form.
        if (path.equals("/data")) {
            excludeArg = "--exclude=./media ";
        }
        String compressArg;
        if (compress) {
            compressArg = "-" + "czpf";
        } else {
            compressArg = "-" + "cpf";
        }

        // Recovery values other than CWM, including the empty default, take the cd form below,
        // with whatever extension the constructor chose.
        if (recoveryType.equals("CWM")) {
            command = busyboxPath + " tar " + excludeArg + compressArg + " " + backupPath + backupFilename + " /" + path;
            File verificationFile = new File(backupPath + "/" + backupFilename.replace(".a", ""));
            // This is a side effect at build time: with root, the marker file (the archive name
            // with .a removed) is touched now, before the returned command is ever run.
            if (RootShell.isRootAccessible()) {
                String touchCommand = "touch " + verificationFile.getAbsolutePath();
                RootShell.getSession().execute(touchCommand);

            }
        } else {
            command = "cd " + path + " && " + busyboxPath + " tar " + excludeArg + compressArg + " " + backupPath + backupFilename + " .";
        }
        return command;
    }

    public boolean isTwrp() {
        return recoveryType.equals("TWRP");
    }


    /**
     * Returns a dd command that copies the partition's block device into backupPath, or "" when
     * findDevicePath finds no device. For TWRP and /boot it gives <busybox> dd if=<device>
     * of=<backupPath>//boot.emmc.win; other recovery types write <backupPath>//boot.img.
     */
    public String buildDdCommand(String partition) {
        String device = "";
        String command = "";
        String imgExt = "";

        device = MountUtils.findDevicePath(context, partition, recoveryType);

        if (!device.equals("")) {
            // The same folder as the tar archives, so one backup stays in one folder.
            if (externalRoot != null) {
                backupPath = externalRoot + "/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
            } else {
                backupPath = "/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/" + backupName;
            }

            if (recoveryType.equals("TWRP")) {
                imgExt = ".win";
            } else {
                imgExt = ".img";
            }
            // This uses the app's own permissions; when the constructor's root mkdir already made
            // the folder, this step is skipped.
            File directory = new File(backupPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            try {
                if (recoveryType.equals("TWRP")) {
                    command = busyboxPath + " dd if=" + device + " of=" + backupPath + "/" + partition + ".emmc" + imgExt;
                } else {
                    command = busyboxPath + " dd if=" + device + " of=" + backupPath + "/" + partition + imgExt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            System.out.println("Could not find device for " + partition);
        }

        return command;
    }
}
