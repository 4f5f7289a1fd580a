// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val documentId: String,
) {

    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(documentId, firestore.store.read(collectionPath, documentId)))

    /** Replaces the whole document; listeners on it and on its collection hear about it. */
    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.store.write(collectionPath, documentId, data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.store.write(collectionPath, documentId, null)
        return Tasks.forResult(null)
    }

    /** Called on the main thread with the current document, then again whenever it changes. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var first = true
        var last: Map<String, Any?>? = null
        return firestore.store.watch(collectionPath) {
            val now = firestore.store.read(collectionPath, documentId)
            if (first || now != last) {
                first = false
                last = now
                listener.onEvent(DocumentSnapshot(documentId, now), null)
            }
        }
    }
}
