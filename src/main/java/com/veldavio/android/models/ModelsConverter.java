/*
 * Moves categories and posts between model objects and provider rows. Writes build ContentValues.
 * A category is written either with all its columns or with its id, name and slug only, and a post
 * is written without its favourite and read flags. Reads go through getString, getLong and isTrue,
 * which give null or false for a column that is missing from the projection or is SQL NULL.
 * convertCategory and convertPost read the cursor's current row without moving it, while the
 * AndClose readers move the cursor themselves and close it.
 */
package com.veldavio.android.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.veldavio.android.db.NewsContract.CategoryEntry;
import com.veldavio.android.db.NewsContract.PostEntry;
import com.veldavio.android.db.NewsContract.PostsCategoriesEntry;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts categories and posts to provider values and back. Cursor readers take the columns
 * that are there, so a partial projection gives a partly filled model.
 */
public class ModelsConverter {

    /**
     * A single Gson instance is shared by all the static methods. It turns the feed reaction model
     * into JSON text for the column and back again.
     */
    private static final Gson GSON = new Gson();

    //->Categories
    /**
     * Each category gets its list index as its position.
     */
    public static ContentValues[] convertCategoriesToContentValues(List<Category> categories) {
        // The array has the same length as the list, and positions follow list order, so the third
        // category gets position 2.
        ContentValues[] values = new ContentValues[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            values[i] = convertCategoryToContentValues(categories.get(i), i);
        }
        return values;
    }

    /**
     * All the category's fields, for a new row.
     */
    public static ContentValues convertCategoryToContentValues(Category category, int position) {
        ContentValues values = convertCategoryToContentValues(category);
        // Boolean.TRUE.equals maps a null active flag to false instead of failing on unboxing.
        values.put(CategoryEntry.COLUMN_ACTIVE, Boolean.TRUE.equals(category.getActive()));
        values.put(CategoryEntry.COLUMN_POSITION, position);
        return values;
    }

