/*
 * Turns a JSON array of content nodes into element objects for one post. Callers set the post id,
 * the ads visibility callback and the image gallery first, because parse passes them straight into
 * the element constructors. Each node's tagName picks the element class through a chain of static
 * matchers, and the chosen element then reads the rest of the node itself.
 */
package com.veldavio.android.parser;

import com.veldavio.android.parser.elements.IframeElement;
import com.veldavio.android.parser.elements.ImageElement;
import com.veldavio.android.parser.elements.InstagramElement;
import com.veldavio.android.parser.elements.MarkupListElement;
import com.veldavio.android.parser.elements.PlaybuzzElement;
import com.veldavio.android.parser.elements.TableElement;
import com.veldavio.android.parser.elements.TextElement;
import com.veldavio.android.parser.elements.TwitterElement;
import com.veldavio.android.presenters.PostScrollViewPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementsFactory {

    private static final String TAG_NAME = "tagName";
    private static final String CHILDREN = "children";

    //Fields for iframe
    private long postId;
    /**
     * Passed to every IframeElement so that it can report whether ads should be shown.
     */
    private PostScrollViewPresenter.AdsVisibility adsVisibility;
    /**
     * Handed to each ImageElement, so all of them share this same list reference.
     */
    private List<String> imagesUrlGallery;

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setAdsVisibility(PostScrollViewPresenter.AdsVisibility adsVisibility) {
        this.adsVisibility = adsVisibility;
    }

    public void setImagesUrlGallery(List<String> images) {
        imagesUrlGallery = images;
    }


    /**
     * A node that throws JSONException, whether in the lookup or in an element constructor, is
     * logged and skipped, and the loop moves on to the next node. An empty array gives an empty
     * list.
     */
    public List<AbstractElement> parse(JSONArray content) {
        List<AbstractElement> subElements = new ArrayList<>();
        for (int index = 0; index < content.length(); index++) {
            try {
                parseContent(subElements, content.getJSONObject(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subElements;
    }

    private void parseContent(List<AbstractElement> subElements, JSONObject item) throws JSONException {
        if (item != null) {
            String tagName = null;
            if (item.has(TAG_NAME)) {
                tagName = item.getString(TAG_NAME);
            }

            // Nodes without a tagName key are dropped. Otherwise whatever createElement returns is
            // added, including null when the tag name matches no element type.
            if (tagName != null) {
                subElements.add(createElement(tagName, item));
            }
        }
    }


    /**
     * Returns null when findType finds no match; the switch covers every type that findType can
     * return.
     */
    private AbstractElement createElement(String tagName, JSONObject item) throws JSONException {
        AbstractElement element = null;
        AbstractElement.ElementType elementType = findType(tagName);
        if (elementType != null) {
            switch (elementType) {
                case TEXT:
                    element = new TextElement(item);
                    break;
                case IMAGE:
                    element = new ImageElement(item, imagesUrlGallery);
                    break;
                case IFRAME:
                    element = new IframeElement(item, postId, adsVisibility);
                    break;
                case INSTAGRAM:
                    element = new InstagramElement(item);
                    break;
                case TWITTER:
                    element = new TwitterElement(item);
                    break;
                case TABLE:
                    element = new TableElement(item);
                    break;
                case MARKUP_LIST:
                    element = new MarkupListElement(item);
                    break;
                case PLAYBUZZ:
                    element = new PlaybuzzElement(item);
                    break;
            }
        }
        return element;
    }

    /**
     * The matchers are tried in this order and the first one that accepts the tag name wins; if
     * none accepts it, the result is null.
     */
    private AbstractElement.ElementType findType(String tagName) {
        return TextElement.isText(tagName) ? AbstractElement.ElementType.TEXT :
                ImageElement.isImage(tagName) ? AbstractElement.ElementType.IMAGE :
                        IframeElement.isIframe(tagName) ? AbstractElement.ElementType.IFRAME :
                                InstagramElement.isInstagram(tagName) ? AbstractElement.ElementType.INSTAGRAM :
                                        TwitterElement.isTwitter(tagName) ? AbstractElement.ElementType.TWITTER :
                                                TableElement.isTable(tagName) ? AbstractElement.ElementType.TABLE :
                                                        MarkupListElement.isMarkupList(tagName) ? AbstractElement.ElementType.MARKUP_LIST :
                                                                PlaybuzzElement.isPlaybuzz(tagName) ? AbstractElement.ElementType.PLAYBUZZ : null;
    }
}
