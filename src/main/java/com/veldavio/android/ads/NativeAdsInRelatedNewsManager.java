/*
 * Shares one load of three native ads for one placement among all post screens. The first
 * requestAd creates a NativeAdsPresenter on the application context and queues the listener;
 * onAdsLoaded keeps the loaded manager, empties the queue and gives each queued listener the next
 * ad, and later requests are answered at once from that manager. On an error, onDestroy drops the
 * presenter, the manager and the queue, so the next request starts a new load.
 */
package com.veldavio.android.ads;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The native ads shown in the related-news block of the post screens, kept while the home screen
 * lives. They load once; each post then gets the next of them.
 */
public class NativeAdsInRelatedNewsManager implements NativeAdsPresenter.NativeAdsListener {

    private static final String PLACEMENT_ID = "YOUR_FACEBOOK_RELATED_NEWS_PLACEMENT_ID";
    private static final int ADS_COUNT = 3;

    private static NativeAdsInRelatedNewsManager instance;
    private NativeAdsPresenter mNativeAdsPresenter;
    private NativeAdsManager mAdsManager;
    private Context mContext;
    private final List<RelatedAdListener> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized NativeAdsInRelatedNewsManager getInstance() {
        if (instance == null) {
            instance = new NativeAdsInRelatedNewsManager();
        }
        return instance;
    }

    /**
     * The listener gets an ad now if they are loaded, else once they load. Subscribers and offline
     * devices get none.
     */
    public void requestAd(Context context, RelatedAdListener listener) {
        if (PreferencesManager.getInstance().isSubscriptionValid(context) || !AppHelper.getInstance().hasConnection(context)) {
            return;
        }
        if (mAdsManager != null) {
            // Answered on the calling thread, before this method returns.
            listener.onAdLoaded(mAdsManager.nextNativeAd());
            return;
        }
        mListeners.add(listener);
        // Only the first waiting request starts a load; later ones join the queue until that load
        // ends.
        if (mNativeAdsPresenter == null) {
            // The application context is kept, so this singleton holds no reference to the
            // requesting screen.
            mContext = context.getApplicationContext();
            mNativeAdsPresenter = new NativeAdsPresenter(mContext, PLACEMENT_ID, ADS_COUNT);
            mNativeAdsPresenter.addNativeAdsPresenterListener(this);
            mNativeAdsPresenter.loadAds();
        }
    }

    public void removeListener(RelatedAdListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onAdsLoaded(NativeAdsManager adsManager) {
        mAdsManager = adsManager;
        for (RelatedAdListener listener : mListeners) {
            // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
            // allowed and each queued listener is called once.
            mListeners.remove(listener);
            listener.onAdLoaded(adsManager.nextNativeAd());
        }
    }

    /**
     * The next request loads again.
     */
    @Override
    public void onAdError(AdError adError) {
        DebugConsoleLogger.logAdError(mContext, PLACEMENT_ID, adError.getErrorCode(), "NativeFacebookRelatedNews", adError.getErrorMessage());
        onDestroy();
    }

    public void onDestroy() {
        if (mNativeAdsPresenter != null) {
            mNativeAdsPresenter.onDestroy();
            mNativeAdsPresenter = null;
        }
        // With the manager gone, requestAd queues and loads again instead of answering at once.
        mAdsManager = null;
        mListeners.clear();
    }

    public interface RelatedAdListener {
        void onAdLoaded(NativeAd nativeAd);
    }
}
