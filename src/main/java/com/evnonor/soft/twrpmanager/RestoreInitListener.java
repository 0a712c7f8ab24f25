package com.evnonor.soft.twrpmanager;

import android.util.Log;

import com.evnonor.soft.twrpmanager.billing.BillingHelper;
import com.evnonor.soft.twrpmanager.billing.BillingResult;

/**
 * Setup of RestorePurchasedActivity's billing helper: without billing or a network there is nothing
 * to restore from, and the screen ends.
 */
final class RestoreInitListener implements BillingHelper.BillingSetupListener {
    private final RestorePurchasedActivity activity;

    RestoreInitListener(RestorePurchasedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        Log.d("purchasing", "Restore purchases, billing setup: " + result);
        // Either failure ends the screen. On success nothing happens here; the restore runs once
        // RestoreServiceConnection connects.
        if (!result.isSuccess() || !activity.isNetworkAvailable()) {
            activity.finish();
        }
    }
}
