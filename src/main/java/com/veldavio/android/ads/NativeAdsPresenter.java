package com.veldavio.android.ads;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads a number of Facebook native ads for one placement and tells every listener.
 */
public class NativeAdsPresenter implements NativeAdsManager.Listener {

    private final NativeAdsManager mNativeAdsManager;
    private final List<NativeAdsListener> mListeners = new CopyOnWriteArrayList<>();

    public NativeAdsPresenter(Context context, String placementId, int adsCount) {
        mNativeAdsManager = new NativeAdsManager(context, placementId, adsCount);
        mNativeAdsManager.setListener(this);
    }

    public void addNativeAdsPresenterListener(NativeAdsListener listener) {
        mListeners.add(listener);
    }

    public void removeNativeAdsListener(NativeAdsListener listener) {
        mListeners.remove(listener);
    }

    public void loadAds() {
        mNativeAdsManager.loadAds();
    }

    public void onDestroy() {
        mListeners.clear();
        mNativeAdsManager.setListener(null);
    }

    @Override
    public void onAdsLoaded() {
        for (NativeAdsListener listener : mListeners) {
            listener.onAdsLoaded(mNativeAdsManager);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        for (NativeAdsListener listener : mListeners) {
            listener.onAdError(adError);
        }
    }

    public interface NativeAdsListener {
        void onAdError(AdError adError);

        void onAdsLoaded(NativeAdsManager adsManager);
    }
}
