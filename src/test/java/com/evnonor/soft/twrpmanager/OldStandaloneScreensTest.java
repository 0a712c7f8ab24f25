/*
 * Opens the app's stand-alone screens from explicit intents, as the app starts them, and checks
 * what each one leaves in files, results, toasts, shared preferences, the schedule database,
 * alarms and notifications. open builds a screen from a plain intent; list screens are worked
 * through OldScreens.click and names, and through longClick here, which calls the list's
 * long-click listener for the named row. Child screens a test starts are taken from the starting
 * activity's shadow and built with Robolectric. Where the parent waits on a child, the result is
 * answered by hand with onActivityResult or receiveResult.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.vending.billing.StoreBillingService;
import com.evnonor.soft.library.schedule.ScheduleStore;
import com.evnonor.soft.twrpmanager.utils.FileModAlert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evnonor.soft.twrpmanager.OldScreens.click;
import static com.evnonor.soft.twrpmanager.OldScreens.names;
import static com.evnonor.soft.twrpmanager.OldScreens.slide;
import static com.evnonor.soft.twrpmanager.OldScreens.write;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old stand-alone screens, started by intent as the app starts them: the file manager, the
 * file picker, the developers list, the advanced grid, the old live backup, the backup scheduler
 * and the old purchase grid.
 */
public class OldStandaloneScreensTest extends PhoneTest {

    @Test
    public void fileManagerRenamesOneZipAndDeletesAnotherOnlyPastTheSlidersMark() throws Exception {
        write(new File("/sdcard/mods/a.zip"));
        write(new File("/sdcard/mods/b.zip"));
        // notes.txt is written so that the list check shows only the zips are listed.
        write(new File("/sdcard/mods/notes.txt"));
        FileManagerActivity manager = open(FileManagerActivity.class);
        click(manager, "mods/");
        assertEquals(Arrays.asList("a.zip", "b.zip"), names(manager));

        // Long-pressing a zip opens FileModAlert on it; openModAlert also checks the path extra.
        FileModAlert rename = openModAlert(manager, "a.zip");
        // Rename reveals the name field; without it the slider deletes the file instead, as with
        // b.zip below.
        rename.findViewById(R.id.btnRename).performClick();
        EditText name = (EditText) rename.findViewById(R.id.txtFolder);
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("a-old.zip");
        // 89 stays below the mark, so the alert stays open; 90 carries out the rename and
        // finishes.
        slide(rename, 89);
        assertFalse(rename.isFinishing());
        slide(rename, 90);
        assertTrue(rename.isFinishing());
        // Robolectric does not route the finished alert's result back, so onActivityResult is
        // called directly, and the list is checked after it.
        manager.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("a-old.zip", "b.zip"), names(manager));

