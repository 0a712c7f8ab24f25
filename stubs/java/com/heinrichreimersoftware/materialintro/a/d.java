package com.heinrichreimersoftware.materialintro.a;

import android.support.v4.app.Fragment;

/**
 * Stand-in for material-intro's slide fragment, minified as materialintro.a.d (the library is not
 * served here). Written from the app's slides (RootRequestFragment, StoragePermissionFragment):
 * a() says whether the user may go on from this slide, c() tells the intro that it changed, d()
 * goes on to the next slide as far as a() allows.
 */
public class d extends Fragment {

    public boolean a() {
        return true;
    }

    public void c() {
        if (getActivity() instanceof b) {
            ((b) getActivity()).refresh();
        }
    }

    public void d() {
        if (getActivity() instanceof b) {
            ((b) getActivity()).goOn();
        }
    }
}
