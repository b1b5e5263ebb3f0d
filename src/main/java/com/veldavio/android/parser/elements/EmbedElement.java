/*
 * Builds one WebView per social embed and loads HTML from the subclass's getHtml, which needs
 * JavaScript to draw the widget. The WebView only exists after handleOnUIThread has run. The
 * visibility hint and lifecycle calls pass pause, resume and destroy on to it.
 */
package com.veldavio.android.parser.elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.veldavio.android.R;
import com.veldavio.android.parser.AbstractElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social embed (attributes.src) drawn by its service's script in a WebView.
 */
abstract class EmbedElement extends AbstractElement {

    protected final String mSrc;
    private WebView mWebView;

    EmbedElement(ElementType elementType, JSONObject item) throws JSONException {
        super(elementType);
        setTag(item.getString(TAG_NAME));
        // The source is HTML-escaped once here, so subclasses can put it straight into an
        // attribute value.
        mSrc = TextUtils.htmlEncode(item.getJSONObject(ATTRIBUTES).getString("src"));
    }

    /**
     * The HTML that embeds mSrc (already escaped for an attribute value).
     */
    protected abstract String getHtml();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void handleOnUIThread(Activity activity, ViewGroup parent) {
        mWebView = new WebView(activity);
        // JavaScript is turned on because each embed is drawn by its service's script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
        mWebView.setLayoutParams(params);
        // The HTML is given an https base URL as its origin instead of a data origin.
        mWebView.loadDataWithBaseURL("https://www.newsapp.example", getHtml(), "text/html", "utf-8", null);
        parent.addView(mWebView);
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
        // Becoming visible resumes the WebView and becoming hidden pauses it.
        if (isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onResume() {
        // These lifecycle calls can come before handleOnUIThread has created the view, so a null
        // WebView is ignored.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
