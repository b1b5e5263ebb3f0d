package com.veldavio.android.data.remote.requests;

import com.veldavio.android.data.remote.api.ServerService;

import rx.Observable;

/**
 * A request DataProvider runs: it calls the shared service and emits the result.
 */
public abstract class Request<T> implements Observable.OnSubscribe<T> {

    protected ServerService service;

    public void setService(ServerService service) {
        this.service = service;
    }
}
