/*
 * Stand-in for the Firebase Realtime Database client, which no package registry here serves:
 * a small working database held in this process's memory. Its data is a tree of maps whose
 * leaves are strings, numbers and booleans; listeners fire at once, on the caller's thread.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<>();
    final List<Object[]> listeners = new ArrayList<>();

    /**
     * Needs no initialized FirebaseApp, unlike the real client.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }
}
