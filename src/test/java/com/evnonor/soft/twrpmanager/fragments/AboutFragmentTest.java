package com.evnonor.soft.twrpmanager.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.PhoneTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.evnonor.soft.twrpmanager.fragments.FragmentHost.host;
import static com.evnonor.soft.twrpmanager.fragments.FragmentHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: About shows the app's version and the installed recovery's version read from the recovery
 * log, "Not detected" without a log, and its rows open their links.
 */
public class AboutFragmentTest extends PhoneTest {

    @Test
    public void showsTheRecoveryVersionFromTheLogAndOpensItsLinks() throws Exception {
        FragmentActivity screen = host(new AboutFragment());
        assertTrue(texts(screen.findViewById(android.R.id.content))
                .startsWith("App version\n1.0\nInstalled recovery\nNot detected\nOur website\n"));

        // The startup copies the recovery's log into the app's files.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "last_log");
        Files.copy(new File("/cache/recovery/last_log").toPath(), log.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AboutFragment about = new AboutFragment();
        screen = host(about);
        ListView rows = (ListView) about.getView();
        assertTrue(texts(rows).contains("Installed recovery\nTWRP 3.0.2-0\n"));

        rows.performItemClick(null, 2, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://appmaker.example", link.getDataString());
    }
}
