package com.evnonor.soft.twrpmanager;

import android.util.Log;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.billing.BillingHelper;
import com.evnonor.soft.twrpmanager.billing.BillingResult;

/**
 * Setup of the old purchase grid's billing helper: a failure is shown, since nothing can be bought.
 */
public class BillingInitListener implements BillingHelper.BillingSetupListener {

	private final PurchaseActivity activity;

	public BillingInitListener(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabSetupFinished(BillingResult result) {
		// A failure is shown for a long time with the helper's message, while a success is only
		// logged. The application context keeps the toast independent of the activity.
		if (!result.isSuccess())
			Toast.makeText(activity.getApplication(), "In-App Billing setup failed: " + result.getMessage(), Toast.LENGTH_LONG).show();
		else
			Log.d("purchasing", "In-App billing setup success");
	}
}
