package com.veldavio.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.veldavio.android.R;
import com.veldavio.android.ads.FloatAnchorAdsPresenter;
import com.veldavio.android.ads.interstitial.InterstitialPresenter;
import com.veldavio.android.db.repository.CategoryRepository;
import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.loaders.AsyncLoader;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.ui.fragments.PostFragment;
import com.veldavio.android.ui.widgets.SupportingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The post screens. By default it pages through the stored posts of a category, starting at the
 * chosen post; each swipe may bring an interstitial. A floating banner sits at the bottom.
 */
public class CorePostActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Object> {

    private static final String POST_ID_EXTRA = "push_id_extra";
    private static final String POST_URL_EXTRA = "post_url_extra";
    private static final String CATEGORY_ID_EXTRA = "category_id_extra";
    private static final int CATEGORY_POSTS_LOADER_ID = 1;

    protected SupportingLayout mSupportingLayout;
    protected ViewGroup mFloatAdsView;
    protected long mPostId;
    protected String mPostLink;
    protected long mCategoryId;
    private ViewPager mViewPager;
    private FloatAnchorAdsPresenter mFloatAnchorAdsPresenter;

    /**
     * categoryId picks the posts to page through; 0 means the first active category.
     */
    public static Intent getLaunchIntent(Context context, Class<? extends CorePostActivity> activityClass, long postId,
                                         String postUrl, long categoryId) {
        return new Intent(context, activityClass)
                .putExtra(POST_ID_EXTRA, Long.valueOf(postId))
                .putExtra(POST_URL_EXTRA, postUrl)
                .putExtra(CATEGORY_ID_EXTRA, categoryId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A recreated pager stays at the post it was showing.
        mPostId = savedInstanceState != null ? savedInstanceState.getLong(POST_ID_EXTRA) : intent.getLongExtra(POST_ID_EXTRA, -1L);
        mPostLink = intent.getStringExtra(POST_URL_EXTRA);
        mCategoryId = intent.getLongExtra(CATEGORY_ID_EXTRA, 0L);
        initView();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mFloatAnchorAdsPresenter = new FloatAnchorAdsPresenter();
        mFloatAnchorAdsPresenter.setPostId(mPostId);
        mFloatAnchorAdsPresenter.addAdsListener(new FloatAnchorAdsPresenter.FloatAdsListener() {
            @Override
            public void onAdsLoaded(@Nullable View nativeAd) {
                if (nativeAd != null && nativeAd.getParent() == null) {
                    mFloatAdsView.addView(nativeAd);
                }
            }

            @Override
            public void onAdError(@NonNull AdError adError) {
            }
        });
        mFloatAnchorAdsPresenter.onCreate(this);
        loadData();
    }

    protected void initView() {
        setContentView(R.layout.activity_post);
        mSupportingLayout = (SupportingLayout) findViewById(R.id.activity_post_support_layout);
        mFloatAdsView = (ViewGroup) findViewById(R.id.ll_adv);
        mViewPager = (ViewPager) findViewById(R.id.vp_posts);
    }

    protected void loadData() {
        getSupportLoaderManager().initLoader(CATEGORY_POSTS_LOADER_ID, null, this);
        startProgress();
    }

    protected void startProgress() {
        mSupportingLayout.setLoading(true);
    }

    protected void stopProgress() {
        mSupportingLayout.setLoading(false);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new CategoryPostsLoader(getApplicationContext(), mCategoryId);
    }

    /**
     * The chosen post leads the pages when it is not among the category's stored posts.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        stopProgress();
        final List<Long> postIds = new ArrayList<>();
        for (Post post : (List<Post>) data) {
            postIds.add(post.getId());
        }
        if (!postIds.contains(mPostId)) {
            postIds.add(0, mPostId);
        }
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PostFragment.newInstance(mCategoryId, postIds.get(position), true);
            }

            @Override
            public int getCount() {
                return postIds.size();
            }
        });
        mViewPager.setCurrentItem(postIds.indexOf(mPostId), false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPostId = postIds.get(position);
                mFloatAnchorAdsPresenter.setPostId(mPostId);
                InterstitialPresenter.getInstance().handleNewsSwipe(CorePostActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(POST_ID_EXTRA, mPostId);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * While a video is fullscreen, back goes to the posts' content to leave it.
     */
    @Override
    public void onBackPressed() {
        View videoLayout = findViewById(R.id.videoLayout);
        if (videoLayout != null && videoLayout.getVisibility() == View.VISIBLE) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PostFragment) {
                    ((PostFragment) fragment).onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFloatAnchorAdsPresenter.onResume();
    }

    @Override
    protected void onPause() {
        mFloatAnchorAdsPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mFloatAnchorAdsPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * How the post was opened, given in the extra "post_type_extra".
     */
    public enum PostType {
        IMMORTAL_PUSH
    }

    /**
     * All stored posts of the category, newest first.
     */
    private static class CategoryPostsLoader extends AsyncLoader<Object> {
        private long mCategoryId;

        CategoryPostsLoader(Context context, long categoryId) {
            super(context);
            mCategoryId = categoryId;
        }

        @Override
        public Object loadInBackground() {
            if (mCategoryId == 0) {
                List<Category> categories = CategoryRepository.getInstance().loadActiveCategories(getContext());
                if (!categories.isEmpty()) {
                    mCategoryId = categories.get(0).getId();
                }
            }
            List<Post> posts = new ArrayList<>();
            List<Post> page;
            do {
                page = FeedRepository.getInstance().loadPostsByCategory(getContext(), mCategoryId, 0, posts.size(), false);
                posts.addAll(page);
            } while (page.size() == FeedRepository.PAGE_SIZE);
            return posts;
        }
    }
}
