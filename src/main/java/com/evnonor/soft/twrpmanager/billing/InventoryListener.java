package com.evnonor.soft.twrpmanager.billing;

/**
 * BillingHelper's inventory listener under the name the old purchase screen uses.
 */
public interface InventoryListener extends BillingHelper.InventoryListener {
}
