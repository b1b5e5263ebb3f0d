package com.veldavio.android.helpers;

import android.content.Context;
import android.os.Bundle;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.models.AdapterItemCustomized;

/**
 * Decides once per home screen which native dialog the feed shows among its posts: the invitation
 * to invite friends, until the user has used or hidden it. The choice survives recreation.
 */
public class NativeDialogHelper {

    private static final String KEY_DIALOG_TYPE = "native_dialog_type";
    private static final int NOT_DECIDED = -1;
    private static final int NONE = 0;
    private static final int DIALOG_POSITION = 5;

    private int mDialogType = NOT_DECIDED;

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDialogType = savedInstanceState.getInt(KEY_DIALOG_TYPE, NOT_DECIDED);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_DIALOG_TYPE, mDialogType);
    }

    public void addNativeDialog(Context context, BaseNewsAdapter adapter) {
        if (mDialogType == NOT_DECIDED) {
            mDialogType = PreferencesManager.getInstance().isInvitedToFriendsNativeDialog(context) ? NONE : NewsStyleTypes.INVITE_FRIENDS;
        }
        if (mDialogType != NONE) {
            adapter.addItem(DIALOG_POSITION, new AdapterItemCustomized(mDialogType));
        }
    }

    /**
     * The dialog was used or hidden: it leaves the feed and is not offered again.
     */
    public void onDialogClosed(Context context, BaseNewsAdapter adapter) {
        adapter.removeItem(mDialogType);
        mDialogType = NONE;
        PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(context, true);
    }
}
