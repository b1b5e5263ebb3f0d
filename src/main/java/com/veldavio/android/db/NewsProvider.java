/*
 * Exposes the posts, categories, post-category links and trending posts tables through a content
 * provider backed by the application's shared SQLiteOpenHelper. Each incoming URI is matched to a
 * code, getType turns that code into a MIME string, and query, insert, delete and update then
 * switch on that string to pick a table or a hand-built SQL statement. Inserts act as upserts:
 * they probe for an existing row with a COUNT query built by getWhereClause and hand existing rows
 * to update. Several writes notify content observers on post or category URIs so that listeners
 * can refresh.
 */
package com.veldavio.android.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.veldavio.android.PreferencesManager;
import com.zenmerio.android.CoreApplication;

import java.util.Map;

public class NewsProvider extends ContentProvider {

	private static final String TAG = NewsProvider.class.getSimpleName();

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int CATEGORIES_TABLE = 1;
	private static final int CATEGORIES_TABLE_ID = 2;

	private static final int POSTS_TABLE = 3;
	private static final int POSTS_TABLE_ID = 4;


	private static final int CATEGORY_FOR_POST_TABLE = 7;

	private static final int POSTS_FOR_CATEGORY_TABLE_ID = 8;
	private static final int POSTS_FOR_CATEGORY_TABLE = 9;

	private static final int POSTS_TRENDING_TABLE = 10;


	/**
	 * These MIME strings double as the dispatch keys in every switch below, so each must stay
	 * distinct; URI_POSTS_ID and URI_POSTS_FOR_CATEGORY_ID differ only by the dot after vnd.
	 */
	public static final String URI_CATEGORIES = "vnd.android.cursor.dir/vnd." + NewsContract.CONTENT_AUTHORITY + ".CATEGORIES";
	public static final String URI_CATEGORIES_ID = "vnd.android.cursor.item/vnd" + NewsContract.CONTENT_AUTHORITY + ".CATEGORIES";

	public static final String URI_POSTS = "vnd.android.cursor.dir/vnd." + NewsContract.CONTENT_AUTHORITY + ".POSTS.all";
	public static final String URI_POSTS_ID = "vnd.android.cursor.item/vnd" + NewsContract.CONTENT_AUTHORITY + ".POSTS";

	public static final String URI_CATEGORIES_FOR_POST_ID = "vnd.android.cursor.item/vnd" + NewsContract.CONTENT_AUTHORITY + ".POSTS_CATEGORIES";

	public static final String URI_POSTS_FOR_CATEGORY_ID = "vnd.android.cursor.item/vnd." + NewsContract.CONTENT_AUTHORITY + ".POSTS";
	public static final String URI_POSTS_FOR_CATEGORY = "vnd.android.cursor.dir/vnd." + NewsContract.CONTENT_AUTHORITY + ".POSTS";

	public static final String URI_TRENDING_POSTS = "vnd.android.cursor.dir/vnd." + NewsContract.CONTENT_AUTHORITY + ".TRENDING_POSTS";

