package com.evnonor.soft.twrpmanager.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the store sold, read from its purchase data (JSON).
 */
public class BillingPurchase {
    private final String sku;

    public BillingPurchase(String purchaseData) throws JSONException {
        // Only productId is read. A missing key throws JSONException, which handleActivityResult
        // reports as a bad response.
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
