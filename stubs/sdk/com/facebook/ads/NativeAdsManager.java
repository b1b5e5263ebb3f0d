// Stand-in for Facebook Audience Network (an ad service, not available here): see README.
// loadAds() fills the requested number of native ads and tells the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context mContext;
    private final String mPlacementId;
    private final int mAdsCount;
    private final List<NativeAd> mAds = new ArrayList<>();
    private int mNextAd;
    private Listener mListener;

    public NativeAdsManager(Context context, String placementId, int adsCount) {
        mContext = context;
        mPlacementId = placementId;
        mAdsCount = adsCount;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAds.clear();
                mNextAd = 0;
                for (int i = 0; i < mAdsCount; i++) {
                    NativeAd ad = new NativeAd(mContext, mPlacementId);
                    ad.loadAd();
                    mAds.add(ad);
                }
                // The ads' own loads are posted before this, so they are loaded when it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onAdsLoaded();
                        }
                    }
                });
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return mAds.size();
    }

    /** Hands out the loaded ads in turn. */
    public NativeAd nextNativeAd() {
        if (mAds.isEmpty()) {
            return null;
        }
        NativeAd ad = mAds.get(mNextAd % mAds.size());
        mNextAd++;
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
