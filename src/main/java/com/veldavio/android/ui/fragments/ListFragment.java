/*
 * Feed list screen that leaves everything to ListFragmentCore and only supplies a fresh PageState
 * when it is constructed.
 */
package com.veldavio.android.ui.fragments;

import com.veldavio.android.ui.PageState;

public class ListFragment extends ListFragmentCore {

    private static final String TAG = ListFragment.class.getSimpleName();
    public static final String SCREEN = "PostFeedScreen";

    public ListFragment() {
        mPageState = new PageState();
    }
}
