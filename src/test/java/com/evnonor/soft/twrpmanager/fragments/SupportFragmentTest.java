/*
 * Opens Support from the main activity's toolbar and checks which URL its WebView last loaded. It
 * then drives the WebView's chrome client by hand to show that the progress bar stays visible
 * mid-load and goes away at completion.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.view.View;
import android.webkit.WebView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support, from the main screen's toolbar, asks its WebView for the support page and hides the progress bar once it loaded.
 */
public class SupportFragmentTest extends PhoneTest {

    @Test
    public void loadsTheSupportPageAndHidesTheProgressWhenDone() throws Exception {
        MainActivity screen = MainScreen.start();
        MainScreen.press(screen, R.id.action_support);
        WebView page = (WebView) screen.findViewById(R.id.webView1);
        View progress = screen.findViewById(R.id.pB1);
        assertEquals("https://vendor.example/support", shadowOf(page).getLastLoadedUrl());

        // Progress goes straight to the registered WebChromeClient, so no page really loads; 40 is
        // a mid-load value, and 100 is the completion value that should hide pB1.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
