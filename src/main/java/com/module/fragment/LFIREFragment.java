package com.module.fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object modelOrMap) {
        if (modelOrMap instanceof Map) {
            return new HashMap<>((Map<String, Object>) modelOrMap);
        }
        return (Map<String, Object>) toValue(new Gson().toJsonTree(modelOrMap));
    }

    /** Gson tree to plain values; whole numbers become Long. */
    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double d = primitive.getAsDouble();
            return d == Math.rint(d) ? (Object) primitive.getAsLong() : (Object) d;
        }
        return primitive.getAsString();
    }
}
