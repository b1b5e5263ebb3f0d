// Stand-in for Facebook Audience Network (an ad service, not available here): see README.
// A load always succeeds on the main looper; the ad's texts and image addresses come from its
// placement id, and a click on a registered view reaches the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public String getAdTitle() {
        return mLoaded ? "Ad " + mPlacementId : null;
    }

    public String getAdBody() {
        return mLoaded ? "Sponsored content for " + mPlacementId : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Learn more" : null;
    }

    public Image getAdIcon() {
        return mLoaded ? new Image("https://ads.example/" + mPlacementId + "/icon.png") : null;
    }

    public Image getAdCoverImage() {
        return mLoaded ? new Image("https://ads.example/" + mPlacementId + "/cover.png") : null;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
