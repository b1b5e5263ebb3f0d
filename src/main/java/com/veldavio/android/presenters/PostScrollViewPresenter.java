package com.veldavio.android.presenters;

import android.view.View;

import com.veldavio.android.ui.widgets.ScrollViewAds;

/**
 * Joins a post's scroll view with the ads around it: the floating banner steps aside while an ad
 * inside the post is on screen, and a playing video hides the ads inside the post.
 */
public class PostScrollViewPresenter implements ScrollViewAds.VisibilityTrigger {

    private final ScrollViewAds mScrollView;
    private final View mFloatAdsView;

    public PostScrollViewPresenter(ScrollViewAds scrollView, View floatAdsView) {
        mScrollView = scrollView;
        mFloatAdsView = floatAdsView;
        scrollView.setVisibilityTrigger(this);
    }

    /**
     * A null view stands for the ads inside the post.
     */
    @Override
    public void onAppeared(View view, int identifier) {
        if (view == null && mFloatAdsView != null) {
            mFloatAdsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDisappeared(View view, int identifier) {
        if (view == null && mFloatAdsView != null) {
            mFloatAdsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * What the post's videos tell when they start and stop playing.
     */
    public AdsVisibility getAdsVisibility() {
        return mScrollView::adsVisibility;
    }

    public interface AdsVisibility {
        void adsVisibility(int visibility);
    }
}
