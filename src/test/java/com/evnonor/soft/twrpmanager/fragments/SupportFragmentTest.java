package com.evnonor.soft.twrpmanager.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;

import static com.evnonor.soft.twrpmanager.fragments.FragmentHost.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: Support asks its WebView for the support page and hides the progress bar once it loaded.
 */
public class SupportFragmentTest extends PhoneTest {

    @Test
    public void loadsTheSupportPageAndHidesTheProgressWhenDone() {
        FragmentActivity screen = host(new SupportFragment());
        WebView page = (WebView) screen.findViewById(R.id.webView1);
        View progress = screen.findViewById(R.id.pB1);
        assertEquals("https://vendor.example/support", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
