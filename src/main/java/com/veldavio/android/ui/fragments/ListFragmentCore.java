package com.veldavio.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.adapters.CompactAdapter;
import com.veldavio.android.adapters.ImagedAdapter;
import com.veldavio.android.ads.NativeAdsPresenter;
import com.veldavio.android.data.DataProvider;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.GetDeletedPosts;
import com.veldavio.android.data.remote.requests.PostListRequest;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.db.repository.PostRepository;
import com.veldavio.android.helpers.InviteFriendsHelper;
import com.veldavio.android.helpers.NativeDialogHelper;
import com.veldavio.android.loaders.FeedPostsLoader;
import com.veldavio.android.loaders.RightEdgeLoader;
import com.veldavio.android.models.AdapterItemCustomized;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.services.OfflineSupportService;
import com.veldavio.android.ui.PageState;
import com.veldavio.android.ui.activities.CoreHomeActivity;
import com.veldavio.android.ui.activities.CorePostActivity;
import com.veldavio.android.ui.activities.PostActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * The post feed of one category. Pages come from the server and are stored; without a connection,
 * or when the server fails, they come from the stored posts. Native ads and the home screen's
 * native dialog sit among the posts; the stored theme picks the compact or imaged rows.
 */
public class ListFragmentCore extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<List<Post>>, NativeAdsPresenter.NativeAdsListener {

    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_SLUG = "category_slug";
    private static final String NATIVE_ADS_PLACEMENT_ID = "YOUR_FACEBOOK_FEED_PLACEMENT_ID";
    private static final int NATIVE_ADS_COUNT = 3;
    private static final int STORED_PAGE_LOADER = 2;
    private static final int PAGE_PRELOAD_DISTANCE = 3;

    protected PageState mPageState;

    private Category mCategory;
    private BaseNewsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private NativeAdsPresenter mNativeAdsPresenter;
    private Subscription mSubscription;
    private final SpiceManager mSpiceManager = new SpiceManager(OfflineSupportService.class);

    public static Bundle createArguments(Category category) {
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, category.getId());
        args.putString(CATEGORY_NAME, category.getName());
        args.putString(CATEGORY_SLUG, category.getSlug());
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mCategory = new Category(args.getString(CATEGORY_NAME), args.getLong(CATEGORY_ID), args.getString(CATEGORY_SLUG), true);
        }
        mAdapter = PreferencesManager.getInstance().getNewsTheme(getContext()) == BaseNewsAdapter.NewsTheme.IMAGED
                ? new ImagedAdapter(getActivity()) : new CompactAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_posts);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mPageState.canLoadNextPage()
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - PAGE_PRELOAD_DISTANCE) {
                    loadPage(mPageState.getPage() + 1);
                }
            }
        });
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.sr_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSpiceManager.start(getContext());
        if (mCategory != null) {
            loadAds();
            if (getActivity() instanceof CoreHomeActivity) {
                ((CoreHomeActivity) getActivity()).getNativeDialogsHelper().addNativeDialog(getContext(), mAdapter);
            }
            loadPage(1);
        }
        return v;
    }

    private void loadPage(int page) {
        mPageState.startLoading();
        if (AppHelper.getInstance().hasConnection(getContext())) {
            mSubscription = DataProvider.getInstance().executeRequest(new PostListRequest(getContext(), mCategory, page, false),
                    new PageCallback(page));
        } else {
            loadStoredPage(page);
        }
    }

    private void loadStoredPage(int page) {
        Bundle args = new RightEdgeLoader.Builder()
                .setCategoryId(mCategory.getId())
                .setPage(page)
                .hasCategoryInfo(true)
                .setRightEdge(mPageState.getRightEdge())
                .build();
        getLoaderManager().restartLoader(STORED_PAGE_LOADER, args, this);
    }

    private void onPageLoaded(int page, List<Post> posts) {
        mRefreshLayout.setRefreshing(false);
        mPageState.onPageLoaded(page, posts);
        mAdapter.addPosts(posts);
    }

    @Override
    public Loader<List<Post>> onCreateLoader(int id, Bundle args) {
        return new RightEdgeLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<Post>> loader, List<Post> posts) {
        onPageLoaded(((FeedPostsLoader) loader).getPage(), posts);
    }

    @Override
    public void onLoaderReset(Loader<List<Post>> loader) {
    }

    @Override
    public void onRefresh() {
        if (mCategory == null) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        mAdapter.clear();
        mPageState.reset();
        loadPage(1);
        mSpiceManager.execute(new GetDeletedPosts(getContext()), new RequestListener<List>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(List deletedIds) {
                if (deletedIds != null && mAdapter != null) {
                    mAdapter.deletePosts(new ArrayList<Long>(deletedIds));
                }
            }
        });
    }

    private void loadAds() {
        if (!PreferencesManager.getInstance().isSubscriptionValid(getContext())) {
            mNativeAdsPresenter = new NativeAdsPresenter(getContext(), NATIVE_ADS_PLACEMENT_ID, NATIVE_ADS_COUNT);
            mNativeAdsPresenter.addNativeAdsPresenterListener(this);
            mNativeAdsPresenter.loadAds();
        }
    }

    @Override
    public void onAdsLoaded(NativeAdsManager adsManager) {
        List<View> adViews = new ArrayList<>();
        for (int i = 0; i < adsManager.getUniqueNativeAdCount(); i++) {
            adViews.add(NativeAdsPresenter.createAdView(getContext(), R.layout.item_feed_ad, adsManager.nextNativeAd()));
        }
        mAdapter.fillNativeAdsList(adViews, 0);
    }

    @Override
    public void onAdError(AdError adError) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite_friends_invite) {
            new InviteFriendsHelper().inviteFriends(getActivity());
        }
        if (v.getId() == R.id.tv_invite_friends_invite || v.getId() == R.id.tv_invite_friends_hide) {
            ((CoreHomeActivity) getActivity()).getNativeDialogsHelper().onDialogClosed(getContext(), mAdapter);
            return;
        }
        int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.findContainingItemView(v));
        AdapterItemCustomized item = position != RecyclerView.NO_POSITION ? mAdapter.getItem(position) : null;
        if (item == null || item.getData() == null) {
            return;
        }
        Post post = item.getData();
        if (v.getId() == R.id.iv_bookmark) {
            post.setFavorite(!post.getFavorite());
            PostRepository.getInstance().setFavorite(getContext(), post.getId(), post.getFavorite());
            mAdapter.notifyItemChanged(position);
        } else {
            startActivity(CorePostActivity.getLaunchIntent(getContext(), PostActivity.class, post.getId(), post.getUrl(), mCategory.getId()));
        }
    }

    @Override
    public void onDestroyView() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        if (mNativeAdsPresenter != null) {
            mNativeAdsPresenter.onDestroy();
        }
        mAdapter.destroy();
        super.onDestroyView();
    }

    private class PageCallback extends ResponseCallback<List<Post>> {
        private final int mPage;

        PageCallback(int page) {
            mPage = page;
        }

        @Override
        public void onNext(List<Post> posts) {
            // Posts from the server don't carry the user's bookmarks; the stored ones do.
            Set<Long> favorites = new HashSet<>();
            for (Post favorite : FeedRepository.getInstance().loadPosts(getContext(),
                    NewsContract.PostEntry.COLUMN_FAVORITE + " = ?", new String[]{"1"})) {
                favorites.add(favorite.getId());
            }
            for (Post post : posts) {
                post.setFavorite(favorites.contains(post.getId()));
            }
            onPageLoaded(mPage, posts);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            loadStoredPage(mPage);
        }
    }
}
