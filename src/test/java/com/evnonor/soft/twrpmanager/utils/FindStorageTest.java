/*
 * Runs FindStorage as an activity against real block images and loop mounts built with a shell,
 * then reads the TWRP shared preferences it writes. One test mounts a writable and a read-only
 * ext4 volume and expects only the writable one, keyed by its mount folder name. The other seeds a
 * preferences file from an earlier run, mounts nothing, and expects the file emptied. An @After
 * hook unmounts whatever the first test mounted.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.SharedPreferences;

import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The phone's volumes that vold mounted writable land in the TWRP preferences.
 */
public class FindStorageTest extends PhoneTest {

    @Test
    public void findStorageStoresTheWritableVoldVolumesOnly() throws Exception {
        // An SD card (writable) and a USB stick mounted read-only, both ext4 volumes from vold.
        sh("mkdir -p /dev/block/vold /data/media_rw/sdcard1 /data/media_rw/usbotg"
                + " && for v in 179:33 8:1; do head -c 2097152 /dev/zero > /dev/block/vold/$v && mkfs.ext4 -q /dev/block/vold/$v; done"
                + " && mount -o loop /dev/block/vold/179:33 /data/media_rw/sdcard1"
                + " && mount -o loop,ro /dev/block/vold/8:1 /data/media_rw/usbotg");
        // The preferences are read right after setup(), so the scan is expected to have finished
        // within the lifecycle calls that setup() drives.
        Robolectric.buildActivity(FindStorage.class).setup();
        SharedPreferences twrp = RuntimeEnvironment.getApplication().getSharedPreferences("TWRP", 0);
        assertEquals(Collections.singletonMap("sdcard1", "/data/media_rw/sdcard1"), twrp.getAll());
    }

    @Test
    public void findStorageForgetsTheVolumesAnEarlierRunFound() throws Exception {
        // Written in the shared_prefs XML layout that SharedPreferences reads, so the entry
        // appears as if an earlier run had stored it.
        File earlier = new File("/data/data/com.evnonor.soft.twrpmanager/shared_prefs/TWRP.xml");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "<map><string name=\"sdcard1\">/storage/sdcard1</string></map>".getBytes());
        Robolectric.buildActivity(FindStorage.class).setup();
        assertEquals(Collections.emptyMap(), RuntimeEnvironment.getApplication().getSharedPreferences("TWRP", 0).getAll());
    }

    @After
    public void unmount() throws Exception {
        // The trailing "; true" makes the command exit 0 even when nothing is mounted, as after
        // the second test, so the exit check in sh does not fail the cleanup.
        sh("umount /data/media_rw/sdcard1 /data/media_rw/usbotg ; true");
    }

    private static void sh(String command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command).inheritIO().start();
        // A nonzero exit from any step joined by && fails the test here, before FindStorage runs
        // on a half-built setup.
        assertEquals(0, process.waitFor());
    }
}
