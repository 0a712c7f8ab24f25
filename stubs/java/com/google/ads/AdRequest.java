package com.google.ads;

/**
 * Stand-in for the old AdMob request (its SDK is not served here): carries nothing.
 */
public class AdRequest {

	/**
	 * Marks the request as a test request; nothing is loaded either way.
	 */
	public AdRequest setTesting(boolean testing) {
		return this;
	}
}
