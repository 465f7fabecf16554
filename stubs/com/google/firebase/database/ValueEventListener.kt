// Stand-in for the Firebase Realtime Database client: the callback of a read.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}
