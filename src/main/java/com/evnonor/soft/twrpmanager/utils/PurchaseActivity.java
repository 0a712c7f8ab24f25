/*
 * Screen with three buttons. Each button starts the in-app purchase flow for one product through
 * BillingHelper, after onCreate has bound the in-app billing service and started the helper's
 * setup. Results arrive in purchaseListener, which records owned features as boolean flags in the
 * app's package-named private shared preferences. AdPreference reads disableAds and allOwned from
 * that same store. onActivityResult must hand results to the helper first, and onDestroy unbinds
 * the service and disposes the helper.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.billing.BillingHelper;
import com.evnonor.soft.twrpmanager.billing.BillingPurchase;
import com.evnonor.soft.twrpmanager.billing.BillingResult;

public class PurchaseActivity extends Activity {
	
	private static final String TAG_PURCHASE = "purchasing";
	private static final String SKU_NOADS = "premium_001";
	private static final String SKU_ADDFEATURE = "premium_002";
	private static final String SKU_ALLPACK = "premium_003";
	/**
	 * One request code per product, passed along with its purchase flow.
	 */
	private static final int RC_REQUEST = 10001;
	private static final int RC_REQUEST_2 = 10002;
	private static final int RC_REQUEST_3 = 10003;
	private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	IInAppBillingService billingService;
	private SharedPreferences prefs;
	BillingHelper billingHelper;
	/**
	 * Set by each button before it launches a flow, so the already-owned path knows which product
	 * was requested. The initial value matches no product, so a failure before any button press
	 * writes no flag.
	 */
	private String pendingSku="1";
	Activity activity=this;
	Context context;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that the helper reports as handled stop there. All others go to the default
		// handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_layout);
		setTitle("Purchase");
		context=this;

		//bind service
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE creates the service if needed. billingService is filled in later, when
		// serviceConnection reports the connection.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		//Set up shared prefs
		prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

		//Start the in-app purchases setup
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		// The setup outcome is only logged and shown in a toast. The buttons below are wired
		// either way.
		billingHelper.startSetup(new BillingHelper.BillingSetupListener(){
			public void onIabSetupFinished(BillingResult result){
				if (!result.isSuccess()){
					//Failed
		        	Log.d(TAG_PURCHASE, "IAB: " + result);
		        	Toast.makeText(PurchaseActivity.this.getApplication(), "In-App Billing setup failed: " + result.getMessage(), Toast.LENGTH_LONG).show();
		        } else {
		        	Log.d(TAG_PURCHASE, "In-App billing setup success");
		        }
			}
		});

		//Buttons
		Button btnClick = (Button) findViewById(R.id.removeAds);
		btnClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pendingSku = SKU_NOADS;
				billingHelper.launchPurchaseFlow(activity, SKU_NOADS, RC_REQUEST, purchaseListener, "");
			}
		});

		Button btnClick2 = (Button) findViewById(R.id.liveBackup);
		btnClick2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pendingSku = SKU_ADDFEATURE;
				billingHelper.launchPurchaseFlow(activity, SKU_ADDFEATURE, RC_REQUEST_2, purchaseListener, "");
			}
		});

		Button btnClick3 = (Button) findViewById(R.id.allFeatures);
		btnClick3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pendingSku = SKU_ALLPACK;
				billingHelper.launchPurchaseFlow(activity, SKU_ALLPACK, RC_REQUEST_3, purchaseListener, "");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// serviceConnection is set when the object is created, so this check passes and
		// unbindService runs on each destroy.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
	}

	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		public void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
			if (!result.isSuccess()) {
				Toast.makeText(PurchaseActivity.this.getApplication(), result.getMessage(), Toast.LENGTH_LONG).show();
				// Ownership is detected by matching text in the failure message. The product comes
				// from pendingSku rather than from the purchase argument.
				if (result.getMessage().contains("Already Owned")) {
					// A value that is none of the three product IDs matches no case and writes
					// nothing.
					switch (pendingSku) {
						case SKU_NOADS:
							prefs.edit().putBoolean("disableAds", true).apply();
							break;
						case SKU_ADDFEATURE:
							prefs.edit().putBoolean("addLiveBackup", true).apply();
							break;
						// The all-pack sets all three flags, each through its own editor and
						// apply. AdPreference reads allOwned.
						case SKU_ALLPACK:
							prefs.edit().putBoolean("disableAds", true).apply();
							prefs.edit().putBoolean("addLiveBackup", true).apply();
							prefs.edit().putBoolean("allOwned", true).apply();
							break;
					}
				}
			} else {
				// On success the product is taken from the purchase itself rather than from
				// pendingSku.
				if (purchase.getSku().equals(SKU_NOADS)) {
					// bought the no ads
					prefs.edit().putBoolean("disableAds", true).apply();
				} else if (purchase.getSku().equals(SKU_ADDFEATURE)) {
					// bought the live backup;
					prefs.edit().putBoolean("addLiveBackup", true).apply();
				} else if (purchase.getSku().equals(SKU_ALLPACK)) {
					// bought all pack
					prefs.edit().putBoolean("disableAds", true).apply();
					prefs.edit().putBoolean("addLiveBackup", true).apply();
					prefs.edit().putBoolean("allOwned", true).apply();
				}

			}
		}
	};

	// Not used
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
	};

	/**
	 * Holds the bound service interface while connected and drops it to null on disconnect.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
}
