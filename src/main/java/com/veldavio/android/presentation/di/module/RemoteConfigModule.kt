/*
 * Dagger module that builds one shared Firebase Remote Config client with a fetch throttle and
 * in-app defaults, then wraps it in the data-layer repository behind the domain interface.
 */
package com.veldavio.android.presentation.di.module

import com.veldavio.android.data.repository.RemoteConfigDataRepository
import com.veldavio.android.domain.repository.RemoteConfigRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RemoteConfigModule {

    @Provides
    @Singleton
    fun provideRemoteConfig(): FirebaseRemoteConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        
        // Both calls return Tasks that are not awaited, so the client may be returned before
        // settings and defaults finish applying.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(createDefaults())
        
        return remoteConfig
    }

    /**
     * Remote Config returns these values for keys that have no fetched and activated value.
     */
    private fun createDefaults(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("api_domain", "app.news-portal.example")
            put("comments_api_domain_test", "comments.news-portal.example")
            put("soft_update", "0.0.0")
            put("hard_update", "0.0.0")
            put("subscription_icon", "")
            put("native_button", "0,,,,,,,,,")
        }
    }

    @Provides
    @Singleton
    fun provideRemoteConfigRepository(
        remoteConfig: FirebaseRemoteConfig
    ): RemoteConfigRepository {
        // Both providers are singletons, so the repository always gets the same configured client.
        return RemoteConfigDataRepository(remoteConfig)
    }
}
