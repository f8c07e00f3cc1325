/*
 * Stand-in for the Firebase Authentication SDK: the outcome of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
