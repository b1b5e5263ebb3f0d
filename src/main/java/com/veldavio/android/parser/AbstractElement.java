/*
 * Base for elements built from parsed post content. Each element records its type and its source
 * tag name, and must add its own views under a parent on the UI thread. The pause, resume, destroy
 * and back-press hooks do nothing here, and subclasses override the ones they need.
 */
package com.veldavio.android.parser;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AbstractElement implements LifeCycleListener {

    protected final String CHILDREN = "children";
    protected final String ATTRIBUTES = "attributes";
    protected final String CONTENT = "content";
    protected final String TAG_NAME = "tagName";
    /**
     * The literal text null, not a null reference, used as a content marker.
     */
    protected final String EMPTY_CONTENT = "null";


    private ElementType mElementType;
    private String tag;

    public AbstractElement(ElementType elementType) {
        mElementType = elementType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ElementType getElementType() {
        return mElementType;
    }

    public abstract void handleOnUIThread(Activity activity, ViewGroup parent);

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    public enum ElementType {
        TEXT,
        IMAGE,
        IMAGE_COLLECTION,
        DIV_COLLECTION,
        IFRAME,
        TWITTER,
        QUOTE,
        ADS,
        INSTAGRAM,
        TABLE,
        MARKUP_LIST,
        READ_NEXT,
        PLAYBUZZ
    }
}
