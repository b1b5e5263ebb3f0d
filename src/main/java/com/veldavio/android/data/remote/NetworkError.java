package com.veldavio.android.data.remote;

/**
 * HTTP statuses the app reacts to.
 */
public enum NetworkError {
    NOT_FOUND(404);

    private final int mCode;

    NetworkError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
