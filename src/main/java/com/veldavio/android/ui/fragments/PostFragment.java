/*
 * Shows one post inside a scroll view: the view is built, the read-next block is added to the
 * footer, a related native ad is requested, and the stored post is bound at once. A server request
 * is sent only when no post or no content is stored. Binding sets the header and comment count
 * each time but parses the JSON content into element views just once, keeping the elements in
 * mElements. Lifecycle, back-press and visibility calls are then forwarded to every element, and a
 * post is marked read whenever it is bound or shown while visible to the user.
 */
package com.veldavio.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.ads.NativeAdsInRelatedNewsManager;
import com.veldavio.android.ads.NativeAdsPresenter;
import com.veldavio.android.data.DataProvider;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.PostRequest;
import com.veldavio.android.db.repository.PostRepository;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.parser.AbstractElement;
import com.veldavio.android.parser.ElementsFactory;
import com.veldavio.android.parser.LifeCycleListener;
import com.veldavio.android.presenters.PostScrollViewPresenter;
import com.veldavio.android.ui.widgets.ScrollViewAds;
import com.veldavio.android.utils.ReadNextManager;
import com.veldavio.android.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * One post: title, date, the content blocks, the read-next block, a related ad and the comments
 * bar. A stored post without its content gets it from the server.
 */
public class PostFragment extends Fragment implements LifeCycleListener, NativeAdsInRelatedNewsManager.RelatedAdListener {

    private static final String CATEGORY_ID = "category_id";
    private static final String POST_ID = "post_id";
    private static final String IN_PAGER = "in_pager";
    /**
     * Key under which the related ad view is registered with the scroll view for observing.
     */
    private static final int RELATED_AD_ID = 1;

    /**
     * Blocks built from the post content, in display order; empty until content is parsed, and
     * cleared again when the view is destroyed.
     */
    private final List<AbstractElement> mElements = new ArrayList<>();
    private ScrollViewAds mScrollView;
    private LinearLayout mContent;
    private LinearLayout mFooter;
    private PostScrollViewPresenter mPresenter;
    private Post mPost;
    /**
     * Pending server request for the content, kept so onDestroyView can unsubscribe it; null when
     * the stored post already had content.
     */
    private Subscription mRequest;

    /**
     * inPager: the post is a page of the swipeable post screen rather than a post opened alone.
     */
    public static PostFragment newInstance(long categoryId, Long postId, boolean inPager) {
        // postId is unboxed by putLong, so a null id throws NullPointerException here.
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, categoryId);
        args.putLong(POST_ID, postId);
        args.putBoolean(IN_PAGER, inPager);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        mScrollView = (ScrollViewAds) view.findViewById(R.id.sv_post);
        mContent = (LinearLayout) view.findViewById(R.id.ll_post_content);
        mFooter = (LinearLayout) view.findViewById(R.id.ll_post_footer);
        // The presenter also takes the host activity's ad bar, so the activity layout must contain
        // ll_adv.
        mPresenter = new PostScrollViewPresenter(mScrollView, getActivity().findViewById(R.id.ll_adv));

        long postId = getArguments().getLong(POST_ID);
        // The screen name given to the read-next block depends on whether the post is a pager
        // page.
        ReadNextManager readNextManager = new ReadNextManager(getArguments().getLong(CATEGORY_ID), postId,
                getArguments().getBoolean(IN_PAGER) ? "PostScreen" : "SpecificPostScreen", AppHelper.EventsCategory.NEWS_BODY);
        // The read-next view goes into the footer first, so a related ad loaded later is appended
        // below it.
        mFooter.addView(readNextManager.createView(getActivity()));
        readNextManager.bindNextPost(getActivity());
        NativeAdsInRelatedNewsManager.getInstance().requestAd(getActivity(), this);

