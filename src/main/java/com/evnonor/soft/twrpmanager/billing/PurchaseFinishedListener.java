package com.evnonor.soft.twrpmanager.billing;

/**
 * BillingHelper's purchase listener under the name the old purchase screen uses.
 */
public interface PurchaseFinishedListener extends BillingHelper.PurchaseFinishedListener {
}
