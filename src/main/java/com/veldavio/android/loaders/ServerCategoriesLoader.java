/*
 * Queries every stored category, active or not, ordered by the position column, and converts the
 * cursor into a list in the background.
 */
package com.veldavio.android.loaders;

import android.content.Context;

import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;

import java.util.List;

/**
 * Loads the stored categories, which came from the server, in the user's order.
 */
public class ServerCategoriesLoader extends AsyncLoader<List<Category>> {

    public ServerCategoriesLoader(Context context) {
        super(context);
    }

    @Override
    public List<Category> loadInBackground() {
        // No selection is passed, unlike CategoryRepository.loadActiveCategories, which keeps only
        // active rows.
        return ModelsConverter.convertCategoriesAndClose(getContext().getContentResolver().query(NewsContract.NEWS_CATEGORIES_URI,
                null, null, null, NewsContract.CategoryEntry.COLUMN_POSITION));
    }
}
