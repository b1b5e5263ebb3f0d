/*
 * Background loader that writes the categories given to setActiveCategories into the news
 * categories content URI as one bulk insert, and returns nothing.
 */
package com.veldavio.android.loaders;

import android.content.Context;

import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;

import java.util.List;

public class CategoriesInsertLoader extends AsyncLoader<Void> {


    private List<Category> activeCategories;

    public CategoriesInsertLoader(Context context) {
        super(context);
    }

    public void setActiveCategories(List<Category> activeCategories) {
        this.activeCategories = activeCategories;
    }

    @Override
    public Void loadInBackground() {
        // setActiveCategories must be called before the load starts, because the list is converted
        // to ContentValues rows here on the background thread.
        getContext().getContentResolver().bulkInsert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoriesToContentValues(activeCategories));
        return null;
    }
}
