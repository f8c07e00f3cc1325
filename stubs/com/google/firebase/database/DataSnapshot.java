/*
 * Stand-in for the Firebase Realtime Database SDK: the value at a location as it was when the
 * snapshot was taken.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mNode;

    DataSnapshot(DatabaseReference ref, Object node) {
        mRef = ref;
        mNode = node;
    }

    public boolean exists() {
        return mNode != null;
    }

    public String getKey() {
        return mRef.getKey();
    }

    /** Map, List, String, Boolean, Long, Double or null. */
    public Object getValue() {
        return MemoryStore.toJava(mNode);
    }

    /** The value mapped onto cls by field name (Gson); null when nothing is here. */
    public <T> T getValue(Class<T> cls) {
        return mNode == null ? null : MemoryStore.GSON.fromJson(MemoryStore.GSON.toJsonTree(getValue()), cls);
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mNode).entrySet()) {
                children.add(new DataSnapshot(mRef.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(mRef.child(path), MemoryStore.walk(mNode, MemoryStore.split(path)));
    }
}
