/*
 * Keeps the trending list as a table of post ids. clearTrendingPosts empties the table,
 * setTrendingPosts inserts one row per post, and getTrendingPosts reads the ids back and loads the
 * matching stored posts. setTrendingPosts only adds rows, so replacing the list needs a clear
 * first.
 */
package com.veldavio.android.db.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.db.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trending list: ids of the posts that head the "latest" feed.
 */
public class TrendingRepository {

    private static TrendingRepository instance;

    public static synchronized TrendingRepository getInstance() {
        if (instance == null) {
            instance = new TrendingRepository();
        }
        return instance;
    }

    public void clearTrendingPosts(Context context) {
        context.getContentResolver().delete(NewsContract.NEWS_TRENDING_URI, null, null);
    }

    public void setTrendingPosts(Context context, List<Post> posts) {
        for (Post post : posts) {
            ContentValues values = new ContentValues();
            values.put(NewsContract.TrendingPostEntry._ID, post.getId());
            context.getContentResolver().insert(NewsContract.NEWS_TRENDING_URI, values);
        }
    }

    /**
     * The stored posts of the trending list, newest first, flagged trending.
     */
    public List<Post> getTrendingPosts(Context context) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(NewsContract.NEWS_TRENDING_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only the first column is read, and it is taken as the post id.
                ids.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The query gets one placeholder per id, so three ids give IN (?,?,?). Ids without a
        // stored post yield no row, and the result is ordered by publish date, not by list order.
        List<Post> posts = FeedRepository.getInstance().loadPosts(context, NewsContract.PostEntry._ID + " IN ("
                + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray(new String[0]));
        for (Post post : posts) {
            // The trending flag is set on the returned objects only and is not written back to
            // storage.
            post.setTrending(true);
        }
        return posts;
    }
}
