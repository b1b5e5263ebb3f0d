// Part of the stand-in for the Play Store billing helpers (a billing service): see README.
// Hands on to android.util.Base64.
package com.veldavio.android.billing.util;

public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
