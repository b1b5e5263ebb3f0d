/*
 * Reaction entry that Gson maps from its key, value and label fields. It also carries a local
 * selection status, which starts as DEFAULT, and a count that incrementReactionCount raises by
 * one.
 */
package com.veldavio.android.models;

import com.google.gson.annotations.SerializedName;

public class ReactionModel {

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private int mValue;

    @SerializedName("label")
    private String mLabel;

    private Status mStatus = Status.DEFAULT;

    public String getKey() {
        return mKey;
    }

    public int getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void incrementReactionCount() {
        mValue++;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public enum Status {
        SELECTED,
        DEFAULT
    }
}
