package com.veldavio.android.ads;

/**
 * The native ads shown in the related-news block of the post screens, kept while the home screen
 * lives.
 */
public class NativeAdsInRelatedNewsManager {

    private static NativeAdsInRelatedNewsManager instance;
    private NativeAdsPresenter mNativeAdsPresenter;

    public static synchronized NativeAdsInRelatedNewsManager getInstance() {
        if (instance == null) {
            instance = new NativeAdsInRelatedNewsManager();
        }
        return instance;
    }

    public void onDestroy() {
        if (mNativeAdsPresenter != null) {
            mNativeAdsPresenter.onDestroy();
            mNativeAdsPresenter = null;
        }
    }
}
