package com.veldavio.android.ui;

import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.models.db.Post;

import java.util.List;

/**
 * Paging of one feed list: the last page shown, whether one is loading, whether the last page was
 * reached, and the right edge (the newest publish date of page 1) that bounds stored pages.
 */
public class PageState {

    private int mPage;
    private boolean mLoading;
    private boolean mLastPage;
    private long mRightEdge;

    public boolean canLoadNextPage() {
        return !mLoading && !mLastPage && mPage > 0;
    }

    public int getPage() {
        return mPage;
    }

    public long getRightEdge() {
        return mRightEdge;
    }

    public void startLoading() {
        mLoading = true;
    }

    public void onPageLoaded(int page, List<Post> posts) {
        mLoading = false;
        mPage = page;
        mLastPage = posts.size() < FeedRepository.PAGE_SIZE;
        if (page == 1) {
            mRightEdge = 0;
            for (Post post : posts) {
                mRightEdge = Math.max(mRightEdge, post.getPublishDate());
            }
        }
    }

    public void reset() {
        mPage = 0;
        mLoading = false;
        mLastPage = false;
        mRightEdge = 0;
    }
}
