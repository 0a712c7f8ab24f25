/*
 * Robolectric tests of four recovery screens opened from the main screen's menu, each checked by
 * what it writes to the recovery script and the reboot log. The helpers stand in for the user:
 * answer() consumes the next activity started for a result and returns its result to the host, and
 * pick() builds the requested file picker, opens or ticks entries by their shown text, and returns
 * its Select result. press() and find() locate buttons by exact text through a depth-first walk of
 * the view tree. Every step that posts work ends by idling the main looper so the screens have
 * reacted before the next assertion.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.RestoreAlert;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's Install, Backup (classic), Restore and Reboot screens, opened
 * from its floating menu, on the phone stand-in: each ends in the recovery script and
 * /data/reboot.log.
 */
public class RecoveryScriptScreensTest extends PhoneTest {
    /**
     * Each test compares this file's lines against the lines it expects the screen to queue.
     */
    private static final File SCRIPT = new File("/cache/recovery/openrecoveryscript");
    /**
     * The reboot log holds one line per reboot request, giving its argument, for example recovery
     * or -p.
     */
    private static final File REBOOTS = new File("/data/reboot.log");
    private MainActivity host;

    @Before
    public void clean() throws Exception {
        // Both files are deleted before the main screen starts, so each test sees only the lines
        // its own steps write.
        SCRIPT.delete();
        REBOOTS.delete();
        host = MainScreen.start();
    }

    @Test
    public void installQueuesEachPickedZipAndRebootsToRecovery() throws Exception {
        // The space in rom one.zip checks that the path is written into the install line unquoted.
        touch("/sdcard/Download/rom one.zip", "/sdcard/Download/gapps.zip");
        open(R.id.installfrag);
        // A null answer becomes RESULT_CANCELED, which leaves the label at Nothing selected and
        // button1 disabled.
        answer(null);
        assertEquals("Nothing selected", text(R.id.txtLabel));
        assertFalse(host.findViewById(R.id.button1).isEnabled());

        open(R.id.installfrag);
        answer(pick(picker(), "Download/", "gapps.zip", "rom one.zip"));
        host.findViewById(R.id.button1).performClick();
        press("OK");
        // Each ticked zip becomes one install line, with the /sdcard prefix dropped from its path.
        assertEquals(Arrays.asList("install /Download/gapps.zip", "install /Download/rom one.zip"), script());
        assertEquals(Collections.singletonList("recovery"), Files.readAllLines(REBOOTS.toPath()));
    }

    @Test
    public void classicBackupLineAndRememberedChoices() throws Exception {
        // Turns on the setting that makes the second visit at 460 start with the same ticks as the
        // first.
        MainScreen.setting(host, "Remember backup choices");
        // The leftover script must be deleted as soon as the backup screen opens.
        touch("/cache/recovery/openrecoveryscript");
        open(R.id.backupfrag);
        assertFalse("an old script is cleared", SCRIPT.exists());
        press("Don't show again");
        // check toggles each box rather than setting it, so these five toggles, from each box's
        // starting state, produce the letters DBAO.
        check(R.id.chkdata, R.id.chkboot, R.id.chkandsecure, R.id.chkcompression, R.id.chkskipmd5);
        ((com.rey.material.widget.EditText) host.findViewById(R.id.backupname)).setText("my backup");
        host.findViewById(R.id.backup).performClick();
        // The space in my backup becomes an underscore in the script line.
        assertEquals(Collections.singletonList("backup DBAO my_backup"), script());
        press("Cancel");
        assertFalse("declining drops the queued backup", SCRIPT.exists());

        // Again: no notice, the ticks come back, MD5 off adds M.
        Dialog before = ShadowDialog.getLatestDialog();
        open(R.id.backupfrag);
        // The identity check shows that no new dialog was shown, because Don't show again was
        // pressed the first time.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // Toggling skip MD5 again, starting from the remembered ticks, adds the M letter.
        check(R.id.chkskipmd5);
        host.findViewById(R.id.backup).performClick();
        assertTrue(script().get(0).startsWith("backup DBAOM "));
    }

