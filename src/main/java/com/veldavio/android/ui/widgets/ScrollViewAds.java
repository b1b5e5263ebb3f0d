/*
 * Scroll container that, on scrolls and on each ads-refresh notification, checks which registered
 * views are at least partly on screen and reports them to a VisibilityTrigger. Non-ad views are
 * reported one by one on every pass; ad views feed a set of visible ids whose size decides one
 * aggregate appeared or disappeared call. Scrolling also records the furthest reading progress in
 * 10 percent steps, which onDestroy sends as an analytics event. A trigger must be set before any
 * pass runs, since each pass calls it without a null check.
 */
package com.veldavio.android.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ScrollViewAds extends NestedScrollView implements Observer {

    private static final String TAG = ScrollViewAds.class.getSimpleName();

    private Observable mAdsRefreshedObservable;
    private Rect mScrollViewRect;
    private VisibilityTrigger mVisibilityTrigger;

    /**
     * Keyed by caller-supplied id, so registering a second view under the same id replaces the
     * first.
     */
    private HashMap<Integer, View> mObservingVisibilityViewList = new HashMap<>();
    private final HashMap<Integer, View> mObservingAdsViewsList = new HashMap<>();
    private final HashMap<Integer, View> mVisibleAdsElements = new HashMap<>();

    private boolean disableHandleScroll = false;
    private int mVisibleAdsCount = 0;
    /**
     * Id of the ad that most recently became visible; it is not cleared when ads disappear.
     */
    int mAdsId = -1;
    int endScrollPosition = 0;
    /**
     * Highest reading progress reached, rounded down to a multiple of 10 and held at or below 110
     * by the check in trackScrollingProgress.
     */
    int finalScrollPercent;

    public ScrollViewAds(Context context) {
        super(context);
        init();
    }

    public ScrollViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollViewAds(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Observable getAdsRefreshedObservable() {
        return mAdsRefreshedObservable;
    }

    @Override
    public void update(Observable observable, Object data) {
        adjust();
    }

    private void init() {
        mScrollViewRect = new Rect();
        mAdsRefreshedObservable = new AdsChangedObservable();
    }

    /**
     * Starts or stops reacting to ads refresh notifications
     *
     * @param isVisible - whether this view is shown to the user
     */
    public void setVisible(boolean isVisible) {
        // addObserver ignores an observer already registered, so repeated true calls do not
        // duplicate updates; false removes every observer of the observable, not only this view.
        if (isVisible) {
            getAdsRefreshedObservable().addObserver(this);
            adjust();
        } else {
            getAdsRefreshedObservable().deleteObservers();
        }
    }

    public void setVisibilityTrigger(VisibilityTrigger visibilityTrigger) {
        mVisibilityTrigger = visibilityTrigger;
    }

    public void addNonAdViewForObserving(View observingView, Integer observingViewId) {
        mObservingVisibilityViewList.put(observingViewId, observingView);
    }

    public void addAdViewForObserving(View view, Integer observingViewId) {
        mObservingAdsViewsList.put(observingViewId, view);
    }

    public void removeAdViewFromObserving(Integer observingViewId) {
        mObservingAdsViewsList.remove(observingViewId);
        // Takes the id out of the visible set as well, so the count drops before any pass runs;
        // the null view is not used there.
        onDisappear(observingViewId, null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // While adsVisibility has set INVISIBLE, both visibility checks and progress tracking
        // stop.
        if (!disableHandleScroll) {
            handleOnScroll();
            trackScrollingProgress(t);
        }
    }

    private void trackScrollingProgress(int scrolledDistance) {
        // The end position is computed once, on the first scroll: the offset at which the comments
        // bar's bottom meets the screen's bottom, using its top within its parent. Example: top
        // 2400, height 100, screen 1920 gives 580; scrolling to 300 gives 51.7 percent, stored as
        // 50. Progress only moves up and readings above 110 are ignored.
        if (endScrollPosition == 0) {
            int screenHeight = Utils.getScreenHeight(getContext());
            // Get comments_bar position (in this case is the final position when user reads all article)
            View commentsBar = findViewById(R.id.tv_comments_button);
            endScrollPosition = commentsBar.getTop() - screenHeight + commentsBar.getHeight();
        }
        float scrollingProgress = (scrolledDistance * 100f) / endScrollPosition;
        if (scrollingProgress > finalScrollPercent && scrollingProgress <= 110) {
            int scrollPercent = (int) scrollingProgress;
            finalScrollPercent = scrollPercent - (scrollPercent % 10);
        }
    }

    public void handleOnScroll() {
        // Scroll passes run only when non-ad views are registered; ad-only registrations are
        // checked solely through adjust.
        if (!mObservingVisibilityViewList.isEmpty()) {
            handleObservingViews();
        }
    }

    public void adjust() {
        handleObservingViews();
    }

    private void handleObservingViews() {
        getHitRect(mScrollViewRect);

        for (Map.Entry<Integer, View> viewEntry : mObservingVisibilityViewList.entrySet()) {
            // getLocalVisibleRect writes into the shared rect and returns true when any part of
            // the view is visible.
            if (viewEntry.getValue().getLocalVisibleRect(mScrollViewRect)) {
                mVisibilityTrigger.onAppeared(viewEntry.getValue(), viewEntry.getKey());
            } else {
                mVisibilityTrigger.onDisappeared(viewEntry.getValue(), viewEntry.getKey());
            }
        }

        for (Map.Entry<Integer, View> viewEntry : mObservingAdsViewsList.entrySet()) {
            if (viewEntry.getValue().getLocalVisibleRect(mScrollViewRect)) {
                onAppear(viewEntry.getKey(), viewEntry.getValue());
            } else {
                onDisappear(viewEntry.getKey(), viewEntry.getValue());
            }
        }

        // mVisibleAdsCount counts entries in mVisibleAdsElements. The trigger fires on every pass,
        // not only on change, with a null view and the id of the last ad that appeared.
        if (mVisibleAdsCount == 0) {
            mVisibilityTrigger.onDisappeared(null, mAdsId);
        } else {
            mVisibilityTrigger.onAppeared(null, mAdsId);
        }
    }

    private void onAppear(Integer id, View view) {
        // Repeated passes while an ad stays visible change nothing, so the count and mAdsId move
        // only on a real transition.
        if (!mVisibleAdsElements.containsKey(id)) {
            mVisibleAdsElements.put(id, view);
            mAdsId = id;
            mVisibleAdsCount += 1;
        }
    }

    private void onDisappear(Integer id, View view) {
        if (mVisibleAdsElements.containsKey(id)) {
            mVisibleAdsElements.remove(id);
            mVisibleAdsCount -= 1;
        }
    }

    public void adsVisibility(int state) {
        // Any state other than INVISIBLE, including GONE, turns scroll handling back on.
        disableHandleScroll = state == INVISIBLE;
        for (View view : mObservingAdsViewsList.values()) {
            view.setVisibility(state);
        }
    }

    public void onDestroy() {
        mVisibilityTrigger = null;
        mObservingVisibilityViewList = null;
        // Sends whatever bucket was last reached, after the trigger and non-ad map are dropped.
        sendScrollPercentAnalyticsEvent();
    }


    private void sendScrollPercentAnalyticsEvent() {
        Log.d(TAG, "sendScrollPercentAnalyticsEvent " + finalScrollPercent);
        AppHelper.getInstance().sendUserAction(getContext(), "SpecificPostScreen", AppHelper.EventsCategory.NEWS_BODY, "scroll rate", String.valueOf(finalScrollPercent), null);
    }

    public interface VisibilityTrigger {
        void onAppeared(View view, int identifier);
        void onDisappeared(View view, int identifier);
    }

    public class AdsChangedObservable extends Observable {
        @Override
        public void notifyObservers() {
            // java.util.Observable notifies only when marked changed, so marking here makes every
            // notifyObservers call reach update and thus adjust.
            setChanged();
            super.notifyObservers();
        }
    }

}
