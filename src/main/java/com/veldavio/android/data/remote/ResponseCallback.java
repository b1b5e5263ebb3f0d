package com.veldavio.android.data.remote;

import android.util.Log;

import rx.Subscriber;

/**
 * Receives a request's result on the main thread. By itself it only logs a failure.
 */
public class ResponseCallback<T> extends Subscriber<T> {

    private static final String TAG = ResponseCallback.class.getSimpleName();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "Request failed: " + e);
    }

    @Override
    public void onNext(T t) {
    }
}
