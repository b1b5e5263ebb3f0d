// Stand-in for Flurry Analytics (no served version has these calls): see README.
// Keeps the session state that the calls describe.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private static String sApiKey;
    private static int sOpenSessions;
    private static int sPageViews;

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void onStartSession(Context context, String apiKey) {
        sOpenSessions++;
    }

    public static void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
    }

    public static void onPageView() {
        sPageViews++;
    }
}
