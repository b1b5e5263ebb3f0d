/*
 * Holds the views of one imaged post card, looked up once when the holder is made, so binding code
 * fills them without searching the card again. The card and its bookmark icon share one listener,
 * which is called with whichever of the two views was tapped.
 */
package com.veldavio.android.adapters.view_holders.imaged;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;

/**
 * A post card of the imaged feed. The card and its bookmark icon report clicks to the listener.
 */
public class ViewHolderImaged extends ViewHolderBase {

    public TextView tvTitle;
    public TextView tvCategory;
    public TextView tvDate;
    public TextView tvViews;
    public ImageView iv;
    public View vgBadgeContainer;
    public TextView tvBadgeLabel;
    public ImageView ivBookmark;

    public ViewHolderImaged(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        tvViews = (TextView) itemView.findViewById(R.id.tv_views);
        iv = (ImageView) itemView.findViewById(R.id.iv_image);
        // Kept as a plain View, separate from tvBadgeLabel, so the container and its text are
        // reached on their own.
        vgBadgeContainer = itemView.findViewById(R.id.vg_badge_container);
        // Comes from R.id.tv_badge, the same id the compact row uses for its badge.
        tvBadgeLabel = (TextView) itemView.findViewById(R.id.tv_badge);
        // findViewById returns null for an id the layout lacks; the icon must exist, since its
        // listener is set just below.
        ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmark);
        itemView.setOnClickListener(clickListener);
        // A tap on the icon reaches the listener with ivBookmark as its view, not with the card.
        ivBookmark.setOnClickListener(clickListener);
    }

    @Override
    public int getStyleType() {
        // POST makes the adapters bind this holder as a post.
        return NewsStyleTypes.POST;
    }
}
