package com.veldavio.android.adapters.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the feed holders. The adapters bind by style type: 1 is a post, 2 an ad container, and
 * any other value a native dialog.
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }

    public abstract int getStyleType();
}
