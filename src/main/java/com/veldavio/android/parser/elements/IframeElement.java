/*
 * Renders an iframe node from post content as an embedded web view and keeps that view in step
 * with the host screen. The constructor copies the optional iframe attributes from the JSON.
 * handleOnUIThread then builds and sizes the web view and wires a fullscreen callback that changes
 * window flags, the action bar, the orientation and the ad view. It loads either a YouTube player
 * page built from an asset or the plain URL. The lifecycle hooks pause, resume, destroy or
 * navigate the view and report whether ads should show.
 */
package com.veldavio.android.parser.elements;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veldavio.android.R;
import com.veldavio.android.parser.AbstractElement;
import com.veldavio.android.parser.LifeCycleListener;
import com.veldavio.android.presenters.PostScrollViewPresenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class IframeElement extends AbstractElement implements LifeCycleListener {

    private static final String TAG = IframeElement.class.getSimpleName();

    private static final String IFRAME = "iframe";
    private static final String ATTR_SRC = "src";
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_FRAMEBORDER = "frameborder";
    private static final String ATTR_ALLOW_FULL_SCREEN = "allowfullscreen";
    private static final String YOUTUBE = "https://www.youtube.com/embed/";

    private String mSrc;
    private String mWidth;
    private String mHeight;
    private String mFrameborder;
    private String mAllowFullScreen;

    private long postId;
    private PostScrollViewPresenter.AdsVisibility adsVisibility;
    /**
     * Ad view visibility saved on entering fullscreen and restored on leaving it; it stays VISIBLE
     * until fullscreen is first entered.
     */
    private int mAdsVisibility = View.VISIBLE;
    /**
     * Set by handleOnUIThread; the lifecycle hooks read it to decide when to report ad visibility.
     */
    private boolean isYoutube = false;

    private VideoEnabledWebChromeClient webChromeClient;
    private ProgressBar mPageLoadProgressbar;
    @Nullable
    private VideoEnabledWebView mWebView;

    private RelativeLayout nonVideoLayout;

    public static boolean isIframe(String tagName) {
        return IFRAME.equals(tagName);
    }

    /**
     * Every attribute is optional and stays null when absent, but a missing tagName makes
     * getString throw JSONException.
     */
    public IframeElement(JSONObject item, long postId, PostScrollViewPresenter.AdsVisibility adsVisibility) throws JSONException {
        super(ElementType.IFRAME);
        this.postId = postId;
        this.adsVisibility = adsVisibility;
        if (item.has(ATTRIBUTES)) {
            JSONObject json = item.getJSONObject(ATTRIBUTES);
            if (json.has(ATTR_SRC)) {
                mSrc = json.getString(ATTR_SRC);
            }

            if (json.has(ATTR_WIDTH)) {
                mWidth = json.getString(ATTR_WIDTH);
            }

            if (json.has(ATTR_HEIGHT)) {
                mHeight = json.getString(ATTR_HEIGHT);
            }

            if (json.has(ATTR_FRAMEBORDER)) {
                mFrameborder = json.getString(ATTR_FRAMEBORDER);
            }

            if (json.has(ATTR_ALLOW_FULL_SCREEN)) {
                mAllowFullScreen = json.getString(ATTR_ALLOW_FULL_SCREEN);
            }
        }
        setTag(item.getString(TAG_NAME));
    }

    @Override
    public void handleOnUIThread(final Activity activity, ViewGroup parent) {
        // An iframe without a source has nothing to show, so it adds no views.
        if (activity != null && mSrc != null) {
            // A YouTube embed link is not loaded directly. Instead it is placed into a player page
            // built from an asset, and that page is later loaded as HTML data.
            if (mSrc.startsWith(YOUTUBE)) {
                isYoutube = true;
                mSrc = getYoutubeSrc(activity, mSrc);
            } else {
                isYoutube = false;
            }
            mPageLoadProgressbar = new ProgressBar(activity);
            mPageLoadProgressbar.setIndeterminate(true);
            // createLayout must run first, because it creates mWebView and nonVideoLayout, which
            // every step below uses.
            View videoLayout = createLayout(activity);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayoutParams.bottomMargin = padding;
            videoLayout.setLayoutParams(rowLayoutParams);

            try {
                // A missing or non-numeric width or height throws here, and the catch falls back
                // to full width with wrapped height.
                final int webWidth = Integer.parseInt(mWidth);
                final int webHeight = Integer.parseInt(mHeight);

                int width;
                int height;

                // A square frame gets full width and a fixed height of 800 pixels.
                if (webWidth == webHeight) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    height = 800;
                } else {
                    // Otherwise the height is scaled by screen width over frame width. On a
                    // 1080-pixel-wide screen, a 560x315 frame gives 1080/560 ≈ 1.93 and a height
                    // of 607. A factor above 3 becomes 2.5, so a 300x250 frame (factor 3.6) gets
                    // 625. A width of 0 gives an infinite factor, which is also replaced by 2.5.
                    double scaleFactor = getScaleFactor(activity, webWidth);
                    if (scaleFactor > 3) {
                        scaleFactor = 2.5;
                    }
                    height = (int) (webHeight * scaleFactor);
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                RelativeLayout.LayoutParams webViewParams =
                        new RelativeLayout.LayoutParams(width, height);
                mWebView.setLayoutParams(webViewParams);

            } catch (Exception e) {
                RelativeLayout.LayoutParams webViewParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mWebView.setLayoutParams(webViewParams);
            }
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(false);
            final ViewGroup videoLayoutHolder = (ViewGroup) activity.findViewById(R.id.videoLayout);

            // Inflated without a parent and handed to the chrome client together with both layouts
            // and the web view.
            View loadingView = activity.getLayoutInflater().inflate(R.layout.view_loading_video, null);

            // Progress updates are ignored; the page-finished callback in BasicWebViewClient hides
            // the progress bar instead.
            webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayoutHolder, loadingView, mWebView) {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                        }
                    };
            webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                // Orientation requested before entering fullscreen, restored when fullscreen is
                // left.
                int lastScreenOrientation;

                @Override
                public void toggledFullscreen(boolean fullscreen) {
                    View adsView = activity.findViewById(R.id.ll_adv);
                    if (activity != null) {
                        // Entering fullscreen saves the current orientation and ad visibility
                        // before changing them, and leaving restores those saved values, so the
                        // two branches must stay paired.
                        if (fullscreen) {
                            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            activity.getWindow().setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                activity.getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                            changeActionBarVisibility(activity, false);
                            lastScreenOrientation = activity.getRequestedOrientation();
                            mAdsVisibility = adsView.getVisibility();
                            adsView.setVisibility(View.GONE);
                            // Lets the sensor rotate the screen while the video is fullscreen.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            videoLayoutHolder.setVisibility(View.VISIBLE);
                        } else {
                            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            activity.getWindow().setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                activity.getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                            changeActionBarVisibility(activity, true);
                            adsView.setVisibility(mAdsVisibility);
                            activity.setRequestedOrientation(lastScreenOrientation);
                            videoLayoutHolder.setVisibility(View.INVISIBLE);
                        }
                    }
                    // After either branch, ads are reported visible only when the video is not
                    // playing.
                    adsVisibility.adsVisibility(!mWebView.isPlaying() ? View.VISIBLE : View.INVISIBLE);
                }
            });
            mWebView.setWebChromeClient(webChromeClient);

            mWebView.setWebViewClient(new BasicWebViewClient());
            // The web view also receives the post id and the ads callback.
            mWebView.setPostId(postId);
            mWebView.setAdsVisibility(adsVisibility);
            if (isYoutube) {
                mWebView.loadData(mSrc, "text/html", "utf-8");
            } else {
                mWebView.loadUrl(mSrc);
            }
            // adding simple webView
            parent.addView(mPageLoadProgressbar);
            parent.addView(videoLayout);
        }
    }

    /**
     * Joins the asset's lines without line breaks, then swaps the placeholder for the encoded
     * link. If reading fails, whatever was read so far, possibly nothing, is used.
     */
    private String getYoutubeSrc(Activity activity, String src) {
        StringBuilder builder = new StringBuilder();
        String line;
        try (InputStream in = activity.getAssets().open("script/youtube_videoplayer.js");
             BufferedReader input = new BufferedReader(new InputStreamReader(in))) {
            while ((line = input.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString().replace("<youtube_placement_url>", encodeEmbedUrl(src));
    }

    private String encodeEmbedUrl(String src) {
        // Characters in the list are left as they are. Uri.encode also leaves apostrophes
        // untouched, so they are escaped to %27 separately.
        return Uri.encode(src, ":/?#[]@&=+$,;%").replace("'", "%27");
    }


    private String parseUrl(String src) {
        String url = Html.fromHtml(Uri.decode(src)).toString().replace("\"", "").replace("\\", "");
        if (!url.contains("http") && !url.contains("https")) {
            url = "https:" + url;
        }
        return url;
    }

    /**
     * Nests the web view inside nonVideoLayout inside the returned layout, and stores the inner
     * two in fields for the chrome client and the lifecycle hooks.
     */
    private RelativeLayout createLayout(Context context) {
        RelativeLayout videoLayout = new RelativeLayout(context);
        nonVideoLayout = new RelativeLayout(context);
        mWebView = new VideoEnabledWebView(context);
        nonVideoLayout.addView(mWebView);
        videoLayout.addView(nonVideoLayout);
        return videoLayout;
    }


    /**
     * Screen width in pixels divided by the frame width; the older display getters are used before
     * HONEYCOMB_MR2.
     */
    private double getScaleFactor(Context context, int webWidth) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.set(display.getWidth(), display.getHeight());
        }

        return (double) size.x / webWidth;
    }

    /**
     * The activity must be an AppCompatActivity or the cast throws; a missing action bar is
     * ignored.
     */
    private void changeActionBarVisibility(Activity activity, boolean visible) {
        if (activity != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }

        }
    }

    @Override
    public void onResume() {
        // Resumes the web view and, for a YouTube frame that is not playing, shows the ads again.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
            if (this.isYoutube && !mWebView.isPlaying()) {
                adsVisibility.adsVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // Only a playing YouTube frame is paused, and then ads are hidden; other frames are not
        // paused here.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.isYoutube && mWebView.isPlaying()) {
                mWebView.onPause();
                adsVisibility.adsVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the first chance at the press. Only if it does not consume it
        // does the web view go back in its history.
        if (webChromeClient != null && !webChromeClient.onBackPressed()) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
        // A hidden page pauses the web view and a visible one resumes it. For YouTube, becoming
        // visible also reports ads hidden while the video plays and shown otherwise.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!isVisibleToUser) {
                mWebView.onPause();
            } else {
                mWebView.onResume();
            }
            if (this.isYoutube && isVisibleToUser) {
                adsVisibility.adsVisibility(mWebView.isPlaying() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Hides the loading spinner once the page has finished loading.
     */
    class BasicWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mPageLoadProgressbar != null) {
                mPageLoadProgressbar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }
    }
}
