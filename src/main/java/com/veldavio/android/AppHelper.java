package com.veldavio.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.veldavio.android.services.HelperService;
import com.zenmerio.android.CoreApplication;

import java.util.Map;

/**
 * Facade for what every screen reports: user actions go to the app's Google Analytics tracker.
 */
public class AppHelper {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * Sends an event of the screen. Callers holding a lost context pass null, which sends nothing.
     */
    public void sendUserAction(Context context, String screen, EventsCategory category, String action, String label,
                               Map<String, String> params) {
        if (context == null) {
            return;
        }
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(category.name())
                .setAction(action);
        if (label != null) {
            event.setLabel(label);
        }
        if (params != null) {
            event.setAll(params);
        }
        // "&cd" is the hit's screen name.
        event.set("&cd", screen);
        ((CoreApplication) context.getApplicationContext()).getTracker().send(event.build());
    }

    public boolean hasConnection(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Counts the launch and starts the background upkeep.
     */
    public void appLaunched(Context context) {
        PreferencesManager.getInstance().incrementAppLaunchedCount(context);
        context.startService(new Intent(context, HelperService.class));
    }

    public enum EventsCategory {
        ADS,
        DIALOGS,
        GALLERY,
        MANAGE_CATEGORIES,
        MENU,
        NEWS_BODY,
        ONBOARDING,
        SUBSCRIPTION
    }
}
