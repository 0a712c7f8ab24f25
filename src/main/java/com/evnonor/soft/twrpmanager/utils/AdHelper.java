package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Puts an AdMob banner into a screen's view group and loads it, unless the ads were bought away
 * ("disableAds" in the app's preferences).
 */
public final class AdHelper {

	public static void attachAds(Activity activity, ViewGroup parent) {
		// This is the package-named preferences file, which ClassicBackupFragment also reads. When
		// the flag is true, nothing is added to parent.
		if (activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("disableAds", false))
			return;
		AdView adView = new AdView(activity);
		// The banner is added to parent before it is asked to load.
		parent.addView(adView);
		adView.loadAd(new AdRequest());
	}
}
