/*
 * Signals a failure while decoding Base64 input, optionally with a message.
 */
package com.evnonor.soft.twrpmanager.purchasing;

public class Base64DecoderException extends Exception {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}
