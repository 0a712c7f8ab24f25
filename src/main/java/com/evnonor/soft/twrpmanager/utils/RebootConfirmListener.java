package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.view.View;

/**
 * Click listener with the same reboot behaviour as RebootActivityListener; the install recovery
 * screen offers it once a flash succeeded.
 */
public final class RebootConfirmListener implements View.OnClickListener {
    final Context context;

    public RebootConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            RecoveryUtils.rebootRecovery(context);
        } catch (Exception e) {
            // A failed reboot is only printed to stderr; the screen stays as it was.
            e.printStackTrace();
        }
    }
}
