/*
 * Queues a full live backup from a launcher shortcut and then closes, on Android 7.1 (API 25) or
 * later. A BackupRunner aimed at internal storage builds the shell commands: tar archives for
 * /system and /data, and a raw dd image for /boot. These commands go into a BackupConfig, which is
 * handed to BackupService as the LiveBackup extra. The runner has to exist before its build
 * methods run, and the config's path is read only after them. Below API 25, onCreate does nothing
 * more and the activity is not finished.
 */
package com.evnonor.soft.library.activities;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evnonor.soft.library.backup.BackupRunner;
import com.evnonor.soft.library.model.BackupConfig;
import com.evnonor.soft.library.model.BackupEntry;
import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.library.services.BackupService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveBackupShortcut extends AppCompatActivity {

    private String shortcutPrefix = "shortcut_backup_";

    private ShortcutManager shortcutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            shortcutManager = getSystemService(ShortcutManager.class);

            ArrayList<BackupEntry> entries = new ArrayList<>();

            BackupConfig config = new BackupConfig();
            // The shortcut prefix followed by the current local time as
            // year_month_day--hour-minute-second, so each run gets its own folder name.
            String backupName = shortcutPrefix + new SimpleDateFormat("yyyy_MM_dd--HH-mm-ss").format(new Date());


            RootShell.getBusyboxPath(this);

            // Internal falls to the runner's default storage case, so every part lands under
            // /sdcard/TWRP/BACKUPS/<serial>/<backupName>. Building the runner also empties or
            // creates that folder.
            BackupRunner backupToTwrp = new BackupRunner(this, "Internal", true, false, backupName);

            BackupEntry systemBackup = new BackupEntry();
            systemBackup.name = "System";
            systemBackup.path = "/system";
            systemBackup.command = backupToTwrp.buildTarCommand("/system");
            systemBackup.type = "Dir";
            entries.add(systemBackup);

            BackupEntry dataBackup = new BackupEntry();
            dataBackup.name = "Data";
            dataBackup.path = "/data";
            dataBackup.command = backupToTwrp.buildTarCommand("/data");
            dataBackup.type = "Dir";
            entries.add(dataBackup);

            BackupEntry quickBootBackup = new BackupEntry();
            quickBootBackup.name = "Boot";
            quickBootBackup.path = "/boot";
            quickBootBackup.command = backupToTwrp.buildDdCommand("/boot");
            quickBootBackup.type = "Image";
            entries.add(quickBootBackup);

            config.name = shortcutPrefix;
            config.entries = entries;
            // Read after the build calls, which set backupPath to the folder each part lands in.
            config.path = backupToTwrp.backupPath;
            config.verify = false;
            config.compressed = false;
            config.twrp = backupToTwrp.isTwrp();

            // Tells the launcher that the shortcut with id livebackup was used, before the service
            // is started.
            shortcutManager.reportShortcutUsed("livebackup");
            Intent intent = new Intent(this, BackupService.class);
            intent.putExtra("LiveBackup", config);
            startService(intent);
            this.finish();
        }
    }
}
