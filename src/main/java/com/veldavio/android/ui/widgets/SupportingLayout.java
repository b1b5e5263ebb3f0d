/*
 * Holds two children, a centered spinner and a full-size error text, and shows itself only while
 * at least one of them is visible; each setter changes one child and then recomputes the whole.
 */
package com.veldavio.android.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavio.android.R;

/**
 * Overlay for a screen's content: a progress spinner while loading, or an error message whose
 * tap retries. It is gone while there is neither.
 */
public class SupportingLayout extends FrameLayout {

    private final ProgressBar mProgress;
    private final TextView mError;

    public SupportingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context);
        mError = new TextView(context);
        mError.setText(R.string.error_tap_to_retry);
        mError.setGravity(Gravity.CENTER);
        mError.setBackgroundColor(Color.WHITE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, matching the parent and with a white background, the error text covers the
        // spinner and whatever lies beneath.
        addView(mError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both children start gone, so the overlay starts gone.
        setLoading(false);
        setErrorOccur(false);
    }

    public void setLoading(boolean loading) {
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        updateVisibility();
    }

    public void setErrorOccur(boolean error) {
        mError.setVisibility(error ? VISIBLE : GONE);
        updateVisibility();
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        mError.setOnClickListener(listener);
    }

    private void updateVisibility() {
        // Example: setLoading(true), setErrorOccur(true), then setLoading(false) leaves the layout
        // visible because the error is still shown.
        setVisibility(mProgress.getVisibility() == VISIBLE || mError.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
