/*
 * Builds view holders for the view types that the news adapters don't create themselves, by
 * passing the request to the compact or imaged builder inherited from CoreNativeDialogsFactory.
 */
package com.veldavio.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.adapters.view_holders.ViewHolderBase;

public class NativeDialogsFactory extends CoreNativeDialogsFactory {

    /** Creates the view holder for the given view type in the compact or imaged theme */
    public static ViewHolderBase createViewHolder(final int viewType, ViewGroup parent, final View.OnClickListener clickListener, final BaseNewsAdapter.NewsTheme theme) {
        // Any theme other than COMPACT, including null, gets an imaged holder.
        return theme == BaseNewsAdapter.NewsTheme.COMPACT ? createCompactViewHolder(viewType, parent, clickListener) : createImagedViewHolder(viewType, parent, clickListener);
    }

    private static  ViewHolderBase createCompactViewHolder(int viewType, ViewGroup parent, View.OnClickListener clickListener) {
        return createCoreCompactViewHolder(viewType, parent, clickListener);
    }

    private static ViewHolderBase createImagedViewHolder(int viewType, ViewGroup parent, View.OnClickListener clickListener) {
        return createCoreImagedViewHolder(viewType, parent, clickListener);
    }
}
