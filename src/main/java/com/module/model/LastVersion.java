package com.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * Newest published app version; a forced one may not be skipped.
 */
public class LastVersion {
    private String version;
    @SerializedName("is_force") private boolean isForce;

    public String getVersion() {
        return version;
    }

    public boolean getIsForce() {
        return isForce;
    }
}
