package com.evnonor.soft.twrpmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * RestorePurchasedActivity's connection to the store's billing service: once connected, the
 * purchases are restored unless the screen is already ending.
 */
final class RestoreServiceConnection implements ServiceConnection {
    private final RestorePurchasedActivity activity;

    RestoreServiceConnection(RestorePurchasedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.billingService = IInAppBillingService.Stub.asInterface(service);
        // The store may connect after setup has already ended the screen. The service is still
        // recorded, but the restore is skipped.
        if (!activity.isFinishing()) {
            activity.restorePurchases();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // billingService stays null until the store connects again.
        activity.billingService = null;
    }
}
