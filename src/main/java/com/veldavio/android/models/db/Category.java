package com.veldavio.android.models.db;

import com.google.gson.annotations.SerializedName;

/**
 * A news category, as the server sends it and as the categories table keeps it. Two categories
 * are equal when their ids are.
 */
public class Category {

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("slug")
    private String mSlug;

    @SerializedName("active")
    private Boolean mActive;

    public Category(String name, Long id, String slug, boolean active) {
        mName = name;
        mId = id;
        mSlug = slug;
        mActive = active;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSlug() {
        return mSlug;
    }

    public Boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && mId != null && mId.equals(((Category) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
