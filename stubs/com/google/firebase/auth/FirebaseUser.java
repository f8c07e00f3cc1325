/*
 * Stand-in for the Firebase Authentication SDK: a signed-in user.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
