package com.veldavio.android.db.repository;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored posts of the feeds.
 */
public class FeedRepository {

    public static final int PAGE_SIZE = 15;
    private static final String NEWEST_FIRST = NewsContract.PostEntry.COLUMN_PUBLISH_DATE + " DESC";

    private static FeedRepository instance;

    public static synchronized FeedRepository getInstance() {
        if (instance == null) {
            instance = new FeedRepository();
        }
        return instance;
    }

    public List<Post> loadTrendingPosts(Context context) {
        return loadPosts(context, NewsContract.PostEntry.COLUMN_TRENDING + " = ?", new String[]{"1"});
    }

    /**
     * Stored posts matching the selection, newest first.
     */
    public List<Post> loadPosts(Context context, String selection, String[] selectionArgs) {
        return readPosts(context.getContentResolver().query(NewsContract.NEWS_POST_URI, null, selection, selectionArgs, NEWEST_FIRST));
    }

    /**
     * One page of the category's stored posts, newest first, from offset on. A right edge above 0
     * leaves out posts published after it, so posts stored meanwhile don't shift the pages. With
     * fetchCategoryInfo each post gets its category.
     */
    public List<Post> loadPostsByCategory(Context context, long categoryId, long rightEdge, int offset, boolean fetchCategoryInfo) {
        Uri uri = Uri.withAppendedPath(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM, String.valueOf(categoryId));
        String selection = rightEdge > 0 ? NewsContract.PostEntry.COLUMN_PUBLISH_DATE + " <= ?" : null;
        String[] args = rightEdge > 0 ? new String[]{String.valueOf(rightEdge)} : null;
        List<Post> posts = readPosts(context.getContentResolver().query(uri, null, selection, args,
                NEWEST_FIRST + " LIMIT " + PAGE_SIZE + " OFFSET " + offset));
        if (fetchCategoryInfo) {
            for (Post post : posts) {
                loadCategory(context, post);
            }
        }
        return posts;
    }

    /**
     * Gives the post the first category it is stored in, if any.
     */
    static void loadCategory(Context context, Post post) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(NewsContract.NEWS_CATEGORY_FOR_POST_URI_ITEM,
                String.valueOf(post.getId())), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            post.setCategory(ModelsConverter.convertCategory(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static List<Post> readPosts(Cursor cursor) {
        List<Post> posts = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(ModelsConverter.convertPost(cursor));
            }
            cursor.close();
        }
        return posts;
    }
}
