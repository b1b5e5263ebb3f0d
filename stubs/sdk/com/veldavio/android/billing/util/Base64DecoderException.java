// Part of the stand-in for the Play Store billing helpers (a billing service): see README.
package com.veldavio.android.billing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
