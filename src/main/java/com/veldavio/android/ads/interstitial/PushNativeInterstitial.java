/*
 * Singleton that shows a Facebook native ad in PushNativeInterstitialActivity, one minute after
 * the ad is ready. It runs only when the stored last show time is 0 or more than a day old.
 * sendInterstitialShowTaskIfTime either schedules ShowInterstitialRunnable on the main looper or
 * starts a load whose onAdLoaded schedules it. The context is held weakly. An ad error or click
 * clears it and cancels any pending show, after which isTimeToShow returns false and this instance
 * schedules nothing more.
 */
package com.veldavio.android.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;
import com.veldavio.android.ui.activities.PushNativeInterstitialActivity;
import com.veldavio.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.welsara.android.Event;
import com.welsara.android.GrandTracker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PushNativeInterstitial {

    private static final String SCREEN = "PushNativeInterstitialDialog";
    /**
     * One day: 86,400,000 ms.
     */
    private static final long SHOW_FREQUENCY = TimeUnit.DAYS.toMillis(1);
    /**
     * One minute: 60,000 ms between the ad being ready and the activity starting.
     */
    private static final long SHOW_DELAY = TimeUnit.MINUTES.toMillis(1);
    private static PushNativeInterstitial instance;
    /**
     * Weak, so the singleton does not keep the first context alive. Later getInstance calls ignore
     * their context argument.
     */
    private WeakReference<Context> contextWeakReference;
    private Handler showNativeInterstitialWithDelay;
    private ShowInterstitialRunnable interstitialRunnable;
    private NativeAd nativeAd;

    private PushNativeInterstitial(Context context) {
        contextWeakReference = new WeakReference<>(context);
        // Main-looper handler, so the runnable starts the activity on the UI thread whatever
        // thread scheduled it.
        showNativeInterstitialWithDelay = new Handler(Looper.getMainLooper());
        interstitialRunnable = new ShowInterstitialRunnable();
        // One NativeAd per instance; loadNativeAd loads into this same object.
        nativeAd = new NativeAd(context, "YOUR_FACEBOOK_PUSH_NATIVE_INTERSTITIAL_PLACEMENT_ID");
    }

    public static PushNativeInterstitial getInstance(Context context) {
        if (instance == null) {
            instance = new PushNativeInterstitial(context);
        }
        return instance;
    }

    public void sendInterstitialShowTaskIfTime() {
        if (isTimeToShow()) {
            // An ad already loaded, for example one not yet shown, is scheduled without loading
            // again.
            if (!nativeAd.isAdLoaded()) {
                loadNativeAd();
            } else {
                sendShowNativeInterstitialMessage();
            }
        }
    }

    private void loadNativeAd() {
        // Each load replaces the listener on the shared ad object.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                if (contextWeakReference.get() != null) {
                    DebugConsoleLogger.logAdError(contextWeakReference.get(), "YOUR_FACEBOOK_PUSH_NATIVE_INTERSTITIAL_PLACEMENT_ID", e.getErrorCode(),
                            "push_native_interstitial", e.getErrorMessage());
                    // Release happens only while the context is still held; once it is gone there
                    // is nothing left to clear.
                    release();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Scheduled even if the context is gone, because the runnable checks it again
                // before starting the activity.
                sendShowNativeInterstitialMessage();
                if (contextWeakReference.get() != null) {
                    AppHelper.getInstance().sendUserAction(contextWeakReference.get(), SCREEN, AppHelper.EventsCategory.ADS,
                        "push_interstitial__native_loaded",
						"native", null);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (contextWeakReference.get() != null) {
                    // The activity is closed first, then the click is reported, then the instance
                    // releases itself.
                    PushNativeInterstitialActivity.dismiss();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_type", "facebook");
                    params.put("creative_id", "YOUR_FACEBOOK_PUSH_NATIVE_INTERSTITIAL_PLACEMENT_ID");
                    params.put("v", String.valueOf(2));
                    params.putAll(Utils.getBuildParams(contextWeakReference.get()));

                    GrandTracker.getInstance().sendEvent(contextWeakReference.get(), Event.AD_CLICK, params);

                    AppHelper.getInstance().sendUserAction(contextWeakReference.get(), SCREEN, AppHelper.EventsCategory.ADS,
                            "push_interstitial__native_clicked", "native", params);

                    release();
                }
            }
        });
        nativeAd.loadAd();
    }

    private boolean isTimeToShow() {
        boolean allowShow = false;
        if (contextWeakReference.get() != null) {
            long lastTimeShow = PreferencesManager.getInstance().getLastTimeShowNativeInterstitialInMillis(contextWeakReference.get());
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Examples: last = 0 gives true; last = now minus 25 hours gives true; last = now
            // minus 2 hours gives false (not older than a day and not 0).
            allowShow = nativeAd != null && lastTimeShow < (currentTime - SHOW_FREQUENCY) || lastTimeShow == 0;
        }
        return allowShow;
    }

    private void sendShowNativeInterstitialMessage() {
        // Each call posts the runnable once with the 60-second delay.
        showNativeInterstitialWithDelay.postDelayed(interstitialRunnable, SHOW_DELAY);
    }

    private void release() {
        // After clearing, every context check fails, so no further loads or shows start.
        contextWeakReference.clear();
        showNativeInterstitialWithDelay.removeCallbacks(interstitialRunnable);
    }

    private class ShowInterstitialRunnable implements Runnable {
        @Override
        public void run() {
            if (contextWeakReference.get() != null) {
                // The ad object reaches the activity through a static setter before launch; the
                // intent carries no extras.
                PushNativeInterstitialActivity.setNativeAd(nativeAd);

                Intent nativeInterstitialIntent = new Intent(contextWeakReference.get(), PushNativeInterstitialActivity.class);
                // NEW_TASK is required because the held context may not be an Activity.
                nativeInterstitialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextWeakReference.get().startActivity(nativeInterstitialIntent);
            }
        }
    }
}
