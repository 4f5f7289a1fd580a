// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    private val docs: List<QueryDocumentSnapshot>,
    private val previous: List<QueryDocumentSnapshot>,
) {

    val documents: List<DocumentSnapshot>
        get() = ArrayList(docs)

    /**
     * What changed since the listener's previous snapshot: everything is ADDED the first time
     * (and for get()). Removals come first, then additions and modifications in result order.
     */
    val documentChanges: List<DocumentChange> by lazy {
        val before = previous.associateBy { it.id }
        val nowIds = docs.map { it.id }.toSet()
        val changes = ArrayList<DocumentChange>()
        previous.filter { it.id !in nowIds }.forEach { changes += DocumentChange(DocumentChange.Type.REMOVED, it) }
        for (doc in docs) {
            val old = before[doc.id]
            when {
                old == null -> changes += DocumentChange(DocumentChange.Type.ADDED, doc)
                old.fields != doc.fields -> changes += DocumentChange(DocumentChange.Type.MODIFIED, doc)
            }
        }
        changes
    }
}
