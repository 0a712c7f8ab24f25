/*
 * Keeps the purchase screen's billingService field in step with the binding: it is set to the
 * store's billing interface on connect and set back to null on disconnect.
 */
package com.evnonor.soft.twrpmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * The old purchase grid's connection to the store's billing service.
 */
public class BillingServiceConnection implements ServiceConnection {

	private final PurchaseActivity activity;

	public BillingServiceConnection(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.billingService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// A null field marks the service as unbound until the next connect.
		activity.billingService = null;
	}
}
