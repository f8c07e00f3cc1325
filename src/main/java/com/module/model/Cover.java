package com.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cover image or video of a booked item; media type "image" or "video".
 */
public class Cover {
    private String url;
    @SerializedName("thumbnail_url") private String thumbnailUrl;
    @SerializedName("media_type") private String mediaType;

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMediaType() {
        return mediaType;
    }
}
