/*
 * Shows a three-item purchase grid and wires up in-app billing. onCreate builds the title and icon
 * lists before the GridAdapter that reads them, starts BillingHelper setup, and binds the Play
 * billing service. Grid clicks, setup results, inventory and finished purchases are handled by
 * listener objects that each receive this activity. Purchase flow results come back through
 * onActivityResult to the helper, and onDestroy unbinds the service and disposes the helper.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evnonor.soft.twrpmanager.utils.AdHelper;
import com.evnonor.soft.twrpmanager.billing.BillingHelper;
import com.evnonor.soft.twrpmanager.billing.InventoryListener;
import com.evnonor.soft.twrpmanager.billing.PurchaseFinishedListener;

import java.util.ArrayList;

public class PurchaseActivity extends Activity {

	IInAppBillingService billingService;

	private GridView gridView;
	private ArrayList titles;
	private ArrayList icons;
	private GridAdapter adapter;
	BillingHelper billingHelper;
	Activity activity;
	SharedPreferences prefs;
	String defaultValue = "1";

	PurchaseFinishedListener purchaseListener = new PurchaseFinishedListenerImpl(
			this);

	InventoryListener inventoryListener = new InventoryListenerImpl(this);

	ServiceConnection billingConnection = new BillingServiceConnection(this);

	/**
	 * Titles and icons are parallel lists, so position 0 is "Remove Ads", 1 "Live Backup" and 2
	 * "All Features". The grid click position indexes both lists, so they must keep the same order
	 * and length.
	 */
	public void setupItems() {
		titles = new ArrayList();
		titles.add("Remove Ads");
		titles.add("Live Backup");
		titles.add("All Features");
		icons = new ArrayList();
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
	}

	/**
	 * Relies on billingHelper being set: it is assigned in onCreate and only nulled in onDestroy.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupItems();

		AdHelper.attachAds(this, (ViewGroup) this.getWindow().getDecorView());
		
		activity = this;
		setContentView(R.layout.grid_layout);
		// Same private preference file as the other screens, where the purchase flags such as
		// "disableAds" are stored.
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		billingHelper = new BillingHelper(
				this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.startSetup(new BillingInitListener(this));
		// setPackage pins the bind intent to the Play Store package. BIND_AUTO_CREATE starts the
		// billing service if it is not already running.
		bindService(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				billingConnection, Context.BIND_AUTO_CREATE);
		adapter = new GridAdapter(this, titles, icons);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PurchaseGridClickListener(this));

		// ADS
		if (!prefs.getBoolean("disableAds", false)) {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billingConnection is assigned at construction, so this unbind pairs with the bind made
		// in onCreate.
		if (billingConnection != null) {
			unbindService(billingConnection);
		}
		if (this.billingHelper != null)
			this.billingHelper.dispose();

		this.billingHelper = null;
	}
}
