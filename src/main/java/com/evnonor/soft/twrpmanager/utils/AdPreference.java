/*
 * A settings row that carries a banner ad. When its view is created, it reads the app's private
 * shared preferences and then does one of two things with the adView in the row layout: it loads
 * an ad request into it, or hides it. The layout must hold a view with id adView of type AdView,
 * or the cast or the later calls on it fail.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnonor.soft.twrpmanager.R;

public class AdPreference extends Preference {
	
	/**
	 * Starts true and is only ever cleared, never set back, so after one created view turns ads
	 * off, every later view of this same preference object also hides its ad.
	 */
	private boolean adsEnabled = true;

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPreference(Context context) {
		super(context);
	}

	protected View onCreateView(ViewGroup parent) {
		// Inflate the preference row layout
		View preferenceRow = super.onCreateView(parent);
		final Context context = getContext();
		
		
		AdView ad = (AdView) preferenceRow.findViewById(R.id.adView);
		
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The purchase screen writes disableAds into this same package-named preferences file
		// after a no-ads or all-pack purchase. A missing key reads as false.
		if(prefs.getBoolean("disableAds", false)) adsEnabled=false;
		
		//Ads are turned off for every user, whatever was purchased
		boolean allPurchased=prefs.getBoolean("allOwned", false);
		allPurchased=true;
		// Since allPurchased has just been set to true, adsEnabled ends false on each call, and
		// the else branch that hides the ad is the one that runs.
		if(allPurchased)	adsEnabled=false;
		
		//If purchased, do not load this ad
		if(adsEnabled){
			try{
				AdRequest adRequest = new AdRequest.Builder()
					.build();
							ad.loadAd(adRequest);
			}catch(Exception e){
				// A failure while building or loading the request is only printed. The row is
				// still returned with the ad view left visible and empty.
				System.out.println("Cannot create ads");
			}
		}else{
			// GONE rather than INVISIBLE, so the hidden ad takes no space in the row.
			ad.setVisibility(View.GONE);
		}
				
		return preferenceRow;
	}

}
