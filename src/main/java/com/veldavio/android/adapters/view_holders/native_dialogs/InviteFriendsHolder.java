/*
 * Fills an invite-friends card: the constructor sets the title to one of the invite string
 * resources, picked at random, and routes both the hide and the invite buttons to the one click
 * listener passed in, so that listener must tell them apart by view id.
 */
package com.veldavio.android.adapters.view_holders.native_dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;
import com.veldavio.android.utils.Utils;

public class InviteFriendsHolder extends ViewHolderBase {
    public InviteFriendsHolder(View v, View.OnClickListener onClickListener) {
        super(v);
        TextView textView = (TextView) v.findViewById(R.id.tv_title);
        textView.setText(getRandomText(v.getContext()));
        v.findViewById(R.id.tv_invite_friends_hide).setOnClickListener(onClickListener);
        v.findViewById(R.id.tv_invite_friends_invite).setOnClickListener(onClickListener);
    }

    @Override
    public int getStyleType() {
        return NewsStyleTypes.INVITE_FRIENDS;
    }

    public String getRandomText(Context context) {
        int randomNumber = Utils.randInt(0,1);
        // The string is looked up by name at run time, so a random value of 1 resolves
        // native_dialog_invite_friends_text_1 in the named package.
        int id = context.getResources().getIdentifier("native_dialog_invite_friends_text_"+randomNumber, "string", "com.naij.android");
        return context.getResources().getString(id);
    }
}
