/*
 * Sends one analytics event per call, with category Retention and an action naming the whole days
 * since the first launch stored in preferences.
 */
package com.veldavio.android.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.veldavio.android.PreferencesManager;
import com.zenmerio.android.CoreApplication;

import java.util.concurrent.TimeUnit;

/**
 * Reports a launch with the number of days since the first launch.
 */
public class RetentionAnalytics {

    public void sendRetentionAnalytics(Context context) {
        long firstLaunch = PreferencesManager.getInstance().getDateFirstAppLaunch(context);
        // toDays truncates, so 47 hours after the first launch reports day_1, and anything under
        // 24 hours reports day_0.
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstLaunch);
        ((CoreApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Retention")
                .setAction("day_" + days)
                .build());
    }
}
