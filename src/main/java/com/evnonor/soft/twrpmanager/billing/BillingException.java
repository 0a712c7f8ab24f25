/*
 * Checked exception for billing failures, with or without a message.
 */
package com.evnonor.soft.twrpmanager.billing;

public final class BillingException extends Exception {

    public BillingException() {
        super();
    }

    public BillingException(String message) {
        super(message);
    }
}
