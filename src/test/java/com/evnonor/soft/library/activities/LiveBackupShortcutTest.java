/*
 * Robolectric tests of the launcher's live-backup shortcut. The first test reads the shortcut XML
 * that the launcher activity's meta-data points to and builds the activity named by its intent. It
 * then checks that the activity finishes at once after starting the backup service with System,
 * Data and Boot entries in that order. The second test starts the shortcut without the app's first
 * start and checks that the System command still calls busybox tar with gzip.
 */
package com.evnonor.soft.library.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.evnonor.soft.library.model.BackupConfig;
import com.evnonor.soft.library.model.BackupEntry;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's live-backup shortcut, found as a launcher finds it: the launcher activity's
 * android.app.shortcuts meta-data.
 */
public class LiveBackupShortcutTest extends PhoneTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void theLivebackupShortcutStartsABackupOfSystemDataAndBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app was started first: the TWRP layout, the recovery log, its busybox.
        MainScreen.start();
        // getInt on the meta-data gives the resource id of the shortcuts XML, which the next line
        // opens.
        int shortcuts = app.getPackageManager().getActivityInfo(new ComponentName(app, "com.evnonor.soft.twrpmanager.SplashActivity"),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        XmlResourceParser xml = app.getResources().getXml(shortcuts);
        String id = null;
        Intent intent = new Intent();
        // Walks every tag, so id keeps the last shortcut's id and intent keeps the last intent's
        // target; the checks below therefore expect livebackup to be the last shortcut in the
        // file.
        while (xml.next() != XmlResourceParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlResourceParser.START_TAG && xml.getName().equals("shortcut")) {
                id = xml.getAttributeValue(ANDROID, "shortcutId");
            } else if (xml.getEventType() == XmlResourceParser.START_TAG && xml.getName().equals("intent")) {
                intent.setClassName(xml.getAttributeValue(ANDROID, "targetPackage"), xml.getAttributeValue(ANDROID, "targetClass"));
            }
        }
        assertEquals("livebackup", id);

        // setup runs create through resume, so the shortcut must start the service and finish
        // within those calls.
        Activity shortcut = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertTrue(shortcut.isFinishing());
        BackupConfig config = (BackupConfig) shadowOf(app).getNextStartedService().getSerializableExtra("LiveBackup");
        StringBuilder parts = new StringBuilder();
        for (BackupEntry entry : config.entries) {
            parts.append(entry.name).append(' ').append(entry.type).append(", ");
        }
        assertEquals("System Dir, Data Dir, Boot Image, ", parts.toString());
        // The expected dd target has two slashes between config.path and the image name, matching
        // how the command joins the path and the file.
        assertTrue(config.entries.get(2).command.contains(" dd if=/dev/block/by-name/boot of=" + config.path + "//boot.emmc.win"));
    }

    @Test
    public void theShortcutWorksBeforeTheAppsFirstStartInstalledItsBusybox() {
        Activity shortcut = Robolectric.buildActivity(LiveBackupShortcut.class).setup().get();
        assertTrue(shortcut.isFinishing());
        BackupConfig config = (BackupConfig) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getSerializableExtra("LiveBackup");
        // MainScreen.start is skipped here, so the busybox that the first start installs is
        // absent; -czpf still expects a gzipped tar.
        assertTrue(config.entries.get(0).command.contains(" && busybox tar -czpf "));
    }
}
