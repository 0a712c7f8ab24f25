package com.evnonor.soft.twrpmanager.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.evnonor.soft.twrpmanager.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: About, the main screen's first start screen, shows the app's version and the installed
 * recovery's version read from the recovery log the startup copies, "Not detected" without a log
 * (offline, the startup checks nothing), and its rows open their links.
 */
public class AboutFragmentTest extends PhoneTest {

    @Test
    public void showsTheRecoveryVersionFromTheLogAndOpensItsLinks() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity screen = MainScreen.start();
        assertTrue(texts(screen.findViewById(R.id.content_frame))
                .startsWith("App version\n1.0\nInstalled recovery\nNot detected\nOur website\n"));

        shadowOf(network).setActiveNetworkInfo(online);
        screen = MainScreen.start();
        ListView rows = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(texts(rows).contains("Installed recovery\nTWRP 3.0.2-0\n"));

        rows.performItemClick(null, 2, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://appmaker.example", link.getDataString());
    }
}
