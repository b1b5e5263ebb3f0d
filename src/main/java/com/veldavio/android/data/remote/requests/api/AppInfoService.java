/*
 * Declares a Retrofit endpoint that fetches a list of app descriptions and delivers it
 * asynchronously to a callback.
 */
package com.veldavio.android.data.remote.requests.api;

import com.veldavio.android.models.AppInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface AppInfoService {
	@GET("/apps/android")
	void loadOurApps(Callback<List<AppInfo>> apps);
}
