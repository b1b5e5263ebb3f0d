/*
 * Binds a feed row inviting the user to share the app with friends. It fills the title and wires
 * two buttons: hide reports a later answer and invite reports a yes answer, both tagged with the
 * invite-friend item type and sent through the shared dialogs listener.
 */
package com.veldavio.android.presentation.native_dialogs.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavio.android.R;
import com.veldavio.android.presentation.native_dialogs.NativeDialogsListener;
import com.veldavio.android.presentation.view.adapter.feed.BaseFeedAdapterEntity;
import com.veldavio.android.presentation.view.adapter.feed.viewholder.FeedItemType;

public class InviteFriendViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private TextView tvInviteFriendsHide;
    private TextView tvInviteFriendsInvite;

    public InviteFriendViewHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvInviteFriendsHide = itemView.findViewById(R.id.tv_invite_friends_hide);
        tvInviteFriendsInvite = itemView.findViewById(R.id.tv_invite_friends_invite);
    }

    public void bind(BaseFeedAdapterEntity item, NativeDialogsListener clickListener) {
        // As in the other dialog rows, the app name is passed as the format argument of the title
        // resource.
        tvTitle.setText(itemView.getContext().getString(R.string.native_dialog_invite_friends_text, "Newsly"));
        if (clickListener != null) {
            tvInviteFriendsHide.setOnClickListener(v -> clickListener.onLaterClick(FeedItemType.INVITE_FRIEND));
            tvInviteFriendsInvite.setOnClickListener(v -> clickListener.onYesClick(FeedItemType.INVITE_FRIEND));
        }
    }
}
