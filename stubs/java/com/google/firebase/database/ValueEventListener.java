// Stand-in for the Firebase Realtime Database client: the callback of addListenerForSingleValueEvent.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
