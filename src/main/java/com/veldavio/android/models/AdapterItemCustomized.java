package com.veldavio.android.models;

import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.models.db.Post;

/**
 * One row of a feed list: a post (type 1), a native ad slot (type 2) or a native dialog, whose
 * type is its holder's style type.
 */
public class AdapterItemCustomized {

    private final int mItemType;
    private final Post mData;

    public AdapterItemCustomized(int itemType) {
        mItemType = itemType;
        mData = null;
    }

    public AdapterItemCustomized(Post post) {
        mItemType = NewsStyleTypes.POST;
        mData = post;
    }

    public int getItemType() {
        return mItemType;
    }

    public Post getData() {
        return mData;
    }
}
