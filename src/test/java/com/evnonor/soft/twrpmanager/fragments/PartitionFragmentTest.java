/*
 * Robolectric tests that drive the partition backup flow across three screens: the main screen's
 * partition list, SelectedPartition opened from a card, and PartitionBackupProgress started by its
 * Backup button with a dd command line and a target path as intent extras. Each activity is built
 * by hand from the intent the previous one started, so results are fed back by hand with
 * receiveResult. Waits sleep 100 ms and idle the main looper, up to about ten seconds, until the
 * list, the copy or the Cancel button is ready. The second test drives PartitionBackupProgress on
 * its own while the shared root shell is still busy.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.SelectedPartition;
import com.evnonor.soft.twrpmanager.utils.PartitionBackupProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evnonor.soft.twrpmanager.MainScreen.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Partitions screen, from the main screen's floating menu, lists the phone's labelled by-name partitions with their sizes, and a
 * card's Backup copies that partition into an image, asking first when an image is there already.
 */
public class PartitionFragmentTest extends PhoneTest {

    /**
     * The German qualifier makes the sizes use a decimal comma, for example 0,2 MB rather than 0.2
     * MB.
     */
    @Test
    @Config(qualifiers = "de")
    public void listsLabelledPartitionsAndBacksOneUpIntoAnImageOfTheSameBytes() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.press(main, R.id.partitionFrag);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.partitionList);
        // Polls up to 100 times at 100 ms, which is about 10 s, until the adapter is set; each
        // round idles the main looper so that posted results are delivered.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView creates child views only during layout, so getChildCount would be 0
        // without this; the 4000 px height leaves room for all seven cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);

        // misc has no label, so it is left out; the sizes are the image files' sizes, written in
        // the phone's language (German here).
        Map<String, String> cards = new LinkedHashMap<>();
        // Stays null if no card's partName is boot, and then the click at 296 fails with a
        // NullPointerException.
        View bootCard = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.put(text(card, R.id.partTitle), text(card, R.id.partSize));
            // Matches on the raw partition name, while the title shown for the same card is Boot
            // (Kernel).
            bootCard = text(card, R.id.partName).equals("boot") ? card : bootCard;
        }
        // The LinkedHashMap keeps the cards in adapter order, so this string checks the order as
        // well as the titles and sizes.
        assertEquals("{Secondary Bootloader AP=0,1 MB, Boot (Kernel)=0,2 MB, Cache=0,1 MB, Modem (Firmware)=0,1 MB,"
                + " Persist=0,1 MB, Recovery=0,2 MB, System=1 MB}", cards.toString());

        bootCard.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The SelectedPartition intent is read from the application's shadow, not from the main
        // activity's shadow.
        Intent opened = app.getNextStartedActivity();
        SelectedPartition partition = Robolectric.buildActivity(SelectedPartition.class, opened).setup().get();
        partition.findViewById(R.id.btnBackup).performClick();
        Intent backup = app.getNextStartedActivity();
        File image = new File(backup.getStringExtra("backupFile"));
        // The boot link must resolve to mmcblk0p1, and dd must write to exactly the path given in
        // backupFile.
        assertEquals("dd if=/dev/block/mmcblk0p1 of=" + image, backup.getStringExtra("argument"));

        Activity progress = Robolectric.buildActivity(PartitionBackupProgress.class, backup).setup().get();
        byte[] bytes = Files.readAllBytes(new File("/dev/block/by-name/boot").toPath());
        // Waits for both the finish and the full length, so that the byte comparison below runs on
        // a complete image.
        for (int i = 0; i < 100 && !(progress.isFinishing() && image.length() == bytes.length); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());

        // A cancelled copy reports no backup.
        shadowOf(partition).receiveResult(backup, Activity.RESULT_CANCELED, new Intent());
        // RESULT_CANCELED leaves SelectedPartition open.
        assertFalse(partition.isFinishing());
        // The progress activity was built on its own, so its OK result is handed to
        // SelectedPartition here by hand.
        shadowOf(partition).receiveResult(backup, Activity.RESULT_OK, new Intent());
        NotificationManager notifications = (NotificationManager) partition.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first active notification and expects it to be the backup one.
        assertEquals("Backup complete", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        assertTrue(partition.isFinishing());

        // A second backup of the same partition asks before it overwrites the image.
        partition = Robolectric.buildActivity(SelectedPartition.class, opened).setup().get();
        partition.findViewById(R.id.btnBackup).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Overwrite?"));
        // While the Overwrite? dialog is showing, no progress activity has been started.
        assertNull(app.getNextStartedActivity());

        // With the backup folder gone since the list was read, the screen backs up without asking.
        new ProcessBuilder("rm", "-rf", image.getParent()).start().waitFor();
        partition = Robolectric.buildActivity(SelectedPartition.class, opened).setup().get();
        partition.findViewById(R.id.btnBackup).performClick();
        // Only the started class is checked: with the folder removed, the Backup click goes
        // straight to PartitionBackupProgress.
        assertEquals(PartitionBackupProgress.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partitionBackupEndsWhenTheCopyDoesAndCancelStopsItAtOnce() throws Exception {
        // The root shell is still busy with another command when the copy is started.
        new Thread(() -> RootShell.getSession().execute("sleep 2")).start();
        // The 200 ms pause lets sleep 2 take the shared root session before the copy asks for it.
        Thread.sleep(200);
        File image = new File("/sdcard/boot.img");
        // These extras are built by hand in the same form SelectedPartition produces; backupSize
        // is in MB, and 0.2 matches the boot card's size.
        Intent backup = new Intent(RuntimeEnvironment.getApplication(), PartitionBackupProgress.class).putExtra("partName", "boot")
                .putExtra("argument", "dd if=/dev/block/mmcblk0p1 of=" + image).putExtra("backupFile", image.getPath()).putExtra("backupSize", 0.2);
        Activity progress = Robolectric.buildActivity(PartitionBackupProgress.class, backup).setup().get();
        // The first copy has to wait out the roughly 2 s sleep, well inside the 10 s poll.
        for (int i = 0; i < 100 && !progress.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertArrayEquals(Files.readAllBytes(new File("/dev/block/by-name/boot").toPath()), Files.readAllBytes(image.toPath()));

        // A big partition, which takes a while to copy.
        backup.putExtra("argument", "dd if=/dev/zero of=" + image + " bs=1 count=50000000").putExtra("backupSize", 48.0);
        // 50,000,000 one-byte writes is 50,000,000 / 1,048,576, about 47.7 MB, which is why
        // backupSize is 48.0.
        progress = Robolectric.buildActivity(PartitionBackupProgress.class, backup).setup().get();
        View cancel = progress.findViewById(R.id.btnCancel);
        // Cancel is pressed only once it becomes enabled.
        for (int i = 0; i < 100 && !cancel.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long start = System.currentTimeMillis();
        cancel.performClick();
        // Cancel must return within 10 s, so it cannot simply wait for the whole 50 MB copy.
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        // The partly written image is removed when the copy is cancelled.
        assertFalse(image.exists());
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
