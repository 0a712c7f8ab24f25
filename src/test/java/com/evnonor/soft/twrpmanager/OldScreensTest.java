/*
 * Drives the old screens the way their home-screen widgets open them, and checks the two files the
 * app leaves behind: the recovery script at SCRIPT and the reboot log at REBOOTS, both read back
 * line by line. Each test gets an intent from a widget tap or builds one, then opens the screen
 * with open, which first asserts that the intent names that screen. The UI is then worked through
 * the OldScreens helpers and press. cleanPhone clears both files before every test, so an
 * assertion on their lines sees only what that test queued.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evnonor.soft.twrpmanager.OldScreens.click;
import static com.evnonor.soft.twrpmanager.OldScreens.names;
import static com.evnonor.soft.twrpmanager.OldScreens.slide;
import static com.evnonor.soft.twrpmanager.OldScreens.tapWidget;
import static com.evnonor.soft.twrpmanager.OldScreens.write;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old screens as the old home-screen widgets open them: the recovery script lines they
 * queue and the reboot they ask the phone for.
 */
public class OldScreensTest extends PhoneTest {
    /**
     * Read back as whole lines, so each expected entry is one queued recovery command, in the
     * order it was queued.
     */
    private static final File SCRIPT = new File("/cache/recovery/openrecoveryscript");
    /**
     * Reboots the app asks for appear here as lines naming the target, such as recovery or
     * bootloader; a test that triggers none expects the file to be absent.
     */
    private static final File REBOOTS = new File("/data/reboot.log");

    /**
     * Runs before each test, after PhoneTest's own setup, so neither file carries lines from an
     * earlier test; File.delete just returns false when there is no log.
     */
    @Before
    public void cleanPhone() {
        RecoveryUtils.removeRecoveryScript();
        REBOOTS.delete();
    }

    @Test
    public void backupWidgetQueuesTheNamedBackupOnlyWhenTheSliderReaches90() throws Exception {
        BackupActivity backup = open(BackupActivity.class, tapWidget(BackupWidgetActivity.class));
        // 89 is below the slider's mark: the asserted progress of 0 shows that the slider falls
        // back, and no naming dialog opens.
        slide(backup, 89);
        assertEquals(0, backup.seekBar.getProgress());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((CheckBox) backup.findViewById(R.id.chk_boot)).setChecked(false);
        ((CheckBox) backup.findViewById(R.id.chk_cache)).setChecked(true);
        // At 90 the backup goes ahead and asks for a name in a dialog whose view is the EditText
        // filled on the next line.
        slide(backup, 90);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("before update");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The space in the typed name comes out as an underscore, and the option letters before it
        // follow the checkboxes set above (boot off, cache on).
        assertEquals(Collections.singletonList("backup DSC before_update"), lines(SCRIPT));
        // Confirming the name also asks for exactly one reboot, into recovery.
        assertEquals(Collections.singletonList("recovery"), lines(REBOOTS));
    }

