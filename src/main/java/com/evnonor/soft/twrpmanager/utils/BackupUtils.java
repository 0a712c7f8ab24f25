package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.content.Intent;

import com.evnonor.soft.library.backup.BackupRunner;
import com.evnonor.soft.library.model.BackupConfig;
import com.evnonor.soft.library.model.BackupEntry;
import com.evnonor.soft.library.services.BackupService;
import com.evnonor.soft.twrpmanager.fragments.LiveBackupFragment;

import java.util.ArrayList;

/**
 * Hands the Live tab's backup to the live-backup engine.
 */
public final class BackupUtils {

    /**
     * The command is the Live tab's: letters S system, D data, B boot, C cache, O compression,
     * M md5, then '" "' and the backup name. The partitions go in the engine's order (tar for
     * folders, dd for boot) to the storage chosen on the tab, and BackupService runs them.
     */
    public static void runBackup(String command) throws InterruptedException {
        Context context = LiveBackupFragment.activity;
        // The letters run up to the three-character separator '" "'; without it indexOf gives -1
        // and substring throws StringIndexOutOfBoundsException.
        String letters = command.substring(0, command.indexOf("\" \""));
        // The +3 skips the separator. For example, SB" "v1+v2 gives letters "SB" and name "v1+v2".
        String name = command.substring(letters.length() + 3);
        // storageLocation counts from 1, so 1 selects STORAGES[0]. Flags are read from the letters
        // only, so a name containing O or M changes nothing.
        BackupRunner runner = new BackupRunner(context, LiveBackupFragment.STORAGES[LiveBackupFragment.storageLocation - 1], letters.contains("O"), letters.contains("M"), name);
        // This order is the order of the entries, whatever order the letters come in: System,
        // Data, Boot, Cache.
        String[][] parts = {{"S", "System", "/system"}, {"D", "Data", "/data"}, {"B", "Boot", "/boot"}, {"C", "Cache", "/cache"}};
        ArrayList<BackupEntry> entries = new ArrayList<>();
        for (String[] part : parts) {
            if (letters.contains(part[0])) {
                BackupEntry entry = new BackupEntry();
                entry.name = part[1];
                entry.path = part[2];
                // Boot is the only part copied as a raw image; the others are archived as folders.
                entry.type = part[0].equals("B") ? "Image" : "Dir";
                entry.command = part[0].equals("B") ? runner.buildDdCommand(part[2]) : runner.buildTarCommand(part[2]);
                entries.add(entry);
            }
        }
        BackupConfig config = new BackupConfig();
        config.name = name;
        config.entries = entries;
        // Read after the build calls, which set the path each part lands in.
        config.path = runner.backupPath;
        config.compressed = letters.contains("O");
        config.verify = letters.contains("M");
        config.twrp = runner.isTwrp();
        // The service reads the config back as the serializable extra "LiveBackup".
        context.startService(new Intent(context, BackupService.class).putExtra("LiveBackup", config));
    }
}
