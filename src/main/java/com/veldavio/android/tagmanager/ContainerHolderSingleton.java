package com.veldavio.android.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Receives loaded Tag Manager containers. It keeps no state and cannot be instantiated.
 */
public class ContainerHolderSingleton {
    private static final String TAG = ContainerHolderSingleton.class.getSimpleName();

    /**
     * Utility class; don't instantiate.
     */
    private ContainerHolderSingleton() {
    }

    /**
     * Unwraps the container from the holder, so containerHolder must not be null.
     */
    public static void setContainerHolder(Context context, ContainerHolder containerHolder) {
        ContainerHolderSingleton.inflateWithContainer(context, containerHolder.getContainer());
    }

    private static void inflateWithContainer(Context context, Container container) {
    }

}
