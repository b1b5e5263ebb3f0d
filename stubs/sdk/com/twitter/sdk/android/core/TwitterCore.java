// Stand-in for Twitter Kit (a sign-in service, not served): see README.
// There is no Twitter service here, so a guest sign-in always fails, on the main looper.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

public class TwitterCore {
    private static TwitterCore sInstance;

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    public void logInGuest(final Callback<AppSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Guest sign-in is not available"));
            }
        });
    }
}
