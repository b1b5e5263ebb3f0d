/*
 * Loads one post by id in the background. Builder produces the argument bundle, and the
 * constructor reads the id back from it.
 */
package com.veldavio.android.loaders;

import android.content.Context;
import android.os.Bundle;

import com.veldavio.android.db.repository.PostRepository;

/**
 * Loads one stored post with its category, or null when the post is not stored.
 */
public class ParticularPostLoader extends AsyncLoader<Object> {

    private static final String POST_ID = "POST_ID";

    private final long mPostId;

    public ParticularPostLoader(Context context, Bundle args) {
        super(context);
        // Reads the same key that Builder writes; a bundle without that key yields post id 0.
        mPostId = args.getLong(POST_ID);
    }

    @Override
    public Object loadInBackground() {
        return PostRepository.getInstance().loadPost(getContext(), mPostId);
    }

    public static class Builder {
        /**
         * Stays 0 when setPostId is never called.
         */
        private long mPostId;

        public Builder setPostId(long postId) {
            mPostId = postId;
            return this;
        }

        public Bundle build() {
            Bundle args = new Bundle();
            args.putLong(POST_ID, mPostId);
            return args;
        }
    }
}
