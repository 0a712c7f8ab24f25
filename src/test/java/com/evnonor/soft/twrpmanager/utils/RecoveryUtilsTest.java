/*
 * Exercises the script writing and log reading in RecoveryUtils. Each add call appends one line to
 * openrecoveryscript, removal deletes the file, and the recovery version is read from last_log in
 * the app's files folder. setUp removes any script first, so each test starts with no file.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;

import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The recovery script and log rules, on the phone stand-in (stubs/device/phone).
 */
public class RecoveryUtilsTest extends PhoneTest {
    private static final File SCRIPT = new File("/cache/recovery/openrecoveryscript");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RecoveryUtils.removeRecoveryScript();
    }

    @Test
    public void eachCommandAppendsOneWholeLineAndRemovalClearsTheScript() throws Exception {
        // Quotes and spaces in the path are written as given, with no escaping.
        RecoveryUtils.addInstallCommand("/Download/it's a \"rom\".zip");
        RecoveryUtils.addWipeCacheCommand();
        RecoveryUtils.addWipeDalvikCommand();
        RecoveryUtils.addWipeDataCommand();
        // The folder's leading and trailing spaces are trimmed before the partition letters are
        // appended.
        RecoveryUtils.addRestoreCommand(" /TWRP/BACKUPS/serial/my backup ", "SB");
        RecoveryUtils.addScriptCommand("backup SDB backup 1");

        assertEquals(Arrays.asList("install /Download/it's a \"rom\".zip", "wipe cache", "wipe dalvik", "wipe data",
                        "restore /TWRP/BACKUPS/serial/my backup SB", "backup SDB backup 1"),
                Files.readAllLines(SCRIPT.toPath(), StandardCharsets.UTF_8));

        RecoveryUtils.removeRecoveryScript();
        assertFalse(SCRIPT.exists());
    }

    @Test
    public void recoveryVersionIsReadFromTheLogInTheFilesDir() throws Exception {
        File log = new File(context.getFilesDir(), "last_log");
        // With no last_log yet, the answer is the two words "null null".
        assertEquals("null null", RecoveryUtils.detectRecoveryVersion(context));

        write(log, "Starting TWRP 3.0.2-0 on Sat Dec 12 10:00:00 2026\nro.twrp.version=3.0.2-0\n");
        assertEquals("TWRP 3.0.2-0", RecoveryUtils.detectRecoveryVersion(context));

        write(log, "ClockworkMod Recovery v6.0.4.7\n");
        assertEquals("CWM v6.0.4.7", RecoveryUtils.detectRecoveryVersion(context));

        // The version property comes before the Starting line here, and the same TWRP form
        // results, so line order does not change the answer.
        write(log, "ro.twrp.version=2.8.7.0\nStarting TWRP 2.8.7.0\n");
        assertEquals("TWRP 2.8.7.0", RecoveryUtils.detectRecoveryVersion(context));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
