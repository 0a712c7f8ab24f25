/*
 * Drives the install recovery screen for two boards. Alpha has its image flashed onto the recovery
 * partition, and zulu is marked unsupported with its install row disabled. A second test points
 * the screen at an unreachable address. Before and after each test, the partition's bytes are
 * saved and written back, and the downloaded image and its folder are removed, so every test
 * starts from the same partition contents.
 */
package com.evnonor.soft.twrpmanager;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old install recovery screen looks the phone's board up on the old server's stand-in
 * (stubs/server), downloads its newest recovery, checks the md5 and flashes it with the server's
 * install command; a board the server lacks is not supported.
 */
public class InstallRecoveryTest extends PhoneTest {
    private static final Path PARTITION = Paths.get("/dev/block/by-name/recovery");
    /**
     * Partition contents as read before the current test; restored afterwards.
     */
    private byte[] stock;

    @Before
    public void keepTheStockRecovery() throws Exception {
        stock = Files.readAllBytes(PARTITION);
    }

    @After
    public void stockRecovery() throws Exception {
        Files.write(PARTITION, stock);
        // The image goes before its folder, since File.delete removes only an empty directory.
        new File("/sdcard/TWRP/recovery.img").delete();
        new File("/sdcard/TWRP").delete();
    }

    @Test
    public void flashesTheBoardsNewestRecoveryAndRefusesABoardTheServerLacks() throws Exception {
        ShadowBuild.setDevice("alpha");
        InstallRecovery screen = Robolectric.buildActivity(InstallRecovery.class).setup().get();
        assertEquals("alpha", screen.findPreference("device_name").getSummary());
        // List position 1 is the row whose click raises the flash warning.
        screen.getListView().performItemClick(null, 1, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning must end by naming the partition path on a line of its own.
        assertTrue(shadowOf(warning).getMessage().toString().endsWith("\n/dev/block/by-name/recovery\n"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the queued work finish so the partition has been written before it is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The partition must now match the alpha image byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/recoveries/alpha/twrp-alpha-3.1.0-0.img")),
                Files.readAllBytes(PARTITION));

        ShadowBuild.setDevice("zulu");
        // A new screen is built because the board is looked up as the screen starts.
        screen = Robolectric.buildActivity(InstallRecovery.class).setup().get();
        assertEquals("zulu--NOT SUPPORTED", screen.findPreference("device_name").getSummary());
        assertFalse(screen.findPreference("install_recovery").isEnabled());
    }

    @Test
    public void anUnreachableServerClosesTheScreenWithAMessage() {
        String server = InstallRecovery.baseUrl;
        // baseUrl is static, so the finally block puts the old value back; otherwise later tests
        // would also hit the unreachable address.
        InstallRecovery.baseUrl = "https://offline.example/json3&action=recovery&ro_board=";
        try {
            assertTrue(Robolectric.buildActivity(InstallRecovery.class).setup().get().isFinishing());
            assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            InstallRecovery.baseUrl = server;
        }
    }
}
