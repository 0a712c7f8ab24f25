package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play store's in-app billing service (the store is not on this phone). It
 * answers unpaid: it has no checkout, so a buy request ends unpaid (response 1, user canceled) and
 * no item is owned. Only a test's own call to own() makes an item owned; an owned item answers a
 * buy request with 7 (already owned) and is listed among the purchases.
 */
public class StoreBillingService extends IInAppBillingService.Stub {
    private final ArrayList<String> owned = new ArrayList<>();

    public void own(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // Never a BUY_INTENT; the real store sends one with response 0.
        answer.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return answer;
    }
}
