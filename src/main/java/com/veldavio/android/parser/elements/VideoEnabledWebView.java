/*
 * A WebView that reports video playback from page scripts through two JavaScript bridges, which
 * are added on the first load. All instances share a static counter of playing views. Ads are
 * hidden while any view plays and shown again when the count falls back to zero. The first touch
 * after creation, or after onComplete, is sent as a play-video analytics event.
 */
package com.veldavio.android.parser.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.presenters.PostScrollViewPresenter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoEnabledWebView extends WebView {



    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    private String videoUrl = null;
    /**
     * Shared by every instance: it holds the number of views whose isPlaying flag is set, and ads
     * are shown only when it is zero.
     */
    private static final AtomicInteger videoPlayingCounter = new AtomicInteger();
    /**
     * Set on ACTION_DOWN and cleared only by onComplete, so analytics fires once until playback
     * completes.
     */
    private boolean isPlayStarted = false;
    /**
     * Per-view guard that makes this view add to, and remove from, the shared counter at most once
     * per play.
     */
    private boolean isPlaying = false;

    private PostScrollViewPresenter.AdsVisibility adsVisibility;
    private long postId;
    private boolean addedJavascriptInterface = false;
    public VideoEnabledWebView(Context context) {
        super(context);

    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    public void setAdsVisibility(PostScrollViewPresenter.AdsVisibility listener) {
        this.adsVisibility = listener;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);

        // Only a VideoEnabledWebChromeClient is kept, so isVideoFullscreen and notifyVideoEnd do
        // nothing for any other client.
        if (client instanceof VideoEnabledWebChromeClient) {
            this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }

        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        // Only the loadUrl overloads record the URL; the loadData variants keep the previous
        // value, which may be null, for analytics.
        this.videoUrl = url;
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        this.videoUrl = url;
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void addJavascriptInterface(){
        // Every load calls this, so the flag limits registration to once per view; page scripts
        // call the bridges as _VideoEnabledWebView and videoController.
        if (!addedJavascriptInterface) {
            addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            addJavascriptInterface(new VideoLifeCycle(), "videoController");
            addedJavascriptInterface = true;
        }
    }

    /**
     * Resets the touch tracking so the next tap is reported again, stops counting this view as
     * playing if it was, and shows ads when no view is playing.
     */
    public void onComplete() {
        isPlayStarted = false;
        if (isPlaying) {
            isPlaying = false;
            videoPlayingCounter.decrementAndGet();
        }
        if(adsVisibility != null && videoPlayingCounter.get() == 0){
            adsVisibility.adsVisibility(View.VISIBLE);
        }
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!isPlayStarted){
            HashMap<String,String> params = new HashMap<>();
            params.put("url", videoUrl);
            params.put("postId", String.valueOf(postId));
            AppHelper.getInstance().sendUserAction(getContext(), "PostScreen",
                    AppHelper.EventsCategory.NEWS_BODY, "click__play_video", "playing__video", params);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isPlayStarted = true;
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isPlaying() {
        // True only if this view is flagged and the shared counter is still positive.
        return isPlaying && videoPlayingCounter.get() > 0;
    }

    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void notifyVideoEnd()
        {
            Log.d("___","GOT IT");
            // Bridge methods run off the UI thread, so hiding the custom view is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(videoEnabledWebChromeClient != null){
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    public class VideoLifeCycle {
        @android.webkit.JavascriptInterface
        public void onStart() {
            // Repeated onStart calls count only once; hiding the ads is posted to the view's UI
            // thread.
            if (!isPlaying) {
                isPlaying = true;
                videoPlayingCounter.incrementAndGet();
                post(new Runnable() {
                    @Override public void run() {
                        if (adsVisibility != null) adsVisibility.adsVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        /**
         * Not a bridge method: it runs from the runnable posted by onPaused, and shows ads when
         * this decrement reaches zero.
         */
        final void onPlaybackStopped() {
            if (videoPlayingCounter.decrementAndGet() == 0 && adsVisibility != null) {
                adsVisibility.adsVisibility(VISIBLE);
            }
        }

        @android.webkit.JavascriptInterface
        public void onPaused() {
            // The flag is cleared at once on the bridge thread, so a second pause before the
            // posted decrement runs cannot decrement twice.
            if (isPlaying) {
                post(VideoLifeCyclePlaybackStoppedRunnable.create(VideoLifeCycle.this));
            }
            isPlaying = false;
        }
    }

}
