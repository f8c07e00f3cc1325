/*
 * Stand-in for the Firebase Authentication SDK: a signed-in user; the uid is derived from the
 * email, so the same email always has the same uid.
 */
package com.google.firebase.auth;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseUser {
    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(mEmail.toLowerCase().getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
