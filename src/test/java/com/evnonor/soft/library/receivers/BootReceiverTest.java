package com.evnonor.soft.library.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evnonor.soft.library.schedule.ScheduleStore;
import com.evnonor.soft.library.services.BackupServiceTest;
import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduled live backups: alarms set again at boot, and an alarm running its schedule.
 */
public class BootReceiverTest extends PhoneTest {

    @Test
    public void bootSetsAWeeklyAlarmPerDayAndTheAlarmRunsThatSchedule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recovery", "TWRP").commit();
        Files.copy(Paths.get("/cache/recovery/last_log"), new File(app.getFilesDir(), "last_log").toPath());
        ContentValues row = new ContentValues();
        row.put("name", "weekly");
        row.put("days", "Mon,Thu");
        row.put("options", "s,b");
        row.put("time", "21:30");
        int id = (int) new ScheduleStore().new ScheduleDbHelper(app).getWritableDatabase().insert("livebackupschedule", null, row);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        int[] codes = new int[alarms.size()];
        for (int i = 0; i < codes.length; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarms.get(i).triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.get(i).interval);
            assertEquals("21:30", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            codes[i] = shadowOf(alarms.get(i).operation).getRequestCode() * 10 + at.get(Calendar.DAY_OF_WEEK);
        }
        Arrays.sort(codes);
        // Request code id + day (Mon 2, Thu 5), each alarm on its own day.
        assertArrayEquals(new int[]{(id + 2) * 10 + 2, (id + 5) * 10 + 5}, codes);

        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        BackupServiceTest.start(shadowOf(app).getNextStartedService());
        BackupServiceTest.turnUntil(() -> BackupServiceTest.text(8344).equals("Backup complete"));
        File dir = new File("/sdcard/TWRP/BACKUPS/" + Build.SERIAL + "/weekly");
        assertArrayEquals(Files.readAllBytes(Paths.get("/dev/block/by-name/boot")), Files.readAllBytes(new File(dir, "boot.emmc.win").toPath()));
        // No "z" in the options: a plain tar ("ustar" at 257), not gzip.
        byte[] archive = Files.readAllBytes(new File(dir, "system.tmpfs.win").toPath());
        assertEquals("ustar", new String(archive, 257, 5, "US-ASCII"));
    }
}
