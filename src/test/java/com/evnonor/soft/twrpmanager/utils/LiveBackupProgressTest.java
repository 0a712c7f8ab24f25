/*
 * Starts LiveBackupProgress with intent extras for a shell command, the partition folder, the
 * backup folder, an md5 flag and a result code, after turning on the size estimate in Settings.
 * Each test takes turns idling the main looper and sleeping for real until the screen finishes. It
 * then checks the result code, the progress text, the files written and the latest notification.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-partition live backup screen, started with its extras, its size estimate turned on in
 * Settings.
 */
public class LiveBackupProgressTest extends PhoneTest {

    @Test
    public void runsItsArgumentWritesTheMd5AndFinishesWithItsResult() throws Exception {
        MainScreen.setting(MainScreen.start(), "Estimate live backup size");
        File dir = new File("/sdcard/TWRP/BACKUPS/j31");
        dir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBackupProgress.class)
                .putExtra("argument", "cd /system && busybox tar -cpf " + dir + "/system.ext4.win .")
                .putExtra("dir", "/system").putExtra("backupDir", dir.getPath()).putExtra("useMD", true).putExtra("code", 5);
        LiveBackupProgress screen = Robolectric.buildActivity(LiveBackupProgress.class, intent).setup().get();
        // Up to 300 rounds, each giving 100 ms of looper time and 100 ms of real sleep, about 30 s
        // of wall clock; the loop stops once finish() is called, so a hung backup fails the
        // asserts below rather than hanging the test.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        assertEquals(5, shadowOf(screen).getResultCode());
        // Either form may be the last text shown: the estimate line or the done/total MB line.
        assertTrue(((TextView) screen.findViewById(R.id.txtFile)).getText().toString().matches("Estimated size: \\d+ bytes|\\d+ MB / \\d+ MB"));
        String archive = new String(Files.readAllBytes(new File(dir, "system.ext4.win").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(archive.contains("./build.prop"));
        // Longer than 32 bytes means more than just the 32 hex digits of an md5 was written.
        assertTrue(new File(dir, "system.ext4.win.md5").length() > 32);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Backup complete: /system", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPartitionWhoseSizeCannotBeEstimatedEndsTheScreenWithNoBackupBegun() throws Exception {
        MainScreen.setting(MainScreen.start(), "Estimate live backup size");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBackupProgress.class)
                .putExtra("argument", "cd /sd-ext && busybox tar -cpf /sdcard/sd-ext.win .").putExtra("dir", "/sd-ext").putExtra("code", 5);
        LiveBackupProgress screen = Robolectric.buildActivity(LiveBackupProgress.class, intent).setup().get();
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // After the finish, one more real second and an idle let any posts still queued by the
        // ended work reach the main looper before the notification is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // Result 1, rather than the passed code 5, shows that the screen ended on the failed
        // estimate.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(screen.findViewById(R.id.btnCancel).isEnabled());
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Backing up"));
    }
}
