/*
 * Part of the in-memory Firebase Realtime Database stand-in (see FirebaseDatabase): a path in
 * the tree. Writes replace the value at the path and then tell the listeners at the path and
 * at each node above it, as the Realtime Database does.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long pushCount;

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Segments are split on "/" with no check of their characters, unlike the SDK, which
        // throws on keys containing '.', '#', '$', '[' or ']'.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    /** A child with a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys here are a padded clock reading plus a counter, not the SDK's 20-character push
            // ids, though both sort in creation order.
            return child(String.format("%013d-%06d", System.currentTimeMillis(), ++pushCount));
        }
    }

    /**
     * In this stub the write and every listener call happen before setValue returns, whereas the
     * SDK returns a Task and delivers events later on the main thread.
     */
    public void setValue(Object value) {
        synchronized (db) {
            boolean[] existed = new boolean[path.size()];
            Map<String, Object> node = db.root;
            for (int i = 0; i < path.size(); i++) {
                existed[i] = node != null && node.containsKey(path.get(i));
                Object next = node == null ? null : node.get(path.get(i));
                node = next instanceof Map ? asMap(next) : null;
            }
            store(toTree(value));
            for (Object[] entry : new ArrayList<>(db.listeners)) {
                @SuppressWarnings("unchecked")
                List<String> at = (List<String>) entry[0];
                if (at.size() < path.size() && path.subList(0, at.size()).equals(at)) {
                    String key = path.get(at.size());
                    if (entry[1] instanceof ChildEventListener) {
                        ChildEventListener listener = (ChildEventListener) entry[1];
                        Object now = valueAt(new ArrayList<>(path.subList(0, at.size() + 1)));
                        if (now == null) {
                            if (existed[at.size()]) listener.onChildRemoved(new DataSnapshot(key, null));
                        } else if (existed[at.size()]) {
                            // previousChildName is always null here, whereas the SDK passes the
                            // key of the preceding sibling.
                            listener.onChildChanged(new DataSnapshot(key, copy(now)), null);
                        } else {
                            listener.onChildAdded(new DataSnapshot(key, copy(now)), null);
                        }
                    } else {
                        ((ValueEventListener) entry[1]).onDataChange(snapshotAt(at));
                    }
                } else if (entry[1] instanceof ValueEventListener
                        && at.size() >= path.size() && at.subList(0, path.size()).equals(path)) {
                    ((ValueEventListener) entry[1]).onDataChange(snapshotAt(at));
                }
            }
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (db) {
            db.listeners.add(new Object[] {path, listener});
            for (DataSnapshot child : snapshotAt(path).getChildren()) {
                listener.onChildAdded(child, null);
            }
        }
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.add(new Object[] {path, listener});
            // The first onDataChange runs inside this call, not later as in the SDK.
            listener.onDataChange(snapshotAt(path));
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        synchronized (db) {
            db.listeners.removeIf(entry -> entry[1] == listener);
        }
    }

    private void store(Object tree) {
        if (path.isEmpty()) {
            db.root.clear();
            if (tree instanceof Map) db.root.putAll(asMap(tree));
            return;
        }
        Map<String, Object> parent = db.root;
        for (String segment : path.subList(0, path.size() - 1)) {
            Object next = parent.get(segment);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                parent.put(segment, next);
            }
            parent = asMap(next);
        }
        if (tree == null) {
            parent.remove(path.get(path.size() - 1));
        } else {
            parent.put(path.get(path.size() - 1), tree);
        }
    }

    private Object valueAt(List<String> at) {
        Object node = db.root;
        for (String segment : at) {
            node = node instanceof Map ? asMap(node).get(segment) : null;
        }
        return node;
    }

    private DataSnapshot snapshotAt(List<String> at) {
        return new DataSnapshot(at.isEmpty() ? null : at.get(at.size() - 1), copy(valueAt(at)));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** Plain values stay; maps and objects (by their fields) become maps of plain values. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) tree.put(String.valueOf(e.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        try {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object child = toTree(field.get(value));
                if (child != null) tree.put(field.getName(), child);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return tree.isEmpty() ? null : tree;
    }
}
