package com.heinrichreimersoftware.materialintro.app;

import android.support.v4.app.Fragment;

/**
 * Stand-in for material-intro's slide fragment (the library is not served here). Written from the
 * app's slides (RootRequestFragment, StoragePermissionFragment): canGoForward() says whether the
 * user may go on from this slide, updateNavigation() tells the intro that it changed, nextSlide()
 * goes on to the next slide as far as canGoForward() allows.
 */
public class SlideFragment extends Fragment {

    public boolean canGoForward() {
        return true;
    }

    public void updateNavigation() {
        if (getActivity() instanceof IntroActivity) {
            ((IntroActivity) getActivity()).refresh();
        }
    }

    public void nextSlide() {
        if (getActivity() instanceof IntroActivity) {
            ((IntroActivity) getActivity()).goOn();
        }
    }
}
