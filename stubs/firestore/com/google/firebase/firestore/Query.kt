// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
// A query reads one collection. Without orderBy the documents come in document-id order. Each
// orderBy field sorts ascending and leaves out documents that lack the field; ties go by id.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val orderFields: List<String>,
) {

    fun orderBy(field: String): Query = Query(firestore, collectionPath, orderFields + field)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(run(), emptyList()))

    /** Called on the main thread with the current result, then again whenever the result changes. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: List<QueryDocumentSnapshot>? = null
        return firestore.store.watch(collectionPath) {
            val now = run()
            val before = last
            if (before == null || before.map { it.id to it.fields } != now.map { it.id to it.fields }) {
                last = now
                listener.onEvent(QuerySnapshot(now, before ?: emptyList()), null)
            }
        }
    }

    private fun run(): List<QueryDocumentSnapshot> {
        val docs = firestore.store.readAll(collectionPath).map { (id, fields) -> QueryDocumentSnapshot(id, fields) }
        if (orderFields.isEmpty()) return docs
        return docs
            .filter { doc -> orderFields.all { Values.lookup(doc.fields, it) !== Values.MISSING } }
            .sortedWith { a, b ->
                orderFields.asSequence()
                    .map { Values.compare(Values.lookup(a.fields, it), Values.lookup(b.fields, it)) }
                    .firstOrNull { it != 0 } ?: a.id.compareTo(b.id)
            }
    }
}
