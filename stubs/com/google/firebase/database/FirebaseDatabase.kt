// Stand-in for the Firebase Realtime Database client, which no registry here serves: the tree is kept in memory.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    /**
     * Memory only; real data lives on a server.
     */
    internal val root = java.util.TreeMap<String, Any?>()

    fun getReference(path: String): DatabaseReference =
        DatabaseReference(this, path.split("/").filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
