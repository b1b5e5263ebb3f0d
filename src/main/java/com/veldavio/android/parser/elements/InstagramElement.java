/*
 * Renders an Instagram post by putting the escaped permalink into the markup that embed.js turns
 * into the post.
 */
package com.veldavio.android.parser.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An embedded Instagram post.
 */
public class InstagramElement extends EmbedElement {

    public static boolean isInstagram(String tagName) {
        return "instagram".equals(tagName);
    }

    public InstagramElement(JSONObject item) throws JSONException {
        super(ElementType.INSTAGRAM, item);
    }

    @Override
    protected String getHtml() {
        // mSrc fills the permalink attribute; the async script finds the blockquote by its class.
        return "<blockquote class=\"instagram-media\" data-instgrm-permalink=\"" + mSrc + "\"></blockquote>"
                + "<script async src=\"https://www.instagram.com/embed.js\"></script>";
    }
}
