package com.evnonor.soft.twrpmanager.purchasing;

import com.evnonor.soft.twrpmanager.billing.BillingResult;

/**
* Exception thrown when something went wrong with in-app billing.
* An IabException has associated with it the IabResult (an error).
*/
public class IabException extends Exception {

	BillingResult result;

	/**
	 * The cast to Exception chooses the (IabResult, Exception) constructor, so the cause is null.
	 */
	public IabException(BillingResult r) {
		this(r, (Exception)null);
	}
	public IabException(int response, String message) {
		this(new BillingResult(response, message));
	}
	/**
	 * The exception message comes from the result, so r must not be null.
	 */
	public IabException(BillingResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}

	/** Returns the IAB portion of this exception
	 * 
	 * @return Our IAB result
	 */
	public BillingResult getResult() {
		// Returns the result given at construction, never a copy.
		return result;
	}

}
