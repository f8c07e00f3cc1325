/*
 * Request body for push/notification that is only written, never read: it has setters but no
 * getters, and Gson serializes it by field. Gson leaves out fields that are still null.
 */
package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A push request: the backend sends it to the devices registered under each ref code.
 */
public class PushNotification {
    private String message;
    private String title;
    @SerializedName("data_ref") private DataRef dataRef;
    /**
     * One entry per receiver; each ref code is one target the backend pushes to.
     */
    @SerializedName("ref_code") private ArrayList<String> refCode;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDataRef(DataRef dataRef) {
        this.dataRef = dataRef;
    }

    public void setRefCode(ArrayList<String> refCode) {
        this.refCode = refCode;
    }

    /**
     * Serialized as the data_ref object, which carries only content_type.
     */
    public static class DataRef {
        @SerializedName("content_type") private String contentType;

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }
}
