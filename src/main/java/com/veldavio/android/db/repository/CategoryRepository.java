/*
 * Lazily created singleton that queries the category table through the content resolver and turns
 * the cursor into Category objects.
 */
package com.veldavio.android.db.repository;

import android.content.Context;

import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;

import java.util.List;

/**
 * Reads the stored categories.
 */
public class CategoryRepository {

    private static CategoryRepository instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CategoryRepository getInstance() {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    /**
     * The active categories in the user's order.
     */
    public List<Category> loadActiveCategories(Context context) {
        // Only rows whose active column is 1 are kept, sorted ascending by the position column.
        return ModelsConverter.convertCategoriesAndClose(context.getContentResolver().query(NewsContract.NEWS_CATEGORIES_URI, null,
                NewsContract.CategoryEntry.COLUMN_ACTIVE + " = ?", new String[]{"1"}, NewsContract.CategoryEntry.COLUMN_POSITION));
    }
}
