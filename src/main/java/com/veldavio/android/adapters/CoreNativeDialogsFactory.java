/*
 * Builds the view holder of a native dialog row from its view type, inflating the row's layout
 * into the parent and handing it the click listener; the compact and imaged entry points give
 * identical holders.
 */
package com.veldavio.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;
import com.veldavio.android.adapters.view_holders.native_dialogs.InviteFriendsHolder;
import com.veldavio.android.utils.Utils;

/**
 * Builds the holders of the native dialogs shown among the posts; both themes use the same rows.
 */
public class CoreNativeDialogsFactory {

    protected static ViewHolderBase createCoreCompactViewHolder(int viewType, ViewGroup parent, View.OnClickListener clickListener) {
        // INVITE_FRIENDS is the only type handled; any other value, posts and ads included, throws
        // IllegalArgumentException.
        if (viewType == NewsStyleTypes.INVITE_FRIENDS) {
            return new InviteFriendsHolder(Utils.getInflatedView(R.layout.item_invite_friends, parent), clickListener);
        }
        throw new IllegalArgumentException("Unknown native dialog type " + viewType);
    }

    protected static ViewHolderBase createCoreImagedViewHolder(int viewType, ViewGroup parent, View.OnClickListener clickListener) {
        // Delegates, so the imaged feed gets the same compact row for every dialog type.
        return createCoreCompactViewHolder(viewType, parent, clickListener);
    }
}
