/*
 * Broadcast receiver that, on each broadcast, checks connectivity once through AppHelper and
 * passes the same online flag to every registered listener.
 */
package com.veldavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavio.android.AppHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered for CONNECTIVITY_ACTION; tells its listeners whether the device is online now.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write, so listeners can add or remove themselves during onReceive without breaking
     * the loop.
     */
    private final List<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public void addNetworkStateListener(NetworkChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeNetworkStateListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once per broadcast, so all listeners see the same value; false if the context is
        // null.
        boolean isOnline = AppHelper.getInstance().hasConnection(context);
        for (NetworkChangeListener listener : mListeners) {
            listener.onChange(context, intent, isOnline);
        }
    }

    public interface NetworkChangeListener {
        void onChange(Context context, Intent intent, boolean isOnline);
    }
}
