/*
 * Holds the success flag of a registration reply, which is false when the JSON leaves it out.
 */
package com.veldavio.android.models;

import com.google.gson.annotations.SerializedName;

public class RegIdResponse {

    @SerializedName("success")
    private boolean mSuccess;

    public boolean isSuccessful() {
        return mSuccess;
    }
}
