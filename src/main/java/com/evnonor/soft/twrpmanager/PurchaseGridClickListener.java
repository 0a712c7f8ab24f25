package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * Cells of the old purchase grid, by position: remove ads, live backup, all features. The item
 * asked for is kept in defaultValue until the store answers.
 */
public class PurchaseGridClickListener implements AdapterView.OnItemClickListener {

	static final String SKU_NOADS = "premium_001";
	static final String SKU_ADDFEATURE = "premium_002";
	static final String SKU_ALLPACK = "premium_003";
	private static final String[] SKUS = {SKU_NOADS, SKU_ADDFEATURE, SKU_ALLPACK};

	private final PurchaseActivity activity;

	public PurchaseGridClickListener(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before the flow starts, because a refusal reaches the listener at once and carries
		// no purchase.
		activity.defaultValue = SKUS[position];
		// Request codes are 10001 plus the position, e.g. 10003 for all features. SKUS has three
		// entries, so the grid must have exactly three cells.
		activity.billingHelper.launchPurchaseFlow(activity, SKUS[position], 10001 + position, activity.purchaseListener, "");
	}
}
