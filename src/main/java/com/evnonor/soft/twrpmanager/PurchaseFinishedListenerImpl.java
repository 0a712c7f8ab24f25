package com.evnonor.soft.twrpmanager;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.billing.BillingPurchase;
import com.evnonor.soft.twrpmanager.billing.BillingResult;
import com.evnonor.soft.twrpmanager.billing.PurchaseFinishedListener;

/**
 * The store's answer to the old purchase grid: an item bought, or one the account already owns,
 * sets its flags (disableAds, addLiveBackup, allOwned); any other answer is only shown.
 */
public class PurchaseFinishedListenerImpl implements PurchaseFinishedListener {

	private final PurchaseActivity activity;

	public PurchaseFinishedListenerImpl(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
		String sku;
		if (result.isSuccess()) {
			sku = purchase.getSku();
		} else {
			Toast.makeText(activity.getApplication(), result.getMessage(), Toast.LENGTH_LONG).show();
			// An owned item is recognised only by "Already Owned" in the message. It then counts
			// as bought, with the item taken from defaultValue, since no purchase comes with a
			// refusal.
			if (!result.getMessage().contains("Already Owned"))
				return;
			sku = activity.defaultValue;
		}
		// The all-features pack sets both single-item flags as well as allOwned.
		boolean all = sku.equals(PurchaseGridClickListener.SKU_ALLPACK);
		SharedPreferences.Editor editor = activity.prefs.edit();
		if (all || sku.equals(PurchaseGridClickListener.SKU_NOADS))
			editor.putBoolean("disableAds", true);
		if (all || sku.equals(PurchaseGridClickListener.SKU_ADDFEATURE))
			editor.putBoolean("addLiveBackup", true);
		if (all)
			editor.putBoolean("allOwned", true);
		editor.apply();
	}
}