    @Test
    public void restoreOffersOnlyThePartsInTheFolderPicked() throws Exception {
        // Backups are looked up in a per-device folder named after Build.SERIAL.
        String backups = "/sdcard/TWRP/BACKUPS/" + Build.SERIAL;
        touch(backups + "/notes/readme.txt", backups + "/2026-12-12--10-00-00/boot.emmc.win",
                backups + "/2026-12-12--10-00-00/system.ext4.win000", backups + "/2026-12-12--10-00-00/data.ext4.win",
                backups + "/2026-12-12--10-00-00/recovery.log");
        open(R.id.restorefrag);
        // notes holds only a text file, so the screen shows the nobackup toast and keeps the
        // button disabled.
        answer(pick(picker(), "notes/"));
        assertEquals(host.getString(R.string.nobackup), ShadowToast.getTextOfLatestToast());
        assertFalse(host.findViewById(R.id.button1).isEnabled());
        answer(pick(picker(), "2026-12-12--10-00-00/"));
        // Backing out of the restore screen leaves nothing to restore until a folder is picked again.
        host.findViewById(R.id.button1).performClick();
        answer(null);
        assertEquals("Nothing selected", text(R.id.txtLabel));
        assertFalse(host.findViewById(R.id.button1).isEnabled());
        open(R.id.restorefrag);
        answer(pick(picker(), "2026-12-12--10-00-00/"));
        host.findViewById(R.id.button1).performClick();

        // Restore starts RestoreAlert for a result, so it is taken from the host's pending
        // requests and built here.
        Intent alert = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RestoreAlert.class.getName(), alert.getComponent().getClassName());
        Activity restore = Robolectric.buildActivity(RestoreAlert.class, alert).setup().get();
        // The first three parts have files; recovery.log offers no recovery.
        int[] parts = {R.id.chksystem, R.id.chkboot, R.id.chkdata, R.id.chkcache, R.id.chkrecovery, R.id.chkandsecure};
        for (int i = 0; i < parts.length; i++) {
            // Only system, boot and data have image files, so exactly the first three boxes are
            // enabled and ticked.
            assertEquals(i < 3, restore.findViewById(parts[i]).isEnabled());
            assertEquals(i < 3, ((CompoundButton) restore.findViewById(parts[i])).isChecked());
        }
        ((CompoundButton) restore.findViewById(R.id.chkboot)).setChecked(false);
        restore.findViewById(R.id.restore).performClick();
        press("OK");
        // Unticking boot leaves system and data, written as SD after the folder name.
        assertEquals(Collections.singletonList("restore 2026-12-12--10-00-00 SD"), script());
        assertEquals(Collections.singletonList("recovery"), Files.readAllLines(REBOOTS.toPath()));
    }

    @Test
    public void rebootAsksFirst() throws Exception {
        open(R.id.rebootfrag);
        host.findViewById(R.id.btnRebootBootloader).performClick();
        press("Cancel");
        // Cancel writes nothing, so the reboot log file is never created.
        assertFalse(REBOOTS.exists());
        host.findViewById(R.id.btnShutdown).performClick();
        press("Reboot");
        // The shutdown choice reaches the reboot log as -p.
        assertEquals(Collections.singletonList("-p"), Files.readAllLines(REBOOTS.toPath()));
    }

    private void open(int button) {
        MainScreen.press(host, button);
    }

    /** The picker the screen asked for last. */
    private Intent picker() {
        // peek leaves the request queued, so the following answer() can still consume it.
        return shadowOf(host).peekNextStartedActivityForResult().intent;
    }

    /** The picker's answer (null: backed out) to the screen's last request. */
    private void answer(Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // A null result maps to RESULT_CANCELED with no data; anything else maps to RESULT_OK.
        shadowOf(host).receiveResult(request.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /** Runs the picker: opens the folders named, ticks the files named, then Select. */
    static Intent pick(Intent request, String... names) throws Exception {
        // The picker class is loaded from the request's component name, so any picker activity the
        // screen names can be driven.
        Activity picker = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
        for (String name : names) {
            int at = 0;
            // If no entry matches, the index runs past the adapter's end and the adapter throws,
            // failing the test.
            while (!list.getAdapter().getItem(at).equals(name)) {
                at++;
            }
            // Names ending in / are folders and are opened with a click; any other name is ticked
            // as a file.
            if (name.endsWith("/")) {
                list.performItemClick(null, at, at);
            } else {
                list.setItemChecked(at, true);
            }
        }
        find(picker.getWindow().getDecorView(), Button.class, "Select").performClick();
        return shadowOf(picker).getResultIntent();
    }

    private void check(int... ids) {
        for (int id : ids) {
            CompoundButton box = (CompoundButton) host.findViewById(id);
            // Flips the box whatever its current state, so calling it twice on the same id undoes
            // the change.
            box.setChecked(!box.isChecked());
        }
    }

    /** Presses the button of the dialog shown. */
    private static void press(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Throws NullPointerException if no button shows exactly this word or no dialog has been
        // shown.
        find(dialog.getWindow().getDecorView(), Button.class, word).performClick();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type, String word) {
        // A non-null word requires the match to be a TextView; the walk is depth-first and returns
        // the first match.
        if (type.isInstance(view) && (word == null || word.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Views that are not ViewGroups have no children, so the loop stops at once for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private static List<String> script() throws Exception {
        return Files.readAllLines(SCRIPT.toPath());
    }

    private static void touch(String... paths) throws Exception {
        for (String path : paths) {
            // Creates any missing parent folders; createNewFile leaves an existing file as it is,
            // so files end up empty only when newly created.
            new File(path).getParentFile().mkdirs();
            new File(path).createNewFile();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
