package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.view.View;

/**
 * Click listener with the same reboot behaviour as RebootActivityListener.
 */
public final class RecoveryRebootListener implements View.OnClickListener {
    final Context context;

    public RecoveryRebootListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            RecoveryUtils.rebootRecovery(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
