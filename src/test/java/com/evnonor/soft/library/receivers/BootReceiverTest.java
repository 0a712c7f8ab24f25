/*
 * Robolectric tests of scheduled live backups. Schedule rows go into the livebackupschedule table,
 * a BOOT_COMPLETED broadcast is sent and the main looper is idled, and then the alarm manager's
 * shadow shows which weekly alarms were set. The first test also fires one alarm, runs the service
 * it starts until the backup completes, and checks the files. The second test checks that a time
 * already past today is first set a week ahead.
 */
package com.evnonor.soft.library.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.evnonor.soft.library.schedule.ScheduleStore;
import com.evnonor.soft.library.services.BackupServiceTest;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduled live backups: alarms set again at boot, and an alarm running its schedule.
 */
public class BootReceiverTest extends PhoneTest {

    @Test
    public void bootSetsAWeeklyAlarmPerScheduleAndDayAndTheAlarmRunsThatSchedule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app was started first: the TWRP layout, the recovery log, its busybox.
        MainScreen.start();
        // Three schedules, the first on Thursday and the third on Tuesday (id + day would be one code).
        int id = 0;
        for (String[] schedule : new String[][]{{"weekly", "Mon,Thu"}, {"weekend", "Tue,Sat"}, {"tuesday", "Tue"}}) {
            ContentValues row = new ContentValues();
            row.put("name", schedule[0]);
            row.put("days", schedule[1]);
            row.put("options", "s,b");
            row.put("time", "21:30");
            long stored = new ScheduleStore().new ScheduleDbHelper(app).getWritableDatabase().insert("livebackupschedule", null, row);
            // Keeps only the first row's id, so each alarm's backupID minus it gives 0, 1 or 2 for
            // the schedules in insert order.
            id = id == 0 ? (int) stored : id;
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so idling it is what runs the
        // receiver before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> alarms = new ArrayList<>();
        PendingIntent weekly = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            // 0 is the default when backupID is missing; subtracting id turns the row id into the
            // schedule's index.
            int schedule = shadowOf(alarm.operation).getSavedIntent().getIntExtra("backupID", 0) - id;
            // Each alarm becomes text such as "0 5 21:30" (schedule index, Calendar weekday,
            // time): schedule 0's Mon,Thu gives "0 2" and "0 5".
            alarms.add(schedule + " " + at.get(Calendar.DAY_OF_WEEK) + String.format(" %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            // Keeps an operation of schedule 0; of its two alarms the last one read wins, and
            // either runs that schedule.
            weekly = schedule == 0 ? alarm.operation : weekly;
        }
        // Sorting makes the comparison independent of the order the shadow returns the alarms in.
        Collections.sort(alarms);
        // Each schedule (0 the first) and day (Sun 1 ... Sat 7) keeps its own weekly alarm.
        assertEquals(Arrays.asList("0 2 21:30", "0 5 21:30", "1 3 21:30", "1 7 21:30", "2 3 21:30"), alarms);

        // Sending the PendingIntent delivers what the alarm would; idling lets its receiver start
        // the backup service, whose intent is then run to completion.
        weekly.send();
        shadowOf(Looper.getMainLooper()).idle();
        BackupServiceTest.start(shadowOf(app).getNextStartedService());
        BackupServiceTest.turnUntil(() -> BackupServiceTest.text(8344).equals("Backup complete"));
        // Options "s,b" back up system and boot into a folder named after the schedule, under this
        // device's serial in the TWRP backup tree.
        File dir = new File("/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/weekly");
        assertArrayEquals(Files.readAllBytes(Paths.get("/dev/block/by-name/boot")), Files.readAllBytes(new File(dir, "boot.emmc.win").toPath()));
        // No "z" in the options: a plain tar ("ustar" at 257), not gzip.
        byte[] archive = Files.readAllBytes(new File(dir, "system.tmpfs.win").toPath());
        assertEquals("ustar", new String(archive, 257, 5, "US-ASCII"));
    }

    @Test
    public void aTimeAlreadyPastThisWeekIsFirstSetForNextWeek() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        ContentValues row = new ContentValues();
        row.put("name", "midnight");
        // Today's short English weekday name, the form the days column uses, e.g. "Thu".
        row.put("days", today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
        row.put("options", "s");
        row.put("time", "00:00");
        new ScheduleStore().new ScheduleDbHelper(app).getWritableDatabase().insert("livebackupschedule", null, row);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With one schedule on one day, the next scheduled alarm is its only alarm.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm keeps today's weekday and 00:00; the check below shows it is a week ahead.
        assertEquals(today.get(Calendar.DAY_OF_WEEK) + " 00:00", at.get(Calendar.DAY_OF_WEEK) + String.format(" %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // Today's midnight has passed: the first backup is next week's, not one at boot.
        assertTrue(alarm.triggerAtTime > today.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 6);
    }
}
