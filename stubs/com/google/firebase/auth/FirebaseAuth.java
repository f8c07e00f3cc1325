/*
 * Stand-in for the Firebase Authentication SDK: an email sign-in with no account store. Any
 * non-empty email and password signs in; the user stays current for the process.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The task is already complete; its listeners run on the main looper. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        final FirebaseUser user = new FirebaseUser(email);
        synchronized (this) {
            mCurrentUser = user;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /** The last user signed in, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }
}
