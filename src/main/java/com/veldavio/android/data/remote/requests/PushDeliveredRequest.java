package com.veldavio.android.data.remote.requests;

import retrofit.client.Response;
import rx.Subscriber;

/**
 * Tells the server that the push with this id arrived.
 */
public class PushDeliveredRequest extends Request<Response> {

    private final String mPushId;

    public PushDeliveredRequest(String pushId) {
        mPushId = pushId;
    }

    @Override
    public void call(Subscriber<? super Response> subscriber) {
        subscriber.onNext(service.sendPushDelivered(mPushId));
        subscriber.onCompleted();
    }
}
