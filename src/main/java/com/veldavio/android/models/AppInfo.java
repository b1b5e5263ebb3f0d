/*
 * Holds one app entry read from JSON by Gson: an image URL, a title, a description and the store
 * name and URL of the app. Gson fills the fields by their serialized names, and each one stays
 * null when the JSON leaves it out.
 */
package com.veldavio.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * An app of ours: its store package name and web page.
 */
public class AppInfo {

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("market_app_name")
    private String mMarketAppName;

    @SerializedName("market_app_url")
    private String mMarketAppUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMarketAppName() {
        return mMarketAppName;
    }

    public String getMarketAppUrl() {
        return mMarketAppUrl;
    }
}
