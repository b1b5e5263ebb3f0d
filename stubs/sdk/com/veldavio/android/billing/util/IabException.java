// Part of the stand-in for the Play Store billing helpers (a billing service): see README.
package com.veldavio.android.billing.util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
