/* Part of the in-memory Firebase Realtime Database stand-in (see FirebaseDatabase). */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
