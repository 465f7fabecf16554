// Stand-in for the Firebase Realtime Database client: a reference to one node of the in-memory tree.
package com.google.firebase.database

import java.util.TreeMap
import java.util.concurrent.atomic.AtomicLong

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    /** A child under a new key; keys sort in the order they were made. */
    fun push(): DatabaseReference = DatabaseReference(database, path + "-%019d".format(pushCount.incrementAndGet()))

    /** Replaces the node; null removes it. */
    fun setValue(value: Any?) {
        synchronized(database) {
            var node: MutableMap<String, Any?> = database.root
            for (key in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                node = (node[key] as? MutableMap<String, Any?>) ?: TreeMap<String, Any?>().also { node[key] = it }
            }
            val stored = toStored(value)
            if (stored == null) {
                node.remove(path.last())
            } else {
                node[path.last()] = stored
            }
        }
    }

    /** Calls onDataChange once with the node as it is now. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val value = synchronized(database) {
            var node: Any? = database.root
            for (key in path) node = (node as? Map<*, *>)?.get(key)
            toStored(node)
        }
        // Calls back at once on the caller's thread, whereas the real client delivers the result
        // asynchronously on the main thread.
        listener.onDataChange(DataSnapshot(value))
    }

    private companion object {
        /**
         * A counter, whereas real push keys come from the time and random characters.
         */
        val pushCount = AtomicLong()

        /** Copies a value as the server keeps it: maps and objects become nodes, whole numbers Long. */
        fun toStored(value: Any?): Any? = when (value) {
            null, is String, is Boolean, is Long, is Double -> value
            is Int -> value.toLong()
            is Map<*, *> -> TreeMap<String, Any?>().also { node ->
                value.forEach { (k, v) -> toStored(v)?.let { node[k.toString()] = it } }
            }.takeIf { it.isNotEmpty() }
            else -> toStored(value.javaClass.methods
                .filter { it.name.startsWith("get") && it.name != "getClass" && it.parameterCount == 0 }
                .associate { it.name.removePrefix("get").replaceFirstChar(Char::lowercaseChar) to it.invoke(value) })
        }
    }
}
