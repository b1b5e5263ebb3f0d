/*
 * Renders a tweet by putting the escaped tweet URL into the blockquote link that widgets.js turns
 * into the tweet.
 */
package com.veldavio.android.parser.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An embedded tweet.
 */
public class TwitterElement extends EmbedElement {

    public static boolean isTwitter(String tagName) {
        return "twitter".equals(tagName);
    }

    public TwitterElement(JSONObject item) throws JSONException {
        super(ElementType.TWITTER, item);
    }

    @Override
    protected String getHtml() {
        // The twitter-tweet class is what the script looks for.
        return "<blockquote class=\"twitter-tweet\"><a href=\"" + mSrc + "\"></a></blockquote>"
                + "<script async src=\"https://platform.twitter.com/widgets.js\"></script>";
    }
}
