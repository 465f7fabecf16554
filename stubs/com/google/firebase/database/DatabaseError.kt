// Stand-in for the Firebase Realtime Database client: a failed read. The in-memory tree never fails.
package com.google.firebase.database

class DatabaseError(val message: String)
