/*
 * Holds one billing session: startSetup binds and stores the service, launchPurchaseFlow needs
 * that service and records one pending request code and listener, and handleActivityResult
 * consumes that pair when its result arrives. A new launch overwrites the pair, so only one
 * purchase is pending at a time. Every outcome reaches the listener as a BillingResult, with a
 * BillingPurchase only on a verified success.
 */
package com.evnonor.soft.twrpmanager.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The app's side of in-app billing: binds the store's billing service, asks it for an item and
 * reads the store's answer. A bought item is accepted only when its purchase data carries a valid
 * signature from the app's public key.
 */
public class BillingHelper {
    public interface BillingSetupListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    /** Listener of an inventory query; nothing queries the inventory, so it is asked nothing. */
    public interface InventoryListener {
    }

    /**
     * 3 is the store's own Billing Unavailable code; the negative codes are this helper's, kept
     * outside the store's 0 to 8 range so getResponseDescription can tell them apart.
     */
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR_REMOTE = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION = -1003;

    private final Context context;
    private final String publicKey;
    private ServiceConnection connection;
    private IInAppBillingService service;
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        // The application context is kept, so the same context binds and later unbinds the service
        // whichever screen built the helper.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public static String getResponseDescription(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item Unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item Not Owned";
            case ERROR_REMOTE: return "Remote Exception";
            case ERROR_BAD_RESPONSE: return "Bad Response";
            case ERROR_VERIFICATION: return "Signature Verification Failed";
            default: return "Unknown Response " + code;
        }
    }

    /** Binds the store's billing service; the listener hears whether billing can be used. */
    public void startSetup(final BillingSetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // A null service interface is reported as Billing Unavailable rather than success.
                listener.onIabSetupFinished(service == null
                        ? new BillingResult(BILLING_UNAVAILABLE, "No billing service on this device.")
                        : new BillingResult(0, null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Without a binding there is nothing to unbind, so connection is cleared for dispose;
            // the listener is told at once, inside this call.
            connection = null;
            listener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "No billing service on this device."));
        }
    }

    /**
     * Asks the store for the item. The store's refusal (already owned, unpaid, ...) reaches the
     * listener at once; otherwise its payment screen starts and handleActivityResult takes its
     * answer under requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        if (service == null) {
            listener.onIabPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing is not set up."), null);
            return;
        }
        try {
            // 3 is the billing API version asked for and "inapp" the item type; extraData is
            // passed through to the store.
            Bundle answer = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", extraData);
            int response = answer.getInt("RESPONSE_CODE");
            // A nonzero code, e.g. 7 for an item already owned, goes to the listener with that
            // code and no purchase.
            if (response != 0) {
                listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            // The pair is stored only once a payment screen is about to start;
            // handleActivityResult matches on it.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(ERROR_REMOTE, e.toString()), null);
        }
    }

    /** True when the result is the answer of the purchase started under requestCode. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with nothing pending, are left to the caller.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Clearing before the callback means a repeated delivery of the same result returns false.
        purchaseListener = null;
        // A cancelled screen becomes 1 (User Canceled); OK without data becomes -1002; OK with
        // data but no RESPONSE_CODE extra counts as 0.
        int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        if (response != 0) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Purchase not completed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // verify returns false on any exception, so missing data or signature extras end here as a
        // verification failure.
        if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new BillingResult(ERROR_VERIFICATION, "Purchase not accepted"), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new BillingResult(0, null), new BillingPurchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, e.getMessage()), null);
        }
        return true;
    }

    private boolean verify(String purchaseData, String signature) {
        try {
            Signature rsa = Signature.getInstance("SHA1withRSA");
            // The public key is Base64 of an X.509-encoded RSA key; the signature is Base64 too
            // and is checked over the UTF-8 bytes of the purchase data.
            rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            rsa.update(purchaseData.getBytes("UTF-8"));
            return rsa.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void dispose() {
        // A second call unbinds nothing, since connection is already null; a result arriving
        // afterwards finds no listener and returns false.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }
}
