package com.veldavio.android.manager;

import android.os.Bundle;
import android.util.Log;

/**
 * Counts the swipes between posts since the home screen started and says when an interstitial is
 * due: after SWIPES_PER_AD swipes times the number of the ad to show, so the gaps grow as ads are
 * shown. An ad that was due and not shown stays due.
 */
public class PostsSwipeManager {

    private static final String TAG = PostsSwipeManager.class.getSimpleName();
    private static final int SWIPES_PER_AD = 4;
    private static final String KEY_SWIPES = "posts_swipe_count";

    private static PostsSwipeManager instance;
    private int mSwipes;

    public static synchronized PostsSwipeManager getInstance() {
        if (instance == null) {
            instance = new PostsSwipeManager();
        }
        return instance;
    }

    /**
     * Counts one swipe; showCount is the number of the next ad, 1 for the first.
     */
    public boolean showAd(int showCount) {
        mSwipes++;
        return mSwipes >= SWIPES_PER_AD * showCount;
    }

    public void adsIsNotReady() {
        Log.d(TAG, "Interstitial due after " + mSwipes + " swipes is not ready; it stays due");
    }

    public void reset() {
        mSwipes = 0;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SWIPES, mSwipes);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSwipes = savedInstanceState.getInt(KEY_SWIPES, mSwipes);
        }
    }
}
