/*
 * Base for one-time guide dialogs. A subclass supplies a preference key and a message resource.
 * showDialogIfNeeded shows the dialog only while that key is unset in the default shared
 * preferences.
 */
package com.veldavio.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A one-time guide: a message shown the first time its screen opens.
 */
public abstract class GuideDialog extends DialogFragment {

    protected abstract String getShownKey();

    protected abstract int getMessage();

    public void showDialogIfNeeded(Context context, FragmentManager fragmentManager) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getShownKey(), false)) {
            // The flag is saved before the dialog is shown, so the guide counts as seen even if
            // the user never taps OK.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getShownKey(), true).apply();
            show(fragmentManager, getShownKey());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
