// Stand-in for Google Mobile Ads (an ad service, not available here): see README.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        loadAd(new AdRequest.Builder().build());
    }
}
