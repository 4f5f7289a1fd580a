// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

/** A document that came back from a query, so it always exists and its data is never null. */
class QueryDocumentSnapshot internal constructor(id: String, fields: Map<String, Any?>) :
    DocumentSnapshot(id, fields) {

    override val data: Map<String, Any>
        get() = super.data!!
}
