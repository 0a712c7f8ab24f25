/*
 * Click listener that keeps the Context given at construction and passes it to
 * RecoveryUtils.rebootRecovery on every click.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.view.View;

public final class RebootActivityListener implements View.OnClickListener {
    final Context context;

    public RebootActivityListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Any exception from the call is printed and then ignored, so onClick returns normally.
        try {
            RecoveryUtils.rebootRecovery(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
