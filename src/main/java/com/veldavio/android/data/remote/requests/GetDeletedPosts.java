/*
 * Fetches the ids of posts removed on the server and deletes each one from the local post store
 * through its item URI, logging the affected row count. The context is held weakly. Once it is
 * collected, the remaining deletions are skipped, but the fetched id list is still returned, or
 * null when the server returned none.
 */
package com.veldavio.android.data.remote.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.veldavio.android.data.remote.api.ServerService;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.utils.Utils;
import com.octo.android.robospice.request.SpiceRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class GetDeletedPosts extends SpiceRequest<List> {
    private static final String TAG = GetDeletedPosts.class.getSimpleName();

    private ServerService service;
    private WeakReference<Context> contextWeakReference;

    public GetDeletedPosts(Context context){
        super(List.class);
        contextWeakReference = new WeakReference<>(context);
        init();
    }

    private void init(){
        service = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", "NewsApp/7.1.8 Android/" + Build.VERSION.RELEASE);

                    }
                })
                .setEndpoint("https://app.newsfeed.example").build().create(ServerService.class);
    }

    @Override
    public List loadDataFromNetwork() {
        List<Long> respDeletedIds = service.getDeletedPosts();

        if(respDeletedIds != null){
            // Each id goes only into the item URI path and no selection is passed, so the provider
            // picks the rows from the URI alone.
            for(long id: respDeletedIds){
                // Checked for each id because the context can be collected partway through the
                // loop.
                if(contextWeakReference.get() != null){
                    int deletedRows = contextWeakReference.get().getContentResolver()
                            .delete(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(id)), null, null);
                    Utils.debugLog(TAG, "Deleted row count "+deletedRows +" id = "+id);
                }
            }
        }

        return respDeletedIds;
    }
}
