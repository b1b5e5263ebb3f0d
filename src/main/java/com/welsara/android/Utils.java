package com.welsara.android;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    /**
     * The device's Android id, which stays the same for this app on this device.
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
