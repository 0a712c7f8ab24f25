package com.evnonor.soft.twrpmanager.fragments;

import android.content.Intent;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;

import java.io.File;

import static com.evnonor.soft.twrpmanager.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, the main screen's first start screen, shows the app's version and the installed
 * recovery's version read from the recovery log the startup copies, "Not detected" without a log
 * (the recovery left none), and its rows open their links.
 */
public class AboutFragmentTest extends PhoneTest {

    @Test
    public void showsTheRecoveryVersionFromTheLogAndOpensItsLinks() throws Exception {
        // The log is moved aside rather than deleted so the second start below can read it again.
        // The finally puts it back even when the start throws, so later tests still find it.
        File log = new File("/cache/recovery/last_log");
        File kept = new File("/cache/recovery/last_log.kept");
        // renameTo reports failure only by returning false. If the move fails, the start sees the
        // log and the "Not detected" check below fails.
        log.renameTo(kept);
        MainActivity screen;
        try {
            screen = MainScreen.start();
        } finally {
            kept.renameTo(log);
        }
        assertTrue(texts(screen.findViewById(R.id.content_frame))
                .startsWith("App version\n1.0\nInstalled recovery\nNot detected\nOur website\n"));

        // This start has the log back in place, so the version shown comes from it.
        screen = MainScreen.start();
        ListView rows = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(texts(rows).contains("Installed recovery\nTWRP 3.0.2-0\n"));

        // Row 2 is "Our website", after App version (0) and Installed recovery (1).
        rows.performItemClick(null, 2, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://appmaker.example", link.getDataString());
    }
}
