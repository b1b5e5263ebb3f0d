/*
 * Binds an imaged-style news feed to a RecyclerView, where each post row has a category line and a
 * full image. Rows are posts, ad containers, or holders that NativeDialogsFactory builds for other
 * view types. onCreateViewHolder picks the layout by view type, onBindViewHolder fills posts and
 * moves native ad views into containers, and onViewRecycled undoes that. The click listener must
 * be set before holders are created, and isAdPosition must be asked about positions in rising
 * order because it advances nextAdPosition.
 */
package com.veldavio.android.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;
import com.veldavio.android.adapters.view_holders.compact.ViewAdContainerHolder;
import com.veldavio.android.adapters.view_holders.imaged.ViewHolderImaged;
import com.veldavio.android.models.AdapterItemCustomized;
import com.veldavio.android.models.ReactionModel;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.utils.Utils;

public class CoreImagedAdapter extends BaseNewsAdapter<ViewHolderBase> {

	@SuppressWarnings("unused")
	private static final String TAG = CoreImagedAdapter.class.getSimpleName();
	
	private View.OnClickListener mClickListener;

	public CoreImagedAdapter(Context context) {
		super(context);
	}

	@Override
	public void setOnItemClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolderBase holder;
		// view type 2 is an ad container, 1 is a post
		if (NewsStyleTypes.ADS == viewType){
			final View view = Utils.getInflatedView(R.layout.item_imaged_ads_container, parent);
			holder = new ViewAdContainerHolder(view);
		} else if (NewsStyleTypes.POST == viewType) {
			// One layout is used whether or not images are enabled; inflatePost shows or hides the
			// image view at bind time instead.
			final View view = Utils.getInflatedView(R.layout.item_imaged, parent);
			holder = new ViewHolderImaged(view, mClickListener);
		} else {
			holder = NativeDialogsFactory.createViewHolder(viewType, parent, mClickListener, BaseNewsAdapter.NewsTheme.IMAGED);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolderBase holder, int position) {
		// Null items are skipped, and only POST and ADS holders are bound here.
		AdapterItemCustomized item = getItem(position);
		if (item != null) {
			if (holder.getStyleType() == NewsStyleTypes.POST) {
				inflatePost(item, holder);
			} else if (holder.getStyleType() == NewsStyleTypes.ADS) {
                inflateAds(item, holder, position);
            }
		}
	}

	private void inflatePost(AdapterItemCustomized item, ViewHolderBase holder) {

		final Post post = item.getData();
		final ViewHolderImaged vh = (ViewHolderImaged) holder;

		if (post.getTitle() != null) {
			vh.tvTitle.setText(Html.fromHtml(post.getTitle()));
		}
		// Category names are HTML-decoded like titles. Without a category or its name the text is
		// cleared, so a recycled row shows no earlier post's category.
		if (post.getCategory() != null && post.getCategory().getName() != null) {
			vh.tvCategory.setText(Html.fromHtml(post.getCategory() != null ? post.getCategory().getName() : ""));
		} else {
			vh.tvCategory.setText("");
		}
		vh.tvDate.setText(post.isTrending() ? getContext().getString(R.string.trending) : Utils.getRelativeDateTimeString(post.getPublishDate()));
		// A null or zero view count hides the counter with GONE, so the row closes the gap.
		if (post.getViews() != null && post.getViews() != 0) {
			vh.tvViews.setVisibility(View.VISIBLE);
			vh.tvViews.setText(String.valueOf(post.getViews()));
		} else {
			vh.tvViews.setVisibility(View.GONE);
		}

		// The image is visible only when the post has an image URL and the preference allows
		// images. In every other case the view is GONE, so a recycled row shows no old picture.
		if (!TextUtils.isEmpty(post.getImg())) {
			if (PreferencesManager.getInstance().shouldLoadImages(getContext())) {
                vh.iv.setVisibility(View.VISIBLE);
                Utils.loadImage(getContext(), post.getImg(), vh.iv);
            } else {
                vh.iv.setVisibility(View.GONE);
            }
		} else {
			vh.iv.setVisibility(View.GONE);
		}

		//Setup favorites status
		boolean isFavorite = post.getFavorite();

        ReactionModel reaction = post.getFeedModel();
        // The badge container shows only when a reaction model exists and getDisableReactions() is
        // not 1.
        if (reaction != null && post.getDisableReactions() != 1) {
            vh.vgBadgeContainer.setVisibility(View.VISIBLE);
            vh.tvBadgeLabel.setText(reaction.getLabel());
        } else {
            vh.vgBadgeContainer.setVisibility(View.GONE);
        }

		// The filled bookmark icon marks a favorite post, and the outline icon marks any other
		// post.
		vh.ivBookmark.setImageResource(isFavorite ? R.drawable.ic_bookmark_big_act : R.drawable.ic_bookmark_big);
	}

    private void inflateAds(AdapterItemCustomized item, ViewHolderBase holder, int currentAddPosition) {
        LinearLayout llContainer = (LinearLayout) holder.itemView;
        // The container is emptied first, so after binding it holds at most the one ad view for
        // this position.
        if (llContainer.getChildCount() > 0) {
            llContainer.removeAllViews();
        }

		if (mNativeAds != null) {
            View adView = getAdsForItemPosition(currentAddPosition);
            if (adView != null) {
                // An ad view can have only one parent, so whichever container still holds it is
                // emptied first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                llContainer.addView(adView);
            }
        }
    }

	@Override
	public void onViewRecycled(ViewHolderBase holder) {
		if (holder.getStyleType() == NewsStyleTypes.ADS) {
			unbindAd((ViewAdContainerHolder) holder);
		} else if (holder.getStyleType() == NewsStyleTypes.POST) {
			unbindPost((ViewHolderImaged) holder);
		}
		super.onViewRecycled(holder);
	}

	private void unbindAd(ViewAdContainerHolder holder) {
		LinearLayout llContainer = (LinearLayout) holder.itemView;
		// Emptying the container on recycle detaches the ad view so another container can take it.
		llContainer.removeAllViews();
	}

	private void unbindPost(ViewHolderImaged holder) {
		// Only the drawable is cleared here; unlike the compact adapter, no pending load is
		// stopped.
		Utils.nullDrawable(holder.iv);
	}

	@Override
	protected boolean isAdPosition(int position) {
		boolean isAdBlock = false;
		// A match advances nextAdPosition. Example: with nextAdPosition 0 and
		// getNewsBlockPerPage() returning 4, position 0 returns true and the next ad position
		// becomes 6.
		if (hasAds() && position == nextAdPosition) {
			nextAdPosition = position + getNewsBlockPerPage() + 2;
			isAdBlock = true;
		}
		return isAdBlock;
	}

	@Override
	public void destroy() {
		mClickListener = null;
		super.destroy();
	}
}
