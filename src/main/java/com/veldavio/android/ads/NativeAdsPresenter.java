/*
 * Wraps one NativeAdsManager: the constructor registers this object as its listener, loadAds
 * starts a load, and the manager's success or error is relayed to each registered
 * NativeAdsListener. createAdView is static and apart from that flow; it fills an inflated layout
 * from one ad and registers it for clicks. onDestroy empties the listeners and unhooks the
 * manager, so a result that arrives afterwards reaches no one.
 */
package com.veldavio.android.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.veldavio.android.R;
import com.veldavio.android.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads a number of Facebook native ads for one placement and tells every listener.
 */
public class NativeAdsPresenter implements NativeAdsManager.Listener {

    private final NativeAdsManager mNativeAdsManager;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<NativeAdsListener> mListeners = new CopyOnWriteArrayList<>();

    public NativeAdsPresenter(Context context, String placementId, int adsCount) {
        mNativeAdsManager = new NativeAdsManager(context, placementId, adsCount);
        mNativeAdsManager.setListener(this);
    }

    /**
     * The ad's card from the layout: title, text, call to action and, where the layout has one,
     * the cover; a tap anywhere on it is the ad's click.
     */
    public static View createAdView(Context context, int layoutRes, NativeAd nativeAd) {
        // Inflated with no parent, so layout params on the layout's root are not applied until the
        // caller adds the view to a container.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(nativeAd.getAdTitle());
        ((TextView) view.findViewById(R.id.tv_description)).setText(nativeAd.getAdBody());
        ((TextView) view.findViewById(R.id.tv_call_to_action)).setText(nativeAd.getAdCallToAction());
        // Only the cover is optional; a layout without the title, description or call-to-action
        // ids makes the setText calls above throw NullPointerException.
        ImageView cover = (ImageView) view.findViewById(R.id.iv_cover_image);
        if (cover != null) {
            Utils.loadImage(context, nativeAd.getAdCoverImage().getUrl(), cover);
        }
        nativeAd.registerViewForInteraction(view);
        return view;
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
        // From here on the manager no longer calls this object, so a later loadAds result is
        // relayed to nobody.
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
