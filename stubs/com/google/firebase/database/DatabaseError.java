/*
 * Stand-in for the Firebase Realtime Database SDK: an error passed to listeners (the in-memory
 * tree itself never fails).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final int mCode;
    private final String mMessage;

    public DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
