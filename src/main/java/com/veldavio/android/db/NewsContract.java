/*
 * Defines the content URIs, table names and column names shared by the news provider and its
 * callers. Each nested entry class names one SQLite table, and each inherits the _id column from
 * BaseColumns.
 */
package com.veldavio.android.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class NewsContract {
	public static final String PATH_POSTS = "posts";
	public static final String PATH_CATEGORIES = "categories";
	public static final String PATH_CATEGORY_FOR_POST = "category_for_post";
	public static final String PATH_POSTS_FOR_CATEGORY = "posts_for_category";
	public static final String PATH_TRENDING_POSTS = "trending_posts";


	/**
	 * The provider's UriMatcher registers every path under this authority, so URIs built here only
	 * resolve while the two agree.
	 */
	public static final String CONTENT_AUTHORITY = "com.naij.android";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	public static final Uri NEWS_CATEGORIES_URI = Uri.parse(BASE_CONTENT_URI + "/" + PATH_CATEGORIES);

	/**
	 * The trailing # is kept as a literal path segment, so appending an id to this URI gives a
	 * path like categories/#/5.
	 */
	public static final Uri NEWS_CATEGORIES_URI_ITEM = Uri.parse(BASE_CONTENT_URI + "/" + PATH_CATEGORIES + "/#");

	public static final Uri NEWS_POST_URI = Uri.parse(BASE_CONTENT_URI + "/" + PATH_POSTS);

	public static final Uri NEWS_POST_URI_ITEM = Uri.parse(BASE_CONTENT_URI + "/" + PATH_POSTS + "/#");

	/**
	 * Querying this URI with a post id returns the categories linked to that post through the join
	 * table.
	 */
	public static final Uri NEWS_CATEGORY_FOR_POST_URI_ITEM = Uri.parse(BASE_CONTENT_URI + "/" + PATH_CATEGORY_FOR_POST + "/#");

	public static final Uri NEWS_POSTS_CATEGORIES_URI = Uri.parse(BASE_CONTENT_URI + "/" + PATH_POSTS_FOR_CATEGORY);

	public static final Uri NEWS_POSTS_BY_CATEGORY_URI_ITEM = Uri.parse(BASE_CONTENT_URI + "/" + PATH_POSTS_FOR_CATEGORY + "/#");

	public static final Uri NEWS_TRENDING_URI = Uri.parse(BASE_CONTENT_URI + "/" + PATH_TRENDING_POSTS);


	/**
	 * Post rows keyed by _ID; the provider sets IS_READ to "0" on first insert and leaves it alone
	 * on later upserts unless the values carry it.
	 */
	public static abstract class PostEntry implements BaseColumns {
		public static final String TABLE_NAME = "POSTS";

		public static final String COLUMN_PUBLISH_DATE = "PUBLISH_DATE";
		public static final String COLUMN_MODIFIED_DATE = "MODIFIED_DATE";
		public static final String COLUMN_BOOKMARK_UPDATE_DATE = "BOOKMARK_UPDATE_DATE";
		public static final String COLUMN_CONTENT = "CONTENT";
		public static final String COLUMN_URL = "URL";
		public static final String COLUMN_IMG = "IMG";
		public static final String COLUMN_IMG_SMALL = "IMG_SMALL";
		public static final String COLUMN_VIEWS = "VIEWS";
		public static final String COLUMN_COMMENT_COUNTS = "COMMENT_COUNTS";
		public static final String COLUMN_AUTHOR = "AUTHOR";
		public static final String COLUMN_TRENDING = "TRENDING";
		public static final String COLUMN_TITLE = "TITLE";
		public static final String COLUMN_LIST_REACTIONS = "LIST_REACTIONS";
		public static final String COLUMN_FEED_REACTION = "FEED_REACTION";
		public static final String COLUMN_USER_REACTION = "USER_REACTION";
		public static final String COLUMN_DISABLED_REACTIONS = "DISABLED_REACTIONS";
		public static final String COLUMN_LANG = "LANG";
		public static final String COLUMN_IS_READ = "IS_READ";
		public static final String COLUMN_FAVORITE = "FAVORITE";

	}

	/**
	 * Category rows; the provider sets ACTIVE to "1" on insert while onboarding has not been
	 * shown.
	 */
	public static abstract class CategoryEntry implements BaseColumns {
		public static final String TABLE_NAME = "CATEGORIES";

		public static final String COLUMN_NAME = "NAME";
		public static final String COLUMN_SLUG = "SLUG";
		public static final String COLUMN_ACTIVE = "ACTIVE";
		public static final String COLUMN_POSITION = "POSITION";
		public static final String COLUMN_CUSTOM_CATEGORY = "CUSTOM_CATEGORY";

	}


	/**
	 * Join table of (POST_ID, CATEGORY_ID) pairs, which links each post to any number of
	 * categories.
	 */
	public static abstract class PostsCategoriesEntry implements BaseColumns {
		public static final String TABLE_NAME = "POSTS_CATEGORIES";
		public static final String COLUMN_POST_ID = "POST_ID";
		public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
	}


	/**
	 * Declares only the inherited _id column; the provider skips inserting a row whose values all
	 * match an existing row.
	 */
	public static abstract class TrendingPostEntry implements BaseColumns {
		public static final String TABLE_NAME = "TRENDING_POSTS";
	}
}
