package com.veldavio.android.db;

import android.content.AsyncQueryHandler;
import android.content.Context;

/**
 * Runs category queries and updates off the main thread; the listener, when given, hears when an
 * update is done.
 */
public class GetCategory extends AsyncQueryHandler {

    private final OnUpdateListener mListener;

    public GetCategory(Context context, OnUpdateListener listener) {
        super(context.getContentResolver());
        mListener = listener;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (mListener != null) {
            mListener.onUpdated(token, result);
        }
    }

    public interface OnUpdateListener {
        void onUpdated(int token, int updatedRows);
    }
}
