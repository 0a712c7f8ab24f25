/*
 * Robolectric tests of BackupService, driven as the app drives it: through the Live tab's switch
 * and dialogs, or by calling BackupUtils.runBackup directly. Each test takes the intent the app
 * started, builds and starts the service with it, then turns the main looper in 100 ms steps until
 * notification 8344 shows the awaited text. It then checks the files under the TWRP backup folder.
 * The public static helpers are shared with BootReceiverTest.
 */
package com.evnonor.soft.library.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.fragments.LiveBackupFragment;
import com.evnonor.soft.twrpmanager.utils.BackupUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live-backup engine on the phone stand-in, started from the main screen's Live tab (and as
 * it starts it, BackupUtils).
 */
public class BackupServiceTest extends PhoneTest {
    private Application app;
    private MainActivity main;

    /**
     * The app started first: the TWRP layout, the recovery log, its busybox.
     */
    @Before
    public void appStarted() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = MainScreen.start();
        // BackupUtils reads its context and storage from these static fields, so each test resets
        // them; 1 is internal storage.
        LiveBackupFragment.activity = app;
        LiveBackupFragment.storageLocation = 1;
    }

    @Test
    public void systemAndBootAreBackedUpWithTheirMd5AndEndComplete() throws Exception {
        // Opens the backup screen, and the next line presses OK in the dialog that follows.
        MainScreen.press(main, R.id.backupfrag);
        MainScreen.pressInDialog("OK");
        ((EditText) main.findViewById(R.id.backupName)).setText("before update");
        Switch backup = (Switch) main.findViewById(R.id.backupSwitch);
        // Nothing ticked: no backup, and the switch goes back off.
        backup.setChecked(true);
        MainScreen.pressInDialog("Backup");
        assertEquals("You didn't select anything to backup", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.isChecked());
        // The empty selection started no service, so nothing is queued for getNextStartedService.
        assertNull(shadowOf(app).getNextStartedService());
        backup.setChecked(true);
        // Pressed in order: System and Boot are ticked, MD5 is turned on and Backup confirms, so
        // the command's letters include S, B and M.
        for (String word : new String[]{"System", "Boot", "Generate MD5", "Backup"}) {
            MainScreen.pressInDialog(word);
        }
        ServiceController<BackupService> service = start(shadowOf(app).getNextStartedService());
        turnUntil(() -> text(8344).equals("Backup complete"));

        // The typed "before update" becomes the folder "before_update", its space turned into an
        // underscore.
        File dir = new File("/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/before_update");
        byte[] image = Files.readAllBytes(new File(dir, "boot.emmc.win").toPath());
        assertArrayEquals(Files.readAllBytes(Paths.get("/dev/block/by-name/boot")), image);
        // The .md5 file holds the hex digest, compared after trimming surrounding whitespace.
        assertEquals(md5(image), new String(Files.readAllBytes(new File(dir, "boot.emmc.win.md5").toPath())).trim());
        // ISO-8859-1 maps each byte to one char, so the tar's path and ustar strings can be
        // searched in the raw bytes.
        String archive = new String(Files.readAllBytes(new File(dir, "system.tmpfs.win").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(archive.contains("./app/Settings/Settings.apk") && archive.contains("ustar"));
        assertTrue(new File(dir, "system.tmpfs.win.md5").exists());
        // A finished backup's notification has no Abort action; null and empty action arrays both
        // count as none.
        assertEquals(0, notification(8344).actions == null ? 0 : notification(8344).actions.length);
        service.destroy();
    }

    @Test
    public void theExternalSdOrUsbOtgHoldsTheWholeBackupAndItsSize() throws Exception {
        // Each row holds the storageLocation value, the preference key the engine reads that
        // storage's root from, and that root.
        for (String[] storage : new String[][]{{"2", "ExternalSD", "/data/sd"}, {"3", "USB-OTG", "/data/usb"}}) {
            app.getSharedPreferences("storage", 0).edit().putString(storage[1], storage[2]).commit();
            LiveBackupFragment.storageLocation = Integer.parseInt(storage[0]);
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // Letters S and B, then '" "' and the name "v1+v2"; there is no O, so no compression,
            // and no M, so no md5.
            BackupUtils.runBackup("SB\" \"v1+v2");
            ServiceController<BackupService> service = start(shadowOf(app).getNextStartedService());
            turnUntil(() -> text(8344).equals("Backup complete"));
            // Both parts in one folder on the chosen storage (a card's folder names keep their case).
            File dir = new File(storage[2] + "/TWRP/BACKUPS/" + Build.SERIAL + "/v1+v2");
            assertTrue(new File(dir, "system.tmpfs.win").exists() && new File(dir, "boot.emmc.win").exists());
            // The '+' in the name does not lose the size.
            assertFalse(notification(8344).extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString().startsWith("Backed up 0 K"));
            service.destroy();
        }
    }

    @Test
    public void abortStopsTheBackupAndRemovesItsFolder() throws Exception {
        BackupUtils.runBackup("SB\" \"to_abort");
        ServiceController<BackupService> service = start(shadowOf(app).getNextStartedService());
        File dir = new File("/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/to_abort");
        // The main looper stands still, so the backup cannot go past System before Abort is pressed.
        turnUntil(() -> new File(dir, "system.tmpfs.win").exists(), false);

        Notification running = notification(8344);
        assertEquals("Abort", running.actions[0].title.toString());
        // Android hands the action's intent to the running service (the controller would also turn the looper).
        service.get().onStartCommand(shadowOf(running.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertEquals("Backup aborted", text(8344));
        assertEquals(0, notification(8344).actions == null ? 0 : notification(8344).actions.length);

        turnUntil(() -> !dir.exists());
        // 30 tenths: the looper turns for 3 more seconds so that a late completion or a recreated
        // folder would show in the checks below.
        turnUntil(() -> false, true, 30);
        assertFalse(dir.exists());
        assertFalse(text(8344).equals("Backup complete"));
        service.destroy();
    }

    /**
     * Starts the service with the intent the app started it with, as Android would.
     */
    public static ServiceController<BackupService> start(Intent intent) {
        // Fails at once if the intent is not for BackupService.
        assertEquals(BackupService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for the service's first start.
        return Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1);
    }

    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    public static String text(int id) {
        Notification notification = notification(id);
        // Empty when no notification exists yet, so polling with equals never meets null.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static void turnUntil(BooleanSupplier done) throws Exception {
        // 300 tenths, so up to 30 seconds.
        turnUntil(done, true, 300);
    }

    private static void turnUntil(BooleanSupplier done, boolean looper) throws Exception {
        turnUntil(done, looper, 300);
    }

    /**
     * Waits up to tenths tenths of a second for done, turning the main looper meanwhile if asked.
     */
    private static void turnUntil(BooleanSupplier done, boolean looper, int tenths) throws Exception {
        // done is checked before each step; the loop returns as soon as it holds, or after tenths
        // steps without failing, so callers assert afterwards.
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            if (looper) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Thread.sleep(100);
        }
    }

    static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the result is
        // always 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
