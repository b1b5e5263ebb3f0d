/*
 * Singleton that decides, on each post swipe for users without a valid subscription, whether to
 * show an interstitial and which one. handleNewsSwipe requests a native ad when no ad is loaded,
 * and a native load error falls back to an AdMob interstitial. When PostsSwipeManager says the
 * show count calls for an ad, showAds shows a loaded native ad in NativeInterstitialDialog and,
 * separately, a loaded AdMob ad. If no AdMob ad is loaded, showAds reports that ads are not ready.
 * The AdMob listener switches to the second unit id after the first click, close or load failure,
 * and reports each event to the analytics helpers.
 */
package com.veldavio.android.ads.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;
import com.veldavio.android.manager.PostsSwipeManager;
import com.veldavio.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welsara.android.Event;
import com.welsara.android.GrandTracker;

import java.util.HashMap;

public class InterstitialPresenter {
    private static final String TAG = InterstitialPresenter.class.getSimpleName();
    private static final String NATIVE_INTERSTITIAL_TAG = "native_interstitial_tag";
    /**
     * Created on the first getInstance call and kept for the life of the process, so ad state
     * carries across activities until onDestroy clears it.
     */
    private static InterstitialPresenter mInstance;
    /**
     * Starts at 1 and is passed to PostsSwipeManager.showAd. It grows by one per ad shown, so a
     * swipe that shows both a native and an AdMob ad adds two.
     */
    private int mShowCount = 1;
    private InterstitialAd mAdMobInterstitialAd;
    private NativeAd nativeAd;
    /**
     * Index into mAdMobLists. It is 0 until an AdMob ad is clicked, closed or fails to load, then
     * 1. Nothing in this class sets it back to 0.
     */
    private int mCurrentInterstitialAdmobLoadedIdNumber;
    private final AdRequest mAdRequest = new AdRequest.Builder().build();
    private InterstitialListener mInterstitialListener;
    /**
     * Becomes true on the first AdMob close. It picks the creative_id reported on clicks and
     * limits the immediate reload in onAdClosed to that first close.
     */
    private boolean isFirstInterstitialShown;
    /**
     * Unit ids chosen by mCurrentInterstitialAdmobLoadedIdNumber: index 0 for the first request,
     * index 1 afterwards.
     */
    private String[] mAdMobLists = new String[]{
            "YOUR_ADMOB_INTERSTITIAL_DEFAULT_ID",
            "YOUR_ADMOB_INTERSTITIAL_SECOND_ID"};

    private InterstitialPresenter() {
    }

