/*
 * Holds one name and value pair that Gson reads from JSON; either field is null when absent.
 */
package com.veldavio.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One remote config value.
 */
public class ConfigItem {

    @SerializedName("name")
    private String mName;

    @SerializedName("value")
    private String mValue;

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
