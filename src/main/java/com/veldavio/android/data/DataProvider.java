/*
 * Holds one process-wide Retrofit ServerService that adds a User-Agent header naming the app and
 * the Android release to every call, and runs Request objects against it. executeRequest gives the
 * service to the request, runs the request's work on a new thread and delivers its results to the
 * callback on the Android main thread.
 */
package com.veldavio.android.data;

import android.os.Build;

import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.api.ServerService;
import com.veldavio.android.data.remote.requests.Request;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DataProvider {
    private static DataProvider instance;
    private ServerService service;

    private DataProvider(){
        service = new RestAdapter.Builder()
                .setEndpoint("https://app.newsfeed.example")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent","NewsApp/7.1.8 Android/"+ Build.VERSION.RELEASE);
                    }
                }).build().create(ServerService.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one adapter and service.
     */
    public static synchronized DataProvider getInstance(){
        if(instance == null){
            instance = new DataProvider();
        }

        return instance;
    }

    public Subscription executeRequest(Request request, ResponseCallback callback){
        // The request must receive the service before it is subscribed, because its work runs
        // against that field.
        request.setService(service);
        return Observable.create(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
