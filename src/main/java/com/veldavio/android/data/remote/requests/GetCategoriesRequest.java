/*
 * Runs as a RoboSpice request that fetches the category list through its own Retrofit service and
 * merges it into the local category table in two passes. The first pass deletes stored rows that
 * are absent from the response. The second re-reads the table, inserts new categories at trailing
 * positions and updates the ones already stored. Both passes decide membership by Category
 * equality through contains, and a null response leaves the table untouched.
 */
package com.veldavio.android.data.remote.requests;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.veldavio.android.data.remote.api.ServerService;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.LinkedList;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Syncs the stored category table with the server list. Results are written to the content
 * provider, and loadDataFromNetwork returns the server list.
 */
public class GetCategoriesRequest extends SpiceRequest<List> {
    private static final String TAG = GetCategoriesRequest.class.getSimpleName();

    private ServerService mRestService;
    private Context mContext;

	public GetCategoriesRequest(Context context) {
		super(List.class);
		// Only the application context is kept, so the request holds no reference to the caller's
		// context while it runs.
		mContext = context.getApplicationContext();

        init();
	}

	/**
	 * Init reference to service
	 */
    private void init(){
        mRestService = new RestAdapter.Builder()
            .setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", "NewsApp/7.1.8 Android/" + Build.VERSION.RELEASE);

            }
        })
        .setEndpoint("https://app.newsfeed.example").build().create(ServerService.class);
    }

    /**
     * Replaces the service built by init, so it must be called before loadDataFromNetwork to have
     * any effect.
     */
    public void setRestService(ServerService restService) {
        this.mRestService = restService;
    }

    @Override
	public List loadDataFromNetwork() {
        List<Category> respCategories  = mRestService.getCategories();
        if(respCategories != null){
            // Removal runs first so that addNewCategories counts only the surviving rows when it
            // picks positions for new ones.
            removeObsoleteCategories(respCategories);

            addNewCategories(respCategories);
        }

		return respCategories;
	}

    /**
     * Deletes stored categories that are missing from the response
     * @param responseCategories - categories from web
     */
    private void removeObsoleteCategories(List<Category> responseCategories){
        Cursor cursor = mContext.getContentResolver().query(NewsContract.NEWS_CATEGORIES_URI, null, null, null, null);
        if(cursor != null){
            // Each stored category missing from the response is deleted by id, so an empty
            // response list deletes every stored row.
            List<Category> categories = new LinkedList<Category>();
            categories.addAll(ModelsConverter.convertCategoriesAndClose(cursor));

            for(Category c: categories){
                if(!responseCategories.contains(c)){
                    mContext.getContentResolver().delete(
                            Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, String.valueOf(c.getId())),
                            "_id= ?",
                            new String[]{String.valueOf(c.getId())});
                }
            }
        }
    }

    private void addNewCategories(List<Category> responseCategories){
        Cursor cursor  = mContext.getContentResolver().query(NewsContract.NEWS_CATEGORIES_URI, null, null, null, null);

        if(cursor != null && cursor.getCount() != 0){
            List<Category> categories = new LinkedList<Category>();
            categories.addAll(ModelsConverter.convertCategoriesAndClose(cursor));
            // New categories are numbered after the surviving rows: with 3 stored rows, two new
            // categories get positions 3 and 4. Stored ones are updated through the converter
            // overload that takes no position.
            int position = categories.size();
            for(Category c: responseCategories){
                if(!categories.contains(c)){
                    mContext.getContentResolver().insert(
                            NewsContract.NEWS_CATEGORIES_URI,
                            ModelsConverter.convertCategoryToContentValues(c, position));
                    position++;
                } else {
                    mContext.getContentResolver().update(
                            Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, String.valueOf(c.getId())),
                            ModelsConverter.convertCategoryToContentValues(c),
                            "_id = ?",
                            new String[]{String.valueOf(c.getId())});
                }
            }

        }else{
            // This branch also covers an empty table, where the cursor was never passed to the
            // converter, so it is closed here before the whole response is bulk-inserted.
            if(cursor != null){
                cursor.close();
            }
            mContext.getContentResolver().bulkInsert(NewsContract.NEWS_CATEGORIES_URI,
                    ModelsConverter.convertCategoriesToContentValues(responseCategories));
        }
    }
}
