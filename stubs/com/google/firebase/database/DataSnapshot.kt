// Stand-in for the Firebase Realtime Database client: a copy of one node of the in-memory tree.
package com.google.firebase.database

class DataSnapshot internal constructor(val value: Any?) {

    fun child(name: String): DataSnapshot = DataSnapshot((value as? Map<*, *>)?.get(name))

    fun exists(): Boolean = value != null
}
