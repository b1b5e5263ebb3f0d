/*
 * Loads one page of a category's posts, bounded by a right-edge value, on a background thread. The
 * Builder packs the category, page, flags and edge into a Bundle. The constructor hands that
 * Bundle to the parent loader and reads the edge back from it. loadInBackground then turns the
 * page number into a row offset and queries the shared FeedRepository.
 */
package com.veldavio.android.loaders;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.models.db.Post;

import java.util.List;

public class RightEdgeLoader extends FeedPostsLoader {

    private static final String TAG = RightEdgeLoader.class.getSimpleName();

    private long mRightEdge;

    public RightEdgeLoader(Context context, Bundle args) {
        super(context, args);
        // A Bundle built without calling setRightEdge still carries RIGHT_EDGE, as 0, because the
        // Builder field defaults to 0.
        mRightEdge = args.getLong("RIGHT_EDGE");
    }

    @Override
    public List<Post> loadInBackground() {
        // Page 1 starts at 0; later pages start at (page-1)*15. Page 2 starts at 15 and page 3 at
        // 30.
        int offset = 0;
        if (page == 1) {
            offset = 0;
        } else {
            offset = (page * FeedRepository.PAGE_SIZE) - FeedRepository.PAGE_SIZE;
        }
        Log.i(TAG, "Load next 10 elements from page " + page + ", OFFSET " + offset);

        // page, categoryId and fetchCategoryInfo are not declared in this class; they are
        // inherited from the parent loader.
        return FeedRepository.getInstance().loadPostsByCategory(getContext(), categoryId, mRightEdge, offset, fetchCategoryInfo);
    }

    public static class Builder {

        private Long mCategoryId;
        private int mPage;
        private boolean isContent;
        private boolean isRelated;
        boolean mFetchCategoryInformation;
        private long mRightEdge;

        public Builder() {
        }

        public Builder setCategoryId(Long categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        public Builder setPage(int page) {
            mPage = page;
            return this;
        }

        public Builder hasContent(boolean isContent) {
            this.isContent = isContent;
            return this;
        }

        public Builder hasRelated(boolean isRelated) {
            this.isRelated = isRelated;
            return this;
        }

        public Builder hasCategoryInfo(boolean fetchCategoryInfo) {
            mFetchCategoryInformation = fetchCategoryInfo;
            return this;
        }

        public Builder setRightEdge(long rightEdge) {
            mRightEdge = rightEdge;
            return this;
        }

        /**
         * Produces the Bundle this loader's constructor expects, so the RIGHT_EDGE key here must
         * match the one the constructor reads.
         */
        public Bundle build() {
            // A category is required, so an unset id fails when the Bundle is built rather than at
            // load time.
            if (mCategoryId == null)
                throw new IllegalStateException("CategoryId can't be empty");
            // Only negative pages are rejected here, so page 0 passes this check.
            if (mPage < 0)
                throw new IllegalStateException("page must be natural number");
            Bundle args = new Bundle();
            args.putLong("CATEGORY_ID", mCategoryId);
            args.putInt("PAGE", mPage);
            args.putBoolean("IS_CONTENT", isContent);
            args.putBoolean("IS_RELATED", isRelated);
            args.putBoolean("CATEGORY_INFO", mFetchCategoryInformation);
            args.putLong("RIGHT_EDGE", mRightEdge);
            return args;
        }
    }
}
