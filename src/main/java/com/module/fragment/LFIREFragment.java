package com.module.fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Base fragment with realtime database and sign-in helpers.
 */
public abstract class LFIREFragment extends LFragment {

    public DatabaseReference getDatabaseRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public void setValue(String path, boolean value) {
        getDatabaseRef().child(path).setValue(value);
    }

    public void setTimeStampValue(String path) {
        getDatabaseRef().child(path).setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Updates the children at path with a map (keys may be paths) or with a model's non-null fields.
     */
    public void updateDatabase(String path, Object modelOrMap) {
        getDatabaseRef().child(path).updateChildren(toMap(modelOrMap));
    }

    /**
     * Writes the model as a new child of path; without a create_date it gets the server time.
     */
    public void pushDatabase(String path, Object model, DatabaseReference.CompletionListener listener) {
        Map<String, Object> map = toMap(model);
        if (map.get("create_date") == null) {
            map.put("create_date", ServerValue.TIMESTAMP);
        }
        getDatabaseRef().child(path).push().setValue(map, listener);
    }

    public void signIn(String email, String password, OnCompleteListener<AuthResult> listener) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(listener);
    }

    /** A map, or a model's non-null fields, as a map (Gson by field name; transient fields skipped). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object modelOrMap) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(modelOrMap), Map.class);
    }
}
