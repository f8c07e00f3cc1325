/*
 * Stand-in for the Firebase Realtime Database SDK: told the value at a location, first once and
 * then after each change.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
