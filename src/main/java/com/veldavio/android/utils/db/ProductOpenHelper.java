/*
 * Defines a four-table SQLite schema at version 1: posts, categories, a table linking post ids to
 * category ids, and a table of trending post ids. SQLiteOpenHelper calls onCreate on first open
 * and onUpgrade when DATABASE_VERSION rises above the stored version. The upgrade drops all four
 * tables and rebuilds them, so every stored row, including read and favorite flags, is lost.
 */
package com.veldavio.android.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavio.android.db.NewsContract.CategoryEntry;
import com.veldavio.android.db.NewsContract.PostEntry;
import com.veldavio.android.db.NewsContract.PostsCategoriesEntry;
import com.veldavio.android.db.NewsContract.TrendingPostEntry;

/**
 * The news database: posts, categories, their links and trending posts. It only caches server
 * data, so a new schema version drops the tables and creates them again.
 */
public class ProductOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number is what makes existing installs run onUpgrade on next open.
     */
    private static final int DATABASE_VERSION = 1;

    public ProductOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so a post's _id is its row id;
        // SQLite has no boolean type, so flags such as read and favorite are kept as INTEGER.
        db.execSQL("CREATE TABLE " + PostEntry.TABLE_NAME + " ("
                + PostEntry._ID + " INTEGER PRIMARY KEY, "
                + PostEntry.COLUMN_PUBLISH_DATE + " INTEGER, "
                + PostEntry.COLUMN_MODIFIED_DATE + " INTEGER, "
                + PostEntry.COLUMN_BOOKMARK_UPDATE_DATE + " INTEGER, "
                + PostEntry.COLUMN_CONTENT + " TEXT, "
                + PostEntry.COLUMN_URL + " TEXT, "
                + PostEntry.COLUMN_IMG + " TEXT, "
                + PostEntry.COLUMN_IMG_SMALL + " TEXT, "
                + PostEntry.COLUMN_VIEWS + " INTEGER, "
                + PostEntry.COLUMN_COMMENT_COUNTS + " INTEGER, "
                + PostEntry.COLUMN_AUTHOR + " TEXT, "
                + PostEntry.COLUMN_TRENDING + " INTEGER, "
                + PostEntry.COLUMN_TITLE + " TEXT, "
                + PostEntry.COLUMN_LIST_REACTIONS + " TEXT, "
                + PostEntry.COLUMN_FEED_REACTION + " TEXT, "
                + PostEntry.COLUMN_USER_REACTION + " TEXT, "
                + PostEntry.COLUMN_DISABLED_REACTIONS + " INTEGER, "
                + PostEntry.COLUMN_LANG + " TEXT, "
                + PostEntry.COLUMN_IS_READ + " INTEGER, "
                + PostEntry.COLUMN_FAVORITE + " INTEGER)");
        db.execSQL("CREATE TABLE " + CategoryEntry.TABLE_NAME + " ("
                + CategoryEntry._ID + " INTEGER PRIMARY KEY, "
                + CategoryEntry.COLUMN_NAME + " TEXT, "
                + CategoryEntry.COLUMN_SLUG + " TEXT, "
                + CategoryEntry.COLUMN_ACTIVE + " INTEGER, "
                + CategoryEntry.COLUMN_POSITION + " INTEGER, "
                + CategoryEntry.COLUMN_CUSTOM_CATEGORY + " INTEGER)");
        // No _id here: the posts-for-category join selects by the posts' _id unqualified.
        db.execSQL("CREATE TABLE " + PostsCategoriesEntry.TABLE_NAME + " ("
                + PostsCategoriesEntry.COLUMN_POST_ID + " INTEGER, "
                + PostsCategoriesEntry.COLUMN_CATEGORY_ID + " INTEGER)");
        // Trending posts are kept only as ids, one row each.
        db.execSQL("CREATE TABLE " + TrendingPostEntry.TABLE_NAME + " ("
                + TrendingPostEntry._ID + " INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop succeed even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + PostEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CategoryEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PostsCategoriesEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TrendingPostEntry.TABLE_NAME);
        // Rebuilding through onCreate keeps the schema defined in one place.
        onCreate(db);
    }
}
