package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.Webview;
import com.evnonor.soft.twrpmanager.utils.RecoveryDialog;
import com.evnonor.soft.twrpmanager.utils.VersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install recovery, from the main screen's floating menu, against the download server's stand-in
 * (stubs/server): device, version, the download the WebView hands back, md5, flash to the phone's
 * recovery partition found at startup, reboot offered; and where it stops (bad md5, a version the
 * server no longer has), saying so.
 */
public class InstallRecoveryFragmentTest extends PhoneTest {
    private static final File PARTITION = new File("/dev/block/by-name/recovery");
    private static final File REBOOTS = new File("/data/reboot.log");
    private byte[] stock;
    private MainActivity host;
    private InstallRecoveryFragment fragment;

    @Before
    public void open() throws Exception {
        // The stock partition bytes are read before each test and written back after it, so one
        // test's flash never becomes the next test's starting image.
        stock = Files.readAllBytes(PARTITION.toPath());
        // Cleared so the reboot check sees only this test's lines.
        REBOOTS.delete();
        host = MainScreen.start();
    }

    @After
    public void stockRecovery() throws Exception {
        Files.write(PARTITION.toPath(), stock);
    }

    @Test
    public void flashesTheChosenVersionAndOffersAReboot() throws Exception {
        ListView rows = show();
        flash(rows, "Alpha Phone", "alpha/twrp-alpha-3.1.0-0.img");
        // YES takes the reboot offered after the flash. The reboot log must then hold exactly one
        // line, "recovery".
        MainScreen.pressInDialog("YES");
        assertEquals(Collections.singletonList("recovery"), Files.readAllLines(REBOOTS.toPath()));
        // Again in the same run, for a device whose server command names another partition
        // (stubs/server/recoveries/bravo): the image goes to the recovery partition found at startup.
        flash(rows, "Bravo Tab", "bravo/twrp-bravo-3.1.0-0.img");
    }

    @Test
    public void stopsAtABadMd5() throws Exception {
        // Saves a device and version as the screen's last choice, so Install (row 2) can be
        // pressed without the device and version dialogs.
        remember("Bravo Tab", "bravo", "twrp-bravo-3.0.2-0.img");
        show().performItemClick(null, 2, 0);
        download();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress at 100 means the download has ended. The idle that follows lets the md5 result
        // reach the main thread.
        await(() -> progress.getProgress() == 100);
        idle();
        // If the latest dialog is still the progress dialog, no flash confirmation was opened.
        assertEquals("no flash is offered", progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
        assertEquals("MD5 Check failed.  Please try to download again", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(stock, Files.readAllBytes(PARTITION.toPath()));
    }

    @Test
    public void saysSoWhenTheDownloadFails() throws Exception {
        // A version the download fails on, so the test reaches the failure toast.
        remember("Alpha Phone", "alpha", "twrp-alpha-2.8.7-0.img");
        show().performItemClick(null, 2, 0);
        download();
        await(() -> "Could not download the recovery, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Device, version, Install: the download verified, the flash confirmed, the image on the recovery partition. */
    private void flash(ListView rows, String device, String image) throws Exception {
        // Rows are 0 device, 1 version, 2 install.
        rows.performItemClick(null, 0, 0);
        answer(RecoveryDialog.class, device);
        // The version row turns on only after the device's versions have loaded in the background.
        await(() -> fragment.versionPref.isEnabled());
        rows.performItemClick(null, 1, 0);
        // The version list shows bare file names, so the device folder is cut off:
        // "alpha/twrp-alpha-3.1.0-0.img" gives "twrp-alpha-3.1.0-0.img".
        answer(VersionDialog.class, image.substring(image.indexOf('/') + 1));
        rows.performItemClick(null, 2, 0);
        download();
        await(() -> shows(host.getString(R.string.flashmessage)));
        MainScreen.pressInDialog("YES");
        await(() -> shows("Success!"));
        // The whole partition must equal the server's image byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/recoveries/" + image)), Files.readAllBytes(PARTITION.toPath()));
    }

    private ListView show() {
        MainScreen.press(host, R.id.installrecfrag);
        fragment = (InstallRecoveryFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (ListView) fragment.getView();
    }

    /** The last choice the screen keeps (RecoveryDialog keeps the device, the screen the version). */
    private void remember(String device, String codename, String filename) {
        host.getSharedPreferences("install", Context.MODE_PRIVATE).edit().putString("device", device)
                .putString("codename", codename).putString("filename", filename).commit();
    }

    /** Runs the list screen the fragment asked for: taps the row showing the word, hands the answer back. */
    private void answer(Class<? extends ListActivity> type, String word) throws Exception {
        // Waits because the list screen may be requested from background work. await returns the
        // request once it is not null.
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(host).getNextStartedActivityForResult());
        ListActivity screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        ListView list = screen.getListView();
        await(() -> list.getAdapter() != null);
        int at = 0;
        while (!list.getAdapter().getItem(at).equals(word)) {
            at++;
        }
        list.performItemClick(null, at, at);
        // Delivers the list screen's result code and intent as the host's activity result.
        shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The WebView's part: the page it loads is a download, whose link goes to the screen's DownloadListener. */
    private void download() throws Exception {
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(host).getNextStartedActivityForResult());
        Activity page = Robolectric.buildActivity(Webview.class, asked.intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView1);
        // Stands in for the page: the last loaded URL goes to the listener with an empty user
        // agent, "attachment", a binary mime type and length 0.
        shadowOf(web).getDownloadListener().onDownloadStart(shadowOf(web).getLastLoadedUrl(), "", "attachment", "application/octet-stream", 0);
        shadowOf(host).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    private static boolean shows(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only a dialog that is still showing and contains the word somewhere in its view
        // tree.
        return dialog != null && dialog.isShowing() && MainScreen.find(dialog.getWindow().getDecorView(), word) != null;
    }

    /** Runs the main looper until the background work gives an answer (true or not null). */
    private static <T> T await(Callable<T> answer) throws Exception {
        // 300 rounds with a 50 ms sleep each give at least 15 s before giving up.
        for (int i = 0; i < 300; i++) {
            idle();
            T value = answer.call();
            // Anything but null or Boolean.FALSE counts as an answer, so the same loop serves
            // boolean conditions and lookups that return an object.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer in 15 s");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
