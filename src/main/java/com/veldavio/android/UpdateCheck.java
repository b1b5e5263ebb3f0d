/*
 * Fetches remote configuration when the stored copy has expired, and tells one registered listener
 * once configuration is available. checkUpdateIfNeeded asks ConfigPreferencesManager whether its
 * configs have expired. If they have, it requests them through a Retrofit ServerService built on
 * the held RestAdapter, stores a non-empty result and then notifies the listener. If not, it
 * notifies the listener at once with the stored configs. The listener must be set before the check
 * for the notice to reach it.
 */
package com.veldavio.android;

import android.content.Context;

import com.veldavio.android.data.remote.api.ServerService;
import com.veldavio.android.models.ConfigItem;
import com.veldavio.android.preferences.ConfigPreferencesManager;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateCheck {

    private static final String OS_ANDROID = "android";
    private RestAdapter mRestAdapter;
    /**
     * Created on the first getInstance call; the constructor is private.
     */
    private static UpdateCheck updateCheck;
    /**
     * Only one listener is kept; each setUpdateCheckListener call replaces the last.
     */
    private UpdateCheckListener mUpdateCheckListener;

    public static UpdateCheck getInstance() {
        if (updateCheck == null) {
            updateCheck = new UpdateCheck();
        }
        return updateCheck;
    }

    /**
     * Builds the default adapter with full request and response logging against a fixed endpoint;
     * setAdapter can replace it before a request.
     */
    private UpdateCheck() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint("https://app.news.example")
                .build();
        setAdapter(restAdapter);
    }

    public void setAdapter(RestAdapter restAdapter) {
        this.mRestAdapter = restAdapter;
    }

    /**
     * On both paths the listener reads configs from the manager, not from a response.
     */
    public void checkUpdateIfNeeded(Context context) {
        ConfigPreferencesManager manager = ConfigPreferencesManager.getInstance();
        if (manager.expiredConfigs(context)) {
            requestConfigs(context, manager);
        } else {
            if (mUpdateCheckListener != null) {
                mUpdateCheckListener.checkConfig(manager);
            }
        }
    }


    private void requestConfigs(final Context context, final ConfigPreferencesManager preferencesManager) {
        // The service proxy is built from whichever adapter is current when the request is made.
        ServerService service = mRestAdapter.create(ServerService.class);

        service.getConfigs("android-7.1.8", new Callback<List<ConfigItem>>() {
            @Override
            public void success(List<ConfigItem> configItems, Response response) {
                // A null or empty list leaves the stored configs as they were and does not call
                // the listener.
                if (configItems != null && !configItems.isEmpty()) {
                    preferencesManager.setConfigs(context, configItems);
                    if (mUpdateCheckListener != null) {
                        mUpdateCheckListener.checkConfig(preferencesManager);
                    }
                }
            }

            // On failure nothing is stored and the listener is not called.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void setUpdateCheckListener(UpdateCheckListener listener) {
        this.mUpdateCheckListener = listener;
    }

    public interface UpdateCheckListener {
        void checkConfig(ConfigPreferencesManager manager);
    }
}
