/*
 * Formats ad failures as warnings and received push ids as debug messages, all under the
 * DebugConsole tag.
 */
package com.veldavio.android.debug_console.domain.loggers;

import android.content.Context;
import android.util.Log;

/**
 * Writes ad failures and received pushes to the log, for debugging.
 */
public class DebugConsoleLogger {

    private static final String TAG = "DebugConsole";

    public static void logAdError(Context context, String adUnitId, String source, int errorCode) {
        Log.w(TAG, source + ": ad unit " + adUnitId + " failed with error " + errorCode);
    }

    /**
     * Overload for placement-based ad sources, which also carry a message text; the other overload
     * takes an ad unit id instead.
     */
    public static void logAdError(Context context, String placementId, int errorCode, String source, String message) {
        Log.w(TAG, source + ": placement " + placementId + " failed with error " + errorCode + " (" + message + ")");
    }

    public static void logPush(Context context, int pushId) {
        Log.d(TAG, "Push " + pushId + " received");
    }
}
