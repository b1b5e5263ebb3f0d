/*
 * Binds a feed row asking whether the user enjoys the app, with three buttons for later, no and
 * yes. Each button forwards its answer to the shared dialogs listener, tagged with the feedback
 * item type, so one listener can tell this row apart from the other dialog rows.
 */
package com.veldavio.android.presentation.native_dialogs.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavio.android.R;
import com.veldavio.android.presentation.native_dialogs.NativeDialogsListener;
import com.veldavio.android.presentation.view.adapter.feed.BaseFeedAdapterEntity;
import com.veldavio.android.presentation.view.adapter.feed.viewholder.FeedItemType;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private TextView tvHideRate;
    private TextView tvLikeNo;
    private TextView tvLikeYes;

    /**
     * Looks up the four views once per holder, so later binds only set text and click handlers.
     */
    public FeedbackViewHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvHideRate = itemView.findViewById(R.id.tv_hide_rate);
        tvLikeNo = itemView.findViewById(R.id.tv_like_no);
        tvLikeYes = itemView.findViewById(R.id.tv_like_yes);
    }

    public void bind(BaseFeedAdapterEntity item, NativeDialogsListener clickListener) {
        tvTitle.setText(itemView.getContext().getString(R.string.do_you_love, "Newsly"));
        // A null listener leaves all three buttons without handlers.
        if (clickListener != null) {
            tvHideRate.setOnClickListener(v -> clickListener.onLaterClick(FeedItemType.FEEDBACK));
            tvLikeNo.setOnClickListener(v -> clickListener.onNoClick(FeedItemType.FEEDBACK));
            tvLikeYes.setOnClickListener(v -> clickListener.onYesClick(FeedItemType.FEEDBACK));
        }
    }
}
