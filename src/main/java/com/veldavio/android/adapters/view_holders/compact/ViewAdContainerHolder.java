package com.veldavio.android.adapters.view_holders.compact;

import android.view.View;

import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;

/**
 * A feed row holding a native ad; the adapters put the ad view into its LinearLayout.
 */
public class ViewAdContainerHolder extends ViewHolderBase {

    public ViewAdContainerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getStyleType() {
        return NewsStyleTypes.ADS;
    }
}
