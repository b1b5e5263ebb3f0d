/*
 * Renders a Playbuzz item by putting the escaped source into the data-item attribute that feed.js
 * draws.
 */
package com.veldavio.android.parser.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An embedded Playbuzz quiz or poll.
 */
public class PlaybuzzElement extends EmbedElement {

    public static boolean isPlaybuzz(String tagName) {
        return "playbuzz".equals(tagName);
    }

    public PlaybuzzElement(JSONObject item) throws JSONException {
        super(ElementType.PLAYBUZZ, item);
    }

    @Override
    protected String getHtml() {
        // The div is found by its pb_feed class.
        return "<div class=\"pb_feed\" data-item=\"" + mSrc + "\" data-embed-by=\"newsapp\"></div>"
                + "<script src=\"https://cdn.playbuzz.com/widget/feed.js\"></script>";
    }
}
