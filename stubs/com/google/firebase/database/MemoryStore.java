/*
 * Stand-in for the Firebase Realtime Database SDK: the one in-memory tree shared by the whole
 * process, and the listeners registered on it. Nodes are TreeMaps (key order), String, Boolean,
 * Long or Double; a written node is never changed again (writes copy the maps along their path),
 * so snapshots can hold nodes as they were. Every callback is posted to the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database in process memory with no server or disk, so unlike Firebase nothing
 * syncs between devices or survives a restart, writes never fail, and listeners are never given
 * onCancelled or onChildMoved.
 */
final class MemoryStore {
    static final Gson GSON = new Gson();

    /** Integer keys first, in numeric order, then the other keys in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean ia = isIndex(a), ib = isIndex(b);
        return ia && ib ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : ia ? -1 : ib ? 1 : a.compareTo(b);
    };

    private static Object sRoot;
    private static final List<Registration> sRegistrations = new ArrayList<>();
    private static long sLastPushTime;
    private static int sPushCounter;

    private static final class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private MemoryStore() {
    }

    static boolean isIndex(String key) {
        return key.matches("0|[1-9][0-9]{0,9}");
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** "-" + 13-digit millis + 6-digit counter: unique, and sorts in creation order. */
    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= sLastPushTime) {
            sPushCounter++;
        } else {
            sLastPushTime = now;
            sPushCounter = 0;
        }
        // Unlike Firebase push IDs, which are 20 characters mixing an encoded timestamp with
        // random characters, these keys are digits only and carry no randomness, so they are
        // unique only within this process.
        return String.format(Locale.US, "-%013d%06d", sLastPushTime, sPushCounter);
    }

    static Object walk(Object node, List<String> keys) {
        for (String key : keys) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static synchronized Object get(List<String> path) {
        return walk(sRoot, path);
    }

    /** Applies all updates (keys are paths below ref; "" is ref itself), then fires the listeners. */
    static synchronized void write(final DatabaseReference ref, Map<String, ?> updates,
                                   final DatabaseReference.CompletionListener l) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : updates.entrySet()) {
            List<String> path = new ArrayList<>(ref.path());
            path.addAll(split(e.getKey()));
            writes.put(path, toPlain(e.getValue()));
        }

        Map<Registration, Object> before = new LinkedHashMap<>();
        for (Registration r : sRegistrations) {
            for (List<String> path : writes.keySet()) {
                if (isPrefix(r.path, path) || isPrefix(path, r.path)) {
                    before.put(r, get(r.path));
                    break;
                }
            }
        }

        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            sRoot = put(sRoot, w.getKey(), 0, w.getValue());
        }

        for (Map.Entry<Registration, Object> e : before.entrySet()) {
            Object now = get(e.getKey().path);
            if (!Objects.equals(e.getValue(), now)) {
                fire(e.getKey(), e.getValue(), now);
            }
        }

        if (l != null) {
            // The completion listener always gets a null error here, whereas Firebase can report a
            // failed write such as a permission denial.
            post(() -> l.onComplete(null, ref));
        }
    }

    static synchronized void addValueListener(List<String> path, final ValueEventListener l, boolean once) {
        final Registration r = once ? null : register(path, l);
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(path), get(path));
        post(() -> {
            if (r == null || isActive(r)) {
                l.onDataChange(snapshot);
            }
        });
    }

    static synchronized void addChildListener(List<String> path, ChildEventListener l) {
        fire(register(path, l), null, get(path));
    }

    static synchronized void remove(List<String> path, Object listener) {
        for (int i = sRegistrations.size() - 1; i >= 0; i--) {
            Registration r = sRegistrations.get(i);
            if (r.listener == listener && r.path.equals(path)) {
                sRegistrations.remove(i);
            }
        }
    }

    private static Registration register(List<String> path, Object listener) {
        Registration r = new Registration(path, listener);
        sRegistrations.add(r);
        return r;
    }

    private static synchronized boolean isActive(Registration r) {
        return sRegistrations.contains(r);
    }

    private static void fire(final Registration r, Object before, Object now) {
        final DatabaseReference ref = new DatabaseReference(r.path);
        if (r.listener instanceof ValueEventListener) {
            final DataSnapshot snapshot = new DataSnapshot(ref, now);
            post(() -> {
                if (isActive(r)) {
                    ((ValueEventListener) r.listener).onDataChange(snapshot);
                }
            });
            return;
        }

        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = children(before), current = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                post(() -> {
                    if (isActive(r)) {
                        l.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : current.entrySet()) {
            final Object was = old.get(e.getKey());
            if (!e.getValue().equals(was)) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                final String previousKey = previous;
                post(() -> {
                    if (isActive(r) && was == null) {
                        l.onChildAdded(snapshot, previousKey);
                    } else if (isActive(r)) {
                        l.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = e.getKey();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Returns node with value set at path (copying the maps on the way); empty maps vanish. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Any written value (model objects through Gson) as a stored node; ServerValue.TIMESTAMP becomes now. */
    static Object toPlain(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isString()) {
                return p.getAsString();
            }
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) n.longValue() : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            JsonObject object = e.getAsJsonObject();
            JsonElement sv = object.get(".sv");
            if (sv != null && "timestamp".equals(sv.getAsString())) {
                // ServerValue.TIMESTAMP takes this device's clock here, whereas Firebase fills in
                // the server's time.
                return System.currentTimeMillis();
            }
            for (Map.Entry<String, JsonElement> c : object.entrySet()) {
                Object child = fromJson(c.getValue());
                if (child != null) {
                    map.put(c.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A stored node as plain Java: maps keyed 0..n-1 become Lists, other maps LinkedHashMaps. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = children(node);
        Map<String, Object> out = new LinkedHashMap<>();
        boolean isList = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Only keys that are exactly 0 to n-1 give a List here; Firebase also gives a List,
            // with null gaps, when more than half of the integer keys up to the largest are
            // present.
            isList &= e.getKey().equals(String.valueOf(out.size()));
            out.put(e.getKey(), toJava(e.getValue()));
        }
        return isList ? new ArrayList<>(out.values()) : out;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
