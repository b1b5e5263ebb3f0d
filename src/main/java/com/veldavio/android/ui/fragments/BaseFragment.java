package com.veldavio.android.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the screens shown in a host activity's content area under its toolbar.
 */
public class BaseFragment extends Fragment {

    /**
     * Shows the screen's title in the host's toolbar and says whether the screen adds menu items.
     */
    protected void initToolbar(View root, boolean hasOptionsMenu, int titleRes) {
        setHasOptionsMenu(hasOptionsMenu);
        getActivity().setTitle(titleRes);
    }
}
