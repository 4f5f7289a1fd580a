// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
// Holds the documents of every collection and the snapshot listeners watching them. Listener
// callbacks are posted to the Android main looper, as the real SDK delivers on the main thread.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import java.util.TreeMap

internal class MemoryStore(seed: Map<String, Map<String, Map<String, Any?>>>) {

    private val lock = Any()
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = LinkedHashSet<Watch>()

    init {
        seed.forEach { (collection, docs) -> docs.forEach { (id, fields) -> put(collection, id, fields) } }
    }

    fun read(collection: String, id: String): Map<String, Any?>? = synchronized(lock) { collections[collection]?.get(id) }

    /** The documents of a collection in document-id order. */
    fun readAll(collection: String): List<Pair<String, Map<String, Any?>>> =
        synchronized(lock) { collections[collection]?.map { it.key to it.value }.orEmpty() }

    /** Stores (or, with null, deletes) a document, then tells the listeners on its collection. */
    fun write(collection: String, id: String, fields: Map<String, Any?>?) {
        val affected = synchronized(lock) {
            if (fields == null) collections[collection]?.remove(id) else put(collection, id, fields)
            watches.filter { it.collection == collection }
        }
        affected.forEach { it.post() }
    }

    /** Registers a callback that re-reads and reports; it runs once now and after each write to the collection. */
    fun watch(collection: String, onChange: () -> Unit): ListenerRegistration {
        val watch = Watch(collection, onChange)
        synchronized(lock) { watches += watch }
        watch.post()
        return watch
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(collection: String, id: String, fields: Map<String, Any?>) {
        collections.getOrPut(collection) { TreeMap() }[id] = Values.normalize(fields) as Map<String, Any?>
    }

    private inner class Watch(val collection: String, private val onChange: () -> Unit) : ListenerRegistration {
        @Volatile
        private var active = true

        fun post() {
            Handler(Looper.getMainLooper()).post { if (active) onChange() }
        }

        override fun remove() {
            active = false
            synchronized(lock) { watches -= this }
        }
    }

    companion object {
        /**
         * Reads { "collection": { "docId": { "field": value, ... } } } from the classpath. A JSON
         * object holding exactly "seconds" and "nanoseconds" becomes a Timestamp. A missing
         * resource gives an empty store.
         */
        fun loadSeed(resource: String): Map<String, Map<String, Map<String, Any?>>> {
            val stream = MemoryStore::class.java.classLoader?.getResourceAsStream(resource)
                ?: Thread.currentThread().contextClassLoader?.getResourceAsStream(resource)
                ?: return emptyMap()
            val root = stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
            require(root.isJsonObject) { "$resource: the top level must be an object of collections" }
            return root.asJsonObject.entrySet().associate { (collection, docs) ->
                require(docs.isJsonObject) { "$resource: collection '$collection' must be an object of documents" }
                collection to docs.asJsonObject.entrySet().associate { (id, doc) ->
                    require(doc.isJsonObject) { "$resource: document '$collection/$id' must be an object of fields" }
                    id to doc.asJsonObject.entrySet().associate { (field, value) -> field to Values.fromJson(value) }
                }
            }
        }
    }
}
