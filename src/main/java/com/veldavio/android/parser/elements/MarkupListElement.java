/*
 * Flattens a ul or ol into one HTML string when the element is built and shows it as a single
 * non-heading text view. Items are joined with line breaks, with numbers for ol and bullets for
 * ul.
 */
package com.veldavio.android.parser.elements;

import android.app.Activity;
import android.view.ViewGroup;

import com.veldavio.android.parser.AbstractElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bulleted (ul) or numbered (ol) list; each li becomes a text row.
 */
public class MarkupListElement extends AbstractElement {

    private final StringBuilder mHtml = new StringBuilder();

    public static boolean isMarkupList(String tagName) {
        return "ul".equals(tagName) || "ol".equals(tagName);
    }

    public MarkupListElement(JSONObject item) throws JSONException {
        super(ElementType.MARKUP_LIST);
        setTag(item.getString(TAG_NAME));
        JSONArray items = item.optJSONArray(CHILDREN);
        for (int i = 0; items != null && i < items.length(); i++) {
            // An ol whose items are a, b and c gives "1. a<br>2. b<br>3. c". A ul uses a bullet
            // entity instead of a number. An item without content adds only its marker, and an
            // element without children gives an empty string.
            mHtml.append(i > 0 ? "<br>" : "").append("ol".equals(getTag()) ? (i + 1) + ". " : "&#8226; ")
                    .append(items.getJSONObject(i).optString(CONTENT, ""));
        }
    }

    @Override
    public void handleOnUIThread(Activity activity, ViewGroup parent) {
        // Lists use body text size, not heading style.
        parent.addView(TextElement.createTextView(activity, mHtml.toString(), false));
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
    }
}
