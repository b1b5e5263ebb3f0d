/*
 * Binds a compact-style news feed to a RecyclerView. Each row is a post, an ad container or a
 * holder that NativeDialogsFactory builds for any other view type. onCreateViewHolder picks a
 * layout by view type, onBindViewHolder fills post rows and puts native ad views into ad
 * containers, and onViewRecycled undoes that binding. The click listener has to be set before
 * holders are created, because each holder gets it at creation. isAdPosition keeps a running
 * nextAdPosition, so it must be asked about positions in rising order.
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
import com.veldavio.android.adapters.view_holders.compact.ViewHolderCompact;
import com.veldavio.android.models.AdapterItemCustomized;
import com.veldavio.android.models.ReactionModel;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.utils.Utils;

public class CoreCompactAdapter extends BaseNewsAdapter<ViewHolderBase> {

	private static final String TAG = CoreCompactAdapter.class.getSimpleName();

	private View.OnClickListener mClickListener;
	
	public CoreCompactAdapter(Context context) {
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
			final View view = Utils.getInflatedView(R.layout.item_compact_ads_container, parent);
			holder = new ViewAdContainerHolder(view);
		} else if (NewsStyleTypes.POST == viewType) {
			final View view;
			// The layout is chosen when the holder is created, so a changed image preference only
			// affects holders created after the change.
			if (PreferencesManager.getInstance().shouldLoadImages(parent.getContext())) {
				view = Utils.getInflatedView(R.layout.item_compact, parent);
			} else {
				view = Utils.getInflatedView(R.layout.item_compact_no_images, parent);
			}
			holder = new ViewHolderCompact(view, mClickListener);
		} else {
			holder = NativeDialogsFactory.createViewHolder(viewType, parent, mClickListener, BaseNewsAdapter.NewsTheme.COMPACT);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolderBase holder, int position) {
		AdapterItemCustomized item = getItem(position);
		if (item != null) {
			// A null item leaves the holder untouched, and holders of any style other than POST or
			// ADS get no binding here.
			if (holder.getStyleType() == NewsStyleTypes.POST) {
				inflatePost(item, holder);
			} else if (holder.getStyleType() == NewsStyleTypes.ADS) {
				inflateAds(holder, position);
			}
		}
	}

	private void inflatePost(AdapterItemCustomized item, ViewHolderBase holder) {

		final Post post = item.getData();
		final ViewHolderCompact vh = (ViewHolderCompact) holder;

		if (post.getTitle() != null) {
			vh.tvTitle.setText(Html.fromHtml(post.getTitle()));
		}

		vh.tvDate.setText(post.isTrending() ? getContext().getString(R.string.trending) : Utils.getRelativeDateTimeString(post.getPublishDate()));
		// A null or zero view count hides the counter as INVISIBLE, so it still keeps its space in
		// the row.
		if (post.getViews() != null && post.getViews() != 0) {
			vh.tvViews.setVisibility(View.VISIBLE);
			vh.tvViews.setText(String.valueOf(post.getViews()));
		} else {
			vh.tvViews.setVisibility(View.INVISIBLE);
		}

		if (PreferencesManager.getInstance().shouldLoadImages(getContext())) {
			// Use the small image url if it is not empty, otherwise the full one
			String imageUrl;
			if (TextUtils.isEmpty(post.getImageSmall())) {
				imageUrl = post.getImg();
			} else {
				imageUrl = post.getImageSmall();
			}

			// When both URLs are empty nothing is loaded here, and the old drawable is cleared
			// only by unbindPost when the row is recycled.
			if (!TextUtils.isEmpty(imageUrl)) {
				Utils.loadImage(getContext(), imageUrl, vh.iv);
			}
		}

		//Setup favorites status
		boolean isFavorite = post.getFavorite();

		ReactionModel reaction = post.getFeedModel();
		// The badge shows only when the post has a reaction model and getDisableReactions() is not
		// 1.
		if (reaction != null && post.getDisableReactions() != 1) {
			vh.tvBadge.setVisibility(View.VISIBLE);
			vh.tvBadge.setText(reaction.getLabel());
		} else {
			vh.tvBadge.setVisibility(View.GONE);
		}

		vh.ivBookmark.setImageResource(isFavorite ? R.drawable.ic_bookmark_compact : R.drawable.ic_bookmark_outline_compact);
	}

	private void inflateAds(ViewHolderBase holder, int currentAddPosition) {
		LinearLayout llContainer = (LinearLayout) holder.itemView;
		// The container always keeps at least one child. When it has two or more, the child at
		// index 0, where the ad view is inserted below, is removed first.
		if(llContainer.getChildCount()>1) {
			llContainer.removeViewAt(0);
		}

		if (mNativeAds != null) {
			View adView = getAdsForItemPosition(currentAddPosition);
			if (adView != null) {
				// A View can have only one parent, so before the ad is added, the first child of
				// the container still holding it is removed.
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeViewAt(0);
				}
				llContainer.addView(adView, 0);

			}
		}
	}


	@Override
	public void onViewRecycled(ViewHolderBase holder) {
		// Ad containers drop their ad view, and post rows stop their image load and clear the
		// image, before the base class handles the recycle.
		if (holder.getStyleType() == NewsStyleTypes.ADS) {
			unbindAd((ViewAdContainerHolder) holder);
		} else if (holder.getStyleType() == NewsStyleTypes.POST) {
			unbindPost((ViewHolderCompact) holder);
		}
		super.onViewRecycled(holder);
	}

	private void unbindAd(ViewAdContainerHolder holder) {
		LinearLayout llContainer = (LinearLayout) holder.itemView;
		if(llContainer.getChildCount()>1) {
			llContainer.removeViewAt(0);
		}
	}

	private void unbindPost(ViewHolderCompact holder) {
		Utils.stopLoadImage(getContext(), holder.iv);
		Utils.nullDrawable(holder.iv);
	}



	@Override
	protected boolean isAdPosition(int position) {
		boolean isAdBlock = false;
		// This check changes state: a match moves nextAdPosition forward, so asking twice about
		// the same position gives true and then false. Example: with nextAdPosition 3 and
		// getNewsBlockPerPage() returning 5, position 3 returns true and the next ad position
		// becomes 3 + 5 + 2 = 10.
		if (hasAds() && position == nextAdPosition) {
			nextAdPosition = position + getNewsBlockPerPage() + 2;
			isAdBlock = true;
		}
		return isAdBlock;
	}

	@Override
	public void destroy() {
		// Drops the listener reference, so any holder created after this gets a null listener.
		mClickListener = null;
		super.destroy();
	}
}
