/*
 * Builds a card suggesting the next post to read and fills it through a chain of asynchronous
 * content-provider queries. createView inflates the card and caches its views. bindNextPost first
 * looks up the current post's publish date, then asks for the newest earlier post in the same
 * category and language, and if there is none falls back to the newest post there other than the
 * current one. The resulting row fills the card, whose click opens that post and logs an action;
 * with no post the card is hidden. createView or setContext must run before results arrive, since
 * updateView reads the context reference without a null check.
 */
package com.veldavio.android.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.db.repository.CategoryRepository;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.ui.activities.LinkedPostActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReadNextManager {

    /**
     * Query tokens; onQueryComplete dispatches on them to choose the next step of the chain.
     */
    private static final int POST_DATE_QUERY = 0;
    private static final int POST_QUERY = 1;
    private static final int NEW_POST_QUERY = 2;

    /**
     * Held weakly; once the context is collected, startQueryReadNextPost and updateView do
     * nothing.
     */
    private WeakReference<Context> contextWeakReference;
    private View view;
    private TextView tvViews, tvTitle;
    private ImageView ivPostImage;
    private RelativeLayout btnNextSection;
    private long categoryId, postId;
    private Post post;
    private String screen;
    private AppHelper.EventsCategory categoryEvent;

    public ReadNextManager(long categoryId, long postId, String screen, AppHelper.EventsCategory categoryEvent) {
        this.categoryId = categoryId;
        this.postId = postId;
        this.categoryEvent = categoryEvent;
        this.screen = screen;
    }

    public View createView(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        view = View.inflate(context, R.layout.item_read_next_section, null);
        init(view);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
        // LinearLayout params take effect only when the card is added to a LinearLayout; the top
        // margin stays 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        view.setLayoutParams(params);
        return view;
    }

    public void setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    private void init(View view) {
        ImageView ivViews = ((ImageView) view.findViewById(R.id.iv_views));
        ivViews.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        tvViews = ((TextView) view.findViewById(R.id.tv_views));
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivPostImage = (ImageView) view.findViewById(R.id.iv_post_image);
        btnNextSection = (RelativeLayout) view.findViewById(R.id.rl_next_section);
        // When images are not loaded automatically, tapping the image force-loads the small image
        // with no_images as fallback; post is read at tap time, so taps before a result arrives do
        // nothing.
        if (!PreferencesManager.getInstance().shouldLoadImages(view.getContext())) {
            ivPostImage.setOnClickListener(v -> {
                        if (post != null && post.getImageSmall() != null) {
                            Utils.forceToLoadImage(view.getContext(), post.getImageSmall(), (ImageView) v, R.drawable.no_images);
                        }
                    }
            );
        }
    }

    public void bindNextPost(Context context) {
        queryNextPost(context);
    }

    private void queryNextPost(Context context) {
        if (context != null) {
            AsyncQueryHandler nextReadQueryHandler = new ReadNextAsyncQueryHandler(context.getContentResolver(), this);
            // A category id of 0 means none was given: the first active category is used, and if
            // there is none the id stays 0.
            if (categoryId == 0) {
                List<Category> categories = CategoryRepository.getInstance().loadActiveCategories(context);
                if (categories != null && categories.size() > 0) {
                    categoryId = categories.get(0).getId();
                }
            }
            // First step of the chain: read the current post's row to learn its publish date; the
            // result returns to onQueryComplete with token POST_DATE_QUERY.
            nextReadQueryHandler.startQuery(POST_DATE_QUERY, null, NewsContract.NEWS_POST_URI, getProjection(), "_id =?", new String[]{postId + ""}, null);

        }
    }

    private void openNextPost(Context context, long nextPostId) {
        if (context != null) {
            Intent startActivityIntent = LinkedPostActivity.getLaunchIntent(context, LinkedPostActivity.class, nextPostId, null, -1L);
            // NEW_TASK lets startActivity work when the stored context is not an Activity.
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityIntent.setAction("post " + nextPostId);
            context.startActivity(startActivityIntent);
            AppHelper.getInstance().sendUserAction(context, screen, categoryEvent,
                    "read_next_section__open news", null, null);
        }
    }

    /**
     * Shared by all three queries; this order puts _id at column 0.
     */
    protected String[] getProjection() {
        List<String> projection = new ArrayList<>();
        projection.add("_id");
        projection.add("IMG_SMALL");
        projection.add("TITLE");
        projection.add("VIEWS");
        projection.add("PUBLISH_DATE");
        return projection.toArray(new String[projection.size()]);
    }

    private void updateView(Cursor cursor) {
        if (contextWeakReference.get() != null && cursor != null) {
            // The row is turned into a Post; a null result hides the card rather than leaving it
            // empty.
            post = ModelsConverter.convertPostAndClose(contextWeakReference.get(), cursor, null);
            if (post != null) {
                tvViews.setText(String.valueOf(post.getViews()));
                tvTitle.setText(post.getTitle());
                Utils.loadImage(contextWeakReference.get(), post.getImageSmall(), ivPostImage);
                // The listener reads the post field when clicked, so it opens whichever post the
                // latest result set.
                btnNextSection.setOnClickListener(v -> openNextPost(contextWeakReference.get(), post.getId()));
            } else {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            cursor.close();
        }
    }

    private void startQueryReadNextPost(AsyncQueryHandler nextReadQueryHandler, long date) {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            Uri nextReadNewsByCategoryIdUri = Uri.withAppendedPath(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM, String.valueOf(categoryId));
            String curLocale = PreferencesManager.getInstance().getCurrentLanguage(contextWeakReference.get()).getLocale();
            // Newest post in the category and current language that is older than the given date
            // and is not the current post; LIMIT 1 rides in the sort-order string, so at most one
            // row comes back when the provider appends that string to its SQL.
            nextReadQueryHandler.startQuery(POST_QUERY, null, nextReadNewsByCategoryIdUri, getProjection(),
                    "_id !=? AND LANG =? AND PUBLISH_DATE < ?", new String[]{postId + "", curLocale, date + ""}, "PUBLISH_DATE DESC LIMIT 1");
        }
    }

    private void startQueryNewPost(AsyncQueryHandler nextReadQueryHandler) {
        Uri nextReadNewsByCategoryIdUri = Uri.withAppendedPath(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM, String.valueOf(categoryId));
        String curLocale = PreferencesManager.getInstance().getCurrentLanguage(contextWeakReference.get()).getLocale();
        // Fallback with no date bound: the newest post in the category and language other than the
        // current one.
        nextReadQueryHandler.startQuery(NEW_POST_QUERY, null, nextReadNewsByCategoryIdUri, getProjection(),
                "LANG =? AND _id !=?", new String[]{curLocale, postId + ""}, "PUBLISH_DATE DESC LIMIT 1");
    }

    /**
     * Holds the manager directly; the same handler instance is passed along, so every chained
     * query reports back here, on the thread that created it.
     */
    private static class ReadNextAsyncQueryHandler extends AsyncQueryHandler {
        private ReadNextManager readNextManager;

        public ReadNextAsyncQueryHandler(ContentResolver cr, ReadNextManager readNextManager) {
            super(cr);
            this.readNextManager = readNextManager;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            if (c != null && readNextManager != null) {
                if (token == POST_DATE_QUERY) {
                    long date = 0;
                    if (c.moveToFirst()) {
                        // Falls back to column 0 when PUBLISH_DATE is absent; with an empty cursor
                        // the date stays 0 and the next query still runs.
                        date = c.getLong(c.getColumnIndex("PUBLISH_DATE") != -1 ? c.getColumnIndex("PUBLISH_DATE") : 0);
                    }
                    readNextManager.startQueryReadNextPost(this, date);
                } else if (token == POST_QUERY) {
                    // When no earlier post is found, the chain moves to the fallback query instead
                    // of updating the card.
                    if (c.getCount() == 0) {
                        readNextManager.startQueryNewPost(this);
                    } else {
                        readNextManager.updateView(c);
                    }
                } else if (token == NEW_POST_QUERY) {
                    readNextManager.updateView(c);
                }
                c.close();
            }
        }

    }
}
