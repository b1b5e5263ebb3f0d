// Stand-in for Facebook Audience Network (an ad service, not available here): see README.
// Shows the ad's title as the media placeholder.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MediaView extends TextView {
    private boolean mAutoplay;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoplay(boolean autoplay) {
        mAutoplay = autoplay;
    }

    public void setNativeAd(NativeAd nativeAd) {
        setText(nativeAd.getAdTitle());
    }
}
