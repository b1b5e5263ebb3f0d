package com.veldavio.android.parser.elements;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a WebView's fullscreen video in the screen's video layout in place of the layout holding
 * the WebView, and tells the callback when fullscreen starts and ends. The WebView's page reports
 * the end of a video itself, through the bridge of VideoEnabledWebView.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mNonVideoLayout;
    private final ViewGroup mVideoLayout;
    private final View mLoadingView;

    private boolean mVideoFullscreen;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
        mLoadingView = loadingView;
    }

    public boolean isVideoFullscreen() {
        return mVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mVideoFullscreen = true;
        mVideoView = view;
        mVideoViewCallback = callback;
        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    /**
     * Also called by the page's end-of-video bridge of VideoEnabledWebView.
     */
    @Override
    public void onHideCustomView() {
        if (mVideoFullscreen) {
            mVideoLayout.setVisibility(View.INVISIBLE);
            mVideoLayout.removeView(mVideoView);
            mNonVideoLayout.setVisibility(View.VISIBLE);
            mVideoFullscreen = false;
            mVideoView = null;
            mVideoViewCallback.onCustomViewHidden();
            if (mToggledFullscreenCallback != null) {
                mToggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mLoadingView != null ? mLoadingView : super.getVideoLoadingProgressView();
    }

    /**
     * Leaves fullscreen; false when not in fullscreen, so the caller handles the press.
     */
    public boolean onBackPressed() {
        if (mVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
