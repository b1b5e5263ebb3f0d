/*
 * Base of feed page loaders; it reads the category id, page number and category-info flag from its
 * argument bundle once, in the constructor.
 */
package com.veldavio.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.veldavio.android.models.db.Post;

import java.util.List;

/**
 * Base of the loaders of a feed page; the arguments come from RightEdgeLoader.Builder.
 */
public abstract class FeedPostsLoader extends AsyncLoader<List<Post>> {

    protected final long categoryId;
    protected final int page;
    protected final boolean fetchCategoryInfo;

    public FeedPostsLoader(Context context, Bundle args) {
        super(context);
        // A missing key yields the Bundle default, which is 0 for the numbers and false for the
        // flag.
        categoryId = args.getLong("CATEGORY_ID");
        page = args.getInt("PAGE");
        fetchCategoryInfo = args.getBoolean("CATEGORY_INFO");
    }

    public int getPage() {
        return page;
    }
}
