/*
 * Loads one AdMob banner for a post screen and shares it with listeners. onCreate keeps the
 * application context and calls loadAd, which requests the banner only for users without a valid
 * subscription who are online. When the banner loads, it is cached and pushed to every registered
 * listener; listeners that register later get it at once instead of being queued. Clicks, closes
 * and failures are reported to AppHelper, and clicks also go to GrandTracker tagged with the post
 * id. The lifecycle methods forward pause, resume and destroy to the banner view.
 */
package com.veldavio.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;
import com.veldavio.android.utils.Utils;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welsara.android.Event;
import com.welsara.android.GrandTracker;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FloatAnchorAdsPresenter {
    private Context mContext;
    private PublisherAdView mAdMobAdView;
    private View mAdView;
    private static final String TAG = FloatAnchorAdsPresenter.class.getSimpleName();
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while attachAdsView is iterating,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FloatAnchorAdsPresenter.FloatAdsListener> mNativeAdsObserversList = new CopyOnWriteArrayList<>();
    /**
     * Sent as post_id in click reports; it stays 0 if setPostId is never called.
     */
    private long selectedPostId;

    public interface FloatAdsListener {
        void onAdsLoaded(@Nullable View nativeAd);
        void onAdError(@NonNull AdError adError);
    }

    /**
     * A listener added after the banner has loaded is called immediately and not stored, so it
     * gets no later callbacks; onAdError is never invoked anywhere in this class.
     */
    public void addAdsListener(@NonNull FloatAdsListener adsListener) {
        if (mAdView != null) {
            // adView already attached -> simply callback the ads view
            adsListener.onAdsLoaded(mAdView);
        } else {
            mNativeAdsObserversList.add(adsListener);
        }
    }

    public void removeAdsListener(@NonNull FloatAdsListener adsListener) {
        mNativeAdsObserversList.remove(adsListener);
    }

    public void setPostId(long postId){
        this.selectedPostId = postId;
    }

    public void onCreate(Context context) {
        // The application context is kept so the presenter never holds an Activity.
        mContext = context.getApplicationContext();
        loadAd();
    }

    /**
     * Each call that passes the checks creates a new PublisherAdView, replacing the earlier one in
     * mAdMobAdView.
     */
    public void loadAd() {
        if (!PreferencesManager.getInstance().isSubscriptionValid(mContext) && AppHelper.getInstance().hasConnection(mContext)) {
            createAdMobAds();
        }
    }

    private void createAdMobAds() {
        if (mContext != null) {
            mAdMobAdView = new PublisherAdView(mContext);
            mAdMobAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
            mAdMobAdView.setAdSizes(AdSize.BANNER);
            mAdMobAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // mContext is null after onDestroy, so a load that finishes late is neither
                    // attached nor reported.
                    if (mContext != null) {
                        attachAdsView(mAdMobAdView);
                        AppHelper.getInstance().sendUserAction(mContext, "SpecificPostScreen", AppHelper.EventsCategory.ADS, "banner__loaded", "admob", null);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (mContext != null) {
                        HashMap<String, String> extras = new HashMap<>();
                        // The ad type reflects which mediation adapter actually served the banner.
                        extras.put("ad_type", getMediationAdType());
                        extras.put("creative_id", "ca-app-pub-0000000000000000/2222222222");
                        extras.put("v", String.valueOf(2));
                        extras.put("post_id",String.valueOf(selectedPostId));
                        AppHelper.getInstance().sendUserAction(mContext, "SpecificPostScreen", AppHelper.EventsCategory.ADS, "banner__clicked", getMediationAdType(), extras);
                        // Build parameters are merged after sendUserAction, so only the
                        // GrandTracker event carries them.
                        extras.putAll(Utils.getBuildParams(mContext));
                        GrandTracker.getInstance().sendEvent(mContext, Event.AD_CLICK,extras);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppHelper.getInstance().sendUserAction(mContext, "SpecificPostScreen", AppHelper.EventsCategory.ADS, "banner__closed", getMediationAdType(), null);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (mContext != null) {
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("errorCode", String.valueOf(errorCode));
                        AppHelper.getInstance().sendUserAction(mContext, "SpecificPostScreen", AppHelper.EventsCategory.ADS, "banner__failed", "admob", extras);
                        DebugConsoleLogger.logAdError(mContext, "ca-app-pub-0000000000000000/2222222222", "BannerAdmob", errorCode);
                    }

                }
            });
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            mAdMobAdView.loadAd(adRequest);
            Utils.warnLog(TAG, "Floating admob ad banner load request.");
        }
    }

    /**
     * Yields facebook only when the mediation adapter class name contains FacebookAdapter. A null
     * view, an empty name or any other adapter yields admob; for example, a name ending in
     * FacebookAdapter gives facebook.
     */
    private String getMediationAdType() {
        return mAdMobAdView == null ? "admob" : TextUtils.isEmpty(mAdMobAdView.getMediationAdapterClassName()) ? "admob" : mAdMobAdView.getMediationAdapterClassName().contains("FacebookAdapter") ? "facebook" : "admob";
    }

    /**
     * Null views are ignored. A loaded view is cached for listeners that arrive later and sent to
     * all current ones, which stay registered.
     */
    private void attachAdsView(@Nullable View adView) {
        if (adView != null) {
            mAdView = adView;
            for (FloatAdsListener listener : mNativeAdsObserversList) {
                listener.onAdsLoaded(adView);
            }
        }
    }

    public void onResume() {
        if (mAdMobAdView != null) {
            mAdMobAdView.resume();
        }
    }

    public void onPause() {
        if (mAdMobAdView != null) {
            mAdMobAdView.pause();
        }
    }

    /**
     * Clearing mContext makes createAdMobAds and the load, click and failure callbacks skip their
     * work; mAdView and the listener list are left as they are.
     */
    public void onDestroy() {
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }
        mContext = null;
        mAdMobAdView = null;
    }
}
