/*
 * Loads one page of posts for a category from the server, optionally stores them locally, and
 * emits the resulting list once to the subscriber. The query carries the short or full flag, the
 * language, the trending flag, the screen size and the network type. For the first page of the
 * "latest" category, it clears old trending data before storing, then puts freshly loaded trending
 * posts at the front of the emitted list. Nothing is emitted when the category or context is
 * missing or the response has no body.
 */
package com.veldavio.android.data.remote.requests;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.db.repository.PostRepository;
import com.veldavio.android.db.repository.TrendingRepository;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.parser.PostConverter;
import com.veldavio.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Subscriber;

public class PostListRequest extends Request<List<Post>> {
    private static final String TAG = PostListRequest.class.getSimpleName();

    /**
     * Category for loading posts
     */
    private Category category;

    private int pageToLoad;

    private boolean isPreload;

    /**
     * Context for current request
     */
    private WeakReference<Context> contextWeakReference;

    private PreferencesManager.AppLanguage language;

    private boolean showTrending = true;

    public PostListRequest(Context context, Category category, int pageToLoad, int postPerPage, boolean isPreload, boolean showTrending, boolean insertToDatabase) {
        this.category = category;
        this.pageToLoad = pageToLoad;
        this.isPreload = isPreload;
        this.postPerPage = postPerPage;
        this.language = PreferencesManager.getInstance().getCurrentLanguage(context);
        this.showTrending = showTrending;
        this.insertToDatabase = insertToDatabase;
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Leaves postPerPage at FeedRepository.PAGE_SIZE and leaves both showTrending and
     * insertToDatabase at true.
     */
    public PostListRequest(Context context, Category category, int pageToLoad, boolean isPreload) {
        this.category = category;
        this.pageToLoad = pageToLoad;
        this.isPreload = isPreload;
        this.language = PreferencesManager.getInstance().getCurrentLanguage(context);
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Number of posts which should be loaded for one page
     */
    private int postPerPage = FeedRepository.PAGE_SIZE;

    private boolean insertToDatabase = true;

    @Override
    public void call(Subscriber<? super List<Post>> subscriber) {
        if(category == null || contextWeakReference.get() == null){
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Full posts (short=0) are requested only for a preload when the stored preload preference
        // is also on; every other case asks for short posts.
        if(isPreload && PreferencesManager.getInstance().getPreloadState(contextWeakReference.get())){
            map.put("short", "0");
        }else{
            map.put("short", "1");
        }
        if(language != null){
            map.put("lang", language.getLocale());
        }
        map.put("showTrending", showTrending ? "1" : "0");

        Point size = Utils.getDisplaySize(contextWeakReference.get());

        int displayWidth = size.x;
        int displayHeight = size.y;
        map.put("screenWidth", String.valueOf(displayWidth));
        map.put("screenHeight", String.valueOf(displayHeight));
        map.put("connection", String.valueOf(Utils.getNetworkType(contextWeakReference.get())));

        // service is inherited from Request and is set by DataProvider.executeRequest before this
        // runs.
        Response response = service.getPostsByCategory(category.getSlug(), pageToLoad, postPerPage, map);
        if(response != null && response.getBody() != null){
            PostConverter converter = new PostConverter();
            List<Post> posts = converter.convertBodyToPosts(response.getBody());

            if(insertToDatabase){
                // An empty first page skips this clearing, so stored trending data is kept.
                if(!posts.isEmpty() && pageToLoad == 1){
                    //first page of the latest category - clear old trending posts
                    if(category.getSlug().equals("latest")) {
                        PostRepository.getInstance().deletePostsFromTrending(contextWeakReference.get());
                        TrendingRepository.getInstance().clearTrendingPosts(contextWeakReference.get());
                    }
                }

                for (Post post : posts) {
                    PostRepository.getInstance().insertPostWithCategory(contextWeakReference.get(), post, language, category.getId());

                    // These fields are cleared only on the in-memory object after it has been
                    // stored, so emitted posts carry no content and are not flagged as trending.
                    post.setContent(null);
                    post.setTrending(false);
                }

                Uri uri = Uri.withAppendedPath(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM, String.valueOf(category.getId()));
                if(uri != null && contextWeakReference.get() != null){
                    contextWeakReference.get().getContentResolver().notifyChange(uri, null);
                }

                //add trending posts into news list
                if(pageToLoad == 1 && category.getSlug().equals("latest")) {
                    List<Post> trendingPosts = FeedRepository.getInstance().loadTrendingPosts(contextWeakReference.get());
                    if (trendingPosts != null) {
                        TrendingRepository.getInstance().setTrendingPosts(contextWeakReference.get(), trendingPosts);
                        posts.addAll(0, TrendingRepository.getInstance().getTrendingPosts(contextWeakReference.get()));
                    }
                }
            }

            subscriber.onNext(posts);
            // Unsubscribes after a single emission instead of signalling completion.
            subscriber.unsubscribe();
        }
    }

}
