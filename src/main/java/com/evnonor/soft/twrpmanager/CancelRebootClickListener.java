/*
 * Ends the activity it was built with, so tapping Cancel only closes the alert.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.view.View;

/**
 * RebootAlert's Cancel button: closes the alert without rebooting.
 */
public final class CancelRebootClickListener implements View.OnClickListener {
    private final Activity alert;

    public CancelRebootClickListener(Activity alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        alert.finish();
    }
}
