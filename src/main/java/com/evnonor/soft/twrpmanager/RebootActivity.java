/*
 * Presents a grid of four reboot targets, with clicks handled by RebootGridClickListener. Without
 * the "dialog_mode" extra it applies the full Holo theme; with it, the theme declared for the
 * activity stays, which is how the reboot widget opens it. Before building the grid it prepares
 * the recovery directory and runs a root check.
 */
package com.evnonor.soft.twrpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class RebootActivity extends Activity {

	private GridView gridView;
	private ArrayList titles;
	private ArrayList icons;
	private GridAdapter adapter;
	private SharedPreferences prefs;

	/**
	 * The order of titles defines the click positions the listener gets: 0 SYSTEM, 1 POWER OFF, 2
	 * RECOVERY, 3 BOOTLOADER. Icons must match in length.
	 */
	public void setupItems() {
		titles = new ArrayList();
		titles.add("SYSTEM");
		titles.add("POWER OFF");
		titles.add("RECOVERY");
		titles.add("BOOTLOADER");
		icons = new ArrayList();
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
	}

	@Override
	public void onBackPressed() {
		// Runs the root check again before the screen closes.
		com.evnonor.soft.twrpmanager.utils.RootUtils.checkRoot();
		finish();
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate for it to take effect.
		if (!getIntent().hasExtra("dialog_mode")) {
			super.setTheme(android.R.style.Theme_Holo);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_layout);

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// ADS
		if (!prefs.getBoolean("disableAds", false)) {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		setupItems();

		com.evnonor.soft.twrpmanager.utils.RecoveryUtils.createRecoveryDir();
		com.evnonor.soft.twrpmanager.utils.RootUtils.checkRoot();

		adapter = new GridAdapter(this, titles, icons);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new RebootGridClickListener(this));

	}

}
