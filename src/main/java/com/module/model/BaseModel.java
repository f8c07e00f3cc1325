package com.module.model;

/**
 * Envelope of every backend answer: status "200" on success, else the error code as text.
 */
public class BaseModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