        // loadPost may give null; bindPost then returns without setting mPost, and the check below
        // sends the request.
        bindPost(view, PostRepository.getInstance().loadPost(getActivity(), postId));
        if (mPost == null || mPost.getContent() == null) {
            mRequest = DataProvider.getInstance().executeRequest(new PostRequest(getActivity(), postId), new ResponseCallback<Post>() {
                @Override
                public void onNext(Post post) {
                    // If the stored content was missing, mContent is still empty here, so the
                    // fetched content is parsed now.
                    bindPost(getView(), post);
                }
            });
        }
        // A visibility hint that came before the view existed could not reach mScrollView, so the
        // current hint is applied here.
        mScrollView.setVisible(getUserVisibleHint());
        return view;
    }

    private void bindPost(View view, Post post) {
        if (post == null) {
            return;
        }
        mPost = post;
        ((TextView) view.findViewById(R.id.tv_post_title)).setText(post.getTitle());
        ((TextView) view.findViewById(R.id.tv_post_date)).setText(Utils.getRelativeDateTimeString(post.getPublishDate()));
        ((TextView) view.findViewById(R.id.tv_comments_button)).setText(getString(R.string.comments_count,
                post.getCommentCounts() != null ? post.getCommentCounts() : 0));
        // The empty-container check keeps blocks from being added twice when a post is bound
        // again.
        if (post.getContent() != null && mContent.getChildCount() == 0) {
            ElementsFactory factory = new ElementsFactory();
            factory.setPostId(post.getId());
            factory.setAdsVisibility(mPresenter.getAdsVisibility());
            // Each parse starts with its own empty gallery list.
            factory.setImagesUrlGallery(new ArrayList<String>());
            try {
                for (AbstractElement element : factory.parse(new JSONArray(post.getContent()))) {
                    // Entries the factory returns as null are skipped and not kept for lifecycle
                    // calls.
                    if (element != null) {
                        element.handleOnUIThread(getActivity(), mContent);
                        mElements.add(element);
                    }
                }
            } catch (JSONException e) {
                // Malformed content is only logged; the title, date and comment count set above
                // stay on screen.
                e.printStackTrace();
            }
        }
        // A post bound while hidden is marked read later, in userVisibilityHint, once it is shown.
        if (getUserVisibleHint()) {
            PostRepository.getInstance().markPostAsRead(getActivity(), post.getId());
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // The ad view is appended to the footer and registered under RELATED_AD_ID so the scroll
        // view can track it; observers are then told the ads changed.
        View adView = NativeAdsPresenter.createAdView(getActivity(), R.layout.item_related_native_ad, nativeAd);
        mFooter.addView(adView);
        mScrollView.addAdViewForObserving(adView, RELATED_AD_ID);
        mScrollView.getAdsRefreshedObservable().notifyObservers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView or after onDestroyView; the method below copes because
        // mElements is empty then and mScrollView is checked for null.
        userVisibilityHint(isVisibleToUser);
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
        for (AbstractElement element : mElements) {
            element.userVisibilityHint(isVisibleToUser);
        }
        if (mScrollView != null) {
            mScrollView.setVisible(isVisibleToUser);
        }
        // mPost is null until a post is bound, so a page shown before its post loads is marked
        // read from bindPost instead.
        if (isVisibleToUser && mPost != null) {
            PostRepository.getInstance().markPostAsRead(getActivity(), mPost.getId());
        }
    }

    @Override
    public void onBackPressed() {
        for (AbstractElement element : mElements) {
            element.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (AbstractElement element : mElements) {
            element.onResume();
        }
    }

    @Override
    public void onPause() {
        // Elements pause before the fragment's own onPause runs.
        for (AbstractElement element : mElements) {
            element.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Ad callbacks and the pending request are stopped first so neither reaches the view being
        // destroyed; the elements are then destroyed and dropped so a recreated view starts empty,
        // and mScrollView is nulled so later visibility hints skip it.
        NativeAdsInRelatedNewsManager.getInstance().removeListener(this);
        if (mRequest != null) {
            mRequest.unsubscribe();
        }
        for (AbstractElement element : mElements) {
            element.onDestroy();
        }
        mElements.clear();
        mScrollView.onDestroy();
        mScrollView = null;
        super.onDestroyView();
    }
}