        // Without Rename, sliding to 100 deletes the file from disk, not just its row.
        slide(openModAlert(manager, "b.zip"), 100);
        manager.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("a-old.zip"), names(manager));
        assertFalse(new File("/sdcard/mods/b.zip").exists());
    }

    @Test
    public void fileManagerSaysSoWhenAZipCannotBeDeleted() throws Exception {
        // A folder the phone mounted read-only.
        write(new File("/sdcard/locked/c.zip"));
        // A bind mount of the folder onto itself, remounted read-only, makes deletes inside it
        // fail on the host; mounting takes privileges the shell must have.
        new ProcessBuilder("sh", "-c", "mount --bind /sdcard/locked /sdcard/locked && mount -o remount,bind,ro /sdcard/locked").start().waitFor();
        try {
            FileManagerActivity manager = open(FileManagerActivity.class);
            click(manager, "locked/");
            longClick(manager, "c.zip");
            // The delete attempt reports the failure by toast and leaves the file in place.
            slide(Robolectric.buildActivity(FileModAlert.class, shadowOf(manager).getNextStartedActivity()).setup().get(), 100);
            assertEquals("Could not delete file c.zip", ShadowToast.getTextOfLatestToast());
            assertTrue(new File("/sdcard/locked/c.zip").exists());
        } finally {
            // Undone in finally, so a failing assertion does not leave the folder read-only for
            // later tests.
            new ProcessBuilder("umount", "/sdcard/locked").start().waitFor();
        }
    }

    @Test
    public void filePickerReturnsThePickedFilesAndTakesNoFolderWhenOnlyFilesAreAsked() throws Exception {
        write(new File("/sdcard/images/twrp.img"));
        // The upper-case .IMG file shows that the extension filter ignores case; readme.txt is
        // filtered out.
        write(new File("/sdcard/images/stock.IMG"));
        write(new File("/sdcard/images/readme.txt"));
        new File("/sdcard/images/old").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("file_path", "/sdcard/images").putExtra("select_multiple", true).putExtra("only_files", true)
                .putStringArrayListExtra("accepted_file_extensions", new ArrayList<>(Arrays.asList(".img")));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // The folder is listed even though only files may be picked; folders come first, then
        // files by name, so stock.IMG precedes twrp.img.
        assertEquals(Arrays.asList("old/", "stock.IMG", "twrp.img"), names(picker));

        // With only_files, a long press on a folder returns nothing, and the picker stays open.
        longClick(picker, "old/");
        assertEquals("Nothing Selected", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // With select_multiple, clicks mark files; the long press then returns the marked files in
        // the order they were marked, as a serializable extra.
        click(picker, "twrp.img");
        click(picker, "stock.IMG");
        longClick(picker, "stock.IMG");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/images/twrp.img", "/sdcard/images/stock.IMG"),
                shadowOf(picker).getResultIntent().getSerializableExtra("file_path"));
    }

    @Test
    public void developersListOpensTheTappedDevelopersProfile() {
        AboutActivity about = open(AboutActivity.class);
        ListView list = (ListView) about.findViewById(R.id.list);
        // The list holds four entries, and position 2 opens that developer's profile through
        // ACTION_VIEW.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://www.twitter.com/cmorgan", next.getDataString());
    }

    @Test
    public void advancedGridOpensTheFileManagerInstallRecoveryAndLiveBackup() {
        AdvancedActivity advanced = open(AdvancedActivity.class);
        GridView grid = (GridView) advanced.findViewById(R.id.grid_view);
        // Grid positions 0 to 2 map in order to these screens.
        Class<?>[] screens = {FileManagerActivity.class, InstallRecovery.class, LiveBackupActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void oldPurchaseGridBuysNothingUnpaidAndSetsTheFlagsOfAnItemTheAccountOwns() {
        // The flags live in the preferences file named after the package, opened with mode 0
        // (private).
        SharedPreferences flags = RuntimeEnvironment.getApplication().getSharedPreferences("com.evnonor.soft.twrpmanager", 0);
        StoreBillingService store = new StoreBillingService();
        // Replaces the store PhoneTest bound, so that own can be called on this one later in the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        GridView grid = (GridView) open(PurchaseActivity.class).findViewById(R.id.grid_view);
        // Idling lets the bind to the store complete before any cell is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(null, 2, 2);
        // Cell 2 is an item the account does not own; the store answers canceled, and no flag is
        // written.
        assertEquals("Unable to buy item (response: User Canceled)", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyMap(), flags.getAll());

        // After own, the store lists premium_001 as owned; clicking cell 0 then sets only
        // disableAds.
        store.own("premium_001");
        grid.performItemClick(null, 0, 0);
        assertEquals(Collections.singletonMap("disableAds", true), flags.getAll());
    }

    @Test
    public void oldLiveBackupBacksUpSystemThenBootWithTheirMd5AndNotifiesTheEnd() throws Exception {
        // The app was started first: the TWRP layout, its busybox.
        MainScreen.start();
        LiveBackupActivity live = open(LiveBackupActivity.class);
        ((CheckBox) live.findViewById(R.id.chkdata)).setChecked(false);
        ((EditText) live.findViewById(R.id.etBUName)).setText("old live");
        // At 89 nothing starts; at 90 the backup begins with its first progress screen.
        slide(live, 89);
        assertNull(shadowOf(live).getNextStartedActivity());
        slide(live, 90);
        // One pass per progress screen: system, then boot (data was unticked), then the finalizing
        // screen, which gets no dir extra, hence null.
        for (String part : new String[]{"/system", "/boot", null}) {
            Intent next = shadowOf(live).getNextStartedActivity();
            Class<? extends Activity> screen = part == null ? FinalizingBackupProgress.class : LiveBackupProgress.class;
            Activity progress = Robolectric.buildActivity(screen, next).setup().get();
            assertEquals(part, next.getStringExtra("dir"));
            // Each step advances the main looper's clock and also sleeps 100 ms of real time, so
            // work posted to the looper and work done elsewhere can both finish; the loop ends
            // when the screen finishes or after 300 steps (30 seconds).
            for (int i = 0; i < 300 && !progress.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The result is handed to the live backup by hand, after which it starts the next
            // part's screen.
            shadowOf(live).receiveResult(next, Activity.RESULT_OK, null);
        }
        // The typed name, old live, becomes the folder old_live under the phone's serial folder.
        File dir = new File("/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/old_live");
        byte[] boot = Files.readAllBytes(new File(dir, "boot.emmc.win").toPath());
        // The boot image is copied byte for byte from the block device.
        assertArrayEquals(Files.readAllBytes(Paths.get("/dev/block/by-name/boot")), boot);
        // The .md5 file holds the digest as 32 lower-case hex digits; %032x restores leading zeros
        // that BigInteger drops, and trim removes a trailing newline.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(boot))),
                new String(Files.readAllBytes(new File(dir, "boot.emmc.win.md5").toPath())).trim());
        // Read as ISO-8859-1 so that every byte maps to one char; the system archive must contain
        // ./build.prop.
        assertTrue(new String(Files.readAllBytes(new File(dir, "system.tmpfs.win").toPath()), "ISO-8859-1").contains("./build.prop"));
        assertTrue(new File(dir, "system.tmpfs.win.md5").exists());
        // Notification id 0 is the one that reports the end of the backup.
        Notification done = shadowOf((NotificationManager) live.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Backup Completed", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second backup of fewer parts starts at the first part ticked now.
        ((CheckBox) live.findViewById(R.id.chksystem)).setChecked(false);
        slide(live, 90);
        // Only the boot progress screen is started first now, since system is unticked and data
        // stayed unticked.
        assertEquals("/boot", shadowOf(live).getNextStartedActivity().getStringExtra("dir"));
    }

    @Test
    public void schedulerStoresTheChosenDaysAndTimeWithAWeeklyAlarmPerDay() {
        // The options string goes into the stored row unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("name", "nightly").putExtra("options", "s,b,m");
        ScheduleActivity scheduler = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // With no day ticked, the button only shows a toast, and the screen stays open.
        scheduler.findViewById(R.id.btnSetSched).performClick();
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
        assertFalse(scheduler.isFinishing());

        ((CheckBox) scheduler.findViewById(R.id.chkWe)).setChecked(true);
        ((CheckBox) scheduler.findViewById(R.id.chkSat)).setChecked(true);
        TimePicker time = (TimePicker) scheduler.findViewById(R.id.timePicker);
        time.setCurrentHour(2);
        time.setCurrentMinute(15);
        scheduler.findViewById(R.id.btnSetSched).performClick();
        assertTrue(scheduler.isFinishing());
        // Read back through the app's own helper, so the test uses the same database and table;
        // column 0 is the row id.
        Cursor row = new ScheduleStore().new ScheduleDbHelper(scheduler).getReadableDatabase().rawQuery("select * from livebackupschedule", null);
        assertTrue(row.moveToFirst());
        // Columns 1 to 4 hold the name, the ticked days, the options and the zero-padded time.
        assertEquals("nightly Wed,Sat s,b,m 02:15", row.getString(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4));
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) scheduler.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Each alarm's request code is the row id times ten plus the weekday, so subtracting
            // id*10 leaves the day; for example, id 1 and Saturday give 17, and 17 - 10 = 7.
            // Calendar counts Sunday as 1, so Wednesday is 4 and Saturday is 7.
            alarms.add((shadowOf(alarm.operation).getRequestCode() - row.getInt(0) * 10) + " " + at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // Sorted so the check does not depend on the order in which the shadow lists the alarms.
        Collections.sort(alarms);
        // One alarm per ticked day, each at 2:15 on that weekday.
        assertEquals(Arrays.asList("4 4 2:15", "7 7 2:15"), alarms);
    }

    /** Long-presses the item and opens the FileModAlert that starts. */
    private static FileModAlert openModAlert(FileManagerActivity manager, String item) {
        longClick(manager, item);
        Intent intent = shadowOf(manager).getNextStartedActivity();
        // Every mod alert in these tests is for a file under /sdcard/mods.
        assertEquals("/sdcard/mods/" + item, intent.getStringExtra("path"));
        return Robolectric.buildActivity(FileModAlert.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // An explicit intent with no action or extras, as the app's own buttons start these
        // screens.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void longClick(ListActivity activity, String name) {
        // The position comes from names, so the name must be listed, and names must line up with
        // the adapter's rows.
        int position = names(activity).indexOf(name);
        ListView list = activity.getListView();
        // Calls the long-click listener directly, with a null view and the position also used as
        // the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }
}