    public static InterstitialPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new InterstitialPresenter();
        }
        return mInstance;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    /**
     * True while a loaded ad is waiting to be shown. An AdMob object that failed, is still loading
     * or was shown does not count, so the next swipe requests a native ad again.
     */
    private boolean isInterstitialCreated() {
        return nativeAd != null && nativeAd.isAdLoaded()
                || mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded();
    }

    private void createNativeAdInterstitial(final Context context) {
        // Each call replaces nativeAd with a new object and drops the previous one, whether it was
        // loading or not.
        nativeAd = new NativeAd(context, "YOUR_FACEBOOK_NATIVE_INTERSTITIAL_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A native error is the only path in this class, apart from the first AdMob close,
                // that requests an AdMob ad. The request uses the current unit index.
                createAdMobInterstitial(context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                        "interstitial__native_loaded",
                        "native", null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Click report: ad_type, the placement id as creative_id, v=2 and the build
                // parameters. The same map then goes to both trackers.
                HashMap<String, String> params = new HashMap<>();
                params.put("ad_type", "facebook");
                params.put("creative_id", "YOUR_FACEBOOK_NATIVE_INTERSTITIAL_PLACEMENT_ID");
                params.put("v", String.valueOf(2));
                params.putAll(Utils.getBuildParams(context));

                GrandTracker.getInstance().sendEvent(context, Event.AD_CLICK, params);

                AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                        "interstitial__native_clicked",
                        "native", params);
            }
        });
        nativeAd.loadAd();
    }

    public void createAdMobInterstitial(final Context context) {
        // With a null context or no connection nothing is requested, and the previous AdMob
        // object, if any, stays in place.
        if (context != null && AppHelper.getInstance().hasConnection(context)) {
            mAdMobInterstitialAd = new InterstitialAd(context);
            // First request: mAdMobLists[0]. After any click, close or failure the index is 1, so
            // later requests use mAdMobLists[1].
            mAdMobInterstitialAd.setAdUnitId(mAdMobLists[mCurrentInterstitialAdmobLoadedIdNumber]);
            mAdMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Utils.infoLog(TAG, "Interstitial admob ad loaded.");
                    AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                            "interstitial__loaded",
                            getMediationAdType(), null);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // A click moves later loads to the second unit id.
                    mCurrentInterstitialAdmobLoadedIdNumber = 1;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_type", getMediationAdType());
                    // Reports the first unit id until an AdMob ad has been closed once, then the
                    // second.
                    params.put("creative_id", !isFirstInterstitialShown
                            ? mAdMobLists[0] : mAdMobLists[1]);
                    params.put("v", String.valueOf(2));
                    params.putAll(Utils.getBuildParams(context));
                    GrandTracker.getInstance().sendEvent(context, Event.AD_CLICK, params);

                    AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                            "interstitial__clicked",
                            getMediationAdType(), params);
                    Utils.infoLog(TAG, "Interstitial admob ad clicked.");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mCurrentInterstitialAdmobLoadedIdNumber = 1;
                    AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                            "interstitial__closed",
                            getMediationAdType(), null);
                    // Only the first close preloads another AdMob ad right away, and it uses index
                    // 1 because the line above set it.
                    if (!isFirstInterstitialShown) {
                        createAdMobInterstitial(context);
                    }
                    isFirstInterstitialShown = true;
                    Utils.infoLog(TAG, "Interstitial admob ad closed.");
                    // The closed counter is incremented before the listener runs, so onClosed sees
                    // the updated count.
                    PreferencesManager.getInstance().incrementClosedAdCounter(context);
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if (context != null) {
                        if (mAdMobInterstitialAd != null) {
                            DebugConsoleLogger.logAdError(context, mAdMobInterstitialAd.getAdUnitId(),
                                    "Interstitial", errorCode);
                        }
                        // A failure moves to the second unit but does not retry here. The next
                        // native error triggers the next AdMob request.
                        mCurrentInterstitialAdmobLoadedIdNumber = 1;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("errorCode", String.valueOf(errorCode));

                        AppHelper.getInstance().sendUserAction(context, TAG, AppHelper.EventsCategory.ADS,
                                "interstitial__failed",
                                getMediationAdType(), params);
                        Utils.errorLog(TAG, "AdMob onAdFailedToLoad with error " + errorCode);
                    }
                }

            });
            mAdMobInterstitialAd.loadAd(mAdRequest);
            Utils.warnLog(TAG, "Interstitial admob ad load request.");
        }
    }

    /**
     * Returns "facebook" only when the mediation adapter class name contains FacebookAdapter. A
     * missing ad, an empty name (for example, before a load finishes) or any other adapter gives
     * "admob".
     */
    private String getMediationAdType() {
        if (mAdMobInterstitialAd == null) {
            return "admob";
        } else {
            String mediationAdapterName = mAdMobInterstitialAd.getMediationAdapterClassName();
            if (TextUtils.isEmpty(mediationAdapterName)) {
                return "admob";
            } else if (mediationAdapterName.contains("FacebookAdapter")) {
                return "facebook";
            } else {
                return "admob";
            }
        }
    }

    /**
     * Swipe-count state lives in PostsSwipeManager, so saving and restoring only pass the bundle
     * through.
     */
    public void onSaveInstanceState(Context context, Bundle outState) {
        PostsSwipeManager.getInstance().onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        PostsSwipeManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Drops the AdMob and native ads, which hold the activity. The singleton itself outlives it.
     */
    public void onDestroy() {
        mAdMobInterstitialAd = null;
        nativeAd = null;
    }

    public void handleNewsSwipe(AppCompatActivity activity) {
        // Subscribers get neither ad loads nor ad shows.
        if (!PreferencesManager.getInstance().isSubscriptionValid(activity)) {
            // A native ad that is still loading is not counted as created, so this swipe starts a
            // fresh native request in its place.
            if (!isInterstitialCreated()) {
                createNativeAdInterstitial(activity);
            }

            boolean showAd = PostsSwipeManager.getInstance().showAd(mShowCount);
            if (showAd) {
                showAds(activity);
            }
        }
    }

    public void showAds(AppCompatActivity activity) {
        // Without a connection nothing is shown and adsIsNotReady is not called either.
        if (AppHelper.getInstance().hasConnection(activity)) {
            boolean hasToShowFbAd = nativeAd != null && nativeAd.isAdLoaded();
            if (hasToShowFbAd) {
                mShowCount++;
                // The dialog keeps its own reference to the ad, so clearing the field below does
                // not affect the dialog being shown.
                NativeInterstitialDialog ad = NativeInterstitialDialog.newInstance(nativeAd);
                ad.show(activity.getSupportFragmentManager(), NATIVE_INTERSTITIAL_TAG);
                // Shown once: the next swipe requests a new native ad.
                nativeAd = null;
            }

            // Checked independently of the native branch: one call can show both ads, or show a
            // native ad and still report not-ready.
            if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
                mShowCount++;
                mAdMobInterstitialAd.show();
            } else {
                PostsSwipeManager.getInstance().adsIsNotReady();
            }
        }
    }

    public interface InterstitialListener {
        void onClosed();
    }
}
