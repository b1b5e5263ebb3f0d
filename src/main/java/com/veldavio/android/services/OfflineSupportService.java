package com.veldavio.android.services;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

/**
 * Runs the app's RoboSpice requests (category sync, deleted posts) off the main thread. Their
 * results go to the content provider, so nothing is cached here.
 */
public class OfflineSupportService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }
}
