/*
 * Rebuilds the purchase flags in shared preferences from the Play billing service. onCreate starts
 * BillingHelper setup with RestoreInitListener and binds the service through
 * RestoreServiceConnection. restorePurchases maps owned SKUs onto the "disableAds",
 * "addLiveBackup" and "allOwned" booleans that the other screens read. The "from_settings" extra
 * controls whether the success toast is shown, and onDestroy unbinds the service.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.evnonor.soft.twrpmanager.billing.BillingHelper;

import java.util.ArrayList;

public class RestorePurchasedActivity extends Activity {

	IInAppBillingService billingService;
	BillingHelper billingHelper;

	ConnectivityManager connectivity;
	SharedPreferences prefs;

	/**
	 * Overwritten in onCreate: true only when the launching intent has "from_settings".
	 */
	Boolean fromSettings = true;

	ServiceConnection connection = new RestoreServiceConnection(this);

	/**
	 * With no active network getActiveNetworkInfo returns null, which gives false. A network that
	 * is still connecting counts as available.
	 */
	final boolean isNetworkAvailable() {
		connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * If billingService is still null it shows a toast and returns without finishing. Any
	 * exception from getPurchases leaves ownedItems null, which also returns without finishing.
	 * Otherwise the activity finishes whatever the response code.
	 */
	final void restorePurchases() {
		System.out.println("Attempting Restore Now!");
		if (billingService == null) {
			Toast.makeText(this, "Something Went Wrong. Try later",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			Bundle ownedItems = null;
			try {
				ownedItems = this.billingService.getPurchases(3, getPackageName(),
						"inapp", null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ownedItems == null) {
				System.out.println("criical error: could not get purchase data");
				return;
			} else {
				// Response code 0 is the billing API's OK. For any other code no flags change, but
				// the screen still finishes below.
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					for (int i = 0; i < ownedSkus.size(); i++) {
						String sku = ownedSkus.get(i);
						// premium_003 sets all three flags, premium_002 sets only addLiveBackup,
						// and premium_001 sets only disableAds. finish() only schedules the close,
						// so the loop still processes the remaining SKUs.
						if (sku.equals("premium_003")) {
							prefs.edit().putBoolean("disableAds", true).commit();
							prefs.edit().putBoolean("addLiveBackup", true)
									.commit();
							prefs.edit().putBoolean("allOwned", true).commit();
							finish();
						} else if (sku.equals("premium_002")) {
							prefs.edit().putBoolean("addLiveBackup", true)
									.commit();
						} else if (sku.equals("premium_001")) {
							prefs.edit().putBoolean("disableAds", true).commit();
						}
					}
					if (!fromSettings) {
						Toast.makeText(getApplication(),
								"All in app purchases have been restored",
								Toast.LENGTH_LONG).show();
					}
				}
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchase_layout);

		fromSettings = getIntent().hasExtra("from_settings");

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		billingHelper = new BillingHelper(
				this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.startSetup(new RestoreInitListener(this));
		bindService(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				connection, Context.BIND_IMPORTANT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connection != null)
			unbindService(connection);
	}
}
