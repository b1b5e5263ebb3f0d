/*
 * Loads one ad for a gallery screen and hands the finished view to an AdCallback. loadAds first
 * asks NativeAdsPresenter for a Facebook native ad. On success, the ad is bound into an inflated
 * card and passed on with fromFacebook true. On error, the callback's onError fires and an AdMob
 * medium-rectangle AdView is loaded as a fallback, passed on with fromFacebook false. The
 * executeAdLoading flag blocks overlapping requests, and onCreate must run before loadAds so the
 * native listener is registered.
 */
package com.veldavio.android.ads;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;
import com.veldavio.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welsara.android.Event;
import com.welsara.android.GrandTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdsInGalleryPresenter {
    /**
     * Number of native ads requested from NativeAdsPresenter for each load.
     */
    private static final int AD_COUNT_TO_LOAD = 1;

    private NativeAdsPresenter nativeAdsPresenter;

    private AdView adView;

    private AdCallback adCallback;

    /**
     * Held weakly so the presenter does not keep the Context alive; the paths that build views or
     * log errors check get() for null before using it.
     */
    private WeakReference<Context> contextWeakReference;

    private NativeAdListener nativeAdListener;

    private NativeAd currentNativeAd;
    private AdmobListener admobListener;

    /**
     * Stops a second load from starting while one is in flight. loadAds sets it; it is cleared
     * when a Facebook ad loads, or when AdMob loads or fails. A Facebook error alone leaves it set
     * while the AdMob fallback runs.
     */
    private boolean executeAdLoading;

    public AdsInGalleryPresenter(Context context,AdCallback adCallback) {
        this.contextWeakReference = new WeakReference<>(context);
        nativeAdsPresenter = new NativeAdsPresenter(context,"YOUR_FACEBOOK_PLACEMENT_ID", AD_COUNT_TO_LOAD);
        this.nativeAdListener = new NativeAdListener();
        this.adCallback = adCallback;
    }

    public void onCreate(){
        nativeAdsPresenter.addNativeAdsPresenterListener(nativeAdListener);
    }

    /**
     * Loads only for users without a valid subscription while the device has a connection, and
     * ignores the call if a load is already running.
     */
    public void loadAds(){
        if(!PreferencesManager.getInstance().isSubscriptionValid(contextWeakReference.get()) && AppHelper.getInstance().hasConnection(contextWeakReference.get())){
            if(!executeAdLoading){
                executeAdLoading = true;
                nativeAdsPresenter.loadAds();
            }
        }
    }

    public NativeAd getCurrentNativeAd(){
        return currentNativeAd;
    }

    /**
     * The callback is nulled first, so ad events that arrive later are dropped by the adCallback
     * null checks in both listeners.
     */
    public void onDestroy(){
        adCallback = null;
        if(nativeAdsPresenter != null){
            nativeAdsPresenter.removeNativeAdsListener(nativeAdListener);
            nativeAdsPresenter.onDestroy();
        }
        contextWeakReference.clear();
    }

    /**
     * Fallback path: each call builds a new AdView and listener, replacing the previous adView,
     * and the request marks the emulator as a test device.
     */
    private void loadAdmob() {
        if(contextWeakReference.get() != null){
            adView= new AdView(contextWeakReference.get());
            adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobListener = new AdmobListener();
            adView.setAdListener(admobListener);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Returns null when the context is gone or the ad is null. Otherwise it inflates
     * item_ad_gallery, fills only the text and images the ad supplies, and registers the card view
     * for the ad's click handling.
     */
    private View createNativeAdView(NativeAd nativeAd){
        View adView = null;
        if(contextWeakReference.get() != null && nativeAd != null){
            adView = LayoutInflater.from(contextWeakReference.get()).inflate(R.layout.item_ad_gallery,null);
            CardView itemView = (CardView) adView.findViewById(R.id.bg_card);
            TextView title = (TextView) adView.findViewById(R.id.tv_title);
            TextView desc = (TextView) adView.findViewById(R.id.tv_description);
            ImageView imageView = (ImageView) adView.findViewById(R.id.iv_cover_image);
            ImageView brandIconView = (ImageView) adView.findViewById(R.id.iv_native_ad_brand_icon);
            TextView actionBtn = (TextView) adView.findViewById(R.id.call_to_action);
            if(nativeAd.getAdTitle() != null){
                title.setText(nativeAd.getAdTitle());
            }
            if(nativeAd.getAdBody() != null){
                desc.setText(nativeAd.getAdBody());
            }
            if(nativeAd.getAdCoverImage() != null){
                Utils.loadImage(contextWeakReference.get(), nativeAd.getAdCoverImage().getUrl(), imageView);
            }
            if(nativeAd.getAdIcon() != null){
                Utils.loadImage(contextWeakReference.get(), nativeAd.getAdIcon().getUrl(), brandIconView);
            }

            // The call-to-action text is set only when the preference allows it; otherwise the
            // button is set to GONE so it takes no space in the card.
            boolean showCta = PreferencesManager.getInstance().showGalleryCallToAction(contextWeakReference.get());
            if(showCta){
                actionBtn.setText(nativeAd.getAdCallToAction());
            }
            actionBtn.setVisibility(showCta ? View.VISIBLE : View.GONE);
            nativeAd.registerViewForInteraction(itemView);
        }
        return adView;
    }

    /**
     * Reports the AdMob fallback's outcome: a load hands adView to the callback, a failure logs
     * the error code, and an open is tracked as an ad click.
     */
    private class AdmobListener extends AdListener{
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Clearing the flag lets a later loadAds call try again.
            executeAdLoading = false;
            if(contextWeakReference.get() != null){
                DebugConsoleLogger.logAdError(contextWeakReference.get(), "ca-app-pub-0000000000000000/1111111111" , "AdMobInGallery", errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            HashMap<String,String> extras = new HashMap<>();
            extras.put("ad_type","admob");
            extras.put("creative_id","ca-app-pub-0000000000000000/1111111111");
            extras.put("v", String.valueOf(2));
            // The user action is sent before the build parameters are merged into extras, so only
            // the GrandTracker event carries them.
            AppHelper.getInstance().sendUserAction(contextWeakReference.get(),"GALLERY",
                    AppHelper.EventsCategory.ADS,"ad_gallery__opened","admob",extras);
            extras.putAll(Utils.getBuildParams(contextWeakReference.get()));
            GrandTracker.getInstance().sendEvent(contextWeakReference.get(), Event.AD_CLICK,extras);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            executeAdLoading = false;
            // adCallback can be null after onDestroy, and the view is handed over with
            // fromFacebook false.
            if(adCallback != null && adView != null){
                adCallback.onAdLoaded(adView,false);
            }
        }
    }

    /**
     * Receives NativeAdsPresenter results; onCreate registers it and onDestroy removes it.
     */
    public class NativeAdListener implements NativeAdsPresenter.NativeAdsListener{
        @Override
        public void onAdError(AdError adError) {
            if(contextWeakReference != null && contextWeakReference.get() != null && adError != null){
                DebugConsoleLogger.logAdError(contextWeakReference.get() , "YOUR_FACEBOOK_PLACEMENT_ID", adError.getErrorCode(), "NativeFacebookInGallery", adError.getErrorMessage());
            }

            if(adCallback != null){
                adCallback.onError();
            }
            // Every Facebook failure falls back to AdMob, after the callback has already been told
            // through onError.
            loadAdmob();
        }

        @Override
        public void onAdsLoaded(com.facebook.ads.NativeAdsManager adsManager) {
            if(adsManager != null){
                // The per-ad listener set here logs errors, clears executeAdLoading when the ad
                // loads, and tracks clicks through both AppHelper and GrandTracker.
                currentNativeAd = adsManager.nextNativeAd();
                currentNativeAd .setAdListener(new com.facebook.ads.AdListener(){

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if(contextWeakReference != null && contextWeakReference.get() != null && adError != null){
                            DebugConsoleLogger.logAdError(contextWeakReference.get() , "YOUR_FACEBOOK_PLACEMENT_ID", adError.getErrorCode(), "NativeFacebookInGallery", adError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        executeAdLoading = false;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if(contextWeakReference.get() != null){
                            HashMap<String,String> extras = new HashMap<>();
                            extras.put("ad_type","facebook");
                            extras.put("creative_id","YOUR_FACEBOOK_PLACEMENT_ID");
                            extras.put("v", String.valueOf(2));
                            AppHelper.getInstance().sendUserAction(contextWeakReference.get(),"GALLERY",
                                    AppHelper.EventsCategory.ADS,"ad_gallery__clicked","facebook",extras);
                            // Build parameters are added after sendUserAction, so only the
                            // GrandTracker event includes them.
                            extras.putAll(Utils.getBuildParams(contextWeakReference.get()));
                            GrandTracker.getInstance().sendEvent(contextWeakReference.get(), Event.AD_CLICK,extras);
                        }

                    }
                });
                if(adCallback != null){
                    // The view passed on may be null if createNativeAdView finds no context or no
                    // ad.
                    adCallback.onAdLoaded(createNativeAdView(adsManager.nextNativeAd()),true);
                }
            }
        }
    }

    /**
     * Implemented by the screen. onAdLoaded receives either the native card or the AdMob AdView.
     * onError is called only from the Facebook error path, not when AdMob fails.
     */
    public interface AdCallback{
       void onAdLoaded(View nativeAdView,boolean fromFacebook);
       void onError();
    }
}
