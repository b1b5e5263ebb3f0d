/*
 * Shows a paragraph or h1 to h6 heading as HTML text. createTextView also draws list rows. p tags
 * get 16 sp body text and headings get bold 20 sp text. Links in the text go through
 * PostLinkMovementMethod.
 */
package com.veldavio.android.parser.elements;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.android.PostLinkMovementMethod;
import com.veldavio.android.R;
import com.veldavio.android.parser.AbstractElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paragraph or heading of HTML text; its links open through PostLinkMovementMethod.
 */
public class TextElement extends AbstractElement {

    private final String mContent;

    public static boolean isText(String tagName) {
        // matches checks the whole string, so p and h1 to h6 pass while h7, pre or h10 do not.
        return tagName.matches("p|h[1-6]");
    }

    public TextElement(JSONObject item) throws JSONException {
        super(ElementType.TEXT);
        setTag(item.getString(TAG_NAME));
        // Missing content falls back to EMPTY_CONTENT, which handleOnUIThread then skips.
        mContent = item.optString(CONTENT, EMPTY_CONTENT);
    }

    @Override
    public void handleOnUIThread(Activity activity, ViewGroup parent) {
        if (!EMPTY_CONTENT.equals(mContent)) {
            // Every tag other than p is drawn as a heading.
            parent.addView(createTextView(activity, mContent, !"p".equals(getTag())));
        }
    }

    /**
     * A full-width text row with the post's side padding; headings are bold and larger.
     */
    static TextView createTextView(Activity activity, String html, boolean heading) {
        TextView textView = new TextView(activity);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
        textView.setPadding(padding, 0, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, heading ? 20 : 16);
        if (heading) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textView.setText(Html.fromHtml(html));
        // Without a movement method, links in the HTML text would not react to taps.
        textView.setMovementMethod(PostLinkMovementMethod.getInstance());
        return textView;
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
    }
}
