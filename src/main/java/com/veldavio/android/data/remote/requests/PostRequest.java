package com.veldavio.android.data.remote.requests;

import android.content.Context;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.db.repository.PostRepository;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.parser.PostConverter;

import rx.Subscriber;

/**
 * Loads one full post, stores it with its category and emits it. A server error, such as 404 for
 * an unknown post, reaches onError as a RetrofitError.
 */
public class PostRequest extends Request<Post> {

    private final Context mContext;
    private final long mPostId;

    public PostRequest(Context context, long postId) {
        mContext = context.getApplicationContext();
        mPostId = postId;
    }

    @Override
    public void call(Subscriber<? super Post> subscriber) {
        Post post = new PostConverter().convertBodyToPost(service.getPost(mPostId).getBody());
        PostRepository.getInstance().insertPostWithCategory(mContext, post,
                PreferencesManager.getInstance().getCurrentLanguage(mContext),
                post.getCategory() != null ? post.getCategory().getId() : null);
        subscriber.onNext(post);
        subscriber.onCompleted();
    }
}