    /**
     * Id, name and slug only, so an update keeps the user's ACTIVE and POSITION.
     */
    public static ContentValues convertCategoryToContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put(CategoryEntry._ID, category.getId());
        values.put(CategoryEntry.COLUMN_NAME, category.getName());
        values.put(CategoryEntry.COLUMN_SLUG, category.getSlug());
        return values;
    }

    /**
     * A null cursor gives an empty list. moveToNext reads every row after the cursor's current
     * position, so a fresh cursor, which starts before the first row, yields all of its rows.
     */
    public static List<Category> convertCategoriesAndClose(Cursor cursor) {
        List<Category> categories = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(convertCategory(cursor));
            }
            cursor.close();
        }
        return categories;
    }

    public static Category convertCategory(Cursor cursor) {
        // The arguments follow the Category constructor's order of name, id, slug, active. A
        // missing or NULL ACTIVE column gives false.
        return new Category(getString(cursor, CategoryEntry.COLUMN_NAME), getLong(cursor, CategoryEntry._ID),
                getString(cursor, CategoryEntry.COLUMN_SLUG), isTrue(cursor, CategoryEntry.COLUMN_ACTIVE));
    }
    //<-Categories

    //->Posts
    /**
     * Values for inserting into posts/&lt;id&gt;: the post's columns plus, when given, the category
     * the provider links it to. Read and favourite flags are left out, so a stored post keeps
     * them.
     */
    public static ContentValues convertPostToContentValues(Post post, String lang, Long categoryId) {
        ContentValues values = new ContentValues();
        values.put(PostEntry._ID, post.getId());
        values.put(PostEntry.COLUMN_TITLE, post.getTitle());
        values.put(PostEntry.COLUMN_PUBLISH_DATE, post.getPublishDate());
        values.put(PostEntry.COLUMN_URL, post.getUrl());
        values.put(PostEntry.COLUMN_IMG, post.getImg());
        values.put(PostEntry.COLUMN_IMG_SMALL, post.getImageSmall());
        values.put(PostEntry.COLUMN_VIEWS, post.getViews());
        values.put(PostEntry.COLUMN_COMMENT_COUNTS, post.getCommentCounts());
        values.put(PostEntry.COLUMN_AUTHOR, post.getAuthor());
        // The boolean is read back by isTrue, which accepts only 1.
        values.put(PostEntry.COLUMN_TRENDING, post.isTrending());
        values.put(PostEntry.COLUMN_DISABLED_REACTIONS, post.getDisableReactions());
        values.put(PostEntry.COLUMN_LANG, lang);
        // The reaction model is stored as JSON text. When it is null the column is left out
        // instead of being written as null.
        if (post.getFeedModel() != null) {
            values.put(PostEntry.COLUMN_FEED_REACTION, GSON.toJson(post.getFeedModel()));
        }
        // Short posts come without content, which must not blank a stored full post.
        if (post.getContent() != null) {
            values.put(PostEntry.COLUMN_CONTENT, post.getContent());
        }
        if (categoryId != null) {
            values.put(PostsCategoriesEntry.COLUMN_CATEGORY_ID, categoryId);
        }
        return values;
    }

    /**
     * The post of the cursor's first row, or null for an empty cursor; the cursor is closed.
     */
    public static Post convertPostAndClose(Context context, Cursor cursor, Category category) {
        // Unlike convertCategoriesAndClose, this needs a non-null cursor. Only the first row is
        // read. The category is set only when one is given, because convertPost never fills it.
        Post post = null;
        if (cursor.moveToFirst()) {
            post = convertPost(cursor);
            if (category != null) {
                post.setCategory(category);
            }
        }
        cursor.close();
        return post;
    }

    public static Post convertPost(Cursor cursor) {
        Post post = new Post();
        post.setId(getLong(cursor, PostEntry._ID));
        post.setTitle(getString(cursor, PostEntry.COLUMN_TITLE));
        Long publishDate = getLong(cursor, PostEntry.COLUMN_PUBLISH_DATE);
        // The field is a primitive long, so a missing or NULL date becomes 0.
        post.setPublishDate(publishDate != null ? publishDate : 0);
        post.setUrl(getString(cursor, PostEntry.COLUMN_URL));
        post.setImg(getString(cursor, PostEntry.COLUMN_IMG));
        post.setImageSmall(getString(cursor, PostEntry.COLUMN_IMG_SMALL));
        Long views = getLong(cursor, PostEntry.COLUMN_VIEWS);
        // Views and comment counts stay null when absent. intValue narrows the stored long, so a
        // value above Integer.MAX_VALUE would wrap.
        post.setViews(views != null ? views.intValue() : null);
        Long comments = getLong(cursor, PostEntry.COLUMN_COMMENT_COUNTS);
        post.setCommentCounts(comments != null ? comments.intValue() : null);
        post.setAuthor(getString(cursor, PostEntry.COLUMN_AUTHOR));
        post.setTrending(isTrue(cursor, PostEntry.COLUMN_TRENDING));
        Long disabled = getLong(cursor, PostEntry.COLUMN_DISABLED_REACTIONS);
        // A missing value counts as 0 here, the same default a primitive int field has.
        post.setDisableReactions(disabled != null ? disabled.intValue() : 0);
        String reaction = getString(cursor, PostEntry.COLUMN_FEED_REACTION);
        if (reaction != null) {
            // The stored JSON text is parsed back into a ReactionModel. Text that is not valid
            // JSON makes Gson throw.
            post.setFeedModel(GSON.fromJson(reaction, ReactionModel.class));
        }
        post.setContent(getString(cursor, PostEntry.COLUMN_CONTENT));
        post.setLang(getString(cursor, PostEntry.COLUMN_LANG));
        // The favourite and read flags are read here even though convertPostToContentValues never
        // writes them. When their columns are absent they come back false.
        post.setFavorite(isTrue(cursor, PostEntry.COLUMN_FAVORITE));
        post.setRead(isTrue(cursor, PostEntry.COLUMN_IS_READ));
        return post;
    }
    //<-Posts

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column missing from the projection. The isNull check turns
        // SQL NULL into a Java null instead of a default value.
        int index = cursor.getColumnIndex(column);
        return index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    private static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 && !cursor.isNull(index) ? cursor.getLong(index) : null;
    }

    private static boolean isTrue(Cursor cursor, String column) {
        Long value = getLong(cursor, column);
        // Only exactly 1 counts as true. For example 0, 2 and null all give false.
        return value != null && value == 1;
    }
}
