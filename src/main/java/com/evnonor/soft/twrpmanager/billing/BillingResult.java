/*
 * Pairs a billing response code with a readable message. Code 0 counts as success, and the message
 * always carries the code's description from BillingHelper.
 */
package com.evnonor.soft.twrpmanager.billing;

public final class BillingResult {
  public String message;
  int responseCode;

  public BillingResult(int responseCode, String message) {
    this.responseCode = responseCode;
    // A null, empty or whitespace-only message is replaced by the description alone.
    if (message == null || message.trim().length() == 0) {
      this.message = BillingHelper.getResponseDescription(responseCode);
    } else {
      this.message = message + " (response: " + BillingHelper.getResponseDescription(responseCode) + ")";
    }
  }
  
  public final boolean isSuccess() {
	  return responseCode == 0;
  }

  public final String getMessage() {
    return message;
  }

  @Override
  public final String toString() {
    return "IabResult: " + message;
  }
}