    @Test
    public void restoreWidgetOpensTheRestoreForAFolderHoldingBackupParts() throws Exception {
        // The serial folder the restore screen opens at; only the timestamped folder holds .win
        // backup parts, while the log beside them and the photos folder must be passed over.
        File serial = new File("/sdcard/TWRP/BACKUPS/unknown");
        write(new File(serial, "2026-01-02--10-00-00/system.ext4.win"));
        write(new File(serial, "2026-01-02--10-00-00/boot.emmc.win"));
        write(new File(serial, "2026-01-02--10-00-00/recovery.log"));
        write(new File(serial, "photos/holiday.jpg"));
        RestoreActivity restore = open(RestoreActivity.class, tapWidget(RestoreWidgetActivity.class));
        // It opens at the phone's serial folder under TWRP/Backups (one folder with BACKUPS, as on the phone).
        click(restore, "photos/");
        // A folder without .win parts is entered like any folder; it lists nothing, because its
        // .jpg is not shown, and it starts no screen.
        assertEquals(Collections.emptyList(), names(restore));
        assertNull(shadowOf(restore).getNextStartedActivity());

        // Back returns to the serial folder, where folders are listed with a trailing slash.
        restore.onBackPressed();
        assertEquals(Arrays.asList("2026-01-02--10-00-00/", "photos/"), names(restore));
        // Tapping a folder that holds .win parts opens RestoreAlert instead of descending, passing
        // the folder's path in the path extra.
        click(restore, "2026-01-02--10-00-00/");
        Intent next = shadowOf(restore).getNextStartedActivity();
        assertEquals(RestoreAlert.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/TWRP/Backups/unknown/2026-01-02--10-00-00", next.getStringExtra("path"));

        RestoreAlert alert = Robolectric.buildActivity(RestoreAlert.class, next).setup().get();
        // The folder has no recovery part, so that checkbox is disabled, and the restore line
        // lists only the parts found.
        assertFalse(alert.findViewById(R.id.chkrecovery).isEnabled());
        alert.findViewById(R.id.restore).performClick();
        assertEquals(Collections.singletonList("restore 2026-01-02--10-00-00 SB"), lines(SCRIPT));
    }

    @Test
    public void installWidgetInstallsTwoPickedZipsAfterTheBackupAndWipes() throws Exception {
        // Written out of order so that the list check below shows the sort: folders first with a
        // slash, then zips by name, with notes.txt left out.
        write(new File("/sdcard/roms/b.zip"));
        write(new File("/sdcard/roms/a.zip"));
        write(new File("/sdcard/roms/notes.txt"));
        new File("/sdcard/roms/zz").mkdirs();
        InstallActivity install = open(InstallActivity.class, tapWidget(InstallWidgetActivity.class));
        click(install, "roms/");
        assertEquals(Arrays.asList("zz/", "a.zip", "b.zip"), names(install));
        click(install, "a.zip");
        // Positive on the dialog after a.zip keeps picking; negative after b.zip ends the picking
        // and starts InstallAlert with both paths.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(install, "b.zip");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent toAlert = shadowOf(install).getNextStartedActivity();
        // The paths are relative to /sdcard and keep the order they were picked in.
        assertEquals(Arrays.asList("roms/a.zip", "roms/b.zip"), toAlert.getStringArrayListExtra("path"));

        InstallAlert alert = open(InstallAlert.class, toAlert);
        ((CheckBox) alert.findViewById(R.id.wipecache)).setChecked(true);
        // Ticking Backup here goes through the backup screen; backUpFirst hands that screen's
        // result back, so the checkbox gets the name.
        backUpFirst(alert);
        // Unticked, the queued backup and its name go; ticked again, a backup is queued anew.
        alert.findViewById(R.id.backup).performClick();
        assertEquals("Backup", ((CheckBox) alert.findViewById(R.id.backup)).getText().toString());
        assertFalse(SCRIPT.exists());
        String name = backUpFirst(alert);
        assertEquals("Backup: " + name, ((CheckBox) alert.findViewById(R.id.backup)).getText().toString());
        // Nothing reboots until the install itself is confirmed.
        assertFalse(REBOOTS.exists());

        // 95 passes the install slider's mark; the script then holds the backup first, then the
        // wipe ticked above, then the zips in the order they were picked.
        slide(alert, 95);
        assertEquals(Arrays.asList("backup DSB " + name, "wipe cache", "install roms/a.zip", "install roms/b.zip"), lines(SCRIPT));
        assertEquals(Collections.singletonList("recovery"), lines(REBOOTS));
    }

    @Test
    public void aZipViewedWithTheInstallScreenIsInstalledThoughTheIntentHasNoPathList() throws Exception {
        // A file viewed from elsewhere arrives as ACTION_VIEW with a file URI and the from extra
        // instead of a path list, and the screen still works out the zip path relative to /sdcard.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/roms/a.zip")))
                .setClass(RuntimeEnvironment.getApplication(), InstallAlert.class).putExtra("from", "files");
        slide(open(InstallAlert.class, view), 95);
        assertEquals(Collections.singletonList("install roms/a.zip"), lines(SCRIPT));
    }

    @Test
    public void factoryResetWipesDataCacheAndDalvik() throws Exception {
        WipeActivity wipe = open(WipeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WipeActivity.class));
        // performClick is used so that an OnClickListener on the box runs, which setChecked alone
        // would not trigger.
        wipe.findViewById(R.id.chk_factoryreset).performClick();
        slide(wipe, 90);
        assertEquals(Arrays.asList("wipe data", "wipe cache", "wipe dalvik"), lines(SCRIPT));
        assertEquals(Collections.singletonList("recovery"), lines(REBOOTS));
    }

