package com.veldavio.android.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that starts loading by itself once started, and hands its last result to a restarted
 * host instead of loading again.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;
    private boolean mHasResult;

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mHasResult) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        mResult = data;
        mHasResult = true;
        super.deliverResult(data);
    }
}
