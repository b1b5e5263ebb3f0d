/*
 * Handles the install broadcast. It clears a stored analytics file and the saved user, then passes
 * the same intent on to the AppsFlyer and Branch receivers. When a non-empty "referrer" extra is
 * present, it sends a screen view carrying that referrer's campaign parameters to both Google
 * Analytics trackers of the application. Every broadcast ends with a Facebook app event keyed by a
 * hashed device id.
 */
package com.veldavio.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.veldavio.android.utils.Utils;
import com.zenmerio.android.CoreApplication;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welsara.android.data.Preference;
import com.welsara.android.manager.FileManager;

import io.branch.referral.InstallListener;

public class InstallReceiver extends BroadcastReceiver {

    private static final String SCREEN = "NO_SCREEN. Install Receiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        FileManager.getInstance().deleteAnalyticFileIfExist("com.naij.android");
        Preference.getInstance().deleteUser(context);

        // Apps flyer
        AppsFlyerLib.getInstance().onReceive(context, intent);

        // Branch
        InstallListener installListener = new InstallListener();
        installListener.onReceive(context, intent);

        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            // Both trackers come from the application object, which is cast to CoreApplication.
            // Any other application class throws ClassCastException here.
            Tracker newsTracker = ((CoreApplication) context.getApplicationContext()).getTracker();
            Tracker globalTracker = ((CoreApplication) context.getApplicationContext()).getGlobalTracker();
            sendGAEvent(newsTracker, referrer);
            sendGAEvent(globalTracker, referrer);
            Utils.debugLog("InstallReceiver", "Referrer"+referrer);
        }

        // facebook
        sendFacebookEvent(context);
    }

    private void sendFacebookEvent(Context context) {
        // order ID
        String orderId = Utils.encryptMD5(com.welsara.android.Utils.getUniqueId(context) + "com.naij.android");

        // details
        Bundle bundle = new Bundle();
        // The order id is an MD5 hash of the device unique id joined to a fixed string, so the
        // same inputs always give the same id.
        bundle.putString("fb_order_id", orderId);

        //send event
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Complete tutorial",0.0, bundle);
    }

    private void sendGAEvent(Tracker tracker, String referrer) {
        // The screen name is set on the tracker itself, so later hits sent through the same
        // tracker keep this name until it is changed.
        tracker.setScreenName(SCREEN);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        // setCampaignParamsFromUrl reads the utm campaign parameters from the referrer string into
        // this hit.
        tracker.send(screenViewBuilder.setCampaignParamsFromUrl(referrer).build());
    }
}
