/*
 * Shows one post opened through a link. It first asks a loader for a cached copy and, if none
 * comes back, requests the post from the server. Either way the post reaches onDataReceived, which
 * swaps a PostFragment into the content container or marks the supporting layout as failed. A
 * not-found reply from the server opens the stored link in a browser and closes the screen, while
 * other failures show a retry that reruns loadData. mPostId, mPostLink, mSupportingLayout and the
 * progress calls come from the parent class.
 */
package com.veldavio.android.ui.activities;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.veldavio.android.R;
import com.veldavio.android.data.DataProvider;
import com.veldavio.android.data.remote.NetworkError;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.PostRequest;
import com.veldavio.android.loaders.ParticularPostLoader;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.ui.fragments.PostFragment;
import com.veldavio.android.ui.widgets.SupportingLayout;
import com.veldavio.android.utils.Utils;

import retrofit.RetrofitError;

public class LinkedPostActivity extends CorePostActivity {
    /**
     * Id for the cache loader; onLoadFinished ignores results from any other loader id.
     */
    private static final int LOAD_CACHED_POST_LOADER_ID = 3;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_link_post);
        mSupportingLayout = (SupportingLayout) findViewById(R.id.activity_post_support_layout);
        mFloatAdsView = (ViewGroup) findViewById(R.id.ll_adv);
    }

    @Override
    protected void loadData() {
        // initLoader reuses a loader already registered under this id, so a recreated activity
        // gets its last result instead of a new load.
        getSupportLoaderManager().initLoader(LOAD_CACHED_POST_LOADER_ID, null, this);
        startProgress();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The only loader argument is the post id, so mPostId must be set before loadData runs.
        Bundle params = new ParticularPostLoader.Builder()
                .setPostId(mPostId)
                .build();
        return new ParticularPostLoader(getApplicationContext(), params);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (loader.getId() == LOAD_CACHED_POST_LOADER_ID) {
            // Null means the post is not cached; progress keeps running until the network callback
            // stops it.
            if (data != null) {
                stopProgress();
                onDataReceived((Post) data);
            } else {
                // Post is not cached, request it from the server
                DataProvider.getInstance().executeRequest(new PostRequest(getApplicationContext(), mPostId),
                        new LoadPostRequestListener());
            }
        }
    }

    private void onDataReceived(Post data) {
        if (data != null) {
            mSupportingLayout.setErrorOccur(false);
            // A post with no category passes 0L as its category id.
            PostFragment fragment = PostFragment.newInstance(data.getCategory() != null ? data.getCategory().getId() : 0L, data.getId(), false);
            // replace drops any fragment already in the container, so a later success does not
            // stack a second post; commitAllowingStateLoss lets the commit run even after state
            // has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
        } else {
            mSupportingLayout.setErrorOccur(true);
        }
    }

    @Override
    public void onDestroy() {
        // Empties the content container before the parent class tears the activity down.
        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        if(v != null){
            v.removeAllViews();
        }
        super.onDestroy();
    }

    class LoadPostRequestListener extends ResponseCallback<Post> {
        @Override
        public void onError(Throwable e) {
            if (e != null && e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                // Only a RetrofitError that carries an HTTP response with the NOT_FOUND code takes
                // the browser path; errors without a response fall through to the retry UI.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == NetworkError.NOT_FOUND.getCode()) {
                    if (!TextUtils.isEmpty(mPostLink)) {
                        Utils.showLinkInBrowser(getApplicationContext(), mPostLink);
                    }
                    // The activity closes even when there is no link to open.
                    finish();
                    return;
                }
            }
            stopProgress();
            mSupportingLayout.setErrorOccur(true);
            mSupportingLayout.setErrorClickListener(v -> loadData());
        }

        @Override
        public void onNext(Post post) {
            stopProgress();
            onDataReceived(post);
        }
    }
}
