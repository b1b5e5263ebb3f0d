package com.veldavio.android.dialogs;

import com.veldavio.android.R;

/**
 * Tells once how to bookmark a post.
 */
public class AddToBookmarkDialog extends GuideDialog {

    @Override
    protected String getShownKey() {
        return "bookmark_guide_shown";
    }

    @Override
    protected int getMessage() {
        return R.string.guide_add_to_bookmark;
    }
}