	static {
		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_CATEGORIES, CATEGORIES_TABLE);
		// The * wildcard matches any single path segment, so the id is taken as text and is not
		// checked to be numeric.
		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_CATEGORIES + "/*", CATEGORIES_TABLE_ID);

		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_POSTS, POSTS_TABLE);
		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_POSTS + "/*", POSTS_TABLE_ID);


		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_CATEGORY_FOR_POST + "/*", CATEGORY_FOR_POST_TABLE);

		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_POSTS_FOR_CATEGORY + "/*", POSTS_FOR_CATEGORY_TABLE_ID);
		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_POSTS_FOR_CATEGORY, POSTS_FOR_CATEGORY_TABLE);


		sUriMatcher.addURI(NewsContract.CONTENT_AUTHORITY, NewsContract.PATH_TRENDING_POSTS, POSTS_TRENDING_TABLE);
	}


	private SQLiteOpenHelper mSQLiteOpenHelper;

	public NewsProvider() {
	}

	@Override
	public boolean onCreate() {
		// The provider context is expected to be the CoreApplication, whose shared helper every
		// operation below opens for reading or writing.
		mSQLiteOpenHelper = ((CoreApplication) getContext()).getDatabase();
		return true;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		int match = sUriMatcher.match(uri);
		switch (match) {
			case CATEGORIES_TABLE:
				return URI_CATEGORIES;
			case CATEGORIES_TABLE_ID:
				return URI_CATEGORIES_ID;
			case POSTS_TABLE:
				return URI_POSTS;
			case POSTS_TABLE_ID:
				return URI_POSTS_ID;
			case CATEGORY_FOR_POST_TABLE:
				return URI_CATEGORIES_FOR_POST_ID;

			case POSTS_FOR_CATEGORY_TABLE_ID:
				return URI_POSTS_FOR_CATEGORY_ID;
			case POSTS_FOR_CATEGORY_TABLE:
				return URI_POSTS_FOR_CATEGORY;

			case POSTS_TRENDING_TABLE:
				return URI_TRENDING_POSTS;


		}

		// Unmatched URIs return null, which makes query and insert return null and delete return
		// 0.
		return null;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor cursor = null;

		String type = getType(uri);
		if (type != null) {
			SQLiteDatabase database = mSQLiteOpenHelper.getReadableDatabase();
			switch (type) {
				case URI_POSTS:
					cursor = mSQLiteOpenHelper.getReadableDatabase().query(NewsContract.PostEntry.TABLE_NAME, projection, selection,
							selectionArgs, null, null, sortOrder);

					break;
				// The URI id is ANDed onto the caller's selection, and its argument is appended
				// after theirs. For example, selection "TITLE = ?" with args ["x"] on posts/7
				// becomes "TITLE = ? AND _id = ?" with ["x", "7"].
				case URI_POSTS_ID: {

					if (uri.getLastPathSegment() != null) {
						String id = uri.getLastPathSegment();
						String[] args = new String[]{id};
						args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, args);
						cursor = database.query(NewsContract.PostEntry.TABLE_NAME, projection,
								appendSelection(selection, "AND", NewsContract.PostEntry._ID + " = ?"), args, null, null, sortOrder);
					} else {

						cursor = database.query(NewsContract.PostEntry.TABLE_NAME, projection, selection,
								selectionArgs, null, null, sortOrder);
					}

					break;
				}
				case URI_CATEGORIES:
					cursor = database.query(NewsContract.CategoryEntry.TABLE_NAME, projection, selection,
							selectionArgs, null, null, sortOrder);
					break;
				case URI_CATEGORIES_ID: {
					if (uri.getLastPathSegment() != null) {
						String id = uri.getLastPathSegment();
						String[] args = new String[]{id};
						args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, args);
						cursor = database.query(NewsContract.CategoryEntry.TABLE_NAME, projection,
								appendSelection(selection, "AND", NewsContract.PostEntry._ID + " = ?"), args, null, null, sortOrder);
					} else {

						cursor = database.query(NewsContract.CategoryEntry.TABLE_NAME, projection, selection,
								selectionArgs, null, null, sortOrder);
					}


					break;
				}
				case URI_CATEGORIES_FOR_POST_ID:

					// The projection, selection and sort order are not applied here; the result is
					// every column of the link and category rows for the post id in the last path
					// segment.
					cursor = database.rawQuery("SELECT * " +
									" FROM " + NewsContract.PostsCategoriesEntry.TABLE_NAME + " AS pc  " +
									"JOIN " + NewsContract.CategoryEntry.TABLE_NAME + " AS c  ON pc." +
									NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID + " = c." + NewsContract.CategoryEntry._ID +
									" WHERE " + "pc." + NewsContract.PostsCategoriesEntry.COLUMN_POST_ID +
									" = ?",
							new String[]{uri.getLastPathSegment()});

					break;
				case URI_POSTS_FOR_CATEGORY_ID:
					cursor = getPostsList(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
					break;
				case URI_POSTS_FOR_CATEGORY:
					cursor = database.query(NewsContract.PostsCategoriesEntry.TABLE_NAME, projection, selection,
							selectionArgs, null, null, sortOrder);
					break;
				case URI_TRENDING_POSTS:
					cursor = database.query(NewsContract.TrendingPostEntry.TABLE_NAME, projection, selection,
							selectionArgs, null, null, sortOrder);
					break;
			}
			return cursor;
		}
		return null;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, final ContentValues values) {
		Uri outUri = null;
		String type = getType(uri);
		if (type != null) {
			switch (type) {
				case URI_POSTS_ID:
					// Post inserts are routed by the item URI (posts/<segment>), not by the plain
					// posts URI, which falls through and returns null.
					outUri = insertPost(uri, values);
					break;
				case URI_CATEGORIES:
					outUri = insertCategories(uri, values);
					break;
				case URI_TRENDING_POSTS:
					outUri = insertTrendingPosts(uri, values);
					break;

			}
		}
		return outUri;
	}

	/**
	 * Upserts a post and, when a CATEGORY_ID value is present, first records the post-category
	 * link. The values must carry _ID, because isRowExistsById takes a primitive long.
	 */
	private Uri insertPost(final Uri uri, final ContentValues values) {


		Uri outUri = null;
		//check for category - post relation
		ContentValues whereClause = new ContentValues();
		whereClause.put(NewsContract.PostsCategoriesEntry.COLUMN_POST_ID, values.getAsLong(NewsContract.PostEntry._ID));
		whereClause.put(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID, values.getAsLong(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID));
		boolean isCategoryPostRowExist = isRowExists(NewsContract.PostsCategoriesEntry.TABLE_NAME, whereClause);
		// The link row is written only if this exact pair is absent and a category was supplied,
		// so reinserting a post under the same category adds no duplicate link.
		if (!isCategoryPostRowExist && values.containsKey(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID)) {
			mSQLiteOpenHelper.getWritableDatabase().beginTransaction();
			ContentValues relationModel = new ContentValues();
			relationModel.put(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID, values.getAsLong(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID));
			relationModel.put(NewsContract.PostsCategoriesEntry.COLUMN_POST_ID, values.getAsLong(NewsContract.PostEntry._ID));
			mSQLiteOpenHelper.getWritableDatabase().insert(NewsContract.PostsCategoriesEntry.TABLE_NAME, null, relationModel);
			mSQLiteOpenHelper.getWritableDatabase().setTransactionSuccessful();
			mSQLiteOpenHelper.getWritableDatabase().endTransaction();
		}
		//check if post exists.  if exists - update. If not exists - insert
		boolean isPostRowExist = isRowExistsById(NewsContract.PostEntry.TABLE_NAME, values.getAsLong(NewsContract.PostEntry._ID));
		if (isPostRowExist) {
			// The update goes through the URI_POSTS_ID branch, which strips _ID and CATEGORY_ID
			// and updates by the URI's last segment.
			update(uri, values, null, null);
		} else {
			// CATEGORY_ID is not a column of POSTS, so it has to be removed before the raw insert.
			values.remove(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID);
			values.put(NewsContract.PostEntry.COLUMN_IS_READ, "0");
			long row = mSQLiteOpenHelper.getWritableDatabase().insert(NewsContract.PostEntry.TABLE_NAME, null, values);
			if (row > -1) {
				// The returned URI appends the new rowid after the literal # segment, and it is
				// null when the insert failed (-1) or the post already existed.
				outUri = Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(row));
			}

		}


		return outUri;
	}


	/**
	 * Upserts a category by _ID and always returns null. Existing rows go to update with the
	 * categories URI, whose branch matches by the _ID inside the values.
	 */
	private Uri insertCategories(final Uri uri, final ContentValues values) {
		boolean isRowExist = isRowExistsById(NewsContract.CategoryEntry.TABLE_NAME, values.getAsLong(NewsContract.CategoryEntry._ID));

		if (isRowExist) {
			update(uri, values, null, null);
		} else {

			if (!PreferencesManager.getInstance().isOnboardingShown(getContext())) {
				values.put(NewsContract.CategoryEntry.COLUMN_ACTIVE, "1");
			}
			mSQLiteOpenHelper.getWritableDatabase().insert(NewsContract.CategoryEntry.TABLE_NAME, null, values);
			notifyUri(NewsContract.NEWS_CATEGORIES_URI);
		}
		return null;

	}


	private Uri insertTrendingPosts(final Uri uri, final ContentValues values) {
		// Duplicate detection compares every supplied column, so a row differing in any value is
		// inserted again.
		boolean isTrendingsRowExist = isRowExists(NewsContract.TrendingPostEntry.TABLE_NAME, values);
		if (!isTrendingsRowExist) {
			mSQLiteOpenHelper.getWritableDatabase().insert(NewsContract.TrendingPostEntry.TABLE_NAME, null, values);
		}
		// Observers of the posts URI are notified even when the row already existed and nothing
		// was written.
		notifyUri(NewsContract.NEWS_POST_URI);
		return null;

	}

	/**
	 * Notification is skipped quietly when no context or resolver is available.
	 */
	private void notifyUri(Uri uri) {
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public int delete(@NonNull Uri uri, final String selection, final String[] selectionArgs) {
		int deletedRows = 0;
		String type = getType(uri);

		if (type != null) {
			switch (type) {
				case URI_CATEGORIES:
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.CategoryEntry.TABLE_NAME, selection, selectionArgs);
					break;
				case URI_CATEGORIES_ID:
					String catId = uri.getLastPathSegment();
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.CategoryEntry.TABLE_NAME,
							NewsContract.CategoryEntry._ID + " = ?", new String[]{catId});
					break;
				case URI_POSTS:
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.PostEntry.TABLE_NAME, selection, selectionArgs);
					// Deleting posts notifies both the category-filtered item URI and the posts
					// URI, since category post lists join against POSTS.
					notifyUri(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM);
					notifyUri(NewsContract.NEWS_POST_URI);
					break;
				case URI_POSTS_ID:
					String postId = uri.getLastPathSegment();
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.PostEntry.TABLE_NAME,
							NewsContract.PostEntry._ID + "= ?", new String[]{postId});
					break;


				case URI_POSTS_FOR_CATEGORY:
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.PostsCategoriesEntry.TABLE_NAME, selection, selectionArgs);
					break;
				case URI_TRENDING_POSTS:
					deletedRows = mSQLiteOpenHelper.getWritableDatabase().delete(NewsContract.TrendingPostEntry.TABLE_NAME, selection, selectionArgs);
					break;
				// Matched types without a delete branch (category-for-post and posts-for-category
				// item URIs) return -1, unlike unmatched URIs, which return 0.
				default:
					deletedRows = -1;
			}
		}
		return deletedRows;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		int affectedRows;
		switch (getType(uri)) {
			// The category id in the URI is not used here; the caller's selection alone picks
			// which POSTS rows change.
			case URI_POSTS_FOR_CATEGORY_ID: {
				affectedRows = mSQLiteOpenHelper.getWritableDatabase().update(NewsContract.PostEntry.TABLE_NAME, values, selection, selectionArgs);
				if (affectedRows > 0) {
					notifyUri(uri);
				}
				break;
			}
			case URI_POSTS: {
				affectedRows = mSQLiteOpenHelper.getWritableDatabase().update(NewsContract.PostEntry.TABLE_NAME, values, selection, selectionArgs);
				if (affectedRows > 0) {
					notifyUri(uri);
				}
				break;
			}
			case URI_POSTS_ID: {
				// _ID is dropped so the primary key is never rewritten, and CATEGORY_ID is dropped
				// because POSTS has no such column.
				if (values.containsKey(NewsContract.PostEntry._ID)) {
					values.remove(NewsContract.PostEntry._ID);
				}

				String postId = uri.getLastPathSegment();
				if (values.containsKey(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID)) {
					values.remove(NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID);
				}
				affectedRows = mSQLiteOpenHelper.getWritableDatabase().update(NewsContract.PostEntry.TABLE_NAME, values,
						NewsContract.PostEntry._ID + " = ?", new String[]{postId});
				if (affectedRows > 0) {
					notifyUri(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, postId));
				}
				break;
			}
			case URI_CATEGORIES: {


				// Counts stored rows that equal every incoming value, _ID included. A count of
				// zero means something changed, and only then are observers notified. For example,
				// {_id=3, NAME='World'} against a stored row with NAME 'World' counts 1, so the
				// update runs but no notification is sent.
				String query = "SELECT COUNT (*) count FROM " + NewsContract.CategoryEntry.TABLE_NAME +
						" WHERE " + getWhereClause(values);

				Cursor cursor = mSQLiteOpenHelper.getReadableDatabase().rawQuery(query, null);
				boolean valuesDiffer = !hasNonZeroCount(cursor);
				if (cursor != null) {
					cursor.close();
				}


				// the id has to be read before it is removed from the values to update
				String categoryId = values.getAsString(NewsContract.CategoryEntry._ID);
				values.remove(NewsContract.CategoryEntry._ID);
				affectedRows = mSQLiteOpenHelper.getWritableDatabase().update(NewsContract.CategoryEntry.TABLE_NAME, values, NewsContract.CategoryEntry._ID + " = ?", new String[]{categoryId});

				if (valuesDiffer) {

					notifyUri(Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, categoryId));
				}
				break;
			}
			case URI_CATEGORIES_ID: {

				if (values.containsKey(NewsContract.CategoryEntry._ID)) {
					values.remove(NewsContract.CategoryEntry._ID);
				}
				String categoryId = uri.getLastPathSegment();


				affectedRows = mSQLiteOpenHelper.getWritableDatabase().update(NewsContract.CategoryEntry.TABLE_NAME, values, NewsContract.CategoryEntry._ID + " = ?", new String[]{categoryId});

				if (affectedRows > 0) {
					notifyUri(Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, categoryId));
				}
				break;
			}
			// Trending and category-for-post URIs cannot be updated and raise this exception.
			default:
				throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		return affectedRows;
	}


	/**
	 * Joins the link table to POSTS for one category and appends the caller's selection with AND.
	 * The _id in the projection is qualified with the p alias, because both tables have that
	 * column.
	 */
	private Cursor getPostsList(final String categoryId, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		setUnambiguouslyId(projection, "p");
		final String columns = projection == null ? "*" : TextUtils.join(",", projection);
		String query = "SELECT " + columns + " FROM " + NewsContract.PostsCategoriesEntry.TABLE_NAME + " AS pc " +
				" JOIN " + NewsContract.PostEntry.TABLE_NAME + " As p " +
				" ON pc." + NewsContract.PostsCategoriesEntry.COLUMN_POST_ID + " = p." + NewsContract.PostEntry._ID +
				" WHERE pc." + NewsContract.PostsCategoriesEntry.COLUMN_CATEGORY_ID + " = ?" +
				(selection != null ? " AND " + selection : " ");

		query = (sortOrder != null ? query + " ORDER BY " + sortOrder : query);

		// the category id placeholder comes before the placeholders of the selection
		String[] args;
		if (selectionArgs == null) {
			args = new String[]{categoryId};
		} else {
			// Example: category "5" with selectionArgs ["0"] gives ["5", "0"].
			args = new String[selectionArgs.length + 1];
			args[0] = categoryId;
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}

		return mSQLiteOpenHelper.getReadableDatabase().rawQuery(query, args);
	}


	/**
	 * Rewrites the caller's projection array in place, and only the first _id entry, for example
	 * "_id" becomes "p._id".
	 */
	private void setUnambiguouslyId(final String[] projection, String tableAlias) {
		if (projection != null) {
			for (int i = 0; i < projection.length; i++) {
				if (projection[i].equals(BaseColumns._ID)) {
					projection[i] = tableAlias + "." + BaseColumns._ID;
					break;
				}
			}
		}
	}


	/**
	 * Check if given row already exists in selected table
	 *
	 * @param table table name
	 * @param id    row pkId
	 * @return true if given row exists
	 */
	private boolean isRowExistsById(String table, long id) {
		ContentValues whereClause = new ContentValues();
		// Any table declared here has the BaseColumns _id key, so the post constant serves for
		// categories too.
		whereClause.put(NewsContract.PostEntry._ID, id);

		return isRowExists(table, whereClause);
	}

	/**
	 * Check if given row already exists in selected table
	 *
	 * @param table        table name
	 * @param whereClause where statement. Consists of columns with it's values
	 * @return true if given row exists
	 */
	private boolean isRowExists(String table, ContentValues whereClause) {
		// Values are inlined into the SQL text, escaped by getWhereClause, so rawQuery takes no
		// selection arguments here.
		Cursor cursor = null;
		try {
			String query = "SELECT COUNT(*) count FROM " + table +
					" WHERE " + getWhereClause(whereClause);

			cursor = mSQLiteOpenHelper.getReadableDatabase().rawQuery(query, null);
			return hasNonZeroCount(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Builds "col='value' AND col='value'" from the values, quoting each one with sqlEscapeString
	 * after String.valueOf. For example {_id=4, SLUG=news} yields _id='4' AND SLUG='news'; the
	 * column order follows valueSet iteration.
	 */
	private String getWhereClause(ContentValues whereClause) {
		StringBuilder stringBuilder = new StringBuilder();
		int i = 0;

		for (Map.Entry<String, Object> entry : whereClause.valueSet()) {
			stringBuilder.append(entry.getKey()).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(whereClause.get(entry.getKey()))));
			if (i < whereClause.valueSet().size() - 1) {
				stringBuilder.append(" AND ");
			}
			i++;
		}

		return stringBuilder.toString();
	}

	private boolean hasNonZeroCount(Cursor cursor) {
		// Reads the column aliased "count" in the COUNT queries; a null or empty cursor counts as
		// zero.
		return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("count")) != 0;
	}

	private String appendSelection(String originalSelection, String combinationOperator, String newSelection) {
		// A null or empty original selection yields only the new clause, so no dangling operator
		// is produced.
		return !TextUtils.isEmpty(originalSelection) ? originalSelection + " " + combinationOperator + " " + newSelection : newSelection;
	}
}