    @Test
    public void rebootWidgetGridRebootsAsTheCellSays() throws Exception {
        RebootActivity reboot = open(RebootActivity.class, tapWidget(RebootWidgetActivity.class));
        GridView grid = (GridView) reboot.findViewById(R.id.grid_view);
        // Position 3 of the grid's adapter is the bootloader cell; clicking it reboots with no
        // slider or dialog in between.
        assertEquals("BOOTLOADER", grid.getAdapter().getItem(3));
        // With a null view, performItemClick still calls the grid's item listener with this
        // position and id.
        grid.performItemClick(null, 3, 3);
        assertEquals(Collections.singletonList("bootloader"), lines(REBOOTS));
    }

    @Test
    public void largeWidgetOpensEachOldScreenInDialogMode() {
        // buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.blankImageBackup, R.id.blankImageInstall, R.id.blankImageRestore, R.id.blankImageReboot};
        Class<?>[] screens = {BackupActivity.class, InstallActivity.class, RestoreActivity.class, RebootActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass creates a fresh widget instance and takes the activity its button starts.
            Intent intent = widgetClick(LargeWidgetActivity.class, R.layout.widget_layout_large, buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Screens opened from the large widget carry dialog_mode set to yes.
            assertEquals("yes", intent.getStringExtra("dialog_mode"));
        }
    }

    /** Ticks Backup on the install screen and names the backup on the backup screen it opens. */
    private static String backUpFirst(InstallAlert alert) {
        // Clicking the unticked Backup box starts the backup screen for a result.
        alert.findViewById(R.id.backup).performClick();
        Intent toBackup = shadowOf(alert).getNextStartedActivity();
        BackupActivity backup = open(BackupActivity.class, toBackup);
        // 100 is past the backup slider's mark, so the naming dialog appears, and positive accepts
        // the name it offers.
        slide(backup, 100);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The backup screen finishes with a result instead of rebooting, as the later REBOOTS
        // check confirms.
        assertTrue(backup.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so it is
        // delivered to the alert here; without it the checkbox would not show the name.
        shadowOf(alert).receiveResult(toBackup, Activity.RESULT_OK, shadowOf(backup).getResultIntent());
        // GetFileName carries the name the backup is queued under, which the caller compares with
        // the checkbox text and the script line.
        return shadowOf(backup).getResultIntent().getStringExtra("GetFileName");
    }

    /** Puts the widget on the home screen, taps its button and returns what the tap starts. */
    private static Intent widgetClick(Class<? extends AppWidgetProvider> provider, int layout, int button) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget instantiates the provider, runs its update for the new id and inflates the
        // given layout, so the button's click intent is in place.
        int id = widgets.createWidget(provider, layout);
        widgets.getViewFor(id).findViewById(button).performClick();
        // A widget's click starts its activity from the application context, so the intent is
        // taken from the application's shadow, not from an activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app started with the intent. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once when the tap started a different screen than expected, before anything is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen's views exist
        // for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(AlertDialog dialog, int button) {
        // An AlertDialog button click hands its listener to the main looper, so idling runs that
        // listener before the test checks the files.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> lines(File file) throws Exception {
        // Throws NoSuchFileException when the file is absent, so every check on expected lines
        // also asserts that the file was written.
        return Files.readAllLines(file.toPath());
    }
}
