/*
 * Stand-in for the Firebase Realtime Database SDK: a location ("/"-separated path) in the
 * in-memory tree; reads, writes and listeners go through MemoryStore.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final List<String> mPath;

    DatabaseReference(List<String> path) {
        mPath = Collections.unmodifiableList(new ArrayList<>(path));
    }

    List<String> path() {
        return mPath;
    }

    public DatabaseReference child(String path) {
        List<String> keys = new ArrayList<>(mPath);
        keys.addAll(MemoryStore.split(path));
        return new DatabaseReference(keys);
    }

    /** A new child location whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(MemoryStore.nextPushKey());
    }

    /** The last path segment; null at the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Replaces the value here; null deletes it. */
    public void setValue(Object value, CompletionListener l) {
        MemoryStore.write(this, Collections.singletonMap("", value), l);
    }

    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    /** Sets each entry's value at its key, which may be a path below this location. */
    public void updateChildren(Map<String, Object> update, CompletionListener l) {
        MemoryStore.write(this, update, l);
    }

    /** Everything is local already. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        MemoryStore.addValueListener(mPath, l, false);
        return l;
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) {
        MemoryStore.addValueListener(mPath, l, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener l) {
        MemoryStore.addChildListener(mPath, l);
        return l;
    }

    public void removeEventListener(ValueEventListener l) {
        MemoryStore.remove(mPath, l);
    }

    public void removeEventListener(ChildEventListener l) {
        MemoryStore.remove(mPath, l);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
