package com.veldavio.android.parser;

/**
 * What a post's content blocks hear from their screen.
 */
public interface LifeCycleListener {

    void onBackPressed();

    void userVisibilityHint(boolean isVisibleToUser);
}
