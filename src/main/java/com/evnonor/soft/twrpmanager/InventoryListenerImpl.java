package com.evnonor.soft.twrpmanager;

import com.evnonor.soft.twrpmanager.billing.InventoryListener;

/**
 * The old purchase grid's inventory listener; the grid queries no inventory, so it hears nothing.
 */
public class InventoryListenerImpl implements InventoryListener {

	/**
	 * The activity is not kept, so this listener holds no state.
	 */
	public InventoryListenerImpl(PurchaseActivity activity) {
	}
}
