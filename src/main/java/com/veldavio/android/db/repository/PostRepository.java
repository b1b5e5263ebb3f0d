/*
 * Writes and reads single posts through the content resolver, addressing each post by its id
 * appended to the post item URI. Inserts carry the language's locale and an optional category into
 * the content values. Flag updates touch either one row or every trending row. loadPost pairs a
 * stored post with its category by reusing FeedRepository.loadCategory.
 */
package com.veldavio.android.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Post;

/**
 * Writes posts through NewsProvider.
 */
public class PostRepository {

    private static PostRepository instance;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized PostRepository getInstance() {
        if (instance == null) {
            instance = new PostRepository();
        }
        return instance;
    }

    /**
     * Inserts or updates the post and links it to the category, when one is given.
     */
    public void insertPostWithCategory(Context context, Post post, PreferencesManager.AppLanguage language, Long categoryId) {
        // A null language passes a null locale, and a null categoryId is handed to the converter
        // as is.
        context.getContentResolver().insert(
                Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(post.getId())),
                ModelsConverter.convertPostToContentValues(post, language != null ? language.getLocale() : null, categoryId));
    }

    /**
     * No stored post stays flagged trending.
     */
    public void deletePostsFromTrending(Context context) {
        ContentValues values = new ContentValues();
        values.put(NewsContract.PostEntry.COLUMN_TRENDING, false);
        // Only rows currently flagged 1 are set to false, so rows already false are left
        // untouched.
        context.getContentResolver().update(NewsContract.NEWS_POST_URI, values,
                NewsContract.PostEntry.COLUMN_TRENDING + " = ?", new String[]{"1"});
    }

    /**
     * The stored post with its first category, or null when it is not stored.
     */
    public Post loadPost(Context context, long postId) {
        Post post = ModelsConverter.convertPostAndClose(context, context.getContentResolver().query(
                Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(postId)), null, null, null, null), null);
        // When no row is stored, no category lookup is made and null is returned.
        if (post != null) {
            FeedRepository.loadCategory(context, post);
        }
        return post;
    }

    public void markPostAsRead(Context context, long postId) {
        ContentValues values = new ContentValues();
        values.put(NewsContract.PostEntry.COLUMN_IS_READ, true);
        context.getContentResolver().update(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(postId)), values, null, null);
    }

    public void setFavorite(Context context, long postId, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put(NewsContract.PostEntry.COLUMN_FAVORITE, favorite);
        // Adding and removing a bookmark both stamp the current time as the bookmark update date.
        values.put(NewsContract.PostEntry.COLUMN_BOOKMARK_UPDATE_DATE, System.currentTimeMillis());
        context.getContentResolver().update(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(postId)), values, null, null);
    }
}
