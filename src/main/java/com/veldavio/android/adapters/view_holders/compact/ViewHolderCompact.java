/*
 * Holds the views of one compact post row, looked up once when the holder is made, so binding code
 * fills them without searching the row again. The row and its bookmark icon share one listener,
 * which is called with whichever of the two views was tapped.
 */
package com.veldavio.android.adapters.view_holders.compact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;

/**
 * A post row of the compact feed. The row and its bookmark icon report clicks to the listener.
 */
public class ViewHolderCompact extends ViewHolderBase {

    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvViews;
    public ImageView iv;
    public TextView tvBadge;
    public ImageView ivBookmark;

    public ViewHolderCompact(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        tvViews = (TextView) itemView.findViewById(R.id.tv_views);
        iv = (ImageView) itemView.findViewById(R.id.iv_image);
        tvBadge = (TextView) itemView.findViewById(R.id.tv_badge);
        // findViewById returns null for an id the layout lacks; the icon must exist, since its
        // listener is set just below.
        ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmark);
        itemView.setOnClickListener(clickListener);
        // A tap on the icon reaches the listener with ivBookmark as its view, not with the row.
        ivBookmark.setOnClickListener(clickListener);
    }

    @Override
    public int getStyleType() {
        // POST makes the adapters bind this holder as a post.
        return NewsStyleTypes.POST;
    }
}
