/*
 * Binds a feed row that announces an app update. It fills a title and a styled list of new
 * features, then wires one hide button whose click reports the after-update item type through the
 * shared dialogs listener.
 */
package com.veldavio.android.presentation.native_dialogs.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavio.android.R;
import com.veldavio.android.presentation.native_dialogs.NativeDialogsListener;
import com.veldavio.android.presentation.util.Utils;
import com.veldavio.android.presentation.view.adapter.feed.BaseFeedAdapterEntity;
import com.veldavio.android.presentation.view.adapter.feed.viewholder.FeedItemType;

public class AfterUpdateViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private TextView tvFeaturesList;
    private TextView tvHideAfterUpdate;

    public AfterUpdateViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvFeaturesList = itemView.findViewById(R.id.tv_features_list);
        tvHideAfterUpdate = itemView.findViewById(R.id.tv_hide_after_update);
    }

    public void bind(BaseFeedAdapterEntity item, NativeDialogsListener clickListener) {
        // The title resource is a format string that takes the app name as its argument, so the
        // template supplies the surrounding words.
        tvTitle.setText(itemView.getContext().getString(R.string.update_message_intro, "Newsly"));
        tvFeaturesList.setText(Utils.getUpdateFeaturesSpan(itemView.getContext()));

        // With a null listener the hide button gets no click handler here, so tapping it does
        // nothing.
        if (clickListener != null) {
            tvHideAfterUpdate.setOnClickListener(v -> clickListener.onYesClick(FeedItemType.AFTER_UPDATE_MESSAGE));
        }
    }
}
