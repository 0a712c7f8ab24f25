package com.evnonor.soft.twrpmanager.utils;

import android.support.v4.app.FragmentActivity;

/**
 * Back handler that the main screen hands Back to: it pops the screen's fragment back stack, and
 * ends the screen when there is nothing left to pop, as Back does by default.
 */
public class BackStackPopper implements com.evnonor.soft.twrpmanager.MainActivity.BackHandler {
    private final FragmentActivity activity;

    public BackStackPopper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void handleBack() {
        // popBackStackImmediate pops at once and returns false only when the stack is empty. Only
        // then is the screen finished.
        if (!activity.getSupportFragmentManager().popBackStackImmediate()) {
            activity.finish();
        }
    }
}
